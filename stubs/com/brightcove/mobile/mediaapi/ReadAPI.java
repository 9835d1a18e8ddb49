package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.Rendition;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the read part of the Brightcove media API client (the bc-android-mediaapi jar, not served by any
 * repository): a JSON read request for one video by id, sent to the stand-in server's media API under /feeds, and the
 * answer turned into a Video with the fields that were asked for.
 */
public class ReadAPI {

    /**
     * Requests go to a fixed loopback address, not to Brightcove's media API servers as with the
     * library client.
     */
    static final String API_URL = "http://127.0.0.1:18080/feeds/mediaapi";

    private final String readToken;
    private Logger logger;
    private MediaDeliveryTypeEnum mediaDeliveryType = MediaDeliveryTypeEnum.DEFAULT;

    public ReadAPI(String readToken) {
        this.readToken = readToken;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setMediaDeliveryType(MediaDeliveryTypeEnum mediaDeliveryType) {
        this.mediaDeliveryType = mediaDeliveryType;
    }

    /**
     * @return the video, or null when there's none with that id
     * @throws Exception when the request fails or the API answers an error
     */
    public Video findVideoById(long videoId, EnumSet<VideoFieldEnum> videoFields, Set<String> customFields) throws Exception {
        StringBuilder fields = new StringBuilder();
        for (VideoFieldEnum field : videoFields) {
            fields.append(fields.length() == 0 ? "" : ",").append(field.getFieldName());
        }
        String url = API_URL + "?command=find_video_by_id&video_id=" + videoId + "&video_fields=" + URLEncoder.encode(fields.toString(), "UTF-8")
                + "&media_delivery=" + mediaDeliveryType.name().toLowerCase() + "&token=" + URLEncoder.encode(readToken, "UTF-8");
        if (logger != null) {
            logger.log(Level.FINE, "find_video_by_id " + videoId);
        }
        String answer = get(url).trim();
        if ("null".equals(answer)) {
            return null;
        }
        JSONObject json = new JSONObject(answer);
        if (json.has("error")) {
            throw new Exception("Media API error " + json.optInt("code") + ": " + json.optString("error"));
        }
        List<Rendition> renditions = null;
        JSONArray jsonRenditions = json.optJSONArray("renditions");
        if (jsonRenditions != null) {
            renditions = new ArrayList<Rendition>();
            for (int i = 0; i < jsonRenditions.length(); i++) {
                JSONObject rendition = jsonRenditions.getJSONObject(i);
                renditions.add(new Rendition(rendition.getString("url"), rendition.getInt("encodingRate")));
            }
        }
        return new Video(json.has("id") ? json.getLong("id") : null, json.optString("name", null), json.optString("FLVURL", null), renditions);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
