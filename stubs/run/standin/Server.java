package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers the app talks to and that can't be had here, as one JDK HttpsServer
 * on 127.0.0.1:443 that routes on the Host header:
 * <ul>
 * <li>backend.example: the app's backend (ApiService), see {@link Backend};</li>
 * <li>content.example: the content endpoint of R.string.mainUrl, see {@link Content};</li>
 * <li>api.unsplash.com: the photo API, see {@link Photos};</li>
 * <li>graph.facebook.com: Facebook's Graph API on the sign-in path, see {@link Graph};</li>
 * <li>images.example: every picture named in the data files, a small solid-colour PNG whose
 * colour comes from the first segment of its path.</li>
 * </ul>
 * The names reach it through -Djdk.net.hosts.file=stubs/hosts; its key is target/standin.p12
 * (made by keytool in the build), which is also the client JVM's trust store.
 * In-process: {@link #start()}; on its own, from the project root after mvn test-compile:
 * mvn -q exec:java -Dexec.mainClass=standin.Server -Dexec.classpathScope=test
 * Data files are read from the class path (stubs/data is a test resource root).
 */
public class Server {

    /** System property holding, as a Runnable that frees it, the server that has the port. */
    private static final String PORT_HOLDER = "standin.server";
    private static Server running;

    public final Backend backend = new Backend();
    public final Content content = new Content();
    public final Photos photos = new Photos();
    public final Graph graph = new Graph();
    private final SSLContext sslContext;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicInteger inFlight = new AtomicInteger(), answered = new AtomicInteger();
    private volatile long lastAnswered;
    /** While set, every answer waits until it counts down: a slow network, for the tests. */
    public volatile CountDownLatch slow;
    /** While not 0, every request gets this status and gatewayPage, as from a failing gateway in front of the servers. */
    public volatile int gatewayStatus;
    public volatile String gatewayPage = "";
    private HttpsServer https;
    private final Runnable stop = () -> https.stop(0);

    private Server() throws Exception {
        sslContext = sslContext();
    }

    /**
     * Starts the server; later calls return the running one. Robolectric loads this class once
     * in each of its sandboxes (one per SDK and graphics, looper, SQLite or Conscrypt mode), but
     * 127.0.0.1:443 is one per JVM: a sandbox's server that does not hold the port takes it over
     * from the one that does, keeping its own users and mails.
     */
    public static synchronized Server start() throws Exception {
        if (running == null)
            running = new Server();
        Object holder = System.getProperties().get(PORT_HOLDER);
        if (holder != running.stop) {
            if (holder != null)
                ((Runnable) holder).run();
            running.listen();
        }
        return running;
    }

    private void listen() throws IOException {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // An exchange (a request from the TLS handshake of a new connection on, or a client
        // closing a kept connection) is in flight until it ends.
        https.setExecutor(exchange -> {
            inFlight.incrementAndGet();
            executor.execute(() -> {
                try {
                    exchange.run();
                } finally {
                    inFlight.decrementAndGet();
                }
            });
        });
        https.createContext("/", this::route);
        https.start();
        System.getProperties().put(PORT_HOLDER, stop);
    }

    /** How many exchanges are being handled now. */
    public int inFlight() {
        return inFlight.get();
    }

    /** How many requests have been answered so far. */
    public int answered() {
        return answered.get();
    }

    /** When the last request was answered (System.currentTimeMillis(), 0 before the first). */
    public long lastAnswered() {
        return lastAnswered;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers listening on https://127.0.0.1:443");
    }

    /**
     * A SunJSSE context. Robolectric puts Conscrypt first among the providers, and a JDK server
     * then drops connections, so the first engine is made while Conscrypt is out.
     */
    private static SSLContext sslContext() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null)
            Security.removeProvider(conscrypt.getName());
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/standin.p12")) {
                keyStore.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            if (conscrypt != null)
                Security.insertProviderAt(conscrypt, 1);
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        try {
            CountDownLatch wait = slow;
            if (wait != null)
                wait.await();
            if (gatewayStatus != 0) {
                send(exchange, gatewayStatus, "text/html", gatewayPage.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler handler;
            if (host.equals("backend.example"))
                handler = backend;
            else if (host.equals("content.example"))
                handler = content;
            else if (host.equals("api.unsplash.com"))
                handler = photos;
            else if (host.equals("graph.facebook.com"))
                handler = graph;
            else if (host.equals("images.example"))
                handler = Server::image;
            else
                handler = e -> send(e, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            handler.handle(exchange);
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            answered.incrementAndGet();
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/", "").replaceFirst("[/.].*$", "");
        send(exchange, 200, "image/png", png(name));
    }

    /** A small solid-colour PNG whose colour comes from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // the hue steps by the golden ratio from one name to the next (photo-01, photo-02, ...)
        int rgb = Color.HSBtoRGB(((name.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24), 0.5f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The query parameters of a request, decoded. */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i < 0)
                    query.put(URLDecoder.decode(pair, "UTF-8"), "");
                else
                    query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return query;
    }

    /** A data file from the class path (stubs/data). */
    static JsonElement data(String name) {
        try (InputStream in = Server.class.getResourceAsStream("/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
