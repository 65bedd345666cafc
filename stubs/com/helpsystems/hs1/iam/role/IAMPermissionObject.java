/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * A permission a user holds on an object, with those on its children.
 */
package com.helpsystems.hs1.iam.role;

import java.util.List;

public class IAMPermissionObject {

	private String iamObjectID;
	private List<IAMPermissionObject> objects;

	public String getIamObjectID() {
		return iamObjectID;
	}

	public List<IAMPermissionObject> getObjects() {
		return objects;
	}
}
