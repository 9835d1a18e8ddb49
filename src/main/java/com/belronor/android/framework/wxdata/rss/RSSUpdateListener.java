package com.belronor.android.framework.wxdata.rss;

/**
 * Receives feed refresh events from RSSDataProvider in the order pre-update, then updated or
 * failed.
 */
public interface RSSUpdateListener {
    public abstract void onRSSUpdated(RSSFeed feed);

    public abstract void onRSSUpdateFailed();

    public abstract void onPreRSSUpdate();
}
