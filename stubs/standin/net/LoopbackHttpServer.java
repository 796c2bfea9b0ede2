// Stand-in for the outside web servers the program talks to (e-filing recipient, update server,
// pages that forms fetch with getContent): a loopback HTTP server on 127.0.0.1, for tests.
package standin.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers GET and POST requests (form fields or multipart uploads) on the paths given to
 * serve, and keeps the last request it received.
 */
public final class LoopbackHttpServer {

    private final HttpServer server;
    private volatile String lastMethod;
    private volatile String lastContentType;
    private volatile String lastBody;

    public LoopbackHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    /** The address of the path on this server, e.g. http://127.0.0.1:41234/form. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Every request to the path is recorded and answered with status 200 and the body. */
    public void serve(String path, final String contentType, final String body) {
        server.createContext(path, (HttpExchange exchange) -> {
            lastMethod = exchange.getRequestMethod();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastBody = readAll(exchange.getRequestBody());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public String getLastMethod() {
        return lastMethod;
    }

    public String getLastContentType() {
        return lastContentType;
    }

    /** The body of the last request, read as ISO-8859-1 so that any bytes survive. */
    public String getLastBody() {
        return lastBody;
    }

    public void stop() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
