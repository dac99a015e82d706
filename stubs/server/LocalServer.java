// Stand-in for the app's outside servers (INSEE series, e-signature, licence, updates), which can't
// be reached here: one HTTP server on this machine's loopback, each service at its URL's path.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once, on a free port, and points the app's server URLs at it (bailliko.server). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/sign/", new SignService());
            server.createContext("/series/", new InseeSeries());
            server.createContext("/licence/", new LicenceService());
            server.start();
            System.setProperty("bailliko.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("bailliko.server");
    }
}
