package com.lanvirio.sdk;

/**
 * The image type of an image ad: its type id, name, file extension, content type, description and whether it is
 * animated.
 */
public class ImageTypeInfo {

	/**
	 * The class has setters only. Each field keeps its Java default, 0, null or false, until its
	 * setter runs.
	 */
	private int imageTypeId;
	private String name;
	private String extension;
	private String contentType;
	private String description;
	private boolean animated;

	public void setImageTypeId(int imageTypeId) {
		this.imageTypeId = imageTypeId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
}
