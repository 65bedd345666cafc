/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1.messages;

public class ConnectedAppsQueryRequest {

	private boolean ignoreSelf;

	public void setIgnoreSelf(boolean ignoreSelf) {
		this.ignoreSelf = ignoreSelf;
	}
}
