package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The stand-in weather and location services under /services/&lt;version&gt;/&lt;service id&gt;/: Weather/Report/&lt;id&gt;
 * (the report of a gazetteer place, by the filter's sections) and Locations/Cities/ (by "lat/lon", "US/state/city",
 * "Airport/code" or a zip code, id or name). Unknown places give an Error element or no City.
 */
public class ServicesHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (Outage.answered(exchange)) {
            return;
        }
        // /services/<version>/<service id>/<service>/...
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = StandInServer.decode(path[i]);
        }
        List<String> rest = Arrays.asList(path).subList(Math.min(4, path.length), path.length);
        if (rest.size() == 3 && rest.get(0).equals("Weather") && rest.get(1).equals("Report")) {
            StandInServer.respondXml(exchange, weather(rest.get(2), StandInServer.query(exchange)));
        } else if (rest.size() >= 3 && rest.get(0).equals("Locations") && rest.get(1).equals("Cities")) {
            List<Gazetteer.Place> places = cities(rest.subList(2, rest.size()));
            if (places == null) {
                StandInServer.respond(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.respondXml(exchange, citiesXml(places));
            }
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String weather(String locationId, Map<String, String> query) throws IOException {
        Gazetteer.Place place = Gazetteer.byId(locationId);
        if (place == null) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<WeatherReport><Error>" + escape("Unknown location " + locationId)
                    + "</Error></WeatherReport>\n";
        }
        String filter = query.get("filter");
        Set<String> sections = new HashSet<String>(Arrays.asList((filter != null ? filter : "1,3,4,9").split(",")));
        return WeatherReport.xml(place, System.currentTimeMillis(), sections);
    }

    /**
     * @return the places for the search path after Locations/Cities, or null for a path of no search
     */
    private static List<Gazetteer.Place> cities(List<String> search) throws IOException {
        if (search.size() == 1) {
            return Gazetteer.byTerm(search.get(0).trim());
        } else if (search.size() == 2 && search.get(0).equals("Airport")) {
            return Gazetteer.byAirport(search.get(1).trim());
        } else if (search.size() == 2) {
            try {
                return Gazetteer.nearest(Double.parseDouble(search.get(0)), Double.parseDouble(search.get(1)));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (search.size() == 3) {
            return Gazetteer.byCityState(search.get(0), search.get(1).trim(), search.get(2).trim());
        }
        return null;
    }

    private static String citiesXml(List<Gazetteer.Place> places) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Cities>\n");
        for (Gazetteer.Place p : places) {
            sb.append(" <City");
            attr(sb, "Id", p.id);
            attr(sb, "Name", p.name);
            attr(sb, "Latitude", p.latitude);
            attr(sb, "Longitude", p.longitude);
            attr(sb, "StateName", p.stateName);
            attr(sb, "StateAbbr", p.stateAbbr);
            attr(sb, "CountryName", p.country);
            attr(sb, "PreferredZipCode", p.zip);
            sb.append("/>\n");
        }
        return sb.append("</Cities>\n").toString();
    }

    static void attr(StringBuilder sb, String name, Object value) {
        sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
