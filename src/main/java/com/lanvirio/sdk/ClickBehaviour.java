package com.lanvirio.sdk;

/**
 * What a click on an ad does: "httpclick" opens the url, "click2call" dials the phone number kept as url.
 */
public class ClickBehaviour {

	/**
	 * The only type given special treatment; "httpclick" and any other type fall through
	 * unchanged.
	 */
	private static final String TYPE_CLICK2CALL = "click2call";

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The url with the protocol of the click type: "tel:" before the number of a click2call. */
	public String getProtocolWithUrl() {
		// Any type other than click2call, null included, returns the url as it is.
		return TYPE_CLICK2CALL.equals(type) ? "tel:" + url : url;
	}
}
