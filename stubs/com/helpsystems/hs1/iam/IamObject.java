/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * An object (and its children) that permissions can be granted on.
 */
package com.helpsystems.hs1.iam;

import java.util.List;

public class IamObject {

	private String displayString;
	private String iamObjectID;
	private List<IamObject> iamObjects;

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public String getIamObjectID() {
		return iamObjectID;
	}

	public void setIamObjectID(String iamObjectID) {
		this.iamObjectID = iamObjectID;
	}

	public List<IamObject> getIamObjects() {
		return iamObjects;
	}

	public void setIamObjects(List<IamObject> iamObjects) {
		this.iamObjects = iamObjects;
	}
}
