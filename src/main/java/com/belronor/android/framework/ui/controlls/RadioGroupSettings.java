package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

/**
 * A radio group that saves itself: it shows the options of the setting named by its options_unum attribute
 * (temperature units, wind speed units or the alerts that the status bar notifies), checks the one in use and writes
 * the value of the one chosen to the preference named by its android:key attribute.
 */
public class RadioGroupSettings extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    /**
     * Indexes into OPTIONS. Any options_unum value other than these two is read as the alerts
     * setting.
     */
    private static final int TEMPERATURE = 0;

    private static final int SPEED = 1;

    /**
     * For each options_unum value, the label and value strings of its options.
     */
    private static final int[][] OPTIONS = {
        {R.string.settings_temp_unit_f, R.string.settings_temp_unit_f_key,
            R.string.settings_temp_unit_c, R.string.settings_temp_unit_c_key},
        {R.string.settings_speed_unit_mph, R.string.settings_speed_unit_mph_key,
            R.string.settings_speed_unit_kph, R.string.settings_speed_unit_kph_key},
        {R.string.status_bar_alerts_all, R.string.sb_notification_alerts_all,
            R.string.status_bar_alerts_critical, R.string.sb_notification_alerts_critical}};

    private final String key;

    public RadioGroupSettings(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RadioGroupSettings);
        key = attributes.getString(R.styleable.RadioGroupSettings_android_key);
        // An absent attribute gives temperature. The value must be 0, 1 or 2, because it indexes
        // OPTIONS.
        final int options = attributes.getInt(R.styleable.RadioGroupSettings_options_unum, TEMPERATURE);
        attributes.recycle();

        // Each row holds pairs: a label at the even index and its value at the next index.
        for (int i = 0; i < OPTIONS[options].length; i += 2) {
            final RadioButton option = new RadioButton(context);
            option.setText(OPTIONS[options][i]);
            // The tag holds the value string. It is both what gets saved and how the current
            // option is found.
            option.setTag(context.getString(OPTIONS[options][i + 1]));
            // Width 0 with weight 1 gives every option an equal share of the row.
            addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // checked once added, when the group has given the buttons their ids
        final RadioButton current = (RadioButton) findViewWithTag(getCurrentValue(context, options));
        // When the value in use matches no option, nothing is checked.
        if (current != null) {
            check(current.getId());
        }
        // Set after the initial check, so building the group does not write the preference.
        setOnCheckedChangeListener(this);
    }

    /**
     * The value in use is the settings' (a preference, else the config's), so the group shows what the app uses.
     */
    private static String getCurrentValue(final Context context, final int options) {
        final SettingsAccessor settings = ((WeatherApp) context.getApplicationContext()).getSettingsAccessor();
        switch (options) {
        case TEMPERATURE:
            return context.getString(settings.getCurrentTemperatureUnits().getValueResId());
        case SPEED:
            return context.getString(settings.getCurrentSpeedUnits().getValueResId());
        default:
            // Compared by enum name, so the alert value strings must equal the mode names.
            return settings.getWeatherAlertNotificationMode().name();
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // A cleared check passes -1, which finds no button, so nothing is written.
        final RadioButton option = (RadioButton) findViewById(checkedId);
        if (option != null) {
            // commit writes synchronously on the calling thread.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putString(key, (String) option.getTag()).commit();
        }
    }
}
