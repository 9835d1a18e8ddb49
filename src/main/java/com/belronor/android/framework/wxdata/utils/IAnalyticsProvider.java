package com.belronor.android.framework.wxdata.utils;

import android.content.Context;

/**
 * Usage tracking: sessions and opened pages.
 */
public interface IAnalyticsProvider {

    /**
     * The session calls take a Context; page opens take only a screen name.
     */
    void onStartSession(Context context);

    void onEndSession(Context context);

    void onPageOpen(String screenName);
}
