package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers that the app talks to (weather and location services, map tiles and their token, geo data,
 * feeds, the sponsor image, the override configuration, the ad and upload services). It is the JDK's HTTP server on
 * loopback, started in-process by the tests and by the start command; res/raw/app_config.xml points the app at it.
 * Each service's answers are computed from the request by a handler of this package, in the formats that the app's
 * parsers read.
 */
public final class StandInServer {

    public static final int PORT = 18080;

    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Starts the server once per process. While another process holds the port, it waits for it.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        long deadline = System.currentTimeMillis() + 10 * 60 * 1000L;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
        // one context per service; each handler answers the paths below its prefix
        context("/services", new ServicesHandler());
        context("/feeds", new FeedsHandler());
        context("/ads/sponsor.png", new SponsorHandler());
        context(GeoDataHandler.PATH, new GeoDataHandler());
        context(BannerHandler.PATH, new BannerHandler());
        context(ConfigHandler.PATH, new ConfigHandler());
        context(TilesHandler.PATH, new TilesHandler());
        context(UgcHandler.PATH, new UgcHandler());
        MadsHandler.listen(); // MADS: its own port (80)
        server.setExecutor(executor());
        server.start();
    }

    /** Requests are answered at the same time, each on its own daemon thread. */
    static ExecutorService executor() {
        return Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
    }

    static void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Sends a whole answer and closes the exchange. */
    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public static void respondXml(HttpExchange exchange, String xml) throws IOException {
        respond(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The decoded query parameters of the request, in their order. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(decode(key), decode(value));
            }
        }
        return result;
    }

    public static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of this package (stubs/standin/data), as text. */
    public static String data(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }
}
