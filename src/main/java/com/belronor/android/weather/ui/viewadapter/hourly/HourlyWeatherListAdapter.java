/*
 * Fills a fixed table of hour rows with upcoming hourly forecasts and labels them with today and
 * tomorrow date headers. The constructor creates one HourlyWeatherHourAdapter per row and skins
 * the date and column headers, leaving the table invisible until data arrives. updateView works
 * out the forecast location's current time and its midnights in GMT, fills rows in order from
 * forecasts that are not yet past, and clears the remaining rows. It then moves the tomorrow date
 * and header views in after the last row dated today. reset hides the table; update calls it for
 * null data and updateView calls it for an empty forecast list.
 */
package com.belronor.android.weather.ui.viewadapter.hourly;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.HourlyHeaderPanel;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.weather.ui.viewadapter.WeatherViewAdapter;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * This adapter class is used for filling hourly weather data
 * 
 *
 */
public class HourlyWeatherListAdapter extends WeatherViewAdapter {
	private static final int INVALID_HOUR_INDEX = -1;	
	/**
	 * One hour in milliseconds, 3,600,000, used to turn the hour-based time-zone offset into
	 * milliseconds.
	 */
	private static final int HOUR_MILLIS = 1000 * 60 * 60;
	
	//index offset of the hour rows within the hourly table, used to insert
	//the tomorrow date and header views right after the last today hour row
	private static final int TOMORROW_TABLE_HEADER_VIEW_INDEX_OFFSET = 2;	
	
	private HourlyWeatherHourAdapter[] hourAdapters;
	private ViewGroup hourlyTable;
	private ViewGroup todayHeader;
	private ViewGroup tomorrowHeader;
	private TextView todayDate;
	private TextView tomorrowDate;
	
	/**
	 * The row count; it fixes the size of hourAdapters and how many row views are looked up.
	 */
	private int numberOfHours;
	
	public HourlyWeatherListAdapter(final ViewGroup hourlyTable, final HourlyHeaderPanel tableHeaderSkin, 
			final HourlyContentPanel tableContentSkin, final WeatherTextPanel tempCellSkin, final int numberOfHours){
		this.hourlyTable = hourlyTable;
		this.numberOfHours = numberOfHours;
		hourAdapters = new HourlyWeatherHourAdapter[numberOfHours];
		
		init(tableHeaderSkin, tableContentSkin, tempCellSkin);
	}
	
	//looks up and skins the table views and creates one adapter per hour row
	private void init(final HourlyHeaderPanel tableHeaderSkin, final HourlyContentPanel tableContentSkin, 
			final WeatherTextPanel tempCellSkin){
		todayHeader = (ViewGroup) hourlyTable.findViewById(R.id.weather_bar_header_today);
		tomorrowHeader = (ViewGroup) hourlyTable.findViewById(R.id.weather_bar_header_tomorrow);
		
		skinTableDateHeadrs(tableHeaderSkin);
		skinTableHeader(todayHeader, tableHeaderSkin);
		skinTableHeader(tomorrowHeader, tableHeaderSkin);
		hourlyTable.setVisibility(View.INVISIBLE);
		for (int i = 0; i < numberOfHours; i++){
			// Rows are found by name, weather_bar_hour0 up to weather_bar_hour(numberOfHours - 1),
			// so the layout must contain that many row views.
			hourAdapters[i] = new HourlyWeatherHourAdapter(hourlyTable.findViewById(
					ResourceUtils.getViewId("weather_bar_hour" + i, INVALID_HOUR_INDEX)), 
					tableContentSkin, tempCellSkin);
		}
	}
	
	private void skinTableDateHeadrs(final HourlyHeaderPanel tableHeaderSkin){
		todayDate = (TextView) hourlyTable.findViewById(R.id.weather_bar_date_today);
		SkinHelper.applyFontConfig(tableHeaderSkin.getDateTextFont(), todayDate);
		tomorrowDate = (TextView) hourlyTable.findViewById(R.id.weather_bar_date_tomorrow);
		SkinHelper.applyFontConfig(tableHeaderSkin.getDateTextFont(), tomorrowDate);
	}

