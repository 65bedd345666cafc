package com.evtenia.ga.core.godrive;

/**
 * The kind of a GoDrive item: a file or a folder (workspace). The code is stored with the item.
 */
public enum GoDriveItemType {
	FILE("F"),
	WORKSPACE("W");

	private String code = null;

	private GoDriveItemType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static GoDriveItemType parse(String code) {
		for (GoDriveItemType type : values()) {
			// Case-sensitive. A null code matches nothing, so it throws IllegalArgumentException.
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown GoDrive item type: " + code);
	}
}
