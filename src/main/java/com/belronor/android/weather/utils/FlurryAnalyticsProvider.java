package com.belronor.android.weather.utils;

import android.content.Context;
import android.os.Build;

import com.belronor.android.framework.settings.helpers.AnalyticsSettings;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.weather.ui.WeatherApp;
import com.flurry.android.FlurryAgent;

/**
 * Usage tracking and crash reports through the Flurry agent. Creating it installs the crash reporter, which sends
 * the report of an uncaught exception here before the handler it replaced gets the exception. The API key is the one
 * of the app config's analytics settings.
 */
public class FlurryAnalyticsProvider implements IAnalyticsProvider {

    private static final String API_KEY_PARAMETER = "key";

    private final WeatherApp weatherApp;

    public FlurryAnalyticsProvider(final WeatherApp weatherApp) {
        this.weatherApp = weatherApp;
        // Each new provider replaces the process-wide default handler, so creating a second one
        // wraps whatever handler the first installed.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionFlurryReporter(this));
    }

    @Override
    public void onStartSession(final Context context) {
        FlurryAgent.onStartSession(context, getApiKey());
    }

    @Override
    public void onEndSession(final Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void onPageOpen(final String screenName) {
        FlurryAgent.onEvent(screenName);
    }

    public void onError(final String errorId, final String message, final String errorClass) {
        FlurryAgent.onError(errorId, message, errorClass);
    }

    public void reportAppAndOSVersion(final String id) {
        // The message reads "app <version>; Android <release>; <manufacturer> <model>" and is
        // filed under the error class "version info".
        onError(id, "app " + weatherApp.getAppVersion() + "; Android " + Build.VERSION.RELEASE + "; "
                + Build.MANUFACTURER + " " + Build.MODEL, "version info");
    }

    private String getApiKey() {
        final AnalyticsSettings analytics = weatherApp.getSettingsAccessor().getAppSettings()
                .getAnalyticsSettings();
        // Null when the config has no analytics settings; the session then starts with a null key.
        return analytics == null ? null : analytics.getParams().get(API_KEY_PARAMETER);
    }
}
