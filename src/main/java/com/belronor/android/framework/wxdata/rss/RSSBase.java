package com.belronor.android.framework.wxdata.rss;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields that a feed and its items share: title, description, link, publication date and categories.
 */
public class RSSBase {
    private String title;
    private String description;
    private String link;
    private Date pubDate;
    /**
     * Starts empty. addCategory appends every value, duplicates included.
     */
    private final List<String> categories = new ArrayList<String>(1);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the link that the parser stored with {@link #setLink(String)}
     */
    public String getUrl() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Categories are kept in the order added.
     */
    public void addCategory(String category) {
        categories.add(category);
    }

    /**
     * The title is the text of the item's row in a list.
     */
    @Override
    public String toString() {
        // Null when the feed gives no title.
        return title;
    }
}
