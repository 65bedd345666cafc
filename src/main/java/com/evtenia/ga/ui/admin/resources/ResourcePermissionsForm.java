/*
 * Backs a page that shows and edits one resource's user and group permissions. On first access
 * each list is fetched through ResourceAPI, sorted with StringValueComparator and cached in a
 * field. save writes both cached lists back and reloads them. deleteAll clears them and nulls the
 * fields, so the next getter fetches again. Action methods return a navigation outcome, or null to
 * stay on the page after an error, and report their result as UI messages.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.role.ResourcePermission;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.StringValueComparator;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourcePermissionsForm implements Serializable {

	private static final long serialVersionUID = 3855233176069361438L;

	private static Logger LOGGER = LoggerFactory
			.getLogger(ResourcePermissionsForm.class);

	private ResourceVO resource = null;
	private List<ResourcePermission> userPermissions = null;
	private List<ResourcePermission> groupPermissions = null;

	public ResourcePermissionsForm(ResourceVO resource) {
		this.resource = resource;
	}

	public ResourceVO getResource() {
		return resource;
	}

	public void setResource(ResourceVO resource) {
		this.resource = resource;
	}

	/**
	 * Returns null if loading failed; since the field stays null, the next call retries the fetch.
	 */
	public List<ResourcePermission> getUserPermissions() {
		if (userPermissions == null)
			loadUserPermissions();
		return userPermissions;
	}

	public List<ResourcePermission> getGroupPermissions() {
		if (groupPermissions == null)
			loadGroupPermissions();
		return groupPermissions;
	}

	/**
	 * On DAOException the previous list is kept, or null on first load, and an error message is
	 * queued for the page.
	 */
	private void loadUserPermissions() {
		try {
			userPermissions = ResourceAPI.getUserPermissions(resource);
			Collections.sort(userPermissions, new StringValueComparator());
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error retrieving user permissions", e);
		}

	}

	private void loadGroupPermissions() {
		try {
			groupPermissions = ResourceAPI.getGroupPermissions(resource);
			Collections.sort(groupPermissions, new StringValueComparator());
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error retrieving group permissions", e);
		}

	}

	public String save() {
		try {
			// Sends the cached lists, which carry whatever edits the page bound into them.
			ResourceAPI.savePermissions(
					AdminClientUIUtilities.getAdminUserSession(), resource,
					userPermissions, groupPermissions);
			String message = getBundleString("info.permissionsUpdated");
			// Reloading replaces the edited lists with the stored, freshly sorted state.
			loadUserPermissions();
			loadGroupPermissions();
			UIUtilities.addInfo(message);
			return "resourcePermissions";
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error saving resource permissions", e);
			return null;
		}

	}

	public String deleteAll() {
		try {
			ResourceAPI.clearPermissions(
					AdminClientUIUtilities.getAdminUserSession(), resource,
					userPermissions, groupPermissions);
			UIUtilities.addInfo(getBundleString("info.allRemoved"));
			// Nulling instead of reloading defers the fetch to the next getter call.
			groupPermissions = null;
			userPermissions = null;
			return "resourcePermissions";
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error deleting all user and group permissions", e);
			return null;
		}
	}

	public String addPermissions() {
		// The form reaches the addResourcePermissions view as a request attribute, so it lives
		// only for this request.
		AddResourcePermissionsForm form = new AddResourcePermissionsForm(resource);
		UIUtilities.getRequest().setAttribute("addResourcePermissionsForm", form);
		return "addResourcePermissions";
	}

	/**
	 * Looks keys up in the ResourcePermissions bundle for the admin interface locale; a missing
	 * key throws MissingResourceException.
	 */
	protected static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.resources.ResourcePermissions",
				SystemInfo.getAdminInterfaceLocale()).getString(key);
	}

}