	@Override
	protected void updateView(final WeatherInfo weatherInfo) {
		// weatherInfo is not null here, because update sends null data to reset before this is
		// reached.
		final List<HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();
		if(hourlyForecasts == null || hourlyForecasts.isEmpty()){
			reset();
			return;
		}
		
		hourlyTable.setVisibility(View.VISIBLE);
		final long currentTimeMillis = System.currentTimeMillis();
		// Shifts now by the location's offset, so an offset of -5 subtracts 18,000,000 ms; reading
		// the result in GMT then gives the forecast location's wall-clock time.
		final Date nowLocalToForecast = new Date(
				currentTimeMillis + weatherInfo.getTimeZoneOffset() * HOUR_MILLIS);
		final Calendar c = Calendar.getInstance(Statics.GMT);
		c.setTime(nowLocalToForecast);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
		// Truncates to the location's midnight, so today, tomorrow and dayAfterTomorrow are
		// successive local midnights.
		c.set(Calendar.HOUR_OF_DAY, 0);
		final Date today = c.getTime();
		c.add(Calendar.DATE, 1);
		final Date tomorrow = c.getTime();
		c.add(Calendar.DATE, 1);
		final Date dayAfterTomorrow = c.getTime();
		
		
		int lastTodayHourIndex = INVALID_HOUR_INDEX;
		int hour = 0;
		for (HourlyForecast forecast : hourlyForecasts) {
			final Date d = forecast.getValidDateLocal();
			// Forecasts with no date or already in the past are skipped, and one exactly at the
			// current instant is kept; the loop stops at the first forecast later than the
			// midnight two days ahead.
			if(d != null && !nowLocalToForecast.after(d)){
				if(d.after(dayAfterTomorrow)){
					break;
				}
				if(d.before(tomorrow)){
					// Ends as the index of the last filled row dated before tomorrow's midnight,
					// or stays -1 when the first filled row already falls on tomorrow.
					lastTodayHourIndex = hour;
				}
				hourAdapters[hour].updateWithData(forecast);
				hour++;
				// Only numberOfHours rows are filled.
				if(hour >= numberOfHours){
					break;
				}
			}
		}
		// Rows beyond the ones filled are cleared.
		for (int i = hour; i < numberOfHours; i++) {
			hourAdapters[i].reset();
		}
		// Both tomorrow views are removed first so each update inserts them at most once; adding a
		// view that still has a parent throws.
		hideTommorowTableHeader();
		final SimpleDateFormat formatter = new SimpleDateFormat(
				hourlyTable.getResources().getString(R.string.hourly_forecast_date_pattern));
		formatter.setTimeZone(Statics.GMT);
		// With no rows for today, the table begins with tomorrow, so the today label carries
		// tomorrow's date.
		if(lastTodayHourIndex == INVALID_HOUR_INDEX){
			todayDate.setText(formatPanelDate(
					tomorrow, 
					R.string.today_date_pattern_text, 
					formatter));
		} else {
			todayDate.setText(formatPanelDate(
					today, 
					R.string.today_date_pattern_text, 
					formatter));
			
			// The tomorrow header is added only when at least one filled row follows the last today
			// row. For example, with lastTodayHourIndex 3 the date goes in at child index 6 and the
			// header at index 7.
			if(lastTodayHourIndex < hour - 1){
				tomorrowDate.setText(formatPanelDate(
						tomorrow, 
						R.string.tomorrow_date_pattern_text, 
						formatter));
				hourlyTable.addView(tomorrowDate, 
						lastTodayHourIndex + 1 + TOMORROW_TABLE_HEADER_VIEW_INDEX_OFFSET);
				hourlyTable.addView(tomorrowHeader, 
						lastTodayHourIndex + 2 + TOMORROW_TABLE_HEADER_VIEW_INDEX_OFFSET);	
			}
		}
	}
	
	private void hideTommorowTableHeader(){
		hourlyTable.removeView(tomorrowDate);
		hourlyTable.removeView(tomorrowHeader);
	}
	
	private void skinTableHeader(final ViewGroup tableHeader, final HourlyHeaderPanel tableHeaderSkin){
		tableHeader.setBackgroundColor(tableHeaderSkin.getStrokeColor().getRgbColor());
		for(int i = 0; i < tableHeader.getChildCount(); i++){
			// Every child of a header must be a TextView, or this cast fails.
			final TextView t = (TextView) tableHeader.getChildAt(i);
			t.setBackgroundColor(tableHeaderSkin.getBackgroundColor());
			SkinHelper.applyFontConfig(tableHeaderSkin.getCurrentTextFont(), t);
		}
	}
	
	/**
	 * The date is formatted with the GMT formatter and inserted into the resource pattern with
	 * String.format.
	 */
	private String formatPanelDate(final Date date, final int formatId, final SimpleDateFormat formatter){
		final String dateStr = formatter.format(date);
		final Resources res = hourlyTable.getResources();
		return String.format(res.getString(formatId), dateStr);
	}

	@Override
	public void reset() {
		super.reset();
		// Only the table's visibility changes here; the row contents stay until the next fill.
		hourlyTable.setVisibility(View.INVISIBLE);
	}
}
