/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * Access checks on a platform user: this stand-in grants nothing.
 */
package com.helpsystems.hs1.iam;

import com.helpsystems.hs1.saml.HS1User;

public class AuthorizationAPI {

	private AuthorizationAPI() {
	}

	public static boolean hasApplicationAccess(HS1User user, String appId, String appName) {
		return false;
	}

	public static boolean isAdmin(HS1User user) {
		return false;
	}
}
