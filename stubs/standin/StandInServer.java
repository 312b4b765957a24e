/*
 * Stand-in for the servers the app names (skin store and skin files, translation, vision, install
 * statistics): one local HTTP server on this machine. It is not any real server. start() points the
 * JVM's proxy settings at it, so the app's own http:// requests (OkHttp, HttpURLConnection, Glide)
 * reach it unchanged; each stand-in registers a handler for its host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    public interface Handler {
        /** Returns the response, or null for 404. */
        Response handle(String method, URI uri, byte[] body) throws IOException;
    }

    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** The folder of data that stubs/ ships. */
    public static final File DATA = new File(System.getProperty("standin.data", "stubs/standin/data"));

    private static StandInServer instance;
    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private volatile boolean down;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "localhost");
        return instance;
    }

    public static synchronized void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** Serves the requests for one host, e.g. "cdn.skins.example". */
    public StandInServer route(String host, Handler handler) {
        handlers.put(host, handler);
        return this;
    }

    /** While down, every request fails with 503, as a server that is not reachable. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** A handler that serves the files under DATA/folder by the request path. */
    public static Handler files(final String folder) {
        return new Handler() {
            @Override
            public Response handle(String method, URI uri, byte[] body) throws IOException {
                File f = new File(new File(DATA, folder), uri.getPath());
                if (!f.isFile() || !f.getCanonicalPath().startsWith(new File(DATA, folder).getCanonicalPath())) {
                    return null;
                }
                String name = f.getName();
                String type = name.endsWith(".json") ? "application/json" : name.endsWith(".gif") ? "image/gif"
                        : name.endsWith(".png") ? "image/png" : "application/octet-stream";
                return new Response(200, type, Files.readAllBytes(f.toPath()));
            }
        };
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            Handler handler = host == null ? null : handlers.get(host);
            Response response = null;
            if (!down && handler != null) {
                response = handler.handle(exchange.getRequestMethod(), uri, readAll(exchange.getRequestBody()));
            }
            if (response == null) {
                response = new Response(down ? 503 : 404, "text/plain", new byte[0]);
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(response.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
