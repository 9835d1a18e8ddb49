package com.belronor.android.framework.wxdata.rss.mrss;

import com.belronor.android.framework.wxdata.rss.RSSItem;

/**
 * MRSSItem is data object that contains RSS item data including MRSS thumbnails, etc.
 * @see RSSItem
 */
public class MRSSItem extends RSSItem{
    /**
     * Each item holds at most one content and one thumbnail. Later setters overwrite earlier
     * values.
     */
    private MRSSContent content;
    private MRSSThumbnail thumbnail;

    public MRSSContent getContent() {
        return content;
    }

    public void setContent(MRSSContent content) {
        this.content = content;
    }

    public void setThumbnail(MRSSThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public MRSSThumbnail getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return this.getDescription();
    };
}
