package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the photo and video upload server (POST /ugc/upload, multipart/form-data): it parses the parts,
 * refuses a file larger than 10 MB (the app config's FileSizeLimit) with 413, answers 200 otherwise and keeps what
 * it accepted for the tests to read; 400 for a body that isn't multipart, 404 for another path.
 */
public final class UgcHandler implements HttpHandler {

    static final String PATH = "/ugc";

    private static final int FILE_SIZE_LIMIT = 10 * 1024 * 1024;

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** One accepted upload: its text fields and its files (contents by field name). */
    public static final class Upload {

        public final Map<String, String> fields = new LinkedHashMap<String, String>();

        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    }

    private static final List<Upload> RECEIVED = Collections.synchronizedList(new ArrayList<Upload>());

    /** The uploads accepted so far, oldest first. */
    public static List<Upload> received() {
        return new ArrayList<Upload>(RECEIVED);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!exchange.getRequestURI().getPath().equals(PATH + "/upload")
                || !"POST".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Upload upload = boundary.find() ? parse(StandInServer.readAll(exchange.getRequestBody()), boundary.group(1))
                : null;
        if (upload == null) {
            StandInServer.respond(exchange, 400, "text/plain", "Bad multipart body".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (byte[] file : upload.files.values()) {
            if (file.length > FILE_SIZE_LIMIT) {
                StandInServer.respond(exchange, 413, "text/plain", "File too large".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        RECEIVED.add(upload);
        StandInServer.respond(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** The parts of a multipart body; null if it is malformed. */
    private static Upload parse(byte[] bytes, String boundary) {
        // one char per byte, so that indexes in the text are indexes in the bytes
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Upload upload = new Upload();
        int position = body.indexOf(delimiter);
        while (position >= 0 && !body.startsWith("--", position + delimiter.length())) {
            int headersEnd = body.indexOf("\r\n\r\n", position);
            int next = headersEnd < 0 ? -1 : body.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) {
                return null;
            }
            String headers = body.substring(position, headersEnd);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                return null;
            }
            byte[] content = Arrays.copyOfRange(bytes, headersEnd + 4, next);
            if (FILE_NAME.matcher(headers).find()) {
                upload.files.put(name.group(1), content);
            } else {
                upload.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            position = next + 2;
        }
        return position < 0 ? null : upload;
    }
}
