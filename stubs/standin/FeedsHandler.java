package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * The stand-in feeds under /feeds: the blog (blog.xml, RSS 2.0, and its posts as pages under blog/), the videos
 * (videos.xml, MRSS with Brightcove elements), the videos' thumbnails (thumbs/&lt;id&gt;.png, drawn) and the media
 * API's find_video_by_id (mediaapi, JSON). Entries come from data/blog.txt and data/videos.txt, dated back from the
 * current hour.
 */
public class FeedsHandler implements HttpHandler {

    private static final long HOUR = 3600000L;

    private static final String FEEDS_URL = StandInServer.BASE_URL + "/feeds/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (Outage.answered(exchange)) {
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/feeds/".length());
        String[] post = path.startsWith("blog/") && path.endsWith(".html") ? entry("blog.txt", path.substring(5, path.length() - 5)) : null;
        String[] video = path.startsWith("thumbs/") && path.endsWith(".png") ? entry("videos.txt", path.substring(7, path.length() - 4)) : null;
        if (path.equals("blog.xml")) {
            StandInServer.respondXml(exchange, blog());
        } else if (path.equals("videos.xml")) {
            StandInServer.respondXml(exchange, videos());
        } else if (post != null) {
            String html = "<html><body><h1>" + ServicesHandler.escape(post[3]) + "</h1>" + post[4] + "</body></html>";
            StandInServer.respond(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (video != null) {
            StandInServer.respond(exchange, 200, "image/png", Png.draw(120, 90, Integer.parseInt(video[6], 16), 0xFFFFFF, true));
        } else if (path.equals("mediaapi")) {
            StandInServer.respond(exchange, 200, "application/json", mediaApi(StandInServer.query(exchange)).getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String blog() throws IOException {
        StringBuilder sb = channel("<rss version=\"2.0\"><channel>", "Weather blog", FEEDS_URL + "blog.xml", "News and tips from the forecasters");
        for (String[] post : entries("blog.txt")) {
            item(sb, post[3], FEEDS_URL + "blog/" + post[0] + ".html", post[4], Integer.parseInt(post[1]), post[2]);
            sb.append("</item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    private static String videos() throws IOException {
        StringBuilder sb = channel("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:bc=\"http://www.brightcove.tv/link\"><channel>",
                "Weather videos", FEEDS_URL + "videos.xml", "Forecasts and explainers");
        for (String[] video : entries("videos.txt")) {
            int duration = Integer.parseInt(video[2]);
            int hoursAgo = Integer.parseInt(video[1]);
            item(sb, video[4], FEEDS_URL + "videos/" + video[0] + ".mp4", video[5], hoursAgo, video[3]);
            content(sb, video[0] + ".mp4", "video/mp4", duration, 320, 480, 270);
            content(sb, video[0] + ".flv", "video/x-flv", duration, 700, 640, 360);
            sb.append("<media:thumbnail");
            ServicesHandler.attr(sb, "url", FEEDS_URL + "thumbs/" + video[0] + ".png");
            ServicesHandler.attr(sb, "width", 120);
            ServicesHandler.attr(sb, "height", 90);
            sb.append("/>\n<bc:titleid>").append(video[0]).append("</bc:titleid><bc:playerid>7001</bc:playerid><bc:lineupid>8001</bc:lineupid>");
            sb.append("<bc:duration>").append(duration * 1000L).append("</bc:duration><bc:embeddable>true</bc:embeddable>");
            sb.append("<bc:viewcount period=\"all-time\">").append(100 + 37 * hoursAgo).append("</bc:viewcount></item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    private static StringBuilder channel(String start, String title, String link, String description) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n").append(start).append('\n');
        sb.append("<title>").append(title).append("</title><link>").append(link).append("</link><description>").append(description).append("</description>\n");
        return sb;
    }

    /** Opens an item with its RSS elements. */
    private static void item(StringBuilder sb, String title, String link, String description, int hoursAgo, String category) {
        long now = System.currentTimeMillis();
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        sb.append("<item><title>").append(ServicesHandler.escape(title)).append("</title><link>").append(link).append("</link>");
        sb.append("<description>").append(ServicesHandler.escape(description)).append("</description>");
        sb.append("<pubDate>").append(rfc822.format(new Date(now - now % HOUR - hoursAgo * HOUR))).append("</pubDate>");
        sb.append("<category>").append(ServicesHandler.escape(category)).append("</category>\n");
    }

    private static void content(StringBuilder sb, String file, String type, int duration, int kbps, int width, int height) {
        sb.append("<media:content");
        ServicesHandler.attr(sb, "url", FEEDS_URL + "videos/" + file);
        ServicesHandler.attr(sb, "type", type);
        ServicesHandler.attr(sb, "medium", "video");
        ServicesHandler.attr(sb, "isDefault", type.equals("video/mp4"));
        ServicesHandler.attr(sb, "fileSize", duration * kbps * 125L);
        ServicesHandler.attr(sb, "bitrate", kbps);
        ServicesHandler.attr(sb, "duration", duration);
        ServicesHandler.attr(sb, "width", width);
        ServicesHandler.attr(sb, "height", height);
        ServicesHandler.attr(sb, "lang", "en");
        sb.append("/>\n");
    }

    /**
     * find_video_by_id with the asked video_fields; "null" for an unknown id, an error object for a missing token or
     * another command.
     */
    private static String mediaApi(Map<String, String> query) throws IOException {
        try {
            String token = query.get("token");
            if (token == null || token.length() == 0) {
                return new JSONObject().put("error", "invalid token").put("code", 210).toString();
            }
            if (!"find_video_by_id".equals(query.get("command"))) {
                return new JSONObject().put("error", "unknown command").put("code", 101).toString();
            }
            String[] video = entry("videos.txt", query.get("video_id"));
            if (video == null) {
                return "null";
            }
            String fields = "," + query.get("video_fields") + ",";
            String base = "http".equals(query.get("media_delivery")) ? FEEDS_URL + "videos/" : "rtmp://127.0.0.1/vod/";
            JSONObject json = new JSONObject();
            if (fields.contains(",id,")) {
                json.put("id", Long.parseLong(video[0]));
            }
            if (fields.contains(",name,")) {
                json.put("name", video[4]);
            }
            if (fields.contains(",FLVURL,")) {
                json.put("FLVURL", base + video[0] + ".flv");
            }
            if (fields.contains(",renditions,")) {
                JSONArray renditions = new JSONArray();
                for (int kbps : new int[] {700, 320, 150}) {
                    renditions.put(new JSONObject().put("url", base + video[0] + "-" + kbps + "k.mp4").put("encodingRate", kbps * 1000));
                }
                json.put("renditions", renditions);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static List<String[]> entries(String file) throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        for (String line : StandInServer.data(file).split("\n")) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                result.add(line.split(";", -1));
            }
        }
        return result;
    }

    private static String[] entry(String file, String key) throws IOException {
        for (String[] e : entries(file)) {
            if (e[0].equals(key)) {
                return e;
            }
        }
        return null;
    }
}
