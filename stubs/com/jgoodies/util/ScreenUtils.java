// Stand-in for JGoodies UIF com.jgoodies.util.ScreenUtils (not served by any registry).
package com.jgoodies.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Window placement and a short text naming the screen setup.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static void locateOnScreenCenter(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * The screen size as width "x" height, e.g. "1280x1024".
     */
    public static String encodedScreenConfiguration(Toolkit toolkit) {
        Dimension size = toolkit.getScreenSize();
        return size.width + "x" + size.height;
    }
}
