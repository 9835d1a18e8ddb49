package com.belronor.android.framework.wxdata.rss.mrss;

import android.graphics.drawable.BitmapDrawable;

/**
 * The thumbnail of an MRSS item: its URL and size from the feed, and the image once it is downloaded.
 */
public class MRSSThumbnail {
    private final String url;
    private final int height;
    private final int width;
    /**
     * Null until the image is downloaded. It is the only field that can change, so the URL and
     * size stay as the feed gave them.
     */
    private BitmapDrawable image;

    /**
     * Height comes before width here.
     */
    public MRSSThumbnail(String url, int height, int width) {
        this.url = url;
        this.height = height;
        this.width = width;
    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public BitmapDrawable getImage() {
        return image;
    }

    public void setImage(BitmapDrawable image) {
        this.image = image;
    }
}
