package com.belronor.android.framework.settings;

import java.util.Date;

/**
 * The exclude options of an overlay: the date window its data is valid in, and a height limit.
 */
public class GeoOverlayFilter {

    /**
     * since and upto stay null until set.
     */
    private Date since;

    private Date upto;

    /**
     * 0 until set.
     */
    private int height;

    public Date getSince() {
        return since;
    }

    public void setSince(Date since) {
        this.since = since;
    }

    public Date getUpto() {
        return upto;
    }

    public void setUpto(Date upto) {
        this.upto = upto;
    }

    /**
     * @return the height at or below which items are left out
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
