package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the sponsor banner at /ads/banner.png: a drawn 320x50 banner. The MADS stand-in's image ads show it too.
 */
final class BannerHandler implements HttpHandler {

    static final String PATH = "/ads/banner.png";

    static final int WIDTH = 320;

    static final int HEIGHT = 50;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            StandInServer.respond(exchange, 404, null, new byte[0]);
            return;
        }
        StandInServer.respond(exchange, 200, "image/png", Png.draw(WIDTH, HEIGHT, 0xE0A020, 0x3E2723, false));
    }
}
