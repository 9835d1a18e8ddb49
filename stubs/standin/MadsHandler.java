package standin;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the MADS ad server: answers the SDK's form POST (field "xml") to /req/ on port 80 of loopback, the
 * port that MadsHttpClient fixes (src/main/assets/madssettings.properties names the host). The request's zone id and
 * secret pick the zone's campaign in data/mads_zones.txt: an image ad (the sponsor banner), a text ad, or the plain
 * "MADSNOAD" body for a zone without ads. An unknown zone or a wrong secret gets result ERROR, a request without its
 * XML status 400.
 */
final class MadsHandler implements HttpHandler {

    static final int PORT = 80;

    private static HttpServer server;

    /** Listens on port 80 of loopback, once; where the machine refuses that port to this user, MADS finds no server. */
    static synchronized void listen() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
            server.createContext("/req/", new MadsHandler());
            server.setExecutor(StandInServer.executor());
            server.start();
        } catch (IOException e) {
            server = null;
            System.err.println("MADS stand-in: can't listen on port " + PORT + " (" + e.getMessage()
                    + "); as root: sysctl -w net.ipv4.ip_unprivileged_port_start=80");
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Element request = null;
        String body = new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            if (field.startsWith("xml=")) {
                request = parse(StandInServer.decode(field.substring(4)));
            }
        }
        if (request == null) {
            StandInServer.respond(exchange, 400, null, new byte[0]);
            return;
        }
        String[] campaign = campaign(request.getAttribute("zoneid"), request.getAttribute("secret"));
        if (campaign == null) {
            StandInServer.respondXml(exchange, "<request result=\"ERROR\"/>");
        } else if ("image".equals(campaign[2])) {
            StandInServer.respondXml(exchange, "<request result=\"OK\" responstype=\"image\"><image_ad>"
                    + "<type id=\"1\" name=\"png\" extension=\"png\" contenttype=\"image/png\" animated=\"no\" desc=\"banner\"/>"
                    + "<dimensions width=\"" + BannerHandler.WIDTH + "\" height=\"" + BannerHandler.HEIGHT + "\"/>"
                    + "<url>" + StandInServer.BASE_URL + BannerHandler.PATH + "</url>" + click(campaign)
                    + "</image_ad><ad_title>" + campaign[3] + "</ad_title></request>");
        } else if ("text".equals(campaign[2])) {
            StandInServer.respondXml(exchange, "<request result=\"OK\" responstype=\"text\"><text_ad><text>"
                    + campaign[3] + "</text>" + click(campaign) + "</text_ad></request>");
        } else {
            StandInServer.respond(exchange, 200, "text/plain", "MADSNOAD".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The zone's line of the data file, split; null for an unknown zone or a wrong secret. */
    private static String[] campaign(String zoneId, String secret) throws IOException {
        for (String line : StandInServer.data("mads_zones.txt").split("\n")) {
            String[] fields = line.split("\\|", -1);
            if (!line.startsWith("#") && fields.length == 6 && fields[0].equals(zoneId)) {
                return fields[1].equals(secret) ? fields : null;
            }
        }
        return null;
    }

    private static String click(String[] campaign) {
        String target = "click2call".equals(campaign[4]) ? "phonenumber" : "url";
        return "<clickbehaviour type=\"" + campaign[4] + "\" " + target + "=\"" + campaign[5] + "\"/>";
    }
}
