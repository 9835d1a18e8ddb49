package com.lanvirio.sdk;

import java.util.ArrayList;

/**
 * A custom field of an ad response: a name and type with one value or a list of values.
 */
public class CustomField {

	private String name;
	private String type;
	private String value;
	/**
	 * Starts empty and is never null. The single value and the list are kept apart and may both be
	 * set.
	 */
	private ArrayList<String> values = new ArrayList<String>();

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void addValue(String value) {
		values.add(value);
	}
}
