/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * A platform user as a SAML assertion carries it (JSON).
 */
package com.helpsystems.hs1.saml;

import com.helpsystems.hs1.iam.role.IAMPermissionObject;

import java.util.List;

public class HS1User {

	private List<IAMPermissionObject> permissions;

	public List<IAMPermissionObject> getPermissions() {
		return permissions;
	}
}
