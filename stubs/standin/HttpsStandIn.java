/*
 * Stand-in for the https:// servers the app names (Google Translate and Google Vision): a local
 * HTTPS proxy endpoint on this machine. It is not Google. How the app reaches it, with no host
 * added to the app's code (the smallest working way for both clients):
 *  - start() sets the JVM's https.proxyHost/https.proxyPort. Both of the app's clients honour them:
 *    the OkHttp client of the HTTP helper (Translate) and the Vision client's NetHttpTransport
 *    (HttpURLConnection). They open a CONNECT tunnel here, and this class answers the TLS handshake
 *    itself with the certificate in data/https/standin.p12 (self-signed, names the two hosts).
 *  - Trust: the OkHttp client set up in ArcherTouchApplication already trusts all certificates;
 *    for HttpURLConnection start() installs, as the JVM default, an SSL socket factory that trusts
 *    this one certificate (HttpsURLConnection.setDefaultSSLSocketFactory).
 * Requests are then served by the handler routed for the CONNECT host, as in StandInServer.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class HttpsStandIn {
    private static HttpsStandIn instance;
    private static javax.net.ssl.SSLSocketFactory previousDefault;
    private final javax.net.ssl.SSLSocketFactory clientFactory;

    private final ServerSocket server;
    private final SSLContext serverContext;
    private final Map<String, StandInServer.Handler> handlers = new ConcurrentHashMap<>();
    private volatile boolean down;

    private HttpsStandIn() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StandInServer.DATA, "https/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        clientFactory = clientContext.getSocketFactory();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "https-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized HttpsStandIn start() {
        if (instance == null) {
            try {
                instance = new HttpsStandIn();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(instance.server.getLocalPort()));
        if (HttpsURLConnection.getDefaultSSLSocketFactory() != instance.clientFactory) {
            previousDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(instance.clientFactory);
        }
        return instance;
    }

    public static synchronized void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (previousDefault != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousDefault);
            previousDefault = null;
        }
    }

    public HttpsStandIn route(String host, StandInServer.Handler handler) {
        handlers.put(host, handler);
        return this;
    }

    /** While down, every request fails with 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serveTunnel(socket), "https-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTunnel(Socket socket) {
        try {
            InputStream raw = socket.getInputStream();
            String[] head = readHead(raw);
            String[] connect = head[0].split(" ");
            if (!"CONNECT".equals(connect[0])) {
                socket.close();
                return;
            }
            String host = connect[1].substring(0, connect[1].lastIndexOf(':'));
            OutputStream rawOut = socket.getOutputStream();
            rawOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            rawOut.flush();
            SSLSocket ssl = (SSLSocket) serverContext.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            serveRequest(host, ssl.getInputStream(), ssl.getOutputStream());
            ssl.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serveRequest(String host, InputStream in, OutputStream out) throws IOException {
        String[] head = readHead(in);
        String[] line = head[0].split(" ");
        int length = 0;
        boolean chunked = false;
        for (int i = 1; i < head.length; i++) {
            String h = head[i].toLowerCase();
            if (h.startsWith("content-length:")) {
                length = Integer.parseInt(h.substring(15).trim());
            } else if (h.startsWith("transfer-encoding:") && h.contains("chunked")) {
                chunked = true;
            }
        }
        byte[] body = chunked ? readChunked(in) : readFully(in, length);
        StandInServer.Handler handler = handlers.get(host);
        StandInServer.Response response = null;
        if (!down && handler != null) {
            response = handler.handle(line[0], URI.create("https://" + host + line[1]), body);
        }
        if (response == null) {
            response = new StandInServer.Response(down ? 503 : 404, "text/plain", new byte[0]);
        }
        String status = "HTTP/1.1 " + response.code + " " + (response.code == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(status.getBytes("ISO-8859-1"));
        out.write(response.body);
        out.flush();
    }

    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            buf.write(c);
            byte[] b = buf.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                break;
            }
        }
        return new String(buf.toByteArray(), "ISO-8859-1").trim().split("\r\n");
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(b, off, length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        return b;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            StringBuilder size = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    size.append((char) c);
                }
            }
            int n = Integer.parseInt(size.toString().split(";")[0].trim(), 16);
            if (n == 0) {
                in.read();
                in.read();
                return body.toByteArray();
            }
            body.write(readFully(in, n));
            in.read();
            in.read();
        }
    }
}
