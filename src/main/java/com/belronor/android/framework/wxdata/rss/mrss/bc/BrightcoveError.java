package com.belronor.android.framework.wxdata.rss.mrss.bc;

/**
 * An error that a Brightcove feed reports for an item: its code and message.
 */
public class BrightcoveError {
	/**
	 * Both fields stay 0 and null until they are set.
	 */
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
}
