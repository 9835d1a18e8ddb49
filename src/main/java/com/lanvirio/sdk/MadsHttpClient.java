/*
 * Sends the SDK's HTTP requests: doFormPostToUrl posts URL-encoded form fields to a path on a
 * given host, and getUrl fetches an absolute URL with GET. Each call builds a fresh Apache
 * HttpClient that supports plain http on port 80 and https on 443, applies connectionTimeOut as
 * both the connect and the read timeout, reads the whole body into memory, then shuts the client
 * down. Status and body come back in a MadsHttpResponse; each caught failure instead yields status
 * 500 with no body, which MadsAdManager treats as no ad or no image.
 */
package com.lanvirio.sdk;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * This class is responsible for executing http requests for the request of an advertisement,
 * for the downloading of the actual content and for instruction to update the ad states.
 * 
 * 
 */
public class MadsHttpClient {

	public static final boolean USE_PROXY = false;
	private static final String BASE_PROXYHOST = "yourproxyhost.com";
	public static final String BASE_HOST = "eu1.adnetwork.example";
	public static final String BASE_REQUESTPATH = "/req/";
	/**
	 * Counted in seconds; the field below turns it into 4000 ms, and MadsAdManager falls back to
	 * it when the http_timeout setting is missing or not positive.
	 */
	public static final int DEFAULT_CONNECTIONTIMEOUT = 4; // seconds

	private int connectionTimeOut = DEFAULT_CONNECTIONTIMEOUT * 1000; // milliseconds

	public MadsHttpClient() {
	}

	/**
	 * Takes milliseconds; MadsAdManager passes the configured seconds times 1000, so
	 * http_timeout=10 gives 10000.
	 */
	public MadsHttpClient(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}
	
	/**
	 * Performs a HTTP POST to the passed host and request path with the post parameters passed with the passed nvps.
	 *  
	 * @param hostName
	 * @param requestPath
	 * @param nvps
	 * @return a MadsHttpResponse instance
	 */
	public MadsHttpResponse doFormPostToUrl(String hostName, String requestPath,
			List<NameValuePair> nvps) {

		// Always plain http on port 80; requestPath is resolved against this target in execute, so
		// hostName must be a bare host name rather than a URL.
		HttpHost target = new HttpHost(hostName, 80, "http");

		InputStream data = null;
		DefaultHttpClient httpClient = null;

		SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Prepare HTTP client
		HttpParams params = new BasicHttpParams();
		// The same value bounds connecting and each wait for data while reading, not the whole
		// exchange.
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, connectionTimeOut);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				supportedSchemes);

		// A new client per call keeps no connections between requests; it is shut down after the
		// try block.
		httpClient = new DefaultHttpClient(ccm, params);
		MadsHttpResponse mtrsp = null;

		try {
			URI uri = new URI(requestPath);
			HttpPost httpPost = new HttpPost(uri);
			
			String userAgent = new AdRequestHelper().getUserAgent();
			Header header = new BasicHeader("User-Agent", userAgent);
			
			httpPost.addHeader(header);
			
			
			// Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8, so the
			// single xml pair sent by MadsAdManager becomes xml= followed by the percent-encoded
			// request XML.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
			httpPost.setEntity(formEntity);

			HttpResponse res = httpClient.execute(target, httpPost);
			StatusLine stl = res.getStatusLine();

			int status = stl.getStatusCode();

			// The status is kept before the body is read; if reading the body throws IOException,
			// this response is replaced by the status 500 one.
			mtrsp = new MadsHttpResponse(status);

			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// Get hold of the response entity
			HttpEntity entity = res.getEntity();
			// Buffering the whole body keeps it readable after the connection manager is shut down
			// below.
			data = new ByteArrayInputStream(EntityUtils.toByteArray(entity));

		} catch (UnsupportedEncodingException e) {
			// Each caught failure maps to status 500 with data left null, so callers see a non-200
			// status and an empty body.
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (ClientProtocolException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (IllegalStateException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (URISyntaxException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (IOException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		}
		httpClient.getConnectionManager().shutdown();
		// On failure data is null, so getResponseAsString on the result returns an empty string.
		mtrsp.setResponseAsStream(data);

		return mtrsp;
	}

	/**
	 * Builds the status 500 response used for failures; the message is only logged, with a
	 * placeholder when the exception has none, and is not kept in the response.
	 */
	private MadsHttpResponse createErrorMadsResponse(String message) {
		MadsHttpResponse response = new MadsHttpResponse(500);
		if (message == null) {
			message = "empty";
		}
		Log.w(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK, message);
		return response;
	}

	/**
	 * Gets the url and puts the result in a mads http response.
	 * 
	 * @param url
	 * @param previousRequestTime
	 * @return MadsHttpResponse
	 */
	public MadsHttpResponse getUrl(String url, int previousRequestTime) {

		InputStream data = null;
		DefaultHttpClient httpClient = null;

		SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Prepare HTTP client
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
		HttpConnectionParams.setSoTimeout(params, connectionTimeOut);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				supportedSchemes);

		httpClient = new DefaultHttpClient(ccm, params);
		MadsHttpResponse mtrsp = null;

		try {
			URI uri = new URI(url);
			HttpGet httpGet = new HttpGet(uri);
			
			String userAgent = new AdRequestHelper().getUserAgent();
			Header header = new BasicHeader("User-Agent", userAgent);
			httpGet.addHeader(header);

			// The extra header is only sent for positive times and carries the decimal value, e.g.
			// 350 becomes X-MADS-REQUESTTIME: 350.
			if (previousRequestTime > 0) { 
				Log.d(MadsAdManager.DEBUGTAG_MADS_ANDROID_SDK, "pr time: " + previousRequestTime);
				Header rTimeHeader = new BasicHeader("X-MADS-REQUESTTIME", "" + previousRequestTime);
				httpGet.addHeader(rTimeHeader);
			}
			
			// No target host is passed here, so the host and scheme come from url itself, which
			// therefore has to be absolute.
			HttpResponse res = httpClient.execute(httpGet);
			StatusLine stl = res.getStatusLine();

			int status = stl.getStatusCode();

			mtrsp = new MadsHttpResponse(status);

			HttpEntity entity = res.getEntity();
			data = new ByteArrayInputStream(EntityUtils.toByteArray(entity));

		} catch (UnsupportedEncodingException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());

		} catch (ClientProtocolException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (IllegalStateException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (URISyntaxException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		} catch (IOException e) {
			mtrsp = createErrorMadsResponse(e.getMessage());
		}
		httpClient.getConnectionManager().shutdown();
		mtrsp.setResponseAsStream(data);

		return mtrsp;
	}

}
