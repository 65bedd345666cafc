/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * The permission objects of one product.
 */
package com.helpsystems.hs1.iam;

import java.util.List;

public class Product {

	private long schemaVersion;
	private String productName;
	private List<IamObject> iamObjects;

	public void setSchemaVersion(long schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public List<IamObject> getIamObjects() {
		return iamObjects;
	}

	public void setIamObjects(List<IamObject> iamObjects) {
		this.iamObjects = iamObjects;
	}
}
