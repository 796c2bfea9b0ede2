// Stand-in for JGoodies UIF com.jgoodies.swing.util.MySwingUtilities (not served by any registry).
package com.jgoodies.swing.util;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Swing helpers.
 */
public final class MySwingUtilities {

    private MySwingUtilities() {
    }

    /**
     * Gives the component and all its children the current look and feel's UI.
     */
    public static void updateComponentTreeUI(Component component) {
        SwingUtilities.updateComponentTreeUI(component);
    }
}
