package com.lanvirio.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * When an activity requests a mobile ad from MADS, it will call the requestAd
 * method with an {@link AdRequest} instance. This method will return an
 * {@link AdResponse} object.
 * 
 * 
 */
public class MadsAdManager {
	public static final String LATLONG_SEPARATOR = ","; // latitude =
	// LATLONG(0) and
	// longitude =
	// LATLONG(1)
	public static final String DEBUGTAG_MADS_ANDROID_SDK = "MadsAndroidSDK";
	private AdRequestHelper adRequestHelper = new AdRequestHelper();

	/**
	 * Requests an an Ad and sets all relevant information in the resulting
	 * {@link AdResponse} object
	 * 
	 * @param adRequest
	 * @param requestingActivity
	 * @return the {@link AdResponse} object
	 */
	public AdResponse requestAd(AdRequest adRequest,
			Activity requestingActivity) {

		// The request is built first and sent through the XML overload, so both entry points share
		// the same transport and error handling.
		String xml = createRequestXML(adRequest, requestingActivity);
		return requestAd(xml, requestingActivity);
	}

	/**
	 * Requests an an Ad and sets all relevant informationin the resulting
	 * {@link AdResponse} object. The request parameters are in xml.
	 * 
	 * @param xml
	 * @param requestingActivity
	 * @return the {@link AdResponse} object
	 */
	public AdResponse requestAd(String xml, Activity requestingActivity) {
		// This must run before getHostName and getMadsHttpClient. Both call
		// MadsSettings.getMadsSettings() without a context, which throws IllegalStateException
		// until the settings exist.
		MadsSettings.initMadsSettings(requestingActivity
				.getApplicationContext());

		AdResponse adResponse;
		try {

			// The server takes the whole request document as one form field named "xml".
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("xml", xml));

			String hostName = getHostName();
			MadsHttpResponse madsHttpResponse = getMadsHttpClient()
					.doFormPostToUrl(hostName, MadsHttpClient.BASE_REQUESTPATH,
							nvps);
			// The response body can be taken only once, so the string is kept and used both for
			// the check and for parsing. Synthetic error responses have no body and give an empty
			// string here.
			String responseString = madsHttpResponse.getResponseAsString();
			Log.d(DEBUGTAG_MADS_ANDROID_SDK, responseString);
			// The body is trimmed because getStringFromStream adds a newline after every line. Any
			// non-200 status counts as "no ads", not as an error, including the 500 made for
			// transport failures.
			if (responseString.trim().equals(AdResponse.RESULT_NOXML_ADS)
					|| madsHttpResponse.getStatus() != 200) {
				adResponse = new AdResponse();
				adResponse.setResult(AdResponse.RESULT_NOXML_ADS);
			} else {
				AdResponseXmlParser parser = new AdResponseXmlParser();
				adResponse = parser.parseXML(responseString);
			}
		} catch (ClientProtocolException e) {
			adResponse = new AdResponse();
			adResponse.setResult(AdResponse.RESULT_ERROR);
		} catch (IOException e) {
			adResponse = new AdResponse();
			adResponse.setResult(AdResponse.RESULT_ERROR);
		}

