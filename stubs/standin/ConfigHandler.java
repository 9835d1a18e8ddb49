package standin;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the override configuration server: /config/NAME answers the data file data/config_NAME (text/xml), a
 * config that AppConfigParser parses over the app's own; 404 for a name that has no file.
 */
final class ConfigHandler implements HttpHandler {

    static final String PATH = "/config/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String config;
        try {
            config = StandInServer.data("config_" + name);
        } catch (IOException e) {
            StandInServer.respond(exchange, 404, null, new byte[0]);
            return;
        }
        StandInServer.respondXml(exchange, config);
    }
}
