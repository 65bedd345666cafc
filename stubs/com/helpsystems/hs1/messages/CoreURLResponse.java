/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1.messages;

public class CoreURLResponse {

	private String coreURL;
	private String productUIRoute;

	public String getCoreURL() {
		return coreURL;
	}

	public String getProductUIRoute() {
		return productUIRoute;
	}
}
