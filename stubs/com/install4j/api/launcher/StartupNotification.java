// Stand-in for install4j's com.install4j.api.launcher.StartupNotification (install4j runtime, not
// served by any registry), together with the part of an install4j single-instance launcher that
// hands a second start's arguments to the running program.
package com.install4j.api.launcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Lets the running program hear of later starts. Registering a listener opens a loopback socket
 * and writes its port to a file in java.io.tmpdir; a later start calls handOver, which sends its
 * arguments there, and the running program hands them to the listener.
 */
public class StartupNotification {

    /**
     * Told the parameter string of each later start.
     */
    public interface Listener {
        void startupPerformed(String parameters);
    }

    private static volatile Listener listener;

    private static ServerSocket server;

    /**
     * Replaces the listener registered before, if any. The first call starts listening for later
     * starts.
     */
    public static synchronized void registerStartupListener(Listener startupListener) {
        listener = startupListener;
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            File portFile = getPortFile();
            Files.write(portFile.toPath(), String.valueOf(server.getLocalPort()).getBytes(StandardCharsets.US_ASCII));
            portFile.deleteOnExit();
            Thread thread = new Thread(StartupNotification::acceptStarts, "startup-notification");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            System.err.println("startup notification: cannot listen for later starts: " + e);
        }
    }

    /**
     * Called by a program start before anything else: if another process of this user registered
     * a listener, sends it the arguments (each quoted, as one parameter string) and returns true,
     * so this start ends. Returns false when no program runs, or when this process is the one
     * listening.
     */
    public static boolean handOver(String[] args) {
        File portFile = getPortFile();
        if (listener != null || !portFile.isFile()) {
            return false;
        }
        StringBuilder params = new StringBuilder();
        for (String arg : args) {
            params.append(params.length() > 0 ? " \"" : "\"").append(arg).append('"');
        }
        try {
            int port = Integer.parseInt(new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.US_ASCII).trim());
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                new DataOutputStream(socket.getOutputStream()).writeUTF(params.toString());
                // The running program answers once it has the parameters.
                return new DataInputStream(socket.getInputStream()).read() == 1;
            }
        } catch (IOException | NumberFormatException e) {
            // A file left by a program that ended: this start runs on its own.
            portFile.delete();
            return false;
        }
    }

    /**
     * The single-instance launcher's start (SFViewer-launcher.jar): a later start is handed over
     * before any of the program's code runs; only a start that runs the program goes on to the
     * launcher's main class.
     */
    public static void main(String[] args) throws Exception {
        if (!handOver(args)) {
            com.beltavia.app.StandaloneGui.main(args);
        }
    }

    private static File getPortFile() {
        return new File(System.getProperty("java.io.tmpdir"), "startup-notification-" + System.getProperty("user.name") + ".port");
    }

    private static void acceptStarts() {
        while (true) {
            String parameters;
            try (Socket socket = server.accept()) {
                parameters = new DataInputStream(socket.getInputStream()).readUTF();
                socket.getOutputStream().write(1);
            } catch (IOException e) {
                continue;
            }
            deliver(parameters);
        }
    }

    /**
     * The place where a later start's parameters reach the running program: hands them to the
     * registered listener, or drops them when none is registered.
     */
    static void deliver(String parameters) {
        Listener current = listener;
        if (current != null) {
            current.startupPerformed(parameters);
        }
    }
}
