/*
 * Stand-in for the portal's servers (app.example, members.example, welfare-portal.example), which
 * cannot be had here; tests and the start example use it, src/main knows nothing of it.
 * A small HTTP server on 127.0.0.1 serves, for each https://<host>/<path> the app asks, the file
 * <folder>/<host>/<path> (404 when absent), and a URLStreamHandlerFactory, set once per JVM, sends
 * the app's https://*.example requests to it.
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PortalStub {
    // System properties, so that every class loader that loads this class sees the same server.
    private static final String PORT = "portal.stub.port";
    private static final String SWITCH = "portal.stub.switch";

    public final Path folder;
    private final HttpServer server;

    private PortalStub(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Serves folder and points https://*.example at it.
     */
    public static PortalStub start(Path folder) throws IOException {
        PortalStub stub = new PortalStub(folder.toAbsolutePath().normalize());
        System.setProperty(PORT, String.valueOf(stub.server.getAddress().getPort()));
        if (System.getProperty(SWITCH) == null) {
            System.setProperty(SWITCH, "set");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ExampleHandler() : null);
        }
        return stub;
    }

    /**
     * Writes the file that answers url.
     */
    public PortalStub serve(String url, String body) throws IOException {
        URL target = new URL(url);
        Path file = folder.resolve(target.getHost() + target.getPath());
        Files.createDirectories(file.getParent());
        Files.write(file, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static final class ExampleHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String port = System.getProperty(PORT);
            if (port == null || !url.getHost().endsWith(".example")) {
                throw new IOException("no network here: only https://*.example is served, by the portal stub");
            }
            URL local = new URL("http", "127.0.0.1", Integer.parseInt(port), "/" + url.getHost() + url.getFile());
            return (HttpURLConnection) local.openConnection();
        }
    }
}
