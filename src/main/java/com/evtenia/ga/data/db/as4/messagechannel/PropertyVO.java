package com.evtenia.ga.data.db.as4.messagechannel;

/**
 * A message property of an AS4 user message.
 */
public class PropertyVO {

	private String name = null;
	private String value = null;
	/**
	 * Free text that may be null; nothing here checks that the value fits it.
	 */
	private String type = null;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
