/*
 * Plain holder for the video feed settings, filled through setters and compared field by field.
 * Its hash is built from the same four fields.
 */
package com.belronor.android.framework.settings;

import java.util.Objects;

/**
 * The video feed: its MRSS URL, media type, polling and Brightcove token (empty or null: plain
 * MRSS). Equal when all four are.
 */
public class MRSSVideoSettings {

    private String url;

    private String videoType;

    private Polling polling;

    private String brightcoveToken;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public Polling getPolling() {
        return polling;
    }

    public void setPolling(Polling polling) {
        this.polling = polling;
    }

    public String getBrightcoveToken() {
        return brightcoveToken;
    }

    public void setBrightcoveToken(String brightcoveToken) {
        this.brightcoveToken = brightcoveToken;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MRSSVideoSettings)) {
            return false;
        }
        MRSSVideoSettings other = (MRSSVideoSettings) o;
        // Objects.equals counts two nulls as equal. Polling is compared through its own equals,
        // which looks at unit and value.
        return Objects.equals(url, other.url) && Objects.equals(videoType, other.videoType)
                && Objects.equals(polling, other.polling)
                && Objects.equals(brightcoveToken, other.brightcoveToken);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal settings hash alike. A change to a field
        // after the object is put in a hash set changes its hash.
        return Objects.hash(url, videoType, polling, brightcoveToken);
    }
}
