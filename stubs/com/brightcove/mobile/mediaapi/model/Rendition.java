package com.brightcove.mobile.mediaapi.model;

/**
 * Stand-in for the Brightcove media API's rendition of a video (see ReadAPI): its URL and encoding rate.
 */
public class Rendition {
    private final String url;
    private final int encodingRate;

    public Rendition(String url, int encodingRate) {
        this.url = url;
        this.encodingRate = encodingRate;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return bits per second
     */
    public int getEncodingRate() {
        return encodingRate;
    }
}
