// Stand-in for JGoodies UIF com.jgoodies.layout.Resizer (not served by any registry).
package com.jgoodies.layout;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Widens or heightens a component's preferred size until height / width is the resizer's ratio.
 */
public final class Resizer {

    /** Golden ratio: height is 0.618 of the width. */
    public static final Resizer DEFAULT = new Resizer(0.618034d);

    /** Width to height 5:4. */
    public static final Resizer FIVE2FOUR = new Resizer(4d / 5d);

    private final double ratio;

    private Resizer(double ratio) {
        this.ratio = ratio;
    }

    public void resizeDialogContent(JComponent component) {
        Dimension size = component.getPreferredSize();
        int height = (int) Math.round(size.width * ratio);
        if (height >= size.height) {
            size.height = height;
        } else {
            size.width = (int) Math.round(size.height / ratio);
        }
        component.setPreferredSize(size);
    }
}