		return adResponse;

	}

	private String getHostName() {
		String baseUrl = MadsSettings.getMadsSettings().getHostName();
		if (baseUrl == null) {
			baseUrl = MadsHttpClient.BASE_HOST;
		}

		Log.d(DEBUGTAG_MADS_ANDROID_SDK, "hostname: " + baseUrl);
		return baseUrl;
	}

	/**
	 * The setting is in seconds and is converted to milliseconds, e.g. http_timeout=10 gives
	 * 10000. Zero, negative or missing values fall back to 4 seconds. A non-numeric value throws
	 * NumberFormatException from getHttpTimeOut, which is not caught here.
	 */
	private MadsHttpClient getMadsHttpClient() {
		int timeouttime = MadsSettings.getMadsSettings().getHttpTimeOut();
		if (timeouttime <= 0) {
			timeouttime = MadsHttpClient.DEFAULT_CONNECTIONTIMEOUT;
		}
		return new MadsHttpClient(timeouttime * 1000);
	}

	/**
	 * Creates a xml string to request an Ad via an http post. The technical
	 * detail is that this request requires a 'xml' as parameter with the
	 * contents of the xml string.
	 * 
	 * @param adRequest
	 * @param requestingActivity
	 * @return
	 */
	public String createRequestXML(AdRequest adRequest,
			Activity requestingActivity) {
		// Values are concatenated without XML escaping, so callers must pass ids, secrets and
		// sizes that contain no quotes, angle brackets or ampersands.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<request type=\"" + adRequest.getType()
				+ "\" mobilechannel=\"wapsite\"");

		String zoneid = adRequest.getPublisherId();
		sb.append(" zoneid=\"" + zoneid + "\" secret=\""
				+ adRequest.getSecret() + "\" responsformat=\"xml2\">");
		sb.append("<userinfo>");
		sb.append("<httpheaders>");
		String userAgentHeader = "User-Agent: "
				+ this.adRequestHelper.getUserAgent();
		// CDATA lets the user agent keep its characters without escaping.
		sb.append("<![CDATA[" + userAgentHeader);
		sb.append("]]>");
		sb.append("</httpheaders>");

		if (adRequest.isUseLocation()) {
			String location = adRequestHelper.getLocation(requestingActivity
					.getApplicationContext());
			// The location element is left out when no location is available.
			if (location != null && location.length() > 0) {
				sb.append(getLocationXmlFragment(location));
			}
		}

		if (adRequest.isUseUdid()) {
			sb.append("<xxid>");
			sb.append(this.adRequestHelper.getUdid(requestingActivity
					.getApplicationContext()));
			sb.append("</xxid>");
		}

		sb.append("<orientation>");
		sb.append(this.adRequestHelper.getOrientation(requestingActivity));
		sb.append("</orientation>");

		Dimension res = adRequestHelper.getScreenResolution(requestingActivity);
		sb.append("<res_width>");
		sb.append(res.getWidth());
		sb.append("</res_width>");

		sb.append("<res_height>");
		sb.append(res.getHeight());
		sb.append("</res_height>");

		// Locale.US forces a dot as decimal separator on any device locale. "#.##" keeps at most
		// two decimals and drops trailing zeros, e.g. 1.5 gives "1.5", 2.0 gives "2" and 1.333
		// gives "1.33".
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		String scale = df.format(adRequest.getScale());

		sb.append("<scale>" + scale + "</scale>");
		sb.append("</userinfo>");
		sb.append("<adselection_preferences>");
		// Only the maximum comes from the request; the minimum is always 1.
		sb.append("<width min=\"1\" max=\"" + adRequest.getWidth()
				+ "\" optional=\"false\"/>");
		sb.append("<height min=\"1\" max=\"" + adRequest.getHeight()
				+ "\" optional=\"false\"/>");
		sb.append("</adselection_preferences>");
		sb.append("</request>");

		return sb.toString();
	}

	/**
	 * Creates a part of the xml required by the request to mads
	 * 
	 * @param locationString
	 *            a location string comprised of two doubles, latitude and
	 *            longitude seperated by a comma.
	 * @return String the location string as defined in the input in xml
	 *         location.
	 */
	private String getLocationXmlFragment(String locationString) {

		// The input must contain the separator. Without it, locationArray[1] throws
		// ArrayIndexOutOfBoundsException. Parts are trimmed, so "52.1, 4.3" and "52.1,4.3" give
		// the same output.
		StringBuffer sb = new StringBuffer();

		sb.append("<currentlocation>");
		String[] locationArray = locationString.split(LATLONG_SEPARATOR);
		sb.append("<gps latitude=\"" + locationArray[0].trim() + "\"");
		sb.append(" longitude=\"" + locationArray[1].trim() + "\"");
		sb.append("/>"); // end of gps tag
		sb.append("</currentlocation>");
		return sb.toString();
	}

	/**
	 * Downloads and returns the image at the pased imageUrl.
	 * 
	 * @param imageUrl
	 *            the URL for the image
	 * @returns the Bitmap instance for the requested image, null if there was
	 *          an error
	 */
	public Bitmap requestImage(String imageUrl, int requestTime) {
		Bitmap bm = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			// This exception is not caught by the IOException handler below, so a null or blank
			// URL reaches the caller instead of returning null.
			if (imageUrl == null || imageUrl.trim().length() == 0) {
				throw new IllegalArgumentException("imageUrl is empty");
			}
			MadsHttpResponse response = getMadsHttpClient().getUrl(imageUrl, requestTime);
			// Any status other than 200 returns null without reading the body.
			if (response.getStatus() == 200) {
				is = response.getResponseAsStream();
				bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				if(bm != null) {
					Log.d(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK,
							"height bitmap: " + bm.getHeight());
				} else {
					// decodeStream returns null for data it cannot decode into a bitmap.
					Log.w("warn", "bitmap is empty for url " + imageUrl); 
				}
				
				bis.close();
				is.close();
			}
		} catch (IOException e) {
			Log.e("tag1", "Error getting bitmap", e);
		}
		return bm;
	}

	/**
	 * This is a minimal implementation for requesting a tracking pixel.
	 */
	public void requestTransparentPixelForTracking(String pixelUrl, int requestTime) {
		// The decoded bitmap is discarded; only the request itself matters.
		requestImage(pixelUrl, requestTime);
	}

}
