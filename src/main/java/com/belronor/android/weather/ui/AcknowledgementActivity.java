/*
 * Routes a tap on the weather notification. Without the alert-visible extra, it hands off to the
 * splash screen and closes. With it, it builds a bare list in code, with no layout. The first row
 * does the same hand-off; the second row broadcasts an acknowledgement through the application and
 * closes.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.talvivan.android.weather.R;

/**
 * Tap target of the ongoing status-bar weather notification. While an alert is shown (extra
 * ALERT_VISIBLE) it offers to start the application or to acknowledge the alert; otherwise it
 * starts the application at once.
 */
public class AcknowledgementActivity extends Activity {

    private static final String TAG = AcknowledgementActivity.class.getSimpleName();

    /**
     * Position of the start row in the items array. Any other position, which here can only be 1,
     * counts as acknowledge, so the order of the array must match.
     */
    private static final int ITEM_START_APPLICATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to false, so an intent that lacks it behaves as if no alert were
        // shown.
        if (!getIntent().getBooleanExtra("com.talvivan.android.weather.ALERT_VISIBLE", false)) {
            startApplication();
            return;
        }

        final CharSequence[] items = {
                getString(R.string.ack_start_application_item),
                getString(R.string.ack_acknowledge_alert_item)
        };
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,
                items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == ITEM_START_APPLICATION) {
                    startApplication();
                } else {
                    if (ConfigInfo.DEBUG) Log.d(TAG, "acknowledging the visible alert");
                    ((WeatherApp) getApplication()).sendAlertAcknowledgementIntent();
                    // Nothing is left to show once the broadcast is sent; the notification update
                    // is left to whoever receives it.
                    finish();
                }
            }
        });
        setContentView(list);
    }

    /**
     * The splash screen decides between the station choice and the main screen. Finishing here
     * keeps this activity out of the back stack.
     */
    private void startApplication() {
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }
}
