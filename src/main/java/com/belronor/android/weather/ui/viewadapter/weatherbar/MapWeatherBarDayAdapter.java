/*
 * Shows one day's forecast in a weather-bar day panel. The constructor keeps the panel view, and
 * init looks up and styles its day-of-week, low and high temperature, and icon views.
 * updateWithData then fills these from a DailyForecast, and reset restores placeholder values.
 * getView exposes the panel so the owner can attach a click listener to it.
 */
package com.belronor.android.weather.ui.viewadapter.weatherbar;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SimpleWeatherPanel;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.StrokableTextView;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

public class MapWeatherBarDayAdapter {

    private StrokableTextView day;
    private TextView tempMin;
    private TextView tempMax;
    private ImageView weatherIcon;
    private View dayPanel;

    public MapWeatherBarDayAdapter(View dayPanel, SimpleWeatherPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            SimpleTextView dayOfWeekSkin) {
        this.dayPanel = dayPanel;
        init(weatherBarSkin, tempMinSkin, tempMaxSkin, dayOfWeekSkin);
    }

    /**
     * The forecast must not be null, since its getters are called directly. The icon is looked up
     * by the name "wx_" plus the icon code, so code 12 looks up "wx_12". wx_86 is passed as the
     * second argument; it is the same drawable that reset shows.
     */
    public void updateWithData(DailyForecast forecast) {
        Resources res = day.getResources();
        tempMin.setText(StringsHelper.getTemperatureString(res, forecast.getLoTempF(),
                forecast.getLoTempC(), true));
        tempMax.setText(StringsHelper.getTemperatureString(res, forecast.getHiTempF(),
                forecast.getHiTempC(), true));
        weatherIcon.setImageResource(ResourceUtils.getDrawableId("wx_" + forecast.getIconCode(), R.drawable.wx_86));
        day.setText(StringsHelper.getDayOfWeek(forecast.getValidDateLocal(), true, res));
    }

    /**
     * These placeholders differ from the current-conditions panel, which blanks its views. Here
     * the day reads Statics.NO_DATA, and both temperatures read "0" followed by the degree-sign
     * string resource.
     */
    public void reset() {
        day.setText(Statics.NO_DATA);

        Resources res = day.getResources();
        String zeroTemp = "0" + res.getString(R.string.degree_sign);
        tempMin.setText(zeroTemp);
        tempMax.setText(zeroTemp);

        weatherIcon
                .setImageResource(R.drawable.wx_86);
    }

    public View getView() {
        return dayPanel;
    }

    private void init(SimpleWeatherPanel weatherBarSkin, WeatherTextPanel tempMinSkin,
            WeatherTextPanel tempMaxSkin, SimpleTextView dayOfWeekSkin) {
        dayPanel.findViewById(R.id.weather_bar_panel).setBackgroundColor(
                weatherBarSkin.getBackgroundColor());
        // The cast requires the day text view in the layout to be a StrokableTextView.
        this.day = (StrokableTextView) dayPanel.findViewById(R.id.weather_bar_day_day_text);
        SkinHelper.skinTextView(dayOfWeekSkin, this.day);

        tempMin = (TextView) dayPanel.findViewById(R.id.weather_bar_day_temp_min);
        skinTempPanel(tempMin, tempMinSkin);
        tempMax = (TextView) dayPanel.findViewById(R.id.weather_bar_day_temp_max);
        skinTempPanel(tempMax, tempMaxSkin);

        weatherIcon = (ImageView) dayPanel.findViewById(R.id.weather_bar_day_weather_icon);
    }

    /**
     * Low and high temperature views share this styling step, each using its own skin's background
     * color and current text font.
     */
    private void skinTempPanel(TextView tempPanel, WeatherTextPanel tempSkin) {
        tempPanel.setBackgroundColor(tempSkin.getBackgroundColor());
        SkinHelper.applyFontConfig(tempSkin.getCurrentTextFont(), tempPanel);
    }
}
