/*
 * Carries an HTTP status and a body stream that may be read once: getResponseAsStream sets a flag
 * and throws IllegalStateException on any second call, and getResponseAsString reads through it,
 * so only one of the two may be used, one time.
 */
package com.lanvirio.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds the status and the content of a response from a MADS http call.
 * 
 * 
 */
public class MadsHttpResponse {

	private int status;
	private InputStream responseAsStream;
	private boolean getResponseAlreadyCalled = false;

	public MadsHttpResponse(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResponseAsString() {
		return getStringFromStream(getResponseAsStream());
	}
	
	/**
	 * A null stream, as on failed requests, gives an empty string; otherwise each line gets a
	 * trailing newline, so a\r\nb becomes a\nb\n, and the stream is closed even after a read
	 * error, which is rethrown unchecked.
	 */
	private String getStringFromStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		if (is != null) {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			String cur;
			try {
				while ((cur = reader.readLine()) != null) {
					sb.append(cur + "\n");
				}
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			} finally {
				try {
					is.close();

				} catch (IOException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		return sb.toString();

	}
	
	public InputStream getResponseAsStream() {
		if(getResponseAlreadyCalled) {
			throw new IllegalStateException("getResponse can only be called one, please cache content");
		}
		getResponseAlreadyCalled = true;
		return responseAsStream;
	}

	public void setResponseAsStream(InputStream responseAsStream) {
		this.responseAsStream = responseAsStream;
	}
}
