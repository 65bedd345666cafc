package com.evtenia.ga.core.as;

/**
 * The disposition modifier of an MDN (RFC 3798); toString gives the text written into the
 * Disposition field after the disposition type.
 */
public enum DispositionModifier {
	ERROR("error"),
	WARNING("warning");

	/**
	 * Written after the type and a slash, as "error" in "processed/error".
	 */
	private String code = null;

	private DispositionModifier(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
