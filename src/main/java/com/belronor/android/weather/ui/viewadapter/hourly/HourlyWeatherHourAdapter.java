/*
 * Binds one hour row of the hourly forecast table to a HourlyForecast. The constructor looks up
 * the row's cells once, keeps them in fields and applies the skin's colours and fonts to them.
 * updateWithData then writes the time, icon, conditions, precipitation chance, wind and
 * temperature into those cells. reset blanks the cells and restores the default icon, and
 * updateWithData does the same when the forecast is null.
 */
package com.belronor.android.weather.ui.viewadapter.hourly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.StrokableTextView;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter class for setting hourly weather forecast per hour
 * 
 *
 */
public class HourlyWeatherHourAdapter {
	/**
	 * Five density-independent pixels, converted to pixels once when the class loads and used as
	 * the hour cell's left padding.
	 */
	private static final int HOUR_LEFT_PADDING = UnitsConvertor.convertDipToPx(5);
	
	private StrokableTextView hour;
	private ImageView weatherIcon;
	private TextView conditions;
	private TextView precip;
	private TextView wind;
	private TextView temp;
	
	public HourlyWeatherHourAdapter(final View hourRow, final HourlyContentPanel contentSkin, final WeatherTextPanel tempCellSkin){
		init(hourRow, contentSkin, tempCellSkin);
	}

	private void init(final View hourRow, final HourlyContentPanel contentSkin, final WeatherTextPanel tempCellSkin){
		
		// The row itself takes the stroke colour, while each cell below takes the content
		// background colour.
		hourRow.setBackgroundColor(contentSkin.getStrokeColor().getRgbColor());
		
		hour = (StrokableTextView) hourRow.findViewById(R.id.hourly_list_row_hour);
		hour.setBackgroundColor(contentSkin.getBackgroundColor());
		SkinHelper.skinTextView(contentSkin.getHourText(), hour, false);
		hour.setPadding(HOUR_LEFT_PADDING, 0, 0, 0);
		
		weatherIcon = (ImageView) hourRow.findViewById(R.id.hourly_list_row_weather_icon);
		weatherIcon.setBackgroundColor(contentSkin.getBackgroundColor());
		
		conditions = (TextView) hourRow.findViewById(R.id.hourly_list_row_conditions);
		conditions.setBackgroundColor(contentSkin.getBackgroundColor());
		SkinHelper.applyFontConfig(contentSkin.getConditionTextFont(), conditions);
		
		precip = (TextView) hourRow.findViewById(R.id.hourly_list_row_precip);
		precip.setBackgroundColor(contentSkin.getBackgroundColor());
		SkinHelper.applyFontConfig(contentSkin.getPrecipitationTextFont(), precip);
		
		wind = (TextView) hourRow.findViewById(R.id.hourly_list_row_wind);
		wind.setBackgroundColor(contentSkin.getBackgroundColor());
		SkinHelper.applyFontConfig(contentSkin.getWindTextFont(), wind);
		
		temp = (TextView) hourRow.findViewById(R.id.hourly_list_row_temp);
		// The temperature cell takes its background from tempCellSkin but its font from
		// contentSkin.
		temp.setBackgroundColor(tempCellSkin.getBackgroundColor());
		SkinHelper.applyFontConfig(contentSkin.getTempTextFont(), temp);
	}
	
	/**
	 * Resets hourly weather 
	 */
	public void reset(){
		hour.setText("");
		// wx_86 is the icon shown when there is no data; updateWithData also falls back to it.
		weatherIcon.setImageResource(R.drawable.wx_86);
		conditions.setText("");
		precip.setText("");
		wind.setText("");
		temp.setText("");
	}
	
	/**
	 * Updates hourly weather with data
	 * 
	 * @param forecast Hourly forecast data
	 */
	public void updateWithData(final HourlyForecast forecast){
		if(forecast == null){
			reset();
			return;
		}
		
		final SimpleDateFormat formatter = new SimpleDateFormat(
				DateTimeHelper.chooseFormat(R.string.hourly_forecast_time_pattern, 
						R.string.hourly_forecast_time_pattern_h24, 
						hour.getContext()));
		// The formatter is set to GMT, as is the Calendar in HourlyWeatherListAdapter, so the
		// stored local valid date prints its own hour with no device time-zone shift.
		formatter.setTimeZone(Statics.GMT);
		
		// The formatted hour text is lowercased, and a null date gives an empty cell.
		setFormattedDate(forecast.getValidDateLocal(), hour, formatter, true);
		// The resource name is "wx_" plus the icon code, so code 32 would give wx_32; a code with
		// no matching drawable falls back to wx_86.
		weatherIcon.setImageResource(ResourceUtils.getDrawableId("wx_" + forecast.getIconCode(), R.drawable.wx_86));
		conditions.setText(forecast.getSkyDescription());
		// A chance of 40 shows as "40%".
		precip.setText(forecast.getPrecipChance() + "%");
		wind.setText(
				StringsHelper.getWindString(
						forecast.getWndSpdMph(), 
						forecast.getWndSpdKm(), 
						forecast.getWndDirCardinal()));
		temp.setText(
				StringsHelper.getTemperatureString(
						temp.getResources(),
						forecast.getTempF(), 
						forecast.getTempC(), 
						true));
	}

	private void setFormattedDate(final Date d, final TextView v, final DateFormat formatter, final boolean lowercase){
		v.setText(d == null ? "" : (lowercase ? formatter.format(d).toLowerCase() : formatter.format(d)));
	}
	
}
