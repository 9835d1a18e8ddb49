package standin;

import java.io.IOException;
import java.io.InputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the sponsor banner at /ads/banner.png: the PNG of data/banner.png. The MADS stand-in's image ads show
 * it too.
 */
final class BannerHandler implements HttpHandler {

    static final String PATH = "/ads/banner.png";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            StandInServer.respond(exchange, 404, null, new byte[0]);
            return;
        }
        StandInServer.respond(exchange, 200, "image/png", image());
    }

    static byte[] image() throws IOException {
        try (InputStream in = BannerHandler.class.getResourceAsStream("data/banner.png")) {
            return StandInServer.readAll(in);
        }
    }

    /** The width and height that the image's PNG header gives. */
    static int[] size(byte[] png) {
        return new int[] {readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }
}
