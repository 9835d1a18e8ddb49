/*
 * Lists the forecast types a widget can show, each pairing a display-name string resource with a
 * stored-value string resource. The configuration dialog uses enum order as list position, while
 * the preference holds the resolved value string.
 */
package com.belronor.android.weather.weatherwidget.config;

import android.content.Context;

import com.talvivan.android.weather.R;

public enum WeatherWidgetForecastType {

	HOURLY(R.string.weather_widget_forecast_hourly, R.string.weather_widget_forecast_hourly_key),

	DAILY(R.string.weather_widget_forecast_daily, R.string.weather_widget_forecast_daily_key);

	private int nameResId;
	
	private int valueResId;

	private WeatherWidgetForecastType(int nameResId, int valueResId) {
		this.nameResId = nameResId;
		this.valueResId = valueResId;
	}

	public int getNameResId() {
		return nameResId;
	}

	public int getValueResId() {
		return valueResId;
	}

	/**
	 * Names come out in ordinal order, so index i of the array belongs to values()[i].
	 */
	public static CharSequence[] getNames(final Context context) {
		WeatherWidgetForecastType[] options = values();
		CharSequence[] names = new CharSequence[options.length];
		for (int i = 0; i < options.length; i++) {
			names[i] = context.getString(options[i].getNameResId());
		}
		return names;
	}

	/**
	 * Compares resolved value strings; null or unmatched input yields HOURLY, because equals with
	 * null returns false.
	 */
	public static WeatherWidgetForecastType getTypeByValue(final Context context,
			String byValue) {
		for (WeatherWidgetForecastType type : WeatherWidgetForecastType.values()) {
			if (context.getString(type.valueResId).equals(byValue)) {
				return type;
			}
		}
		return WeatherWidgetForecastType.HOURLY;
	}
}
