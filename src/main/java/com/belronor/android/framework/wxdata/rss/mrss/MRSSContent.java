/*
 * Stores the fourteen attributes of one media:content element, each fixed at construction. Only
 * the url, type, duration, height and width can be read back.
 */
package com.belronor.android.framework.wxdata.rss.mrss;

/**
 * The media:content of an MRSS item, with the attributes of the element; 0 or null where the feed leaves one out.
 */
public class MRSSContent {
    private final String url;
    private final long fileSize;
    private final String type;
    private final String medium;
    private final boolean isDefault;
    private final String expression;
    private final int bitrate;
    private final int framerate;
    private final float samplingrate;
    private final int channels;
    private final int duration;
    private final int height;
    private final int width;
    private final String lang;

    /**
     * Arguments follow the field order; height comes before width, so passing them in the other
     * order swaps them with no error.
     */
    public MRSSContent(String url, long fileSize, String type, String medium, boolean isDefault, String expression, int bitrate,
            int framerate, float samplingrate, int channels, int duration, int height, int width, String lang) {
        this.url = url;
        this.fileSize = fileSize;
        this.type = type;
        this.medium = medium;
        this.isDefault = isDefault;
        this.expression = expression;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.samplingrate = samplingrate;
        this.channels = channels;
        this.duration = duration;
        this.height = height;
        this.width = width;
        this.lang = lang;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the duration in seconds
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Height and width are returned exactly as given, with no check that they are positive.
     */
    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
