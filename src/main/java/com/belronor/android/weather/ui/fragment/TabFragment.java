package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.ui.utils.ComponentsProvider;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.settings.SkinSettings;

/**
 * A screen of the app, shown by a navigator inside an activity that provides the shared components. It inflates its
 * layout, lets the subclass fill it, gives it the skin's background image and reports itself as an opened page each
 * time it comes into view.
 */
public abstract class TabFragment extends Fragment {

    protected WeatherApp weatherApp;

    protected ComponentsProvider componentsProvider;

    protected abstract int getLayout();

    /**
     * Fills the inflated layout; the base does nothing.
     */
    protected void initializeContent(final LayoutInflater inflater, final View content) {
    }

    /**
     * The page name that analytics gets when the screen comes into view; null reports nothing.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * The id of the view that gets the skin's background; 0 gives it to the whole layout.
     */
    protected int getViewForBackground() {
        return 0;
    }

    public int getEnterAnimation() {
        return 0;
    }

    public int getExitAnimation() {
        return 0;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The activity must be a ComponentsProvider and its application a WeatherApp. Otherwise
        // attaching throws ClassCastException.
        weatherApp = (WeatherApp) activity.getApplication();
        componentsProvider = (ComponentsProvider) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View content = inflater.inflate(getLayout(), container, false);
        // Runs before the background is applied, so views the subclass adds exist when the
        // background id is looked up.
        initializeContent(inflater, content);
        // An id absent from the layout gives null here, and setting the background on it then
        // fails.
        applySkinBackground(getViewForBackground() == 0 ? content : content.findViewById(getViewForBackground()));
        return content;
    }

    private void applySkinBackground(final View view) {
        final SkinSettings skin = weatherApp.getSettingsAccessor().getSkinSettings();
        // -1 means the skin has no background image.
        if (skin.getBackgroundImageResource() != -1) {
            final Drawable background = getResources().getDrawable(skin.getBackgroundImageResource());
            background.setAlpha(skin.getBackgroundImageAlpha());
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen resumed while hidden reports nothing. onHiddenChanged reports it once it is
        // shown.
        if (!isHidden()) {
            reportPageOpen();
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a resumed screen reports on unhide. A stopped one reports from onResume instead.
        if (!hidden && isResumed()) {
            reportPageOpen();
        }
    }

    private void reportPageOpen() {
        final String screenName = getScreenName();
        if (screenName != null) {
            weatherApp.getAnalyticsProvider().onPageOpen(screenName);
        }
    }
}
