// Stand-in for JGoodies UIF com.jgoodies.uif.component.UIFToolBar (not served by any registry).
package com.jgoodies.uif.component;

import javax.swing.Box;
import javax.swing.JToolBar;

/**
 * A fixed (not floatable) tool bar with rollover buttons.
 */
public class UIFToolBar extends JToolBar {

    public UIFToolBar(String name) {
        super(name);
        setFloatable(false);
        setRollover(true);
    }

    /**
     * Adds an empty space of the given pixels along the tool bar.
     */
    public void addGap(int size) {
        add(getOrientation() == HORIZONTAL ? Box.createHorizontalStrut(size) : Box.createVerticalStrut(size));
    }
}
