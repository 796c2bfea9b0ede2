/*
 * Draws each list entry with the default renderer, then gives the one entry the HoverList reports
 * as hovered a dark blue colour and an HTML underline. The HoverList is held from construction,
 * separate from the JList passed to each call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the topics of a {@link HoverList}, underlining the entry under the mouse.
 */
class ScopeListCellRenderer extends DefaultListCellRenderer {

    private static final Color HOVER_COLOR = new Color(0, 0, 128);

    private final HoverList list;

    ScopeListCellRenderer(HoverList list) {
        this.list = list;
    }

    @Override
    public Component getListCellRendererComponent(JList aList, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(aList, value, index, isSelected, cellHasFocus);
        // Selected entries keep the selection colours; the hover look goes only on an unselected
        // row whose index equals the hover index.
        if (!isSelected && list.getHoverIndex() == index) {
            setForeground(HOVER_COLOR);
            setText("<html><u>" + getText() + "</u></html>");
        }
        return this;
    }
}
