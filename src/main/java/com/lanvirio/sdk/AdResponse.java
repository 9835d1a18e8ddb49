package com.lanvirio.sdk;

import java.util.ArrayList;

/**
 * Holds one parsed ad reply, filled in step by step by AdResponseHandler.
 */
public class AdResponse {
	public static final String RESULT_OK = "OK";
	public static final String RESULT_ERROR = "ERROR";
	/**
	 * AdResponseHandler checks the result for "NOAD" instead of this value.
	 */
	public static final String RESULT_NOXML_ADS = "MADSNOAD";

	/** A positioned text overlay on a image */
	private ArrayList<PositionedText> positionedTexts = new ArrayList<PositionedText>();
	/** Customfiels with a name und unlimited addtional values e.g. userdemographics */
	private ArrayList<CustomField> customFields = new ArrayList<CustomField>();
	/** Result of the request: OK,ERROR,MADSNOAD  */
	private String result;
	/** Response Type of the image */
	private String responseType;
	/** Contains the image inforamtion of the AdResponse*/
	private ImageAd imageAd;
	/** Contains the text  information of the AdResponse */
	private TextAd textAd;
	/** When using trackingpixelAds there is nothing to show exept sending the url with the clickdata */
	private TransparentPixelAd transparentPixelAd;
	/** Title to the corresponding AdSpace */
	private String adTitle;
	
	public AdResponse() {
	}
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public ImageAd getImageAd() {
		return imageAd;
	}
	public void setImageAd(ImageAd imageAd) {
		this.imageAd = imageAd;
	}
	public TextAd getTextAd() {
		return textAd;
	}
	public void setTextAd(TextAd textAd) {
		this.textAd = textAd;
	}
	
	public TransparentPixelAd getTransparentPixelAd() {
		return transparentPixelAd;
	}

	public void setTransparentPixelAd(TransparentPixelAd transparentPixelAd) {
		this.transparentPixelAd = transparentPixelAd;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
	
	public ArrayList<CustomField> getCustomFields() {
		// Returns a shallow copy, so adding to or removing from the returned list leaves the
		// response unchanged, while the CustomField objects inside are still shared.
		return (ArrayList<CustomField>) customFields.clone();
	}
	/**
	 * Builds or resets the customfields with initial data
	 * 
	 * @param customfields - initial mapping of customfields
	 */
	public void setCustomFields(ArrayList<CustomField> customfields) {
		// Replaces the contents in place; passing null throws after the old fields are already
		// cleared.
		customFields.clear();
		customFields.addAll(customfields);
	}
	/**
	 * Adds a new CustomField to the response
	 */
	public void addCustomField(CustomField customField) {
		customFields.add(customField);
	}
	/**
	 * Returns a collecion ArrayList<PositionedText> of all positionedtext objects available
	 * 
	 * @return ArrayList arrays of all positionedtext objects 
	 */
	public ArrayList<PositionedText> getPositionedTexts() {
		// Shallow copy, as with the custom fields.
		return (ArrayList<PositionedText>) positionedTexts.clone();
	}
	/**
	 * Sets an array of new positionedTexts objects
	 */
	public void setPositionedTexts(ArrayList<PositionedText> positionedTexts) {
		// Clears first, so passing null leaves the list empty before it throws.
		this.positionedTexts.clear();
		this.positionedTexts.addAll(positionedTexts);
	}
	/**
	 * Adds a new positiontext to the actual response
	 */
	public void addPositionedText(PositionedText positionedText) {
		this.positionedTexts.add(positionedText);
	}

	/**
	 * Returns the adtitle
	 * 
	 * @return adtitle adline of the initial requested adspace
	 */
	public String getAdTitle() {
		return adTitle;
	}

	/**
	 * Sets a new adtitle for the response
	 */
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

}
