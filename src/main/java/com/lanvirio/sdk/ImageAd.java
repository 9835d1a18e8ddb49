/*
 * Holds one image ad: its URL, type info, size and click behaviour. Type info and click behaviour
 * exist from construction, so the response handler fills them through the getters without null
 * checks. The URL and dimension stay null until set.
 */
package com.lanvirio.sdk;

public class ImageAd {
	public static final String POSITION_ABOVE = "above ad";
	public static final String POSITION_BELOW =  "below ad";
	
	private String url;
	private ImageTypeInfo imageTypeInfo = new ImageTypeInfo();
	private Dimension dimension;
	private ClickBehaviour clickBehaviour = new ClickBehaviour();
	
	
	public ImageAd(String url) {
		super();
		this.url = url;
	}
	
	public ImageAd() {
		this(null);
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public ImageTypeInfo getImageTypeInfo() {
		return imageTypeInfo;
	}

	public void setImageTypeInfo(ImageTypeInfo imageTypeInfo) {
		this.imageTypeInfo = imageTypeInfo;
	}

	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	public ClickBehaviour getClickBehaviour() {
		return clickBehaviour;
	}

	public void setClickBehaviour(ClickBehaviour clickBehaviour) {
		this.clickBehaviour = clickBehaviour;
	}
	

}
