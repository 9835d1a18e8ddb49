/*
 * Shows a location's weather alerts in a ListView and reacts to taps on them. The constructor
 * stores its collaborators first and then wires the list, so the click listener and the inner
 * ArrayAdapter can use them. updateView clears the adapter and refills it from each WeatherInfo,
 * or, when there are no alerts, puts a no-active-alerts message naming the current location into
 * the empty view. Each row gets a background that depends on its position, a severity icon and a
 * start–end validity line. A tap on the first row may send an alert acknowledgement before the
 * tapped alert is handed to the navigator in a Bundle.
 */
package com.belronor.android.weather.ui.viewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fills the alerts list with weather alerts and processes clicks on its items.
 * 
 */
public class AlertsListWeatherAdapter extends WeatherViewAdapter {

	protected static final String TAG = AlertsListWeatherAdapter.class.getSimpleName();
	
	/**
	 * Backs the list view; it is created once in init and refilled on every update, so the list
	 * never needs a new adapter.
	 */
	private AlertAdapter adapter;
	/**
	 * This class only sets the no-alerts text on this view.
	 */
	private TextView emptyView;
	private LocationManager locationManager;
	private WeatherApp weatherApp;
	
	public AlertsListWeatherAdapter(ListView alertsListView, TextView emptyView, Navigator navigator, 
			LocationManager locationManager, WeatherApp weatherApp){
		// The fields are assigned before init because the click listener and the AlertAdapter read
		// locationManager and weatherApp.
		this.emptyView = emptyView;
		this.locationManager = locationManager;
		this.weatherApp = weatherApp;
		
		init(alertsListView, navigator);
	}
	
	private void init(final ListView alertsListView, final Navigator navigator){
		alertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// The list is fed only by adapter, so the item at any position is a WeatherAlert
				// and the cast holds.
				final WeatherAlert alert = (WeatherAlert) alertsListView.getItemAtPosition(position);
				//acknowledge the top alert of the list
				if(position == 0 && locationManager.isHomeLocationCurrent() && !alert.equals(weatherApp.getAcknowledgedAlert())){
					weatherApp.sendAlertAcknowledgementIntent();
				}
				// The capacity of one matches the single entry added below; putParcelable requires
				// WeatherAlert to be Parcelable.
				final Bundle b = new Bundle(1);
				b.putParcelable(
						"alert_details_alert", 
						alert);
				navigator.navigateTo(
						1001, 
						b);
			}
		});
		adapter = new AlertAdapter(weatherApp);
		alertsListView.setAdapter(adapter);
	}
	
	@Override
	protected void updateView(WeatherInfo weatherInfo) {
		List<WeatherAlert> alerts = null;
		if(weatherInfo != null){
			alerts = weatherInfo.getWeatherAlerts();
		}
		// Clearing first makes a refill replace the old alerts instead of appending to them; an
		// adapter that is already empty is left alone.
		if (!adapter.isEmpty()){
			adapter.clear();
		}
		if(alerts == null || alerts.isEmpty()){
			// A null WeatherInfo, a null alert list and an empty alert list all end here, with the
			// list left empty.
			emptyView.setText(getNoAlertsString());
		} else {
			for (WeatherAlert alert : alerts){				
				adapter.add(alert);
			}
		}
	}

	/**
	 * Formats the string resource with MessageFormat, using the current location's short
	 * description, or an empty name when there is no current location.
	 */
	private String getNoAlertsString(){
		final Location currentLocation = locationManager.getCurrentLocation();
		final String locationName = currentLocation != null ? currentLocation.getShortDescription() : "";
		return MessageFormat.format(weatherApp.getString(
				R.string.no_active_alerts_positioned_text), 
				locationName);
	}
	
	/**
	 * The Array adapter for filling the alerts list
	 * 
	 */
	class AlertAdapter extends ArrayAdapter<WeatherAlert> {
		
		public AlertAdapter(final Context context){
			// ArrayAdapter writes each alert's toString() into alert_description_text, so that is
			// where the row's description text comes from; the list starts empty until updateView
			// fills it.
			super(context, R.layout.alert_list_item, R.id.alert_description_text, new ArrayList<WeatherAlert>());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WeatherAlert alert = getItem(position);
			// super.getView reuses convertView when one is given, so every per-row setting below
			// must be applied on each call rather than once per view.
			final LinearLayout itemView = (LinearLayout) super.getView(position, convertView, parent);
			itemView.setBackgroundDrawable(getItemSelector(position));
			final ImageView alertChoiceIcon = (ImageView) itemView.findViewById(R.id.alert_choice_icon);
			setAlertIcon(alert.getType(), alertChoiceIcon);
			final TextView validityTextView = (TextView) itemView.findViewById(R.id.alert_validity_text);
			// A new formatter is built per row from whichever of the two patterns
			// DateTimeHelper.chooseFormat picks; a missing start or end time shows Statics.NO_DATA
			// instead.
			final SimpleDateFormat formatter = new SimpleDateFormat(
					DateTimeHelper.chooseFormat(
							R.string.alerts_actual_time_pattern, 
							R.string.alerts_actual_time_pattern_h24,
							weatherApp));
	
			final String validityText = MessageFormat.format(
					getContext().getString(R.string.alert_validity_positioned_text), 
					formatActualDateTime(alert.getStartTime(), formatter),
					formatActualDateTime( alert.getEndTime(), formatter));
			
			validityTextView.setText(validityText);
			
			return itemView;
		}
		
		/**
		 * Looks up a drawable named "alert_choice_" plus the severity string; if the row has no
		 * icon view or no such drawable exists, the icon is left as it was.
		 */
		private void setAlertIcon(final AlertType severity, final ImageView alertIconView){
			if(alertIconView != null){
				final Drawable alertWindowDrawable = ResourceUtils.getResourceDrawable(
						"alert_choice_" + severity.strSeverity, getContext());
				
				if(alertWindowDrawable != null){
					alertIconView.setImageDrawable(alertWindowDrawable);
				}
			}
		}
		
		private Drawable getItemSelector(int position){
			// With three rows, position 0 gets the first-item selector, position 2 the last-item
			// one and position 1 the middle one; with a single row lastItem is 0, so the
			// single-item selector is used.
			final int lastItem = getCount() - 1;
			//we have only one menu item
			if(lastItem < 1){						
				return getContext().getResources().getDrawable(R.drawable.white_list_panel_single_item_selector);
			}
			//first item
			if(position == 0){
				return getContext().getResources().getDrawable(R.drawable.white_list_panel_first_item_selector);
			}
			//last item
			if(position == lastItem){
				return getContext().getResources().getDrawable(R.drawable.white_list_panel_last_item_selector);
			}
			//all others
			return getContext().getResources().getDrawable(R.drawable.white_list_panel_middle_item_selector);
		}
		
		protected String formatActualDateTime(final Date dateTime, final SimpleDateFormat formatter){
			return dateTime == null ? Statics.NO_DATA : formatter.format(dateTime);
		}
	}
	
}
