/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * The permission objects an application offers to the platform.
 */
package com.helpsystems.hs1.messages.iam;

import com.helpsystems.hs1.iam.Product;

public class PermissionScheme {

	private String permissionSchemeID;
	private String permissionSchemeName;
	private Product productPermissions;

	public void setPermissionSchemeID(String permissionSchemeID) {
		this.permissionSchemeID = permissionSchemeID;
	}

	public void setPermissionSchemeName(String permissionSchemeName) {
		this.permissionSchemeName = permissionSchemeName;
	}

	public Product getProductPermissions() {
		return productPermissions;
	}

	public void setProductPermissions(Product productPermissions) {
		this.productPermissions = productPermissions;
	}
}
