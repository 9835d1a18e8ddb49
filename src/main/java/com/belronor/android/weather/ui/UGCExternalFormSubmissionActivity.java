/*
 * Builds an argument bundle from the shared stream URI and the intent's MIME type, and opens the
 * form screen through its own navigator at once. Back is always handed to the navigator, never to
 * the default handler. Components it does not provide are returned as null, so the screens it
 * opens must not ask for them.
 */
package com.belronor.android.weather.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belronor.android.framework.settings.ConfigurationManager;
import com.belronor.android.framework.ui.utils.ComponentsProvider;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ProgressIndicatorController;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.weather.ui.fragment.UGCSubmissionFormFragment;
import com.belronor.android.weather.utils.UGCNavigator;
import com.talvivan.android.weather.R;

/**
 * Where an image or a video shared from another app lands: it opens the submission form on the shared media, and
 * the terms of service from there. Enabled only while a station is configured and the config has UGC settings.
 * It provides the navigator and analytics to its screens, no other component.
 */
public class UGCExternalFormSubmissionActivity extends FragmentActivity implements ComponentsProvider {

    /**
     * Destination id of the form screen in the UGC navigator.
     */
    private static final int SCREEN_UGC_FORM_SUBMISSION = 1004;

    private WeatherApp weatherApp;

    private UGCNavigator navigator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherApp = (WeatherApp) getApplication();
        setContentView(R.layout.ugc_form_submission_container_layout);
        navigator = new UGCNavigator(this);
        final Intent intent = getIntent();
        // Sized for the two arguments put below.
        final Bundle media = new Bundle(2);
        // When the share intent carries no stream, a null URI is put.
        media.putParcelable(UGCSubmissionFormFragment.ARG_MEDIA_URI, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The MIME type, such as image/jpeg, tells the form whether the media is an image or a
        // video.
        media.putString(UGCSubmissionFormFragment.ARG_MEDIA_TYPE, intent.getType());
        navigator.navigateTo(SCREEN_UGC_FORM_SUBMISSION, media);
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
    public void onBackPressed() {
        // The result is ignored, so back never falls through to finishing the activity here.
        navigator.popBackStack();
    }

    @Override
    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public IAnalyticsProvider getAnalyticsProvider() {
        return weatherApp.getAnalyticsProvider();
    }

    @Override
    public LocationManager getLocationManager() {
        // The null returns below cover each component besides the navigator and analytics.
        return null;
    }

    @Override
    public MRSSDataProvider getMediaRSSDataProvider() {
        return null;
    }

    @Override
    public RSSDataProvider getRSSDataProvider() {
        return null;
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return null;
    }

    @Override
    public ConfigurationManager getConfigManager() {
        return null;
    }
}
