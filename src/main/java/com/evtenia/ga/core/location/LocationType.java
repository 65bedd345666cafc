package com.evtenia.ga.core.location;

/**
 * The kind of a component's location; the code is stored with the location.
 */
public enum LocationType {
	GENERAL("G");

	private String code = null;

	/**
	 * The code is what gets stored, so changing it stops parse from recognising locations already
	 * saved.
	 */
	private LocationType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static LocationType parse(String code) {
		for (LocationType type : values()) {
			// The type's code is compared with the argument, so a null code matches nothing and
			// ends in the IllegalArgumentException. The match is case-sensitive.
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown location type: " + code);
	}
}
