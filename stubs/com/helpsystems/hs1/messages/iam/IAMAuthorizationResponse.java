/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1.messages.iam;

import com.helpsystems.hs1.saml.HS1User;

public class IAMAuthorizationResponse {

	private boolean successful;
	private HS1User user;

	public boolean isSuccessful() {
		return successful;
	}

	public HS1User getUser() {
		return user;
	}
}
