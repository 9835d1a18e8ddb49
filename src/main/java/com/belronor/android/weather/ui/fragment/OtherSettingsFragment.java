/*
 * Builds the "other" settings tab: notification toggles stored in the default shared preferences,
 * and a control for resetting the chosen weather station. initializeContent sets up the
 * notification toggles first and the station reset section second. The notification setup depends
 * on SettingsAccessor.isDisplayAlertData(). With alert data, sound, LED and vibration toggles
 * follow a master status-bar switch. Without it, only the master switch is wired and the alert
 * options holder is hidden. Each toggle flips its own checked state and then commits the new value
 * under a string-resource key. The station reset button is shown only when stations exist, and
 * confirming its dialog restarts MasterActivity with a reset action.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.InitializationGuardian;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

/**
 * Every value is read from and written to the default SharedPreferences of weatherApp, so other
 * components reading the same keys see changes at once.
 */
public class OtherSettingsFragment extends TabFragment {


    @Override
    protected int getLayout() {
        return R.layout.fragment_other_settings;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater,final View content) {
        // The base class content setup runs before any settings view here is looked up or wired.
        super.initializeContent(inflater, content);
        initNotificationSettings(content);
        initStationResetSettings(content);
    }

    private void initStationResetSettings(final View content) {
        InitializationGuardian initGuardian = weatherApp.getInitGuardian();
        // When no stations exist, there is nothing to reset, so the whole section is hidden
        // instead of wired.
        if (initGuardian.hasStations()) {
            TextView station = content.findViewById(R.id.settings_other_station_name);
            View resetButton = content.findViewById(R.id.settings_other_staion_reset);

            // The label shows the name of the currently configured station, read once when the
            // content is built.
            station.setText(weatherApp.getStationConfig().name);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStationResetConfigmationDialog();

                }
            });
        } else {
            // Both the button and its header are set to GONE, so no empty heading is left behind
            // and the layout collapses.
            content.findViewById(R.id.settings_other_staion_reset).setVisibility(View.GONE);
            content.findViewById(R.id.settings_other_station_reset_header).setVisibility(View.GONE);
        }
    }

    /**
     * The negative button has a null listener, so it only closes the dialog. Only the positive
     * button starts the reset.
     */
    protected void showStationResetConfigmationDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.gas_reset_alert_title);
        b.setMessage(R.string.android_gas_reset_alert_text);
        b.setPositiveButton(R.string.button_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int which) {
                //Station reset requested
                Intent i = new Intent(weatherApp, MasterActivity.class);
                i.setAction("com.talvivan.android.weather.RESET_STATION");
                // With CLEAR_TOP, any activities stacked above an existing MasterActivity in the
                // task are finished, so the reset intent is not sent to a fresh copy sitting on
                // top of them.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);
            }
        });
        b.setNegativeButton(R.string.button_cancel, null);
        b.show();
    }

    private void initNotificationSettings(final View content) {
        SettingsAccessor sa = weatherApp.getSettingsAccessor();
        // The two branches share the master switch view. Only the alert branch also wires the
        // sound, LED and vibration switches.
        if (sa.isDisplayAlertData()) {
            initNotificationSettingsWithAlerts(content, sa);
        } else {
            initNotificationSettingsWithoutAlerts(content, sa);
            // The alert-specific options are hidden as a group, because their switches are never
            // wired in this branch.
            content.findViewById(R.id.settings_alert_options_holder).setVisibility(View.GONE);
        }
    }

    private void initNotificationSettingsWithoutAlerts(final View content, final SettingsAccessor sa) {
        final CheckedTextView sbNotSwitcher = content.findViewById(R.id.settings_other_sb_not_switch);
        // The initial state comes from the same key that the click handler writes, with a default
        // of true when the key is absent.
        sbNotSwitcher.setChecked(isStatusBarNotificationEnabled(weatherApp));
        sbNotSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so toggle() must run before
                // isChecked() for the new state to be the one that is saved.
                sbNotSwitcher.toggle();
                putBooleanIntoPrefs(getString(R.string.show_weather_in_sb), sbNotSwitcher.isChecked());
            }
        });
    }

    private void initNotificationSettingsWithAlerts(final View content, final SettingsAccessor sa) {
        final CheckedTextView sbNotSoundSwitcher = content.findViewById(R.id.settings_other_sb_not_sound_switch);
        sbNotSoundSwitcher.setChecked(sa.useNotificationSounds());
        sbNotSoundSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sbNotSoundSwitcher.toggle();
                putBooleanIntoPrefs(getString(R.string.sb_notification_sound), sbNotSoundSwitcher.isChecked());
            }
        });

        final CheckedTextView sbNotLEDSwitcher = content.findViewById(R.id.settings_other_sb_not_led_switch);
        sbNotLEDSwitcher.setChecked(sa.useNotificationLedLights());
        sbNotLEDSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sbNotLEDSwitcher.toggle();
                putBooleanIntoPrefs(getString(R.string.sb_notification_led_lights), sbNotLEDSwitcher.isChecked());
            }
        });

        final CheckedTextView sbNotVibroSwitcher = content.findViewById(R.id.settings_other_sb_not_vibro_switch);
        sbNotVibroSwitcher.setChecked(sa.useNotificationVibro());
        sbNotVibroSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sbNotVibroSwitcher.toggle();
                putBooleanIntoPrefs(getString(R.string.sb_notification_vibro), sbNotVibroSwitcher.isChecked());
            }
        });

        // This row is only enabled or disabled here. It is not bound to any preference in this
        // method.
        final View weatherAlertDisplayModeRow = content.findViewById(R.id.settings_other_sb_alert_display_mode_row);
        final CheckedTextView sbNotSwitcher = content.findViewById(R.id.settings_other_sb_not_switch);
        sbNotSwitcher.setChecked(isStatusBarNotificationEnabled(weatherApp));
        // The master switch controls its dependents. Turning it off disables the sound, LED and
        // vibration switches and the display mode row, and then stores the new value.
        sbNotSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sbNotSwitcher.toggle();
                boolean checked = sbNotSwitcher.isChecked();
                sbNotSoundSwitcher.setEnabled(checked);
                sbNotLEDSwitcher.setEnabled(checked);
                sbNotVibroSwitcher.setEnabled(checked);
                setEnabledWithChildren(weatherAlertDisplayModeRow, checked);
                putBooleanIntoPrefs(getString(R.string.show_weather_in_sb), checked);
            }
        });

        // This mirrors the click handler once at setup, so the dependents start in the right
        // state. For example, if the stored value is false, all three switches and the row start
        // disabled.
        boolean checked = sbNotSwitcher.isChecked();
        sbNotSoundSwitcher.setEnabled(checked);
        sbNotLEDSwitcher.setEnabled(checked);
        sbNotVibroSwitcher.setEnabled(checked);
        setEnabledWithChildren(weatherAlertDisplayModeRow, checked);
    }

    /**
     * Enables the view and its direct children only, not deeper descendants.
     */
    protected void setEnabledWithChildren(final View v, final boolean enabled) {
        // A view that is not a ViewGroup only has itself changed. For example, in a row holding a
        // LinearLayout that wraps a TextView, the LinearLayout is disabled but the TextView keeps
        // its state.
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                g.getChildAt(i).setEnabled(enabled);
            }
        }
    }


    /**
     * A missing key reads as true, so the status-bar switch starts checked until the user turns it
     * off.
     */
    private boolean isStatusBarNotificationEnabled(final WeatherApp weatherApp) {
        return PreferenceManager.getDefaultSharedPreferences(weatherApp)
                .getBoolean(weatherApp.getString(R.string.show_weather_in_sb), true);
    }

    protected SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(weatherApp);
    }

    protected void putBooleanIntoPrefs(String key, boolean value) {
        // commit() writes to storage synchronously on the calling thread. Its boolean success
        // result is ignored.
        getPrefs().edit().putBoolean(key, value).commit();
    }

}
