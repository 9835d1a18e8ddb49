package com.belronor.android.framework.wxdata.controller;

import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.ApplicationFacilities;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.ServerActivityObject;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.WeatherResponseParser;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The class provides weather forecast current conditions data in the combination with the necessary
 * related updated support logic.
 * The created instance of the weather forecast provider updates weather data regularly in the background
 * so that it ensures that the actual data is always available.
 * */
public class WeatherForecastDataProvider implements LocationChangeListener {

	private enum WeatherDataState { NONE, PRE_UPDATE, UPDATED, UPDATE_FAILED }

	/** The exception tolerance counter. */
	private static final int EXCEPTION_TOLERANCE_COUNTER = 5;

	/** Url parameters separator. */
	private static final String URL_PARAM_SEPARATOR = ",";

	private static final String TAG = WeatherForecastDataProvider.class.getSimpleName();

	/** Weather data polling interval. */
	private static final long POLLING_INTERVAL_MS = 1200000L;

	/** The filter parameters querying weather conditions except selected type ones. */
	private static String FILTER_PARAMS_WEATHER_DATA_WITHOUT_ALERTS = "?filter=1,3,4";

	/** The filter parameters querying all data types+. */
	private static String FILTER_PARAMS_WEATHER_DATA_ALL = FILTER_PARAMS_WEATHER_DATA_WITHOUT_ALERTS + URL_PARAM_SEPARATOR + "9";

	private WeatherDataState currentDataState = WeatherDataState.NONE;
	private String currentParams;

	/** The application settings.  **/
	private WxDataSettings settings;
	private HashMap<Location, WeatherInfo> cache;
	private Set<WeatherInfoUpdateListener> updateListeners;

	private Location currentLocation;
	private WeatherInfoRetrievingThread workerThread;

	/** The flag specifies that new weather data request pending to handle. **/
	private boolean newLocationUpdatePending;

	public WeatherForecastDataProvider(WxDataSettings settings) {
		currentParams = FILTER_PARAMS_WEATHER_DATA_ALL;
		this.settings = settings;
		cache = new HashMap<Location, WeatherInfo>();
		updateListeners = new LinkedHashSet<WeatherInfoUpdateListener>();
	}

	/**
	 * Registers a listener callback for receiving updates on weather info.
	 *
	 * @param listener - listener callback to register
	 */
	public void registerListener(WeatherInfoUpdateListener listener) {
		// Replays the last known state first so a new listener need not wait for the next update.
		if(listener != null) {
			shareCurrentState(listener);
			synchronized (updateListeners) {
				updateListeners.add(listener);
			}
		}
	}

	/**
	 * Invalidates weather data cache.
	 */
	public synchronized void invalidateWeatherData() {
		cache.clear();
	}

	/**
	 * Sets current parameters depending on whether or not weather alert data is requested.
	 * @param enabled whether weather alert data should be requested.
	 */
	public void setDownloadWeatherAlertData(boolean enabled) {
		currentParams = enabled ? FILTER_PARAMS_WEATHER_DATA_ALL : FILTER_PARAMS_WEATHER_DATA_WITHOUT_ALERTS;
	}

	private void shareCurrentState(WeatherInfoUpdateListener listener) {
		switch (currentDataState) {
			case PRE_UPDATE: {
				listener.onPreWeatherInfoUpdate();
				break;				
			}
			case UPDATED: {
				// This may start a background update if the cached data expired, in which case
				// nothing is delivered here.
				WeatherInfo info = getWeatherInfoForCurrentLocation();
				if (info != null) {
					listener.onWeatherInfoUpdated(info);
				}
				break;				
			}
			case UPDATE_FAILED: {
				listener.onWeatherInfoUpdateFailed();
				break;				
			}
			case NONE : {
				break;				
			}
		}
	}

	/**
	 * Unregisters current listener callback for receiving updates on weather info.
	 * @param listener - listener callback to unregister
	 */
	public void unregisterListener(WeatherInfoUpdateListener listener) {
		synchronized (updateListeners) {
			updateListeners.remove(listener);
		}
	}

	/**
	 * Gets the weather information for current location.
	 * @return current location weather information if the location is available and the data is not expired
	 */
	public synchronized WeatherInfo getWeatherInfoForCurrentLocation() {
		WeatherInfo info = null;
		if (currentLocation != null) {
			info = getWeatherInfoFromCache(currentLocation);
			// Stale or missing data triggers a background fetch and null is returned now; callers
			// get the data through listeners.
			if (!isWeatherInfoActual(info)) { 
				updateWeatherInfoOnWorkerThread();
				info = null;
			}
		}
		return info;
	}

