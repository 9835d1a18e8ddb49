/*
 * Runs the configuration screen for a home-screen weather widget. The user picks a forecast type,
 * and the choice is stored in the default shared preferences under a key made of a prefix string
 * plus the widget id. onCreate first sets a cancelled result. If the app's init guardian reports
 * it is initialized, onCreate goes straight to init; otherwise it starts SplashScreen for a result
 * and resumes in onActivityResult. init shows either a widget-deleted message or the single-choice
 * dialog, and only a changed choice reaches saveConfigChange, which writes the preference, sets
 * RESULT_OK and broadcasts one of two actions.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.weatherwidget.config.WeatherWidgetForecastType;
import com.talvivan.android.weather.R;

public class WeatherWidgetConfigurationActivity extends Activity {

    /**
     * Request code for the SplashScreen launch; onActivityResult runs init only for a
     * non-cancelled result with this code.
     */
    private static final int REQUEST_CODE_STATION_CONFIG = 85;
    /**
     * Marks that no forecast type was saved yet, so any choice, even the row shown checked, counts
     * as a change.
     */
    private static final int INVALID_POSITION = -1;
    private static final String TAG = WeatherWidgetConfigurationActivity.class.getSimpleName();

    /**
     * Taken from the launching intent's EXTRA_APPWIDGET_ID, or 0 when absent; it suffixes the
     * preference key and travels back in resultData.
     */
    private int widgetId;
    /**
     * Result intent carrying the widget id, set once with RESULT_CANCELED in onCreate and again
     * with RESULT_OK after a save.
     */
    private Intent resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onCreate: " + getIntent().getAction());
        }

        super.onCreate(savedInstanceState);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        resultData = new Intent();
        resultData.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Setting RESULT_CANCELED up front means leaving by back, a dialog cancel or a finish
        // without a save reports cancellation to the widget host, which then does not keep a newly
        // placed widget.
        setResult(RESULT_CANCELED, resultData);

        WeatherApp weatherApp = (WeatherApp)getApplication();
        if(weatherApp.getInitGuardian().isInitialized()){
            init();
        }else{
            final Intent configureStationOparation = new Intent(getApplicationContext(),
                    SplashScreen.class);
            // Extra passed to SplashScreen; its result comes back to onActivityResult under
            // REQUEST_CODE_STATION_CONFIG.
            configureStationOparation.putExtra("return_result", true);
            startActivityForResult(configureStationOparation, REQUEST_CODE_STATION_CONFIG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
    		int resultCode,
    		Intent data) {
    	
        if (ConfigInfo.DEBUG) {
            Log.i(TAG, "onActivityResult: req = " + requestCode + "; res = " + resultCode);
        }

        // A cancelled result ends the activity whatever the request code, keeping the
        // RESULT_CANCELED set in onCreate.
        if(resultCode == Activity.RESULT_CANCELED){
            finish();
        }else if(requestCode == REQUEST_CODE_STATION_CONFIG){
            init();
        }
    }

    private void init(){
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final Intent intent = getIntent();

        // For widget id 12 the key is the prefix string with 12 appended; saveConfigChange builds
        // the same key.
        final String prefsKey = getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId;
        if(!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())
                && !prefs.contains(prefsKey)){
            // not a configure request and no saved preference for this widget:
            // the widget instance was deleted
            initWidgetDeletedDialog();
        } else {
            initWidgetConfigPreferencesUi(prefs, prefsKey);
        }
    }
    /**
     * Shows only a message; the OK button and cancelling both finish without changing the result.
     */
    private void initWidgetDeletedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.weather_widget_forecast_option_title);
        builder.setCancelable(true);
        builder.setMessage(R.string.widget_deleted_message);
        final DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

        builder.setPositiveButton(R.string.button_ok, onClickListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Rows follow enum order, so a list position equals the type's ordinal.
     */
    private void initWidgetConfigPreferencesUi(final SharedPreferences prefs, String prefsKey){
        final CharSequence [] values = WeatherWidgetForecastType.getNames(getApplicationContext());
        final String savedValue = prefs.getString(prefsKey, null);

        // checked item position, default - hourly
        final int position = WeatherWidgetForecastType.getTypeByValue(getApplicationContext(), savedValue)
        		.ordinal();
        // Example: with no saved value, position is 0 (HOURLY shown checked) but initialSelection
        // is -1, so pressing OK on that row still saves HOURLY; with DAILY saved both are 1, and
        // OK without a change saves nothing.
        final int initialSelection = savedValue == null ? INVALID_POSITION : position;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.weather_widget_forecast_option_title);
        builder.setCancelable(true);
        // A null listener means taps only move the check; nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(values, position, null);

        final DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads whichever row is checked at the moment OK is pressed.
                        final int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if(initialSelection != checkedPosition){
                            // selection not the same that in preferences, need to save changes
                            saveConfigChange(checkedPosition);
                        }
                        // Finishes whether or not anything was saved; the result stays cancelled
                        // unless saveConfigChange ran.
                        finish();
                    }
                };
        builder.setPositiveButton(R.string.button_ok, onClickListener);

        final DialogInterface.OnClickListener cancelClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
        // The negative button and a back-cancel both finish with the result still RESULT_CANCELED,
        // as set in onCreate.
        builder.setNegativeButton(R.string.button_cancel, cancelClickListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * Stores the value string, not the display name, for the chosen position, then reports success
     * and broadcasts.
     */
    protected void saveConfigChange(final int position) {
        // position indexes values() directly, so it must be a valid ordinal, such as 0 for HOURLY
        // or 1 for DAILY.
        final String key = getString(WeatherWidgetForecastType.values()[position].getValueResId());

        final SharedPreferences.Editor editor = PreferenceManager
        		.getDefaultSharedPreferences(getApplicationContext()).edit();

        editor.putString(getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId, key);

        // commit writes synchronously, so the value is stored before either broadcast is sent.
        editor.commit();

        setResult(RESULT_OK, resultData);
        // notify the weather widget about the new configuration
        final boolean edit = getIntent().getBooleanExtra("edit",false);
        final boolean singleWidgetAdded =
                WSIWeatherDataService.isSingleWidgetAdded(getApplicationContext());

        // When the edit extra is not true and isSingleWidgetAdded returns true, the enabled action
        // is sent; an edit or any other case sends the preferences-changed action.
        if(!edit && singleWidgetAdded){
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "saveConfigChange: first app widget added");
            }
            sendBroadcast(new Intent("com.talvivan.android.weather.WEATHER_WIDGET_ENABLED"));
        }else{
            sendBroadcast(new Intent("com.talvivan.android.weather.WIDGET_PREFERENCES_CHANGED"));
        }
    }
}
