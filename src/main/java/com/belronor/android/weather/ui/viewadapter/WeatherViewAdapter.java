package com.belronor.android.weather.ui.viewadapter;

import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;

/**
 * 
 * Superclass for weather view adapters used for viewing
 * parsed and weather object modeled forecast/observation data
 * in GUI. Contains common methods for updating GUI with data
 * supplied from weather model package.
 *
 */
public abstract class WeatherViewAdapter {

	/**
	 * Updates adapter with new weather data
	 * 
	 * @param weatherInfo New weather data
	 */
	public void update(final WeatherInfo weatherInfo) {
		// Logging is skipped unless the DEBUG flag is set.
		if(ConfigInfo.DEBUG){
			Log.d(getClass().getSimpleName(), "update");
		}
		// A null WeatherInfo resets the adapter, so subclasses never get null in updateView
		// through this path.
		if (weatherInfo == null){
			reset();
		} else {
			if(ConfigInfo.DEBUG){
				Log.d(getClass().getSimpleName(), "actual updateView");
			}
			updateView(weatherInfo);
		}
	}
	
	/**
	 * Resets adapter to its initial state
	 */
	public void reset(){
		if(ConfigInfo.DEBUG){
			Log.d(getClass().getSimpleName(), "reset");
		}
	}

	/**
	 * Updates adapter with weather data
	 * 
	 * @param weatherInfo Weather data
	 */
	protected abstract void updateView(WeatherInfo weatherInfo);
	
}
