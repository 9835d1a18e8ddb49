/*
 * Adds a date line to a weather-bar day panel. The base class fills the rest of the panel from the
 * forecast. This class formats the forecast's local valid date with a string-resource pattern,
 * styles it with the skin's day text font, and clears it on reset.
 */
package com.belronor.android.weather.ui.viewadapter.tenday;

import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.TenDayPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.weather.ui.viewadapter.weatherbar.MapWeatherBarDayAdapter;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;

public class TenDayWeatherBarDayAdapter extends MapWeatherBarDayAdapter {

    private TextView date;

    public TenDayWeatherBarDayAdapter(View dayPanel, TenDayPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            SimpleTextView dayOfTheWeekSkin) {
        super(dayPanel, weatherBarSkin, tempMinSkin, tempMaxSkin, dayOfTheWeekSkin);
        // Runs after the base constructor has set up the shared panel, and looks up the date view
        // inside that same panel.
        init(dayPanel, weatherBarSkin);
    }

    private void init(View dayPanel, TenDayPanel weatherBarSkin) {
        date = (TextView) dayPanel.findViewById(R.id.weather_bar_day_date_text);
        SkinHelper.applyFontConfig(weatherBarSkin.getDayTextFont(), date);
    }

    @Override
    public void updateWithData(DailyForecast forecast) {
        super.updateWithData(forecast);
        // The pattern comes from a string resource, so each locale can set its own month/day
        // layout; a new formatter is built on every update.
        SimpleDateFormat formatter = new SimpleDateFormat(date.getResources().getString(
                R.string.ten_day_month_day_pattern));
        // A fixed zone (Statics.GMT) makes the printed date independent of the device's time zone
        // setting.
        formatter.setTimeZone(Statics.GMT);
        date.setText(formatter.format(forecast.getValidDateLocal()));
    }

    @Override
    public void reset() {
        super.reset();
        date.setText("");
    }
}
