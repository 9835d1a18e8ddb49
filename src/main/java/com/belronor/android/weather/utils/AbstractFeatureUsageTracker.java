package com.belronor.android.weather.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvivan.android.weather.R;

/**
 * Counts, in the default shared preferences under the subclass's key, how often a feature was offered but not used
 * since its last use. When the count reaches the subclass's threshold a tip dialog with the subclass's title and
 * message is shown and the count starts again.
 */
public abstract class AbstractFeatureUsageTracker {

    /**
     * Counts one more opening without a use of the feature; shows the tip once the threshold is reached.
     *
     * @param context an activity context, which the tip dialog needs
     */
    public void onFeatureNotUsed(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key getter receives the application context; the dialog uses the given context.
        final String key = getTrackingPreferenceKey(context.getApplicationContext());
        // A key never written counts as 0.
        int count = prefs.getInt(key, 0) + 1;
        // Example: with a threshold of 3, the third unused opening shows the tip and stores 0. A
        // threshold of 1 or less shows it every time.
        if (count >= getThresholdValue()) {
            count = 0;
            new AlertDialog.Builder(context).setTitle(getTitle(context)).setMessage(getMessage(context))
                    .setPositiveButton(R.string.button_ok, null).show();
        }
        // commit writes synchronously, so the new count, or the reset to 0, is saved before this
        // method returns.
        prefs.edit().putInt(key, count).commit();
    }

    /**
     * The feature was used: the count starts again.
     */
    public void onFeatureUsed(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(getTrackingPreferenceKey(context.getApplicationContext()), 0).commit();
    }

    protected abstract String getTitle(Context context);

    protected abstract String getMessage(Context context);

    protected abstract String getTrackingPreferenceKey(Context appContext);

    protected abstract int getThresholdValue();
}
