package com.evtenia.ga.core.as;

/**
 * The disposition type of an MDN (RFC 3798); toString gives the text written into the
 * Disposition field.
 */
public enum DispositionType {
	PROCESSED("processed"),
	FAILED("failed");

	/**
	 * The text that starts the disposition, such as "processed".
	 */
	private String code = null;

	private DispositionType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
