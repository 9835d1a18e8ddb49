package com.lanvirio.sdk;

/**
 * This class contains all data required for rendering a textad
 * and the behaviour to perform on click of the textad.
 * 
 * 
 */
public class TextAd {

	private String text;
	/**
	 * Starts with its own instance, so the getter never returns null unless null is set
	 * explicitly.
	 */
	private ClickBehaviour clickBehaviour = new ClickBehaviour();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ClickBehaviour getClickBehaviour() {
		return clickBehaviour;
	}

	public void setClickBehaviour(ClickBehaviour clickBehaviour) {
		this.clickBehaviour = clickBehaviour;
	}

}
