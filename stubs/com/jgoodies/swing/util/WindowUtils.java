// Stand-in for JGoodies UIF com.jgoodies.swing.util.WindowUtils (not served by any registry).
package com.jgoodies.swing.util;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.RootPaneContainer;

/**
 * Window helpers.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Records a frame's bounds under the root pane property "stored.bounds" whenever it is moved or
     * resized while not maximized, so the normal bounds are known while it is maximized.
     */
    public static class SizeChangeHandler extends ComponentAdapter {

        private final Frame frame;

        public SizeChangeHandler(Frame frame) {
            this.frame = frame;
        }

        @Override
        public void componentResized(ComponentEvent e) {
            storeBounds();
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            storeBounds();
        }

        private void storeBounds() {
            if (frame.getExtendedState() != Frame.MAXIMIZED_BOTH && frame instanceof RootPaneContainer) {
                ((RootPaneContainer) frame).getRootPane().putClientProperty("stored.bounds", frame.getBounds());
            }
        }
    }
}
