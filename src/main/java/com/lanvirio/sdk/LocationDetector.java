package com.lanvirio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class to determine the current location. It uses the LocationManager to retrieve the location and
 * stores it to the SharedPreferences to retrive it on Activity restarts.
 */
public class LocationDetector {
	
	public static final String DATETIME_DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * Also used as the freshness window: a cached entry expires 10 minutes after it is written.
	 */
	public static final int CACHETIME_MINUTES = 10;

	public static final String LOC_LATLONG_SEPARATOR = ",";

	/**
	 * Stored value format: "lat,lon;yyyy-MM-dd HH:mm:ss.SSS", for example "52.5,13.4;2024-01-01
	 * 12:10:00.000".
	 */
	public static final String LOCDATE_SEPARATOR = ";";
	
	public static final String PREFS_NAME = "MyPrefsFile";
	
	public static final String CACHE_KEY = "cachedLocationKey";
	
	private Location lastKnownLocation = null;
	
	private Context context;
	private LocationManager locationManager;
	private LocationListener locationListener;

	/**
	 * Returns for the big picture only the cachedlocation (of the last 10 minutes). If there is no valid cache location in SharedPreferences, returns null.
	 * If the internal variable lastKnownLocation is set (by onUpdatedLocation) we use this one instead.
	 */
	public String getLocationFromCache(Context context) {
		String result = null;
		if (lastKnownLocation != null) {
			result = createLocationString(lastKnownLocation);
		} else {
			result = getCachedLocationFromDisk(context);
		}
		// Listening starts when none is under way, and the context passed in is kept until the next
		// location arrives; contexts passed in meanwhile are ignored.
		if (this.context == null) {
			this.context = context;
			startListeningForLocationUpdates();
		}
		return result;
	}

	
	private void startListeningForLocationUpdates() {
		if (context != null) {
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new MadsLocationListener(this);
			Criteria criteria = new Criteria();
			// With enabledOnly set to false, the chosen provider may be disabled.
			String bestAvailableProvider = locationManager.getBestProvider(criteria, false);
			
			// Asks for updates at most every 1000 ms and only after 100 m of movement.
			locationManager.requestLocationUpdates(bestAvailableProvider, 1000, 100, locationListener);
		}
	}
	
	//=========================================================================
	// Callback when the location provider has a new location
	//=========================================================================
	public void onUpdatedLocation(Location location) {
		Log.d("MadsAndroidSDK","updated location: " + location);
		// The in-memory location wins over the disk cache from now on, with no expiry check.
		this.lastKnownLocation = location;
		String locationString = createLocationString(location);
		Date expDate = getExpirationDateFromNow();
		setLocationInCache(locationString, expDate);
		// One location fills the cache: the updates stop until the next call asks for a location.
		locationManager.removeUpdates(locationListener);
		context = null;
	}
	
	public void setLocationInCache(String location, Date expirationDate) {
        // Save the lat/lon together with its expiration date
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String expirationDateAsString = getDateAsString(expirationDate);
        
        String locationAndExpirationDate = location + LOCDATE_SEPARATOR + expirationDateAsString; 
        
        editor.putString(CACHE_KEY, locationAndExpirationDate);

        // Commit all the changes into preference file
        editor.commit();
	}

	private String getDateAsString(Date expirationDate) {
		SimpleDateFormat df = new SimpleDateFormat(DATETIME_DEFAULT_PATTERN);
		return df.format(expirationDate);
	}
	
	
	private String getCachedLocationFromDisk(Context context) {
		String ret = null;
		// Any failure, whether a bad format, a bad date or a wrong part count, is logged and
		// treated as no cached location.
		try {
		      SharedPreferences preferenceSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		      String cachedLocationAndExpirationDate = preferenceSettings.getString(CACHE_KEY, null);
		      if (cachedLocationAndExpirationDate != null ) {
		    	  String possibleLocationString = getPossibleExpiredDateFromString(cachedLocationAndExpirationDate);
		    	  if (possibleLocationString != null) {
		    		  ret = possibleLocationString;  
		    	  }
		      }
		      
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		return ret;
	}

	public String createLocationString(Location currentLocation) {
		return currentLocation.getLatitude() + LOC_LATLONG_SEPARATOR + currentLocation.getLongitude();
	}

	private String getPossibleExpiredDateFromString(String cachedLocationAndExpirationDate) {
		if (cachedLocationAndExpirationDate  == null) {
    		throw new IllegalArgumentException("cachedLocationAndExpirationDate is null");
    	}

		 String[] dateLocation = getSplitLocationAndDate(cachedLocationAndExpirationDate);

		 // A location string that contains ";" would split into more than two parts and land here.
		 if (dateLocation.length != 2) {
			 throw new IllegalStateException("errr, dateLocation array should have length 2, has length " + dateLocation.length);
		 }
		 
		 String locationString = null;
		 Date expirationDate = convertStringToDate(dateLocation[1]);

		 Date now= new Date();
		 // An expiry time equal to now counts as expired.
		 if (expirationDate.after(now)) {
			 locationString = dateLocation[0];
		 }
		
		return locationString;
	}

	public String[] getSplitLocationAndDate(String cachedLocationAndExpirationDate) {
		return cachedLocationAndExpirationDate.split(LOCDATE_SEPARATOR);
	}
	
	public Date convertStringToDate(String parDate) {
		SimpleDateFormat df = new SimpleDateFormat(DATETIME_DEFAULT_PATTERN);
		Date convertedCurrentDate;
		try {
			convertedCurrentDate = df.parse(parDate);
		} catch (ParseException e) {
			// Turned into an unchecked exception; the only shown caller catches it.
			throw new RuntimeException(e.getMessage());
		}
		return convertedCurrentDate;
	}
	
	
	public Date getExpirationDateFromNow() {
		GregorianCalendar calendar = new GregorianCalendar();
		// The time is local, and the format has no zone, so parsing also uses the default time
		// zone.
		calendar.add(Calendar.MINUTE, CACHETIME_MINUTES);
		return calendar.getTime();
	}
}
