/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1.messages.common;

public class ConnectedApp {

	private String id;
	private String alias;
	private String webAddress;

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public String getWebAddress() {
		return webAddress;
	}
}
