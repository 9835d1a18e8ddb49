package com.lanvirio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;

import java.util.Locale;

public class AdRequestHelper {
	public static final int LOCATIONCACHE_SECONDS = 10*60;
	private LocationDetector locationDetector;
	
	public AdRequestHelper() {
		locationDetector = new LocationDetector();
	}

	
	/**
	 * Falls back to a fixed id when the secure setting gives null.
	 */
	public String getUdid(Context context) {
		String ret = android.provider.Settings.Secure.getString(context.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);
		
		if (ret == null) {
			ret = "emulatorUd";
		}
		return ret;
	}
	
	public String getLocation(Context context) {
		String ret = null;
		// Only a cached value is returned, and the first call with a context also starts location
		// updates.
		if (locationDetector != null) {
			ret = locationDetector.getLocationFromCache(context);
		}
		
		return ret;
	}

	public String getUserAgent() {
		   Locale locale = Locale.getDefault();
		    StringBuffer stringBuffer = new StringBuffer();
		    
		    // generate an user agent string for the webkit system
		    // "Mozilla/5.0 (Linux; U; Android 1.0; en-us;dream) AppleWebKit/525.9+(KHTML, like Gecko) Version/3.0.5Mobile Safari/525.9"
		    stringBuffer.append("Mozilla/5.0 (Linux; U; Android ");
		    stringBuffer.append(android.os.Build.VERSION.RELEASE);
		    // The locale is rendered by Locale.toString(), so it looks like en_US with an
		    // underscore.
		    stringBuffer.append("; " + locale.toString());
		    
		    String model = android.os.Build.MODEL;
		    stringBuffer.append("; " + model + " BUILD/" + android.os.Build.ID);
		    // The engine and browser version text is fixed and does not follow the device.
		    stringBuffer.append(") AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1");

		    Log.d("MadsAndroidSDK", "user agent = " +  stringBuffer.toString());
		    return stringBuffer.toString();		
		}

	/**
	 * Get the current orientation of the activity 
	 */

	public String getOrientation(Activity activity) {
	
		
		int orientation;
		// Only landscape maps to "20"; portrait, square and undefined all give "10".
		String ourOrientation = "10"; // default is portrait
		
		Configuration config = activity.getResources().getConfiguration();
		orientation = config.orientation;
		

	    // When the configuration gives no orientation, it is derived from the display size, for
	    // example 480x800 gives portrait and 800x800 gives square.
	    if (orientation == Configuration.ORIENTATION_UNDEFINED)
	    {
	        // if height and width of screen are equal then
	        // it is square orientation
	        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
	        if (display.getWidth() == display.getHeight())
	        {
	            orientation = Configuration.ORIENTATION_SQUARE;
	        }
	        else
	        { //if widht is less than height than it is portrait
	            if(display.getWidth() < display.getHeight())
	            {
	                orientation = Configuration.ORIENTATION_PORTRAIT;
	            }
	            else
	            { // if it is not any of the above it will defineitly be landscape
	                orientation = Configuration.ORIENTATION_LANDSCAPE;
	            }
	        }
	    }
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ourOrientation = "20";
		}
		return ourOrientation;
	}


	/**
	 * Get Screenresolution of the current phone
	 */
	public Dimension getScreenResolution(Activity activity) {
		// These are the raw display width and height as reported for the default display, read
		// separately.
		int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		return new Dimension(width, height);
	}
	
}
