/*
 * Shows the splash for a fixed delay, which is restarted with the sponsor's display time if the
 * sponsor image arrives while the splash view is present. It then continues directly when the
 * guardian is initialized. Otherwise, it swaps this same activity's layout for a station list,
 * where a pick stores the station and reloads locations. Continuing either returns RESULT_OK or
 * opens the main screen, and finishes in both cases. onDestroy removes the pending runnable and
 * cancels the sponsor request.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belronor.android.framework.wxdata.controller.SponsorImageController;
import com.belronor.android.weather.utils.InitializationGuardian;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

/**
 * The launcher, also opened by the widget and the notification: shows the splash with the sponsor image, then asks
 * for the station if the app has none yet, then opens the main screen, or, when started with the extra
 * {@link Statics#EXTRA_RETURN_RESULT}, returns RESULT_OK to the activity that asked for an initialized app.
 */
public class SplashScreen extends Activity implements SponsorImageController.SponsorImageCallback {

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();

    /**
     * A single instance, so removeCallbacks can cancel exactly the pending run.
     */
    private final Runnable splashShown = new Runnable() {

        @Override
        public void run() {
            onSplashShown();
        }
    };

    private WeatherApp weatherApp;

    private SponsorImageController sponsorImageController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherApp = (WeatherApp) getApplication();
        setContentView(R.layout.fragment_splash);
        sponsorImageController = weatherApp.getDataLayerAccessor().getSponsorImageController();
        sponsorImageController.requestSponsorImage(this);
        // Default delay, replaced if the sponsor image arrives in time.
        handler.postDelayed(splashShown, Statics.TIME_TO_SHOW_SPLASH_SCREEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        weatherApp.getAnalyticsProvider().onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        weatherApp.getAnalyticsProvider().onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(splashShown);
        sponsorImageController.cancel();
    }

    @Override
    public void onSponsorImageReady(final Bitmap sponsorImage) {
        final ImageView sponsorImageView = (ImageView) findViewById(R.id.splash_sponsor_image);
        // If the current layout has no sponsor view, as after the station list replaced it, the
        // image and its new timer are skipped.
        if (sponsorImageView != null) {
            sponsorImageView.setImageBitmap(sponsorImage);
            // The timer restarts from the image's arrival. For example, an image after 1 s with a
            // 3 s display time ends the splash at about 4 s.
            handler.removeCallbacks(splashShown);
            handler.postDelayed(splashShown, sponsorImageController.getConfig().getDisplayTime());
        }
    }

    @Override
    public void onSponsorImageNotAvailable() {
    }

    private void onSplashShown() {
        if (weatherApp.getInitGuardian().isInitialized()) {
            onInitialized();
        } else {
            showStationChoice();
        }
    }

    private void showStationChoice() {
        setContentView(R.layout.station_selection_screen);
        final InitializationGuardian guardian = weatherApp.getInitGuardian();
        final ListView stationList = (ListView) findViewById(android.R.id.list);
        // Row text comes from each StationConfig's toString through text1, and the logo is set per
        // row on top of it.
        stationList.setAdapter(new ArrayAdapter<InitializationGuardian.StationConfig>(this,
                R.layout.station_configuration_list_item, android.R.id.text1, guardian.getStations()) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View item = super.getView(position, convertView, parent);
                ((ImageView) item.findViewById(R.id.station_logo)).setImageResource(getItem(position).logo);
                return item;
            }
        });
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The click position indexes the same list the adapter was given.
                guardian.setStation(guardian.getStations().get(position));
                // Locations are reloaded after the station is set and before the next screen
                // opens.
                weatherApp.getDataLayerAccessor().reloadLocations();
                onInitialized();
            }
        });
    }

    private void onInitialized() {
        // Callers that ask for an initialized app get the result and no main screen.
        if (getIntent().getBooleanExtra(Statics.EXTRA_RETURN_RESULT, false)) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MasterActivity.class));
        }
        finish();
    }
}
