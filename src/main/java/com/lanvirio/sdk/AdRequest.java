package com.lanvirio.sdk;

/**
 * The parameters of one ad request to MADS, turned into the request XML by {@link MadsAdManager}. The request asks
 * for a banner of at most 320x50 at scale 1 and sends neither the device location nor its id.
 */
public class AdRequest {

	private String type;
	private String publisherId;
	private String secret;
	/**
	 * No setter changes useLocation or useUdid, so every request leaves out both the device
	 * location and the device id.
	 */
	private boolean useLocation = false;
	private boolean useUdid = false;
	/**
	 * Scale, width and height have no setters either, so every request asks for 320x50 at scale 1.
	 */
	private double scale = 1;
	private int width = 320;
	private int height = 50;

	public String getType() {
		return type;
	}

	/** "test" or "live". */
	public void setType(String type) {
		this.type = type;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public boolean isUseLocation() {
		return useLocation;
	}

	public boolean isUseUdid() {
		return useUdid;
	}

	public double getScale() {
		return scale;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
