/*
 * Drives UpdateChecker against version files served by a loopback HTTP server, pointing the update
 * URL system property at a different file before each check on the same checker. The major-version
 * file is reported as newer but not as a patch, while the patch file, which names a jar, is
 * reported as a patch and downloadInBackground writes the saved jar's path into the NEW_JAR
 * preference. The same-version file is reported as not newer. The property, the user's NEW_JAR
 * value and the server are restored or stopped in the finally block.
 */
package com.beltavia.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.Test;

import standin.net.LoopbackHttpServer;

/**
 * The update check reads the version file named by snapform.update.url; a patch update is
 * downloaded and left in the NEW_JAR preference for the launcher.
 */
public class UpdateCheckerTest {

    @Test
    public void updateCheckAgainstServedVersionFile() throws Exception {
        LoopbackHttpServer server = new LoopbackHttpServer();
        Preferences prefs = Preferences.userRoot().node("SFViewer");
        // The user's pending jar path is saved here because the test overwrites NEW_JAR.
        String pending = prefs.get("NEW_JAR", "");
        try {
            UpdateChecker checker = new UpdateChecker();
            checker.checkForUpdate();
            // The update URL property is only set further down, so this check is expected to find
            // nothing newer.
            assertFalse("no update information without the property", checker.isNewerVersion());

            server.serve("/major.properties", "text/plain", "version=2.0.0\npage=http://127.0.0.1/release\n");
            System.setProperty(UpdateChecker.UPDATE_URL_PROPERTY, server.url("/major.properties"));
            checker.checkForUpdate();
            assertTrue(checker.isNewerVersion());
            assertFalse(checker.isPatchUpdate());

            server.serve("/SFViewer.jar", "application/java-archive", "JAR");
            server.serve("/patch.properties", "text/plain", "version=1.8.10\njar=" + server.url("/SFViewer.jar") + "\n");
            System.setProperty(UpdateChecker.UPDATE_URL_PROPERTY, server.url("/patch.properties"));
            // NEW_JAR is emptied so that the polling loop below ends only once this download has
            // written its path.
            prefs.put("NEW_JAR", "");
            checker.checkForUpdate();
            assertTrue(checker.isPatchUpdate());
            checker.downloadInBackground();
            // downloadInBackground returns before the file is saved, so this polls at most 50
            // times at 100 ms, about five seconds.
            for (int i = 0; i < 50 && prefs.get("NEW_JAR", "").isEmpty(); i++) {
                Thread.sleep(100);
            }
            File jar = new File(prefs.get("NEW_JAR", ""));
            jar.deleteOnExit();
            assertEquals("JAR", new String(Files.readAllBytes(jar.toPath()), StandardCharsets.UTF_8));

            server.serve("/same.properties", "text/plain", "version=1.8.7\n");
            System.setProperty(UpdateChecker.UPDATE_URL_PROPERTY, server.url("/same.properties"));
            checker.checkForUpdate();
            assertFalse(checker.isNewerVersion());
        } finally {
            // Clearing the property leaves later tests with no update URL.
            System.clearProperty(UpdateChecker.UPDATE_URL_PROPERTY);
            prefs.put("NEW_JAR", pending);
            server.stop();
        }
    }
}
