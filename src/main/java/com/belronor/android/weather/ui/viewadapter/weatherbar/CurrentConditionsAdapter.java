/*
 * Binds a current-conditions panel's views to weather data. The constructor styles the title,
 * table, labels and value views from the given skin objects once and keeps the four value views.
 * After that, updateWithData fills them from a CurrentConditions object, or clears them through
 * reset when given null.
 */
package com.belronor.android.weather.ui.viewadapter.weatherbar;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.CurrentCondition;
import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.ui.controlls.StrokableTextView;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

public class CurrentConditionsAdapter {

    /**
     * Value views are looked up and styled in init. Label views are only styled there and are not
     * kept, since nothing changes them afterwards.
     */
    private TextView temp;
    private TextView humidity;
    private TextView windDir;
    private TextView windSpeed;

    public CurrentConditionsAdapter(View curCondPanel, CurrentCondition curCondSkin, SimpleTextView curCondTitleSkin) {
        init(curCondPanel, curCondSkin, curCondTitleSkin);
    }

    /**
     * Humidity and wind direction fall back to Statics.NO_DATA when null or empty, so a humidity
     * of "65" shows as "65%" while "" shows the no-data text. Wind speed is built from the mph
     * value only, and the temperature formatter receives both the Fahrenheit and Celsius values.
     */
    public void updateWithData(CurrentConditions curCondData) {
        if (curCondData == null) {
            reset();
        } else {
            String curHum = curCondData.getHumidity();
            this.humidity.setText((curHum != null && !"".equals(curHum)) ? curHum + "%" : Statics.NO_DATA);

            String curwindDir = curCondData.getWndDirCardinal();
            this.windDir.setText((curwindDir != null && !"".equals(curwindDir)) ? curwindDir : Statics.NO_DATA);

            // Resources are taken from the temp view, which init assigned during construction.
            Resources res = temp.getResources();
            this.windSpeed.setText(StringsHelper.getSpeedString(res, curCondData.getWndSpdMph()));
            this.temp.setText(StringsHelper.getTemperatureString(res, curCondData.getTempF(), curCondData.getTempC(), false));
        }
    }

    /**
     * Clears to empty strings rather than NO_DATA, so a missing CurrentConditions object leaves
     * the table blank, unlike a present object with a missing field.
     */
    public void reset() {
        this.temp.setText("");
        this.humidity.setText("");
        this.windDir.setText("");
        this.windSpeed.setText("");
    }

    private void init(View curCondPanel, CurrentCondition curCondSkin, SimpleTextView curCondTitleSkin) {
        // The cast requires the title view in the layout to be a StrokableTextView; any other
        // widget type fails here with ClassCastException. Its background uses the skin's
        // alternative color rather than the table's background color.
        StrokableTextView curCondTitleView = (StrokableTextView) curCondPanel
                .findViewById(R.id.cur_cond_title);
        curCondTitleView.setBackgroundColor(curCondSkin.getAlternativeBackgroundColor());
        SkinHelper.skinTextView(curCondTitleSkin, curCondTitleView, false);

        curCondPanel.findViewById(R.id.cur_cond_table).setBackgroundColor(
                curCondSkin.getBackgroundColor());

        // Fetched once and shared, so every label view gets the labels font and every value view
        // gets the values font.
        final TextFont labelsTextFont = curCondSkin.getLabelsTextFont();
        final TextFont valuesTextFont = curCondSkin.getValuesTextFont();

        TextView tempLabel = (TextView) curCondPanel.findViewById(R.id.cur_cond_temp_lable);
        SkinHelper.applyFontConfig(labelsTextFont, tempLabel);
        this.temp = (TextView) curCondPanel.findViewById(R.id.cur_cond_temp);
        SkinHelper.applyFontConfig(valuesTextFont, temp);

        TextView humidityLabel = (TextView) curCondPanel
                .findViewById(R.id.cur_cond_humidity_lable);
        SkinHelper.applyFontConfig(labelsTextFont, humidityLabel);
        this.humidity = (TextView) curCondPanel.findViewById(R.id.cur_cond_humidity);
        SkinHelper.applyFontConfig(valuesTextFont, humidity);

        TextView windDirLabel = (TextView) curCondPanel.findViewById(R.id.cur_cond_wind_dir_lable);
        SkinHelper.applyFontConfig(labelsTextFont, windDirLabel);
        this.windDir = (TextView) curCondPanel.findViewById(R.id.cur_cond_wind_dir);
        SkinHelper.applyFontConfig(valuesTextFont, windDir);

        TextView windSpeedLabel = (TextView) curCondPanel
                .findViewById(R.id.cur_cond_wind_speed_lable);
        SkinHelper.applyFontConfig(labelsTextFont, windSpeedLabel);
        this.windSpeed = (TextView) curCondPanel.findViewById(R.id.cur_cond_wind_speed);
        SkinHelper.applyFontConfig(valuesTextFont, windSpeed);
    }
}
