// Stand-in for JGoodies UIF com.jgoodies.swing.util.CompoundIcon (not served by any registry).
package com.jgoodies.swing.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Paints a second icon over a first. The size is the larger of both; each icon is placed by the
 * SwingConstants alignment, e.g. CENTER (0) centers both.
 */
public class CompoundIcon implements Icon {

    private final Icon backIcon;
    private final Icon frontIcon;
    private final int alignment;

    public CompoundIcon(Icon backIcon, Icon frontIcon, int alignment) {
        this.backIcon = backIcon;
        this.frontIcon = frontIcon;
        this.alignment = alignment;
    }

    public int getIconWidth() {
        return Math.max(backIcon.getIconWidth(), frontIcon.getIconWidth());
    }

    public int getIconHeight() {
        return Math.max(backIcon.getIconHeight(), frontIcon.getIconHeight());
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        paintAligned(backIcon, c, g, x, y);
        paintAligned(frontIcon, c, g, x, y);
    }

    private void paintAligned(Icon icon, Component c, Graphics g, int x, int y) {
        int dx = getIconWidth() - icon.getIconWidth();
        int dy = getIconHeight() - icon.getIconHeight();
        switch (alignment) {
            case SwingConstants.WEST:
            case SwingConstants.NORTH_WEST:
            case SwingConstants.SOUTH_WEST:
                dx = 0;
                break;
            case SwingConstants.EAST:
            case SwingConstants.NORTH_EAST:
            case SwingConstants.SOUTH_EAST:
                break;
            default:
                dx /= 2;
        }
        switch (alignment) {
            case SwingConstants.NORTH:
            case SwingConstants.NORTH_WEST:
            case SwingConstants.NORTH_EAST:
                dy = 0;
                break;
            case SwingConstants.SOUTH:
            case SwingConstants.SOUTH_WEST:
            case SwingConstants.SOUTH_EAST:
                break;
            default:
                dy /= 2;
        }
        icon.paintIcon(c, g, x + dx, y + dy);
    }
}
