// Stand-in for install4j's com.install4j.api.launcher.StartupNotification (install4j runtime, not
// served by any registry).
package com.install4j.api.launcher;

/**
 * Lets the running program hear of later starts. With install4j, its launcher hands a second
 * start's parameters to the registered listener; here nothing delivers them yet (see deliver).
 */
public class StartupNotification {

    /**
     * Told the parameter string of each later start.
     */
    public interface Listener {
        void startupPerformed(String parameters);
    }

    private static volatile Listener listener;

    /**
     * Replaces the listener registered before, if any.
     */
    public static void registerStartupListener(Listener startupListener) {
        listener = startupListener;
    }

    /**
     * The place where a later start's parameters reach the running program: hands them to the
     * registered listener, or drops them when none is registered. A transport from the second
     * start (e.g. a loopback socket) calls this.
     */
    static void deliver(String parameters) {
        Listener current = listener;
        if (current != null) {
            current.startupPerformed(parameters);
        }
    }
}
