package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Send by e-mail on Linux: the shipped script hands the mailto URL to xdg-email (the stand-in in
 * stubs/bin, put first on PATH of a child JVM, records it).
 */
public class SendMailTest {

    /** Runs in the child JVM: opens the mail client for the attachment given as argument. */
    public static void main(String[] args) {
        final String attachment = args[0];
        MailDataProvider mail = new MailDataProvider() {
            public String[] getAttachmentList() { return new String[] { "tax@office.example", "copy@office.example" }; }
            public String[] getRecipientList() { return null; }
            public String[] getCcList() { return null; }
            public String getSubjectOverride() { return "Tax return 2024"; }
            public String getBodyOverride() { return null; }
            public String buildMailAttachment() { return attachment; }
        };
        System.exit(new LinuxMailClient(mail).openMailClient() ? 0 : 1);
    }

    @Test
    public void mailClientGetsRecipientsSubjectAndAttachment() throws Exception {
        File attachment = File.createTempFile("form ", ".qdf");
        attachment.deleteOnExit();
        File log = File.createTempFile("xdg-email", ".log");
        log.deleteOnExit();

        ProcessBuilder child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SendMailTest.class.getName(), attachment.getAbsolutePath());
        child.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        child.environment().put("STANDIN_LOG", log.getAbsolutePath());
        child.inheritIO();
        assertEquals(0, child.start().waitFor());

        // the script runs without being waited for
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < 50 && lines.isEmpty(); i++) {
            Thread.sleep(100);
            lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        }
        assertEquals("mailto:?attach=" + attachment.getAbsolutePath().replace(" ", "%20")
                + "&to=tax@office.example,copy@office.example&subject=Tax%20return%202024", lines.get(0));
    }
}
