package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The stand-in sponsor image of the splash screen (/ads/sponsor.png): a drawn banner, or a 404 while a test has
 * switched the sponsorship off.
 */
public class SponsorHandler implements HttpHandler {

    private static volatile boolean available = true;

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (available && exchange.getRequestURI().getPath().equals("/ads/sponsor.png")) {
            StandInServer.respond(exchange, 200, "image/png", Png.draw(320, 80, 0x0D47A1, 0xFFC107, false));
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
