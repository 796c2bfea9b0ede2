// Stand-in for JGoodies UIF com.jgoodies.util.Utilities (not served by any registry).
package com.jgoodies.util;

/**
 * Operating system flags and the system exit check.
 */
public final class Utilities {

    private static final String OS_NAME = System.getProperty("os.name", "");

    public static final boolean IS_OS_MAC = OS_NAME.startsWith("Mac");

    public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("Windows");

    private Utilities() {
    }

    /**
     * True unless an installed security manager forbids System.exit.
     */
    @SuppressWarnings("removal")
    public static boolean systemExitAllowed() {
        SecurityManager security = System.getSecurityManager();
        if (security == null) {
            return true;
        }
        try {
            security.checkExit(0);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
