/*
 * Checks that a formula's getContent call fetches a page from a loopback HTTP server and returns
 * its text, with the final line break dropped and inner line breaks kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.net.LoopbackHttpServer;

/**
 * A formula's getContent fetches a page from the (loopback) web server.
 */
public class GetContentFunctionTest {

    @Test
    public void getContentFetchesTheServedPage() throws Exception {
        LoopbackHttpServer server = new LoopbackHttpServer();
        try {
            server.serve("/rate.txt", "text/plain", "1.0825\n");
            // The server URL goes into the formula as a quoted literal, as in
            // =getContent("<url>/rate.txt"), and the served "1.0825\n" comes back as "1.0825".
            Object value = new DataModule().evaluateValue("=getContent(\"" + server.url("/rate.txt") + "\")");
            assertEquals("1.0825", value);
            server.serve("/note.txt", "text/plain", "line one\nline two\n");
            assertEquals("line one\nline two", new DataModule().evaluateValue("=getContent(\"" + server.url("/note.txt") + "\")"));
        } finally {
            server.stop();
        }
    }
}
