/*
 * Enumerates the kinds of value input, from disabled to a text field or a group, user or file
 * popup, with ids 100 to 104. parse resolves ids only and throws IllegalArgumentException
 * otherwise.
 */
package com.evtenia.ga.service.shared.icap.data;

public enum IcapValueType {

	DISABLED(100, "disabled"),
	TEXT_FIELD(101, "textField"),
	GROUP_POPUP(102, "groupPopup"),
	USER_POPUP(103, "userPopup"),
	FILE_POPUP(104, "filePopup");
	
	private int id = 0;
	private String value = null;
	
	private IcapValueType(int id, String value) {
		this.id = id;
		this.value = value;
	}
	
	public int getId() {
		return id;
	}
	
	public String getValue() {
		return value;
	}
	
	public static IcapValueType parse(int id) {
		for (IcapValueType e : values())
			if (e.getId() == id) return e;
		throw new IllegalArgumentException("Invalid value type id: " + id);
	}
	
}