	/**
	 * Gets the weather information for specified location. If the weather data for requested location
	 * is actual then it will be taken from cache. Otherwise, the data will be downloaded from server,
	 * the cache will be updated and the data will be returned back to caller.
	 * @param location - a location for which the weather information should be obtained
	 * @return weather info for requested location
	 */
	public WeatherInfo getWeatherInfoForLocation(Location location) {
		WeatherInfo info = null;
		// if weather data for requested location is found in cache and
		// this data is not expired then return it
		if (location != null) {
			// The lock is held only for cache access; the network call runs outside it so other
			// callers are not blocked.
			synchronized(this) {
				info = getWeatherInfoFromCache(location);
			}
			if (!isWeatherInfoActual(info)) {
				try {
					info = updateWeatherInfo(getWeatherServiceUrl(location.getId()));
				} catch (NullPointerException e) {
					Log.e(TAG, "Internal error", e);
				} catch (ConnectionException e) {
					Log.e(TAG, e.toString());
				} catch (XmlParseException e) {
					Log.e(TAG, e.toString());
				} catch (WrongResourceTypeException e) {
					Log.e(TAG, e.toString());
				}
				// save retrieved data for later usage
				if (info != null) {
					synchronized(this) {
						cache.put(location, info);
					}
				}
			}
		}
		return info;
	}

	/**
	 * Notifies current weather info wrapper about unit configuration changes, so weather information
	 * will be reformatted using new configuration.
	 */
	public void onUnitConfigChanged() {
		if (!updateListeners.isEmpty()) {
			WeatherInfo info = getWeatherInfoForCurrentLocation();
			if(info != null) {
				notifyOnWeatherInfoUpdated(info);
			}
		}
	}

	/**
	 * Forces updating weather forecast data for the current location from the server.
	 */
	public synchronized void forceUpdateForCurrentLocation() {
		if (currentLocation != null) {
			updateWeatherInfoForCurrentLocation();
		}
	}

	/**
	 * Sets the current location to the provided value and starts to update data from the server right away.
	 * @param newLocation - A new location for which weather data should be downloaded.
	 */
	public synchronized void setCurrentLocation(Location newLocation) {
		this.currentLocation = newLocation;
		forceUpdateForCurrentLocation();
	}

	@Override
	public synchronized void onCurrentLocationChanged(Location location) {
		if (location == null) {
			currentLocation = null;
		} else {
			// Only a real change marks an update pending; a repeated location just refreshes from
			// cache or server.
			if (!location.equals(currentLocation)) {
				currentLocation = location;
				newLocationUpdatePending = true;
			}
			updateWeatherInfoForCurrentLocation();
		}
	}

	@Override
	public void onHomeLocationChanged() {}

	@Override
	public void onMobileLocationFailedObtain(boolean isMobileCurrent) {}

	@Override
	public void onMobileLocationObtained(boolean isMobileCurrent) {}

	@Override
	public void onMobileLocationPreGet(boolean isMobileCurrent) {}

	/**
	 * Tries to get up-to-date data for the current location from the cached data.
	 * Data is returned to the listener callbacks if the data is returned from the cached data. In the
	 * opposite case data retrieval in the background thread is initiated immediately.
	 */
	private void updateWeatherInfoForCurrentLocation() {
		WeatherInfo info = getWeatherInfoFromCache(currentLocation);
		if (isWeatherInfoActual(info)) { 
			notifyOnWeatherInfoUpdated(info);
		}
		else {
			updateWeatherInfoOnWorkerThread();
		}		
	}

	/**
	 * Reading the location and clearing the flag together under the lock stop a newer location
	 * from being lost between the two steps.
	 */
	private synchronized Location getCurrentLocationAndResetUpdatePending() {
		newLocationUpdatePending = false;
		return currentLocation;
	}
	
	boolean isNewLocationUpdatePending() {
		return newLocationUpdatePending;
	}

	/**
	 * Launches weather polling thread if it is not running on the background, otherwise wakes it up.
	 */
	private synchronized void updateWeatherInfoOnWorkerThread() {
		// A dead or interrupted worker is replaced; a live one is woken from its polling wait.
		if (workerThread == null || !workerThread.isAlive() || workerThread.isInterrupted()) {
			workerThread = new WeatherInfoRetrievingThread();
			workerThread.setDaemon(true);
			workerThread.start();
		}
		else {
			workerThread.wakeUp();
		}
	}

	/**
	 * Searches weather info for given location in the cache.
	 * These data are already retrieved from the server.
	 *
	 * @param location - location for which you want to obtain weather info
	 * @return weather info for selected location
	 */
	private WeatherInfo getWeatherInfoFromCache(Location location) {
		return cache.get(location);
	}

