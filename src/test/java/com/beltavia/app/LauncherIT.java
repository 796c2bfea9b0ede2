package com.beltavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The launcher from an install folder laid out as the README says, with a pending update jar; then
 * later launches whose arguments go to the program already running.
 */
public class LauncherIT {

  static File install;
  static File update;
  static Process first;
  static File firstOut;

  @BeforeClass
  public static void startFromInstallFolder() throws Exception {
    install = Files.createTempDirectory("install").toFile();
    File bin = new File(install, "Viewer/bin");
    // the README's layout: SFViewer.jar and lib/ in Viewer/bin, the launcher jar in the folder
    assertEquals(0, new ProcessBuilder("sh", "-c", "mkdir -p " + bin + " && cp -r target/SFViewer.jar target/lib "
        + bin + " && cp target/SFViewer-launcher.jar " + install).inheritIO().start().waitFor());
    // the pending update: the same program plus one marker entry
    update = new File(install, "update.jar");
    try (JarFile jar = new JarFile("target/SFViewer.jar");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(update))) {
      for (ZipEntry e : java.util.Collections.list(jar.entries())) {
        out.putNextEntry(new ZipEntry(e.getName()));
        jar.getInputStream(e).transferTo(out);
      }
      out.putNextEntry(new ZipEntry("update-marker.txt"));
    }
    // preferences, log and port file stay in the install folder (this JVM has read no preferences yet)
    System.setProperty("java.util.prefs.userRoot", install.getPath());
    Preferences prefs = Preferences.userRoot().node("SFViewer");
    prefs.putBoolean("settings.autoUpdate", false);
    prefs.put("NEW_JAR", update.getAbsolutePath());
    prefs.flush();
    firstOut = new File(install, "first.txt");
    first = launch(firstOut);
  }

  @AfterClass
  public static void stop() throws Exception {
    if (first != null) {
      first.destroy();
      first.waitFor();
    }
    new ProcessBuilder("rm", "-rf", install.getPath()).start().waitFor();
  }

  static Process launch(File output, String... args) throws Exception {
    String[] cmd = { "java", "-Djava.io.tmpdir=" + install, "-Duser.home=" + install,
        "--add-opens", "java.desktop/sun.print=ALL-UNNAMED", "-jar", "SFViewer-launcher.jar" };
    int n = cmd.length;
    cmd = Arrays.copyOf(cmd, n + args.length);
    System.arraycopy(args, 0, cmd, n, args.length);
    return new ProcessBuilder(cmd).directory(install).redirectErrorStream(true).redirectOutput(output).start();
  }

  /** The port file appears once the window is up and the program listens for later starts. */
  static boolean waitForRunning() throws Exception {
    for (int i = 0; i < 600 && first.isAlive(); i++) {
      if (new File(install, "startup-notification-" + System.getProperty("user.name") + ".port").isFile()) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }

  @Test
  public void launcherAppliesUpdateThenOpensWindow() throws Exception {
    assertTrue("program did not come up:\n" + read(firstOut), waitForRunning());
    try (JarFile main = new JarFile(new File(install, "Viewer/bin/SFViewer.jar"))) {
      assertNotNull("update not applied", main.getEntry("update-marker.txt"));
    }
    assertFalse(update.exists());
    assertTrue(read(firstOut), read(firstOut).contains("successfully replaced main jar"));
  }

  @Test
  public void secondLaunchHandsItsArgumentsToRunningProgram() throws Exception {
    assertTrue("program did not come up:\n" + read(firstOut), waitForRunning());
    File secondOut = new File(install, "second.txt");
    Process second = launch(secondOut, "-version");
    boolean ended = second.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
    second.destroy(); // a second window, if the hand-over failed
    assertTrue(read(secondOut), ended);
    assertEquals(0, second.exitValue());
    assertFalse(printsVersion(secondOut));
    // the running program prints the version asked of the second launch
    for (int i = 0; i < 100 && !printsVersion(firstOut); i++) {
      Thread.sleep(100);
    }
    assertTrue(read(firstOut), printsVersion(firstOut));
    assertTrue(first.isAlive());
  }

  @Test
  public void laterPdfStartIsHandedOverBeforeAPendingUpdateIsSwapped() throws Exception {
    assertTrue("program did not come up:\n" + read(firstOut), waitForRunning());
    // an update that the running program's update check found meanwhile
    File pending = new File(install, "pending.jar");
    Files.write(pending.toPath(), new byte[] { 1 });
    Preferences prefs = Preferences.userRoot().node("SFViewer");
    prefs.put("NEW_JAR", pending.getAbsolutePath());
    prefs.flush();
    File form = unnamed.ModelFormBuilder.writeQdf(unnamed.ModelFormBuilder.twoPageForm(), new File(install, "other.qdf"));
    File pdf = new File(install, "other.pdf");
    File secondOut = new File(install, "pdf.txt");
    Process second = launch(secondOut, "-pdf", form.getPath(), pdf.getPath());
    boolean ended = second.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
    second.destroy();
    assertTrue(read(secondOut), ended);
    assertTrue(pending.exists());
    // the running program writes the PDF
    String text = "";
    for (int i = 0; i < 600 && !text.contains("hello world"); i++) {
      Thread.sleep(100);
      try {
        text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
      } catch (Exception notYetWritten) {
      }
    }
    assertTrue(read(firstOut), text.contains("hello world"));
    assertTrue(first.isAlive());
  }

  static boolean printsVersion(File f) throws Exception {
    return read(f).lines().anyMatch("1.8.7"::equals);
  }

  static String read(File f) throws Exception {
    return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
  }
}
