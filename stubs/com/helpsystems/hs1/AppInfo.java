/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * This class holds what the application tells the platform about itself.
 */
package com.helpsystems.hs1;

import com.helpsystems.hs1.messages.iam.PermissionScheme;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {

	private String name;
	private String version;
	private boolean useCoreMenu;
	private List<PermissionScheme> permissionSchemes = new ArrayList<PermissionScheme>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUseCoreMenu(boolean useCoreMenu) {
		this.useCoreMenu = useCoreMenu;
	}

	public List<PermissionScheme> getPermissionSchemes() {
		return permissionSchemes;
	}

	public void setPermissionSchemes(List<PermissionScheme> permissionSchemes) {
		this.permissionSchemes = permissionSchemes;
	}

	public void addPermissionScheme(PermissionScheme permissionScheme) {
		permissionSchemes.add(permissionScheme);
	}
}
