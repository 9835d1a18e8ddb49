package com.lanvirio.sdk;

/**
 * An additional text of an ad response, shown at a numbered, named position with its own click behaviour.
 */
public class PositionedText {

	private int pid;
	private String name;
	private String text;
	/**
	 * Created with the object, so getClickBehaviour never returns null and callers fill it in
	 * place.
	 */
	private ClickBehaviour clickBehaviour = new ClickBehaviour();

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ClickBehaviour getClickBehaviour() {
		return clickBehaviour;
	}
}
