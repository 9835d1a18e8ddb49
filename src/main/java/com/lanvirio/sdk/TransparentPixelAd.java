package com.lanvirio.sdk;

/**
 * This class contains all data required for updating an embedded transparent pixel.
 * 
 * This implementation does not contain anything but the url of the pixel in order
 * to perform the update.
 * 
 */
public class TransparentPixelAd {

	/**
	 * Requested through requestTransparentPixelForTracking. A null or blank value makes that call
	 * throw IllegalArgumentException.
	 */
	private String pixelUrl;

	public String getPixelUrl() {
		return pixelUrl;
	}

	public void setPixelUrl(String pixelUrl) {
		this.pixelUrl = pixelUrl;
	}

	
}
