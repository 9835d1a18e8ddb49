/*
 * Keeps one process-wide set of properties read from the madssettings.properties asset, created by
 * initMadsSettings on first use with a context. The no-argument getMadsSettings throws until that
 * has happened, which is why MadsAdManager.requestAd initialises before reading the host name and
 * timeout. Missing keys return null, and getHttpTimeOut then returns -1, leaving callers to apply
 * their defaults.
 */
package com.lanvirio.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Properties;

public class MadsSettings {
	
	private static MadsSettings me = null;
	
	public static final String SETTINGSFILE_PATH = "madssettings.properties";
	public static final String SETTING_BASEURL = "baseurl";
	public static final String SETTING_HTTP_TIMEOUT = "http_timeout"; 
	
	private Properties settings = new Properties();
	
	private MadsSettings(Context context) {
		try {
			// If loading fails, the empty Properties from the field initializer stays, so every
			// lookup yields null.
			settings = PropertiesUtil.loadPropertiesFromURL(SETTINGSFILE_PATH, context);
		} catch (IOException e) {
			Log.w(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK, "exception, this.settings = " + settings);
		}	
	}
	
	public static MadsSettings getMadsSettings(Context context) {
		initMadsSettings(context);
		return me;
	}
	
	public static MadsSettings getMadsSettings() {
		if(me == null) {
			throw new IllegalStateException("no settings static instance yet :(");
		}
		return me;
	}
	
	public static void initMadsSettings(Context context) {
		// Only a call that finds no instance builds one; later calls ignore their context.
		if (me == null) {
			synchronized (MadsSettings.class) {
				me = new MadsSettings(context);
			}
		}
	}
	
	public String getValue(String key) {
		String value = null;
		if(settings.containsKey(key)) {
			value = settings.getProperty(key);
		}
		return value;
	}
	
	public String getHostName() {
		String value = getValue(SETTING_BASEURL);
		Log.d(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK, "getHostName, value = " + value);
		return value;
	}
	
	public int getHttpTimeOut() {
		int value = -1;
		String timeOutString = getValue(SETTING_HTTP_TIMEOUT);
		Log.d(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK, "timeOutString, value = " + timeOutString);
		if(timeOutString != null && timeOutString.length() > 0) {
			// The value is in seconds; a non-numeric entry makes parseInt throw
			// NumberFormatException.
			value = Integer.parseInt(timeOutString);
		}
		return value;
	}
	

}