	/**
	 * Checks if the weather data is still actual.
	 * @param info - Information for given location that is obtained from cache or from server.
	 * @return whether the information is not expired yet
	 */
	private boolean isWeatherInfoActual(WeatherInfo info) {
		boolean isActual = false;
		if (info != null) {
			// A negative difference means a receive time in the future, e.g. after a clock change,
			// and is treated as stale.
			long timeDifference = ServiceUtils.getCurrentTimeMs() - info.getTimeReceived();
			// actual only if received not in the future and within the polling interval
			isActual = (timeDifference >= 0) && (timeDifference <= POLLING_INTERVAL_MS);
		}
		return isActual;
	}

	/**
	 * Notifies all registered listeners about onPreWeatherInfoUpdate event in "safe" manner.
	 */
	private void notifyOnPreWeatherInfoUpdate() {
		synchronized (updateListeners) {
			// The state is stored under the same lock as the listener set, so registerListener
			// replays a consistent state.
			currentDataState = WeatherDataState.PRE_UPDATE;
			for (WeatherInfoUpdateListener iUpdateListener : updateListeners) {
				iUpdateListener.onPreWeatherInfoUpdate();
			}
		}
		ApplicationFacilities.getInstance().startServerActivityIndicator(ServerActivityObject.WEATHER_DATA);
	}

	/**
	 * Notifies all registered listeners about onWeatherInfoUpdated event in "safe" manner.
	 *
	 * @param info - A current updated weather information wrapper.
	 */
	private void notifyOnWeatherInfoUpdated(WeatherInfo info) {
		synchronized (updateListeners) {
			currentDataState = WeatherDataState.UPDATED;
			for (WeatherInfoUpdateListener iUpdateListener : updateListeners) {
				iUpdateListener.onWeatherInfoUpdated(info);
			}
		}
		ApplicationFacilities.getInstance().stopServerActivityIndicator(ServerActivityObject.WEATHER_DATA);
	}

	/**
	 * Notifies all registered listeners about onWeatherInfoUpdateFailed event in "safe" manner.
	 */
	private void notifyOnWeatherInfoUpdateFailed() {
		synchronized (updateListeners) {
			currentDataState = WeatherDataState.UPDATE_FAILED;
			for (WeatherInfoUpdateListener iUpdateListener : updateListeners) {
				iUpdateListener.onWeatherInfoUpdateFailed();
			}
		}
		ApplicationFacilities.getInstance().stopServerActivityIndicator(ServerActivityObject.WEATHER_DATA);
	}

	/**
	 * Retrieves weather information from internet for current location and notifies weather info listeners
	 * about update status.
	 */
	private void updateWeatherInfoFromServer() {
		// get the location the moment it is checked and set the flag indicating the location update is processed
		Location location = getCurrentLocationAndResetUpdatePending();
		// then notify listeners that update is going in 'safe' manner
		if (location != null) {
			notifyOnPreWeatherInfoUpdate();
			WeatherInfo info = null;
			try {
				info = updateWeatherInfo(getWeatherServiceUrl(location.getId()));
			} catch (NullPointerException e) {
				Log.e(TAG, "Internal error", e);
			} catch (ConnectionException e) {
				Log.e(TAG, e.toString());
			} catch (XmlParseException e) {
				Log.e(TAG, e.toString());
			} catch (WrongResourceTypeException e) {
				Log.e(TAG, e.toString());
			}

			processInfoUpdate(info, location);
		}
	}

	/**
	 * The method performs processing of weather information updated retrieved for specified location.
	 * @param info - An updated weather information wrapper.
	 * @param location - The location for which the data was retrieved.
	 */
	private synchronized void processInfoUpdate(WeatherInfo info, Location location) {
		// update the cache immediately upon info retrieval
		if (info != null) {
			cache.put(location, info);
			// listeners are notified only if no newer location update is pending
			if (!isNewLocationUpdatePending()) {
				notifyOnWeatherInfoUpdated(info);
			}
		} else {
			// method just informs listeners about failure in the background thread
			if (!isNewLocationUpdatePending()) {
				notifyOnWeatherInfoUpdateFailed();
			}
		}
	}

	private String getWeatherServiceUrl(String locationId) {
		StringBuilder sb = new StringBuilder(getServiceBasedUrl());
		sb.append(locationId).append(currentParams);

		final String requestLocale = ResourceUtils.getString(
				"server_request_locale", settings.getAppContext());

		if (requestLocale != null && !"".equals(requestLocale)){
			sb.append("&").append("locale").append("=").append(requestLocale);
		}
		return sb.toString();
	}

	private String getServiceBasedUrl() {
		return (settings.getServicesUrl() + settings.getServiceId()
				+ "/Weather/Report/");
	}

