// Stand-in for an outside HTTP proxy server (the proxy settings test): a loopback proxy on
// 127.0.0.1 with Basic authentication, for tests. It forwards nothing: a proxied GET is answered
// by the proxy itself, and a CONNECT (HTTPS tunnel) is recorded and refused.
package standin.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Requires "Proxy-Authorization: Basic" with the given user and password (none if the user is
 * null) and keeps the request lines of the requests it let through.
 */
public final class LoopbackProxy {

    private final ServerSocket socket;
    private final String expectedAuth;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public LoopbackProxy(String user, String password) throws IOException {
        expectedAuth = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "loopback proxy");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Request lines (e.g. "GET http://host/ HTTP/1.1") that passed authentication. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        String auth = null;
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            if (line.regionMatches(true, 0, "Proxy-Authorization:", 0, 20)) {
                auth = line.substring(20).trim();
            }
        }
        String response;
        if (expectedAuth != null && !expectedAuth.equals(auth)) {
            response = "HTTP/1.1 407 Proxy Authentication Required\r\n"
                    + "Proxy-Authenticate: Basic realm=\"loopback\"\r\n";
        } else if (requestLine != null && requestLine.startsWith("CONNECT ")) {
            requests.add(requestLine);
            response = "HTTP/1.1 403 Forbidden\r\n";
        } else {
            requests.add(requestLine);
            response = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok";
            write(client, response);
            return;
        }
        write(client, response + "Content-Length: 0\r\nConnection: close\r\n\r\n");
    }

    private static void write(Socket client, String response) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(response.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
