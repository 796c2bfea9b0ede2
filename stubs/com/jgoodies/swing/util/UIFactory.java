// Stand-in for JGoodies UIF com.jgoodies.swing.util.UIFactory (not served by any registry).
package com.jgoodies.swing.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Builds labels that keep line breaks, and scroll and split panes without borders.
 */
public final class UIFactory {

    /** Width in columns at which wrapped labels break their lines. */
    private static final int WRAP_COLUMNS = 40;

    private UIFactory() {
    }

    /**
     * A read-only text area that looks like a label and breaks lines only at '\n'.
     */
    public static JComponent createMultilineLabel(String text) {
        return createLabelArea(text);
    }

    /**
     * Like createMultilineLabel, but also wraps long lines at word boundaries.
     */
    public static JComponent createWrappedMultilineLabel(String text) {
        JTextArea area = createLabelArea(text);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setColumns(WRAP_COLUMNS);
        // Sizing to the wrap width first makes the preferred height count the wrapped lines.
        area.setSize(area.getPreferredSize().width, Short.MAX_VALUE);
        return area;
    }

    public static JScrollPane createStrippedScrollPane(Component component) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    public static JSplitPane createStrippedSplitPane(int orientation, Component left, Component right,
            double resizeWeight) {
        JSplitPane splitPane = new JSplitPane(orientation, left, right);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setResizeWeight(resizeWeight);
        return splitPane;
    }

    private static JTextArea createLabelArea(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setFocusable(false);
        area.setOpaque(false);
        area.setBorder(null);
        area.setFont(UIManager.getFont("Label.font"));
        area.setForeground(UIManager.getColor("Label.foreground"));
        return area;
    }
}