	/**
	 * Downloads up-to-date weather information from the given weather service URL.
	 * Retries up to 5 times if the connection to the server is
	 * lost or any other temporary error occurs, so info could be retrieved after some time. 
	 * @param requestUrl - an URL of a weather service to send a request to
	 * @return <code>WeatherInfo</code> a retrieved weather information wrapper, or null if
	 * a new location update became pending
	 * throws <code>ConnectionException</code>, <code>XmlParseException</code>,
	 * <code>NullPointerException</code>
	 */
	private WeatherInfo updateWeatherInfo(String requestUrl) throws ConnectionException,
	XmlParseException, NullPointerException, WrongResourceTypeException {
		if (ConfigInfo.DEBUG) {
			Log.i(TAG, "Requesting weather info update for URL: " + requestUrl);
		}
		WeatherInfo weatherInfo = new WeatherInfo();
		// create parser for parsing incoming weather info update
		WeatherResponseParser xmlParser =
				new WeatherResponseParser(weatherInfo, settings.getTabs());
		// Connection failures wait 5 seconds between tries; parse failures retry immediately.
		// After 5 failures of one kind, the sixth throws.
		int tries = 0;
		do {
			try {
				WSIServerConnector connector = WSIServerConnector.getConnector();
				connector.loadAndParseXml(requestUrl, xmlParser, false);
				return weatherInfo;
			} catch (ConnectionException e) {
				processException(e, ++tries);
				synchronized (this) {
					// if the wait is stopped by Thread.interrupt()
					// then stop retrieving and rethrow current exception
					try{
						// Waits on the provider's monitor, releasing it so other synchronized
						// calls proceed during the pause.
						this.wait(5000);
					}catch(InterruptedException ex){
						Thread.currentThread().interrupt();
						throw e;
					}									
				}
			} catch (XmlParseException e) {
				processException(e, ++tries);
			}
		} while (!isNewLocationUpdatePending());
		return null;
	}

	/**
	 * Process exception.
	 *
	 * @param e - Occurred exception
	 * @throws e - Exception will be thrown if the number of previously occurred exceptions for
	 * current weather info update attempt exceeds limit
	 */
	private <E extends Exception> void processException(E e, int tries) throws E {
		// Tries counts from 1, so with tolerance 5 the sixth failure throws.
		if (tries > EXCEPTION_TOLERANCE_COUNTER) {
			throw e;
		}
		if (!isNewLocationUpdatePending() && ConfigInfo.DEBUG) {
			Log.d(TAG, "Failed to get weather forecast data from the server. Retrying...");
		}
	}

	/**
	 * Stops thread that iterates through weather info update logic via interrupt() call.
	 */
	public synchronized void stop() {
		if(workerThread != null){
			// The worker ends when its wait is interrupted, or at its next interrupt check after
			// the current update.
			workerThread.interrupt();
		}		
	}

	/**
	 * Suspends polling thread from running.
	 */
	public synchronized void suspendPolling(){
		if(workerThread != null){
			workerThread.setPaused(true);
		}
	}
	
	/**
	 * Resumes polling thread running.
	 */
	public synchronized void resumePolling(){
		if(workerThread != null){
			workerThread.setPaused(false);
		}
	}	
	
	/**
	 * Background thread polling weather data periodically.
	 */
	private class WeatherInfoRetrievingThread extends Thread {
		
		/** Name of the polling thread. */
		private static final String POLLING_THREAD_NAME = "WeatherInfoRetriever";
		
		/** Flag specifying that whether the polling is currently paused.  */ 
		private boolean isPaused;

		WeatherInfoRetrievingThread() {
			super(POLLING_THREAD_NAME);
		}

		/**
		 * Sets the paused.
		 * @param isPaused the new paused
		 */
		synchronized void setPaused(boolean isPaused){
			this.isPaused = isPaused;
			if(ConfigInfo.DEBUG){
				Log.d(WeatherInfoRetrievingThread.class.getSimpleName(), 
						isPaused ? "Set polling thread to the suspended state" : "Set polling thread to the resumed state");
			}
		}
		
		/**
		 * Resets paused state and notifies the waiting thread that new data have to be loaded.
		 */
		synchronized void wakeUp() {
			// Refers to the provider's current worker, which is this thread when called through
			// updateWeatherInfoOnWorkerThread.
			workerThread.setPaused(false);
			workerThread.notifyAll();
		}

		public void run() {
			try {
				while (true) {
					updateWeatherInfoFromServer();
					// A pending location skips the wait so the new location is fetched at once.
					if (!isNewLocationUpdatePending()) {
						// stop polling if the thread was interrupted
						if (Thread.currentThread().isInterrupted()) {
							break;
						}
						synchronized (this) {
							// A paused thread keeps sleeping in polling intervals until resumed or
							// woken; setPaused(false) does not notify, so resuming takes effect
							// only after the current wait ends.
							do {
								this.wait(POLLING_INTERVAL_MS);
							} while (isPaused);
						}
					}
				}
			} catch (InterruptedException e) {
				
			}
		}
	}

}
