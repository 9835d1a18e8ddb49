package com.lanvirio.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	/**
	 * Loads a properties instance from the asset file at the passed path and context.
	 * 
	 * @param url a String containing the path of the asset file to load
	 * @return the loaded <code>Properties</code> instance.
	 * @throws  IOException if an error occurred when reading from the input stream.
	 */
	public static Properties loadPropertiesFromURL(String url, Context context) throws IOException {
		Resources resources = context.getResources();
		AssetManager assetManager = resources.getAssets();
		// A missing asset shows up as an IOException from open, which propagates to the caller.
		InputStream propertiesInputStream = assetManager.open(url);
		if(propertiesInputStream != null) {
			return getProperties(propertiesInputStream);
		}
		return new Properties();

	}
	
	/**
	 * Loads properties from the passed input stream.
	 * Note: the passed {@link InputStream} will always be closed, irregardless whether the call succeeded or not.
	 * 
	 * @param stream the <code>InputStream</code> instance to load the properties from.
	 * @return the loaded Properties instance
	 * @throws  IOException if an error occurred when reading from the input stream.
	 */
	public static Properties getProperties(InputStream stream) throws IOException {
		// The stream is closed in finally, even if load fails, and a load failure still
		// propagates. If close also throws, its exception replaces the one from load.
		Properties p;
		try {
		p = new Properties();
		// Properties.load(InputStream) reads the file as ISO 8859-1.
		p.load(stream);
		} finally {
			stream.close();
		}
		return p;
	}

}
