package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.beltavia.app.tool.WebClient;

import standin.net.LoopbackHttpServer;
import standin.net.LoopbackProxy;
import standin.net.LoopbackSntpServer;

/**
 * Send back, signing time and the proxy test, each against its loopback stand-in.
 */
public class NetworkJobsTest {

    @Test
    public void sendBackUploadsTheFileAndPostsFieldsAndKeepsTheAnswer() throws Exception {
        LoopbackHttpServer server = new LoopbackHttpServer();
        try {
            server.serve("/efile", "text/html", "<html>received</html>");
            // A temporary file with a known body, so its part can be matched in the recorded
            // request.
            File file = File.createTempFile("sendback", ".qdf");
            file.deleteOnExit();
            Files.write(file.toPath(), "FORM-BYTES".getBytes(StandardCharsets.ISO_8859_1));

            WebClient client = new WebClient();
            client.uploadFile(file.getAbsolutePath(), server.url("/efile"));
            assertEquals("<html>received</html>", client.getResponse());
            assertEquals("POST", server.getLastMethod());
            assertTrue(server.getLastContentType().startsWith("multipart/form-data; boundary="));
            assertTrue(server.getLastBody().contains("filename=\"" + file.getName() + "\""));
            // The file's bytes must sit between the part headers' blank line and the next boundary
            // line.
            assertTrue(server.getLastBody().contains("\r\n\r\nFORM-BYTES\r\n--"));

            Map fields = new HashMap();
            fields.put("name", "A & B");
            client.postForm(fields, server.url("/efile"));
            // The form post URL-encodes values: each space becomes "+" and "&" becomes %26, so "A
            // & B" is sent as name=A+%26+B.
            assertEquals("name=A+%26+B", server.getLastBody());
        } finally {
            server.stop();
        }
    }

    @Test
    public void signatureTimeComesFromTheTimeServer() throws Exception {
        LoopbackSntpServer sntp = new LoopbackSntpServer(3600 * 1000L);
        System.setProperty("snapform.ntp.host", "127.0.0.1");
        System.setProperty("snapform.ntp.port", String.valueOf(sntp.getPort()));
        try {
            CertNode node = new CertNode();
            node.setTimestampNow();
            assertTrue(node.isTimestampSet());
            long offset = node.getTimestamp().getTime() - System.currentTimeMillis();
            // Allows 5 seconds of slack around the one-hour offset for the round trip and the test
            // run.
            assertTrue("offset " + offset, Math.abs(offset - 3600 * 1000L) < 5000);
        } finally {
            sntp.stop();
            System.clearProperty("snapform.ntp.host");
            System.clearProperty("snapform.ntp.port");
        }
    }

    @Test
    public void proxyTestPassesWithTheRightPasswordOnlyAndHttpsGoesThroughTheProxy() throws Exception {
        LoopbackProxy proxy = new LoopbackProxy("user", "secret");
        // An empty Authenticator stands for one the application had installed, so the test can
        // check that it is put back.
        java.net.Authenticator installed = new java.net.Authenticator() { };
        java.net.Authenticator.setDefault(installed);
        try {
            HttpConnector.connectThroughProxy("http://proxytest.invalid/", false, "127.0.0.1",
                    proxy.getPort(), true, "user", "secret".toCharArray());
            // A request sent through a proxy carries the absolute URL in its request line.
            assertEquals("GET http://proxytest.invalid/ HTTP/1.1", proxy.getRequests().get(0));

            // the password cached by the good test is cleared, so a wrong one fails after it
            try {
                // The same test with a wrong password must throw an IOException.
                HttpConnector.connectThroughProxy("http://proxytest.invalid/", false, "127.0.0.1",
                        proxy.getPort(), true, "user", "wrong".toCharArray());
                fail("wrong password accepted");
            } catch (java.io.IOException expected) {
            }
            assertEquals(1, proxy.getRequests().size());
            // the authenticator installed before the test is put back
            assertTrue(java.net.Authenticator.getDefault() == installed);
        } finally {
            // Clears the default so that no authenticator is left behind for other tests.
            java.net.Authenticator.setDefault(null);
            proxy.stop();
        }

        // The HTTPS test asks the proxy for a tunnel (the stand-in refuses it) instead of going out
        // directly.
        LoopbackProxy open = new LoopbackProxy(null, null);
        try {
            HttpConnector.connectThroughProxy("https://proxytest.invalid/", true, "127.0.0.1",
                    open.getPort(), false, null, null);
            fail("tunnel refused by the stand-in");
        } catch (java.io.IOException expected) {
            // An HTTPS target must be requested as a CONNECT to the host on the default port 443.
            assertTrue(open.getRequests().get(0).startsWith("CONNECT proxytest.invalid:443 "));
        } finally {
            open.stop();
        }
    }
}
