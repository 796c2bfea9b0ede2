// Stand-in for JGoodies UIF com.jgoodies.swing.util.NullIcon (not served by any registry).
package com.jgoodies.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon of a given size that paints nothing.
 */
public class NullIcon implements Icon {

    private final Dimension size;

    public NullIcon(Dimension size) {
        this.size = size;
    }

    public int getIconWidth() {
        return size.width;
    }

    public int getIconHeight() {
        return size.height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }
}
