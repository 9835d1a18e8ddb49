package com.brightcove.mobile.mediaapi.model;

import java.util.List;

/**
 * Stand-in for the Brightcove media API's video (see ReadAPI): the fields that were asked for, null for the others.
 */
public class Video {
    private final Long id;
    private final String name;
    private final String flvUrl;
    private final List<Rendition> renditions;

    public Video(Long id, String name, String flvUrl, List<Rendition> renditions) {
        this.id = id;
        this.name = name;
        this.flvUrl = flvUrl;
        this.renditions = renditions;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFLVURL() {
        return flvUrl;
    }

    public List<Rendition> getRenditions() {
        return renditions;
    }
}
