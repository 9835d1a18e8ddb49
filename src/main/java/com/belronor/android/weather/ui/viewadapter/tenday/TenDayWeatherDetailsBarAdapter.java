/*
 * Builds a paged detail view with one skinned panel per day. It holds a Workspace scroller, left
 * and right arrows that page it, and a done button on every panel that pops the navigator's back
 * stack. The constructor stores detailsBar and numberOfDays before calling init. init sizes days,
 * wires the scroller and arrows, and then looks up and skins each panel "weather_bar_day" + i
 * under detailsBar. updateView passes forecast key k to days[k - 1] together with the app's
 * short-phrase setting. setDayToShow jumps straight to a zero-based page.
 */
package com.belronor.android.weather.ui.viewadapter.tenday;

import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.ui.controlls.Workspace;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.talvivan.android.weather.R;

import java.util.Map;
import java.util.SortedMap;

public class TenDayWeatherDetailsBarAdapter extends WeatherViewAdapter {

    private static final String TAG = TenDayWeatherDetailsBarAdapter.class.getSimpleName();

    /**
     * Pixel radius shared by the panel outline, the header's top corners and the bottom area's
     * bottom corners.
     */
    private static final int CORNER_RADIUS = 20;

    protected View detailsBar;

    protected int numberOfDays;

    /**
     * Slot i wraps panel "weather_bar_day" + i and shows forecast key i + 1.
     */
    private TenDayWeatherDetailsDayAdapter[] days;

    protected Workspace scrollbar;
    protected ImageView arrowLeft;
    protected ImageView arrowRight;

    public TenDayWeatherDetailsBarAdapter(View detailsBar, TenDayDetailView tenDayDetailSkin,
            SimpleTextView dayOfTheWeek10DayDetailSkin, int numberOfDays, Navigator navigator) {
        this.numberOfDays = numberOfDays;
        this.detailsBar = detailsBar;

        init(tenDayDetailSkin, dayOfTheWeek10DayDetailSkin, navigator);
    }

    private void init(TenDayDetailView tenDayDetailSkin,
            SimpleTextView dayOfTheWeek10DayDetailSkin, final Navigator navigator) {

        days = new TenDayWeatherDetailsDayAdapter[numberOfDays];

        initScrollbar();

        // One listener instance is shared by the done button of every panel.
        View.OnClickListener doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.popBackStack();
            }
        };

        // A single drawable instance is created once and set as the background of every panel's
        // header.
        PaintDrawable headerBackground = new PaintDrawable(
                tenDayDetailSkin.getAlternativeBackgroundColor());
        // The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded.
        headerBackground.setCornerRadii(new float[] { CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS,
                CORNER_RADIUS, 0, 0, 0, 0 });

        for (int i = 0; i < numberOfDays; i++) {
            final int panelNumber = i;
            View dayDetailsPanel = detailsBar.findViewById(ResourceUtils.getViewId("weather_bar_day"
                    + panelNumber, -1));

            // Skinning:

            PaintDrawable outline = new PaintDrawable(tenDayDetailSkin.getOutlineColor());
            // The outline rounds all four corners; the header and bottom backgrounds each round
            // only their own edge, so together they follow that outline.
            outline.setCornerRadius(CORNER_RADIUS);
            dayDetailsPanel.setBackgroundDrawable(outline);
            dayDetailsPanel.findViewById(R.id.ten_day_details_header).setBackgroundDrawable(
                    headerBackground);
            View dayDetailsBottom = dayDetailsPanel.findViewById(R.id.ten_day_details_bottom);
            PaintDrawable bottomBackground = new PaintDrawable(
                    tenDayDetailSkin.getBackgroundColor());
            // These zeros and radii mirror the header array: the top corners stay square and the
            // bottom corners are rounded.
            bottomBackground.setCornerRadii(new float[] { 0, 0, 0, 0, CORNER_RADIUS,
                    CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS });
            dayDetailsBottom.setBackgroundDrawable(bottomBackground);

            // Built after the panel's backgrounds are set; the day adapter then skins the texts
            // and separators inside the panel.
            TenDayWeatherDetailsDayAdapter dayDetailsAdapter = new TenDayWeatherDetailsDayAdapter(
                    dayDetailsPanel, tenDayDetailSkin, dayOfTheWeek10DayDetailSkin);

            dayDetailsPanel.findViewById(R.id.ten_day_details_done).setOnClickListener(
                    doneClickListener);
            days[i] = dayDetailsAdapter;
        }

    }

    private void initScrollbar() {
        scrollbar = (Workspace) detailsBar.findViewById(R.id.ten_day_details_scrollbar);
        arrowRight = (ImageView) detailsBar.findViewById(R.id.ten_day_details_right_arrow);
        arrowLeft = (ImageView) detailsBar.findViewById(R.id.ten_day_details_left_arrow);
        // When a page change finishes, both arrow drawables get the new page index as their level,
        // and any lock taken by an arrow click is released.
        scrollbar.setOnScreenChangeListener(new Workspace.OnScreenChangeListener() {
            @Override
            public void onScreenChanging(View newScreen, int newScreenIndex) {
            }

            @Override
            public void onScreenChanged(View newScreen, int newScreenIndex) {
                arrowLeft.getDrawable().setLevel(newScreenIndex);
                arrowRight.getDrawable().setLevel(newScreenIndex);
                scrollbar.unlockCurrentScreen();
            }
        }, false);

        // The scroller is locked after scrolling left unless it reports the first screen;
        // onScreenChanged unlocks it again.
        arrowLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollbar.scrollLeft();
                if (!scrollbar.isFirstScreen()) {
                    scrollbar.lockCurrentScreen();
                }
            }
        });

        // This mirrors the left arrow: the scroller is locked after scrolling right unless it
        // reports the last screen.
        arrowRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollbar.scrollRight();
                if (!scrollbar.isLastScreen()) {
                    scrollbar.lockCurrentScreen();
                }
            }
        });
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo) {
        SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
        if (dailyForecasts != null && !dailyForecasts.isEmpty()) {
            for (Map.Entry<Integer, DailyForecast> daily : dailyForecasts.entrySet()) {
                int dayNumber = daily.getKey();
                // Keys outside 1..numberOfDays are only logged in debug builds, and no panel
                // receives them.
                if (dayNumber < 1 || dayNumber > numberOfDays) {
                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "updateWithData: day forecast outside the range: ["
                                + dayNumber + "]");
                    }
                } else {
                    // The setting is read from the application's settings for each placed day, so
                    // every panel uses the value current at this update.
                    WeatherApp weatherApp = (WeatherApp) detailsBar.getContext()
                            .getApplicationContext();
                    days[dayNumber - 1].updateWithData(daily.getValue(), weatherApp
                            .getSettingsAccessor().isUseShortPhrase());
                }
            }
        } else {
            // Only the day panels are cleared here, whereas reset() also calls super.reset()
            // first.
            resetDays();
        }
    }

    @Override
    public void reset() {
        super.reset();
        resetDays();
    }

    private void resetDays() {
        for (TenDayWeatherDetailsDayAdapter d : days) {
            d.reset();
        }
    }

    /**
     * The page index is zero-based, so page 0 is forecast key 1.
     */
    public void setDayToShow(int day) {
        scrollbar.setCurrentScreenNow(day);
    }

}
