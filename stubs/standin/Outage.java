package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

/**
 * Makes parts of the stand-in server answer HTTP 500 for a while, for tests of the app's server error paths.
 */
public final class Outage {

    private static final Set<String> down = ConcurrentHashMap.newKeySet();

    private Outage() {
    }

    /** Requests whose path starts with the prefix get a 500 until {@link #end()}. */
    public static void begin(String pathPrefix) {
        down.add(pathPrefix);
    }

    public static void end() {
        down.clear();
    }

    /** Answers the request with a 500 if its path is down. */
    static boolean answered(HttpExchange exchange) throws IOException {
        for (String prefix : down) {
            if (exchange.getRequestURI().getPath().startsWith(prefix)) {
                StandInServer.respond(exchange, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                return true;
            }
        }
        return false;
    }
}
