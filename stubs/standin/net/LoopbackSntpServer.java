// Stand-in for an outside SNTP time server (the signing time): a loopback UDP responder on
// 127.0.0.1, for tests. Its clock is the local one moved by a given offset.
package standin.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Answers each 48-byte SNTP request with a version 3 server reply (stratum 1) whose receive and
 * transmit times are the local time plus the offset.
 */
public final class LoopbackSntpServer {

    private static final double NTP_EPOCH_OFFSET = 2208988800.0;

    private final DatagramSocket socket;
    private final long offsetMillis;

    public LoopbackSntpServer(long offsetMillis) throws IOException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this::serve, "loopback sntp");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // leap 0, version 3, mode 4 (server)
                reply[1] = 1;    // stratum 1
                // originate = the client's transmit time
                System.arraycopy(request.getData(), 40, reply, 24, 8);
                double now = (System.currentTimeMillis() + offsetMillis) / 1000.0 + NTP_EPOCH_OFFSET;
                writeTime(reply, 16, now);
                writeTime(reply, 32, now);
                writeTime(reply, 40, now);
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Writes seconds since 1900 as NTP 32.32 fixed point. */
    private static void writeTime(byte[] b, int at, double seconds) {
        long whole = (long) seconds;
        long fraction = (long) ((seconds - whole) * 4294967296.0);
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (whole >>> (24 - 8 * i));
            b[at + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }
}
