/*
 * Holds a list of PermissionCodec elements under the permissions tag. Elements enter through
 * createPermissionElement, which records them only in the typed list, or through add, which also
 * appends them to the inherited children list.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that abstracts a list of permissions
 */
public class PermissionListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "permissions";

	private List<PermissionCodec> permissions = new ArrayList<PermissionCodec>();

	public String getTagName() {

		return TAG_NAME;
	}

	public PermissionCodec createPermissionElement() {

		PermissionCodec permission = new PermissionCodec();
		permissions.add(permission);
		return permission;
	}

	public void add(PermissionCodec permission) {

		permissions.add(permission);
		children.add(permission);
	}

	/**
	 * Returns the list object itself, not a copy.
	 */
	public List<PermissionCodec> getPermissions() {

		return permissions;
	}
}
