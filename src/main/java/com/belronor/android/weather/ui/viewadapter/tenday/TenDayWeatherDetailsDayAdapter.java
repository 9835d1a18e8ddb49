/*
 * Fills one day's detail panel from a DailyForecast. The constructor calls init, which looks up
 * and styles the header, middle and bottom views, so every field is set before the first update.
 * updateWithData writes the icon, weekday, date, temperatures, precipitation, UV, sunrise and
 * sunset. composeForecastPhrase then decides which phrase rows are visible and how each one is
 * labelled. A null forecast, or a call to reset, empties the texts and shows the wx_86 icon.
 */
package com.belronor.android.weather.ui.viewadapter.tenday;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.SimpleTextView;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.TenDayDetailView;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.ui.controlls.StrokableTextView;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TenDayWeatherDetailsDayAdapter {

    /**
     * Weekday name, styled by the separate day-of-week skin rather than by the detail skin.
     */
    private StrokableTextView day;

    private TextView date;

    private ImageView weatherIcon;

    private TextView high;

    private TextView low;

    private TextView precip;

    private TextView uvIndex;

    private TextView sunrise;

    private TextView sunset;

    /**
     * The label text is set in code before the phrase is padded, because wrapTextAroundLabel
     * measures this text.
     */
    private TextView dayPhraseLable;

    private TextView dayPhrase;

    private TextView eveningPhraseLable;

    private TextView eveningPhrase;

    public TenDayWeatherDetailsDayAdapter(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin,
            SimpleTextView dayOfTheWeek10DayDetailSkin) {
        init(dayDetailsPanel, tenDayDetailSkin, dayOfTheWeek10DayDetailSkin);
    }

    /**
     * Only value texts and the icon are cleared; the label texts and the visibility of the phrase
     * rows stay as the last update left them.
     */
    public void reset() {
        day.setText("");
        date.setText("");
        high.setText("");
        low.setText("");
        precip.setText("");
        uvIndex.setText("");
        sunrise.setText("");
        sunset.setText("");
        dayPhrase.setText("");
        eveningPhrase.setText("");
        weatherIcon.setImageResource(R.drawable.wx_86);
    }

    public void updateWithData(DailyForecast forecast, boolean isShortPhrase) {
        if (forecast == null) {
            reset();
        } else {
            // The drawable name is "wx_" plus the icon code, so code 32 looks up "wx_32", with
            // wx_86 passed as the default.
            weatherIcon.setImageResource(ResourceUtils.getDrawableId(
                    "wx_" + forecast.getIconCode(), R.drawable.wx_86));
            Resources res = day.getResources();
            day.setText(StringsHelper.getDayOfWeek(forecast.getValidDateLocal(), false, res));
            // Both Fahrenheit and Celsius values are passed; StringsHelper decides which one is
            // shown.
            low.setText(StringsHelper.getTemperatureString(res, forecast.getLoTempF(),
                    forecast.getLoTempC(), false));
            high.setText(StringsHelper.getTemperatureString(res, forecast.getHiTempF(),
                    forecast.getHiTempC(), false));
            // For example, a chance of 40 is shown as "40%".
            precip.setText(forecast.getPrecipChance() + "%");
            // The UV index number is joined to its description with a separator from the string
            // resources.
            uvIndex.setText(forecast.getUvIdx() + res.getString(R.string.uv_index_separator)
                    + forecast.getUvDescr());
            // One formatter serves both dates and times. The date must be formatted here, before
            // applyPattern below switches it to the time pattern. A fixed zone keeps the output
            // independent of the device zone.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    res.getString(R.string.ten_day_detailed_date_pattern));
            formatter.setTimeZone(Statics.GMT);
            setFormattedDate(forecast.getValidDateLocal(), date, formatter);

            // DateTimeHelper picks one of two time-pattern resources for this context, the second
            // being the one named for 24-hour time.
            formatter.applyPattern(DateTimeHelper.chooseFormat(
                    R.string.ten_day_detailed_time_pattern,
                    R.string.ten_day_detailed_time_pattern_h24, day.getContext()));
            // A null sunrise or sunset becomes an empty string via setFormattedDate instead of
            // being formatted.
            setFormattedDate(forecast.getSunrise(), sunrise, formatter);
            setFormattedDate(forecast.getSunset(), sunset, formatter);

            composeForecastPhrase(forecast, isShortPhrase);
        }
    }

    private void composeForecastPhrase(DailyForecast forecast, boolean isShortPhrase) {
        // In short-phrase mode only the day row is used, labelled with R.string.details, and the
        // evening row is hidden.
        if (isShortPhrase) {
            dayPhraseLable.setVisibility(View.VISIBLE);
            dayPhrase.setVisibility(View.VISIBLE);
            // The label text must be in place before wrapTextAroundLabel runs, because the padding
            // is sized from that text.
            dayPhraseLable.setText(R.string.details);
            eveningPhraseLable.setVisibility(View.GONE);
            eveningPhrase.setVisibility(View.GONE);
            wrapTextAroundLabel(dayPhraseLable, dayPhrase, forecast.getShortPhrase());
        } else {
            // Each phrase is chosen from its Fahrenheit and Celsius variants, because the texts
            // can contain temperatures.
            String dayPhraseText = StringsHelper.getCorrectPhrase(forecast.getPhraseDayF(),
                    forecast.getPhraseDayC());
            String eveningPhraseText = StringsHelper.getCorrectPhrase(forecast.getPhraseNightF(),
                    forecast.getPhraseNightC());

            // This branch runs only when both phrases are non-null and non-empty. The day row then
            // gets R.string.day as its label. The evening label's text is not set in code, so it
            // keeps its layout text.
            if (eveningPhraseText != null && !"".equals(eveningPhraseText)
                    && dayPhraseText != null && !"".equals(dayPhraseText)) {

                dayPhraseLable.setText(R.string.day);
                dayPhraseLable.setVisibility(View.VISIBLE);
                dayPhrase.setVisibility(View.VISIBLE);
                wrapTextAroundLabel(dayPhraseLable, dayPhrase, dayPhraseText);

                eveningPhraseLable.setVisibility(View.VISIBLE);
                eveningPhrase.setVisibility(View.VISIBLE);
                wrapTextAroundLabel(eveningPhraseLable, eveningPhrase, eveningPhraseText);

            } else if (dayPhraseText != null && !"".equals(dayPhraseText)) {

                // When only a day phrase exists, it is labelled R.string.details instead of
                // R.string.day, and the evening row is hidden.
                dayPhraseLable.setText(R.string.details);
                dayPhraseLable.setVisibility(View.VISIBLE);
                dayPhrase.setVisibility(View.VISIBLE);
                wrapTextAroundLabel(dayPhraseLable, dayPhrase, dayPhraseText);

                eveningPhraseLable.setVisibility(View.GONE);
                eveningPhrase.setVisibility(View.GONE);

            } else if (eveningPhraseText != null && !"".equals(eveningPhraseText)) {
                // When only an evening phrase exists, the day row is hidden and the evening row is
                // padded using its existing label text.
                dayPhraseLable.setVisibility(View.GONE);
                dayPhrase.setVisibility(View.GONE);

                eveningPhraseLable.setVisibility(View.VISIBLE);
                eveningPhrase.setVisibility(View.VISIBLE);
                wrapTextAroundLabel(eveningPhraseLable, eveningPhrase, eveningPhraseText);

            } else {
                // With no usable phrase, all four phrase views are hidden.
                dayPhraseLable.setVisibility(View.GONE);
                dayPhrase.setVisibility(View.GONE);
                eveningPhraseLable.setVisibility(View.GONE);
                eveningPhrase.setVisibility(View.GONE);
            }
        }
    }

    // Pads the value with leading spaces so its text starts after the label drawn over it.
    private void wrapTextAroundLabel(TextView label, TextView value, String text) {
        // The padding covers the label's text width plus a 5 px margin, in whole spaces rounded
        // up. For example, a 42 px label gives 47 px, and with a 4 px space that is ceil(11.75) =
        // 12 spaces. Both widths are measured with the label's paint, not the value's.
        float desiredTextWidth = label.getPaint().measureText(label.getText(), 0,
                label.getText().length())
                + 5f;
        float whitespaceWidth = label.getPaint().measureText(" ");
        int numberOfSpaces = (int) Math.ceil(desiredTextWidth / whitespaceWidth);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfSpaces; i++) {
            sb.append(" ");
        }
        sb.append(text);
        value.setText(sb);
    }

    private void setFormattedDate(Date d, TextView v, SimpleDateFormat formatter) {
        // Shared by the date, sunrise and sunset; it writes an empty string for null so stale text
        // from a previous day is cleared.
        v.setText(d == null ? "" : formatter.format(d));
    }

    /**
     * The header, middle and bottom areas are skinned in turn, and each step also stores the views
     * that updateWithData later writes to.
     */
    private void init(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin,
            SimpleTextView dayOfTheWeek10DayDetailSkin) {
        skinHeader(dayDetailsPanel, tenDayDetailSkin, dayOfTheWeek10DayDetailSkin);
        skinMiddleArea(dayDetailsPanel, tenDayDetailSkin);
        skinBottom(dayDetailsPanel, tenDayDetailSkin);
    }

    private void skinBottom(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin) {
        // Day phrase:
        dayPhraseLable = (TextView) dayDetailsPanel
                .findViewById(R.id.ten_day_details_lable_day_phrase);
        dayPhrase = (TextView) dayDetailsPanel.findViewById(R.id.ten_day_details_value_day_phrase);
        // The phrase labels and values use the detail label and detail value fonts, unlike the
        // labels in the middle area.
        skinLableAndValue(tenDayDetailSkin.getDetailLabelsTextFont(),
                tenDayDetailSkin.getDetailValuesTextFont(), dayPhraseLable, dayPhrase);

        // Evening phrase
        eveningPhraseLable = (TextView) dayDetailsPanel
                .findViewById(R.id.ten_day_details_lable_evening_phrase);
        eveningPhrase = (TextView) dayDetailsPanel
                .findViewById(R.id.ten_day_details_value_evening_phrase);
        skinLableAndValue(tenDayDetailSkin.getDetailLabelsTextFont(),
                tenDayDetailSkin.getDetailValuesTextFont(), eveningPhraseLable, eveningPhrase);
    }

    private void skinMiddleArea(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin) {
        // High is styled with the skin's values font, while the other middle pairs go through
        // skinMiddlePairs and get the detail values font.
        high = skinLableAndValue(dayDetailsPanel, tenDayDetailSkin.getLabelsTextFont(),
                tenDayDetailSkin.getValuesTextFont(), R.id.ten_day_details_lable_high,
                R.id.ten_day_details_value_high);
        low = skinMiddlePairs(dayDetailsPanel, tenDayDetailSkin, R.id.ten_day_details_lable_low,
                R.id.ten_day_details_value_low);
        precip = skinMiddlePairs(dayDetailsPanel, tenDayDetailSkin,
                R.id.ten_day_details_lable_precip, R.id.ten_day_details_value_precip);
        uvIndex = skinMiddlePairs(dayDetailsPanel, tenDayDetailSkin,
                R.id.ten_day_details_lable_uv_index, R.id.ten_day_details_value_uv_index);
        sunrise = skinMiddlePairs(dayDetailsPanel, tenDayDetailSkin,
                R.id.ten_day_details_lable_sunrise, R.id.ten_day_details_value_sunrise);
        sunset = skinMiddlePairs(dayDetailsPanel, tenDayDetailSkin,
                R.id.ten_day_details_lable_sunset, R.id.ten_day_details_value_sunset);
    }

    /**
     * The label is only styled and is not kept; the value view is returned so the caller can store
     * it.
     */
    private TextView skinLableAndValue(View v, TextFont lableFont, TextFont valueFont, int lableId,
            int valueId) {
        TextView value = (TextView) v.findViewById(valueId);
        skinLableAndValue(lableFont, valueFont, (TextView) v.findViewById(lableId), value);
        return value;
    }

    private void skinLableAndValue(TextFont lableFont, TextFont valueFont, TextView lable,
            TextView value) {
        SkinHelper.applyFontConfig(lableFont, lable);
        SkinHelper.applyFontConfig(valueFont, value);
    }

    /**
     * The labels font is paired with the detail values font; it is used for low, precipitation,
     * UV, sunrise and sunset.
     */
    private TextView skinMiddlePairs(View v, TenDayDetailView skin, int lableId, int valueId) {
        return skinLableAndValue(v, skin.getLabelsTextFont(), skin.getDetailValuesTextFont(),
                lableId, valueId);
    }

    private void skinHeader(View dayDetailsPanel, TenDayDetailView tenDayDetailSkin,
            SimpleTextView dayOfTheWeek10DayDetailSkin) {
        day = (StrokableTextView) dayDetailsPanel.findViewById(R.id.weather_bar_day_day_text);

        SkinHelper.skinTextView(dayOfTheWeek10DayDetailSkin, day);

        // The date uses the detail skin's ten-day date font, not the bar's day text font.
        date = (TextView) dayDetailsPanel.findViewById(R.id.weather_bar_day_date_text);
        SkinHelper.applyFontConfig(tenDayDetailSkin.getTenDayDateTextFont(), date);

        weatherIcon = (ImageView) dayDetailsPanel.findViewById(R.id.weather_bar_day_weather_icon);

        // Each of the four separator views gets its own colour from the detail skin.
        dayDetailsPanel.findViewById(R.id.ten_day_details_header_top_separator)
                .setBackgroundColor(tenDayDetailSkin.getHeaderTopSeparator());
        dayDetailsPanel.findViewById(R.id.ten_day_details_header_bottom_separator)
                .setBackgroundColor(tenDayDetailSkin.getHeaderBottomSeparator());
        dayDetailsPanel.findViewById(R.id.ten_day_details_middle_top_separator)
                .setBackgroundColor(tenDayDetailSkin.getMiddleTopSeparator());
        dayDetailsPanel.findViewById(R.id.ten_day_details_middle_bottom_separator)
                .setBackgroundColor(tenDayDetailSkin.getMiddleBottomSeparator());
    }

}
