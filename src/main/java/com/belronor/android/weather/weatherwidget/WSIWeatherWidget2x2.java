/*
 * Supplies the 2x2 layout to the shared widget base class; the data service counts this class
 * among its known widget providers.
 */
package com.belronor.android.weather.weatherwidget;

import com.talvivan.android.weather.R;

/**
 * Weather widget 2x2 size.
 */
public class WSIWeatherWidget2x2 extends WSIAbstractWeatherWidget {

	/* (non-Javadoc)
	 * @see com.belronor.android.weather.weatherwidget.WSIAbstractWeatherWidget#getWidgetLayoutResId()
	 */
	@Override
	protected int getWidgetLayoutResId() {		
		return R.layout.weather_widget_2x2_layout;
	}
}
