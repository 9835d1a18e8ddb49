/*
 * Downloads the override config named in the app settings on a new worker thread, retrying a fixed
 * number of times. It then posts the bytes to the main thread through a main-looper Handler. There
 * the settings accessor parses them over the current app settings. Only on success is the config's
 * update message shown, once per distinct text remembered in default shared preferences, and then
 * each registered listener is told. Listeners sit in a copy-on-write list, so one that registers
 * or unregisters during a notification does not disturb the loop. Each call of
 * updateOverrideConfig with a URL starts its own thread.
 */
package com.belronor.android.framework.settings;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

/**
 * Applies the override config: downloads &lt;OverrideConfigURL&gt;, parses it over the app's
 * settings, shows its &lt;MSG&gt; once and tells the listeners, on the main thread.
 */
public class ConfigurationManager {

    /**
     * Told on the main thread after an override config was applied.
     */
    public interface OverrideConfigUpdateListener {
        void onAppConfigUpdated(SettingsAccessor settingsAccessor);
    }

    private static final String TAG = ConfigurationManager.class.getSimpleName();

    private final Context context;

    private final SettingsAccessor settingsAccessor;

    /**
     * Bound to the main looper, so parsing the config, the Toast and every listener call run on
     * the UI thread, never on the download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<OverrideConfigUpdateListener> listeners =
            new CopyOnWriteArrayList<OverrideConfigUpdateListener>();

    public ConfigurationManager(Context context, SettingsAccessor settingsAccessor) {
        this.context = context;
        this.settingsAccessor = settingsAccessor;
    }

    public void registerOverrideConfigListener(OverrideConfigUpdateListener listener) {
        // The contains check, which relies on the listener's equals, keeps one listener from being
        // added and notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOverrideConfigListener(OverrideConfigUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Downloads the override config on a worker thread (giving up after
     * OVERRIDE_CONFIG_GET_FAILED_ATTEMPTS failures) and applies it on the main thread.
     */
    public void updateOverrideConfig() {
        final String url = settingsAccessor.getAppSettings().getOverrideConfigUrl();
        // With a null or empty override URL no thread starts and listeners are not called.
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load blocks, which is why it runs off the main thread. Null means every
                // attempt failed, and then nothing is posted.
                final byte[] config = download(url);
                if (config != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyOverrideConfig(config);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private byte[] download(String url) {
        // Each ConnectionException counts as one failed attempt, and the next try follows at once.
        // The first successful load returns. With a limit of 0 or less, no request is made and
        // null comes back.
        for (int attempt = 0; attempt < Statics.OVERRIDE_CONFIG_GET_FAILED_ATTEMPTS; attempt++) {
            try {
                return WSIServerConnector.getConnector().loadBytes(url);
            } catch (ConnectionException e) {
                if (ConfigInfo.DEBUG) Log.d(TAG, "override config not loaded: " + e.getMessage());
            }
        }
        return null;
    }

    private void applyOverrideConfig(byte[] config) {
        try {
            // Any exception from parsing returns early, so a bad config shows no message and
            // reaches no listener.
            settingsAccessor.updateAppConfig(new ByteArrayInputStream(config));
        } catch (Exception e) {
            if (ConfigInfo.DEBUG) Log.d(TAG, "override config not parsed", e);
            return;
        }
        // The message is shown before the listeners run.
        showUpdateMessage();
        for (OverrideConfigUpdateListener listener : listeners) {
            listener.onAppConfigUpdated(settingsAccessor);
        }
    }

    /**
     * Shows the config's message unless it is the one shown last.
     */
    private void showUpdateMessage() {
        String message = settingsAccessor.getAppSettings().getOverrideConfigUpdateMessage();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.show_conf_update_message_prefs_key);
        // Example: two updates carrying the same text toast once, and a new text toasts and
        // replaces the stored one. A null or empty message shows nothing and keeps the stored
        // text. apply() writes in the background.
        if (message != null && message.length() > 0 && !message.equals(prefs.getString(key, null))) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            prefs.edit().putString(key, message).apply();
        }
    }
}
