/*
 * Applies a pending update to the main jar, then loads MainClass from that jar in a new class
 * loader and calls launchStandaloneGui by reflection. The update path comes from the NEW_JAR user
 * preference under the short app name. The new jar is copied to a .tmp file beside the main jar
 * and moved over it, then the preference is cleared and the new jar deleted. An update failure is
 * only printed, and the launch goes ahead with the jar in place.
 */
package com.beltavia.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

public class StandaloneGui {

  
  public static void main(String[] args) throws Exception {

    // Resolved against the working directory, so the process must start from the folder that
    // contains Viewer.
    File mainJar = new File("./Viewer/bin/" + MainClass.APP_SHORT_NAME + ".jar").getAbsoluteFile();
    
    try {
      Preferences prefs =  Preferences.userRoot().node(MainClass.APP_SHORT_NAME);
      String newPath = prefs.get("NEW_JAR", "");
      if (newPath != null && newPath.trim().length() > 0) {
        System.err.println("found update-jar path in preferences (NEW_JAR): '" + newPath + "'");
        File newJar = new File(newPath).getAbsoluteFile();
        if (newJar.exists()) {
          System.err.println("update-jar exists, updating main jar...");
          File tmpJar = new File(mainJar.getPath() + ".tmp");
          try (FileInputStream fis = new FileInputStream(newJar)) {
            try (FileOutputStream fos = new FileOutputStream(tmpJar)) {
              byte[] buf = new byte[0x10000];
              // pos stays 0, so each pass writes the first r bytes just read.
              int pos = 0;
              int r;
              while ( (r = fis.read(buf)) != -1) {
                fos.write(buf, pos, r);
              }
            }
          }
          Files.move(tmpJar.toPath(), mainJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
          prefs.put("NEW_JAR", "");
          System.err.println("successfully replaced main jar: " + mainJar);
          newJar.delete();
          newJar.deleteOnExit();
        }
      }
    } catch (Throwable t) {
      System.err.println("failed to swap jars: " + t);
    }

    // With no parent given, the system class loader is the parent and is asked first, so classes
    // on the launcher's own classpath win over the jar.
    URLClassLoader sysloader = new URLClassLoader(new URL[] { mainJar.toURI().toURL() });

    Class<?> mainClass = sysloader.loadClass("com.beltavia.app.MainClass");
    Constructor<?> constructor = mainClass.getDeclaredConstructor(new Class<?>[] { String[].class });
    Object instance = constructor.newInstance(new Object[] { args });
    Method launch = mainClass.getDeclaredMethod("launchStandaloneGui");
    launch.invoke(instance);
  }
  
}
