// Stand-in for JGoodies UIF com.jgoodies.swing.util.Worker (not served by any registry).
package com.jgoodies.swing.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread.
 */
public abstract class Worker {

    /** The work done off the event dispatch thread. */
    public abstract Object construct();

    /** Called on the event dispatch thread once construct has returned or thrown. */
    public abstract void finished();

    public void start(int priority) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        }, "Worker");
        thread.setPriority(priority);
        thread.start();
    }
}
