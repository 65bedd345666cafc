package com.evtenia.license.gen2;

/**
 * The kinds of request sent to the license server, with the code that the request carries.
 */
public enum RequestType {
	/**
	 * Each code fills a request's type and comes back in a reply's t, so keep codes unique.
	 */
	ACTIVATE("1"),
	DEACTIVATE("2"),
	VALIDATE("3"),
	AUTO_ACTIVATE("4");

	private final String code;

	private RequestType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
