/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * The identity read from a registration key; this stand-in reads none, so no bundle is ever made.
 */
package com.helpsystems.hs1;

public class CertificateBundle {

	private String id;
	private String productAddress;

	public String getId() {
		return id;
	}

	public String getProductAddress() {
		return productAddress;
	}
}
