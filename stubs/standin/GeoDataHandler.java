package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the geo data service (GeoData/ under the services URL). "Features" lists the features of
 * data/geo_features.xml, each with a data URL that expires after half an hour; a request with an expired URL gets an
 * HTML page instead of XML. "Data/&lt;feature id&gt;" answers the feature's items from its data file: each item's At
 * attribute (minutes from now) becomes its times, and items that are too old, expired, or of another weather-alert
 * category are left out.
 */
final class GeoDataHandler implements HttpHandler {

    static final String PATH = "/services/200904-01/SERVICE_ID/GeoData";

    private static final long URL_LIFETIME_MS = 30 * 60 * 1000L;

    private static final long MINUTE = 60 * 1000L;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PATH.length());
            Document features = parse(StandInServer.data("geo_features.xml"));
            long now = System.currentTimeMillis();
            if (path.equals("/Features")) {
                for (Element feature : elements(features, "Feature")) {
                    feature.setAttribute("Url", StandInServer.BASE_URL + PATH + "/Data/" + feature.getAttribute("Id")
                            + "?expires=" + (now + URL_LIFETIME_MS));
                    feature.removeAttribute("Data");
                    feature.removeAttribute("Category");
                }
                StandInServer.respondXml(exchange, serialize(features));
                return;
            }
            for (Element feature : elements(features, "Feature")) {
                if (path.equals("/Data/" + feature.getAttribute("Id"))) {
                    String expires = StandInServer.query(exchange).get("expires");
                    if (expires == null || Long.parseLong(expires) < now) {
                        StandInServer.respond(exchange, 200, "text/html",
                                "<html><body>This URL has expired.</body></html>".getBytes(StandardCharsets.UTF_8));
                    } else {
                        StandInServer.respondXml(exchange, items(feature, now));
                    }
                    return;
                }
            }
            StandInServer.respond(exchange, 404, "text/plain", "no such geo feature".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StandInServer.respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String items(Element feature, long now) throws Exception {
        Document items = parse(StandInServer.data(feature.getAttribute("Data")));
        String category = feature.getAttribute("Category");
        for (Element item : elements(items, "*")) {
            if (!item.hasAttribute("At")) {
                continue;
            }
            long at = Long.parseLong(item.getAttribute("At"));
            Date time = new Date(now + at * MINUTE);
            item.removeAttribute("At");
            boolean keep;
            switch (item.getTagName()) {
                case "Earthquake":
                    item.setAttribute("Date", format("MM/dd/yyyy", time));
                    item.setAttribute("Time", format("HH:mm:ss", time));
                    keep = at >= -30 * 24 * 60;
                    break;
                case "StormCell":
                    item.setAttribute("ValidTime", format("MM/dd/yyyy HH:mm:ss", time));
                    keep = at >= -60;
                    break;
                case "Position":
                    item.setAttribute("ValidTime", format("EEE MMM dd hh:mm a z", time));
                    keep = at >= -24 * 60;
                    break;
                default: // Box
                    item.setAttribute("ActiveTime", format("MM/dd/yyyy HH:mm:ss", time));
                    keep = at > 0 && category.equals(item.getAttribute("Category"));
                    item.removeAttribute("Category");
                    break;
            }
            if (!keep) {
                item.getParentNode().removeChild(item);
            }
        }
        return serialize(items);
    }

    private static String format(String pattern, Date time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(time);
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Element[] elements(Document document, String name) {
        NodeList list = document.getElementsByTagName(name);
        Element[] result = new Element[list.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Element) list.item(i);
        }
        return result;
    }

    private static String serialize(Node node) throws Exception {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
