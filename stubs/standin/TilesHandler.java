package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the weather tile server under /tiles/en-us/: the token service
 * ({@code Token?SharedKey=..&MemberID=..}, a token derived from the two), the maps of a layer
 * ({@code Maps?layer=..&token=..}: the tile times, every 5 minutes back from the clock, newest first, the highest zoom
 * level and the URL template of the tiles) and the tiles
 * ({@code Tile/<layer>/<time>/<z>/<x>/<y>.png?token=..}, x from 180°W eastward, y from the south edge northward).
 * A tile is a 256-pixel PNG of weather echoes, drawn from the place that each pixel shows and from the time, so that
 * neighbouring tiles join up and later times show the echoes moved. Requests without a token that it gave are refused
 * with 403.
 */
public final class TilesHandler implements HttpHandler {

    static final String PATH = "/tiles/en-us/";

    /** Milliseconds between tile times. */
    public static final long STEP = 5 * 60 * 1000L;

    private static final int TIMES = 10;

    private static final int MAX_ZOOM = 12;

    private static final int SIZE = 256;

    /** How far the server's clock is ahead of the system clock; tests move the radar time with it. */
    public static volatile long clockOffset;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> query = StandInServer.query(exchange);
        if (path.equals("Token")) {
            String key = query.get("SharedKey");
            String member = query.get("MemberID");
            if (key == null || key.isEmpty() || member == null || member.isEmpty()) {
                StandInServer.respond(exchange, 403, null, new byte[0]);
                return;
            }
            String token = token(key, member);
            tokens.add(token);
            StandInServer.respondXml(exchange, "<?xml version=\"1.0\" encoding=\"utf-8\"?><Token>" + token + "</Token>");
        } else if (!tokens.contains(query.get("token"))) {
            StandInServer.respond(exchange, 403, null, new byte[0]);
        } else if (path.equals("Maps") && query.get("layer") != null) {
            StandInServer.respondXml(exchange, maps(query.get("layer"), query.get("token")));
        } else if (path.startsWith("Tile/")) {
            byte[] tile = tile(path.substring("Tile/".length()));
            if (tile == null) {
                StandInServer.respond(exchange, 404, null, new byte[0]);
            } else {
                StandInServer.respond(exchange, 200, "image/png", tile);
            }
        } else {
            StandInServer.respond(exchange, 404, null, new byte[0]);
        }
    }

    private static String token(String key, String member) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((key + "|" + member).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                token.append(String.format("%02x", digest[i]));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long newestTime() {
        return (System.currentTimeMillis() + clockOffset) / STEP * STEP;
    }

    private static String maps(String layer, String token) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<Maps maxZoom=\"").append(MAX_ZOOM).append("\">");
        xml.append("<Server>").append(StandInServer.BASE_URL).append(PATH).append("Tile/").append(layer)
                .append("/{time}/{z}/{x}/{y}.png?token=").append(token).append("</Server>");
        long newest = newestTime();
        for (int i = 0; i < TIMES; i++) {
            xml.append("<Time>").append(newest - i * STEP).append("</Time>");
        }
        return xml.append("</Maps>").toString();
    }

    /**
     * @param path layer/time/z/x/y.png
     * @return the PNG, or null for a tile or time that the server has not
     */
    private static byte[] tile(String path) throws IOException {
        String[] parts = path.replace(".png", "").split("/");
        if (parts.length != 5) {
            return null;
        }
        long time = Long.parseLong(parts[1]);
        int zoom = Integer.parseInt(parts[2]);
        int x = Integer.parseInt(parts[3]);
        int y = Integer.parseInt(parts[4]);
        int tiles = 1 << zoom;
        if (time % STEP != 0 || time > newestTime() || zoom > MAX_ZOOM || x < 0 || x >= tiles || y < 0 || y >= tiles) {
            return null;
        }
        double frame = time / (double) STEP + (parts[0].hashCode() & 0xff);
        double world = (double) SIZE * tiles;
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < SIZE; py++) {
            double mercatorY = ((tiles - 1 - y) * SIZE + py + 0.5) / world;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
            for (int px = 0; px < SIZE; px++) {
                double longitude = (x * SIZE + px + 0.5) / world * 360 - 180;
                image.setRGB(px, py, echo(longitude, latitude, frame));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The colour of the echo at a place and frame: clear, light (green), moderate (yellow) or heavy (red). Cells about
     * 3° apart, moving from frame to frame, so that a view of a few degrees has both echoes and clear air.
     */
    private static int echo(double longitude, double latitude, double frame) {
        double v = Math.sin(longitude * 2.2 + frame * 0.6) * Math.sin(latitude * 2.7 - frame * 0.4)
                + 0.3 * Math.sin((longitude + latitude) / 3 + frame * 0.3);
        if (v > 1.05) {
            return 0xFFE53935;
        } else if (v > 0.8) {
            return 0xFFFDD835;
        } else if (v > 0.5) {
            return 0xFF43A047;
        }
        return 0;
    }
}
