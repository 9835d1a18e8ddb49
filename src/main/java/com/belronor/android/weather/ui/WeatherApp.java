/*
 * Application object whose onCreate order matters. The density, resource and IO helpers are set
 * before any shared component is made, and the data layer is made last, after settings and the
 * guardian. The getters hand out these single instances. Alert state lives in two preference
 * entries, each holding one WeatherAlert as a Base64 parcel. Writing null deletes an entry, and a
 * missing entry reads back as null.
 */
package com.belronor.android.weather.ui;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.belronor.android.framework.ui.utils.IApplicationInfo;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.framework.wxdata.utils.IOUtils;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.utils.DataLayerAccessor;
import com.belronor.android.weather.utils.FlurryAnalyticsProvider;
import com.belronor.android.weather.utils.InitializationGuardian;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

/**
 * The application: does the static set-up first, then creates and holds what the activities, the widgets and the
 * data service share: analytics (with the crash reporter), the settings, the station guardian and the data layer. It
 * also keeps the weather alert state of the notification: the last active alert and the acknowledged one.
 */
public class WeatherApp extends Application implements IApplicationInfo {

    private FlurryAnalyticsProvider analyticsProvider;

    private SettingsAccessor settingsAccessor;

    private InitializationGuardian initGuardian;

    private DataLayerAccessor dataLayerAccessor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that unit conversions in later constructors see the real density.
        UnitsConvertor.setScreenDensity(getResources().getDisplayMetrics().density);
        ResourceUtils.init(this);
        IOUtils.init(this);
        analyticsProvider = new FlurryAnalyticsProvider(this);
        settingsAccessor = new SettingsAccessor(this);
        initGuardian = new InitializationGuardian(this);
        // Made last, after the settings and guardian it may read.
        dataLayerAccessor = new DataLayerAccessor(this);
    }

    public SettingsAccessor getSettingsAccessor() {
        return settingsAccessor;
    }

    public DataLayerAccessor getDataLayerAccessor() {
        return dataLayerAccessor;
    }

    public InitializationGuardian getInitGuardian() {
        return initGuardian;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }

    public InitializationGuardian.StationConfig getStationConfig() {
        return initGuardian.getStationConfig();
    }

    @Override
    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package's own info cannot be found.
            return null;
        }
    }

    public WeatherAlert getLastActiveAlert() {
        return readAlert(R.string.last_active_alert_key);
    }

    public void setLastActiveAlert(final WeatherAlert alert) {
        writeAlert(R.string.last_active_alert_key, alert);
    }

    public WeatherAlert getAcknowledgedAlert() {
        return readAlert(R.string.acknowledged_alert_key);
    }

    public void setAlertAcknowledged(final WeatherAlert alert) {
        writeAlert(R.string.acknowledged_alert_key, alert);
    }

    /**
     * Asks for the alert on show to be acknowledged; the update scheduler does it and updates the notification.
     */
    public void sendAlertAcknowledgementIntent() {
        sendBroadcast(new Intent(Statics.ACTION_NOTIFICATION_ACKNOWLEDGE_ALERT));
    }

    public void clearPreference(final SharedPreferences preferences, final String key) {
        // commit writes synchronously and returns when the entry is gone.
        preferences.edit().remove(key).commit();
    }

    /**
     * An alert is kept in the preferences as its parcel, in Base64.
     */
    private WeatherAlert readAlert(final int keyResId) {
        // The key is a string resource, resolved on each call.
        final String stored = getPrefs().getString(getString(keyResId), null);
        if (stored == null) {
            return null;
        }
        // Parcel comes from a pool and is returned in finally, even if decoding throws.
        final Parcel parcel = Parcel.obtain();
        try {
            final byte[] bytes = Base64.decode(stored, Base64.DEFAULT);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, so it is rewound for the creator to read
            // from the start.
            parcel.setDataPosition(0);
            return WeatherAlert.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void writeAlert(final int keyResId, final WeatherAlert alert) {
        if (alert == null) {
            clearPreference(getPrefs(), getString(keyResId));
            return;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            alert.writeToParcel(parcel, 0);
            // The stored text is only as readable as WeatherAlert's parcel layout. Changing
            // writeToParcel or the creator makes older entries unreadable. NO_WRAP gives one line,
            // which decoding with DEFAULT accepts.
            getPrefs().edit().putString(getString(keyResId), Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP))
                    .commit();
        } finally {
            parcel.recycle();
        }
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
