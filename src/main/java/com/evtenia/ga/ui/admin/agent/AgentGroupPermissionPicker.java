/*
 * Backs an admin page that manages which user groups hold permissions on one agent. The
 * constructor loads the agent's current group permissions and the groups that can still be added.
 * addGroup and removeGroupPermission write changes through AgentPermissionAPI and then reload both
 * lists, so the page always shows what was stored. completeGroups filters the available group
 * names for an autocomplete field. Messages come from a resource bundle in the current language
 * and are shown through UIUtilities.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.agent.AgentPermissionAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentGroupPermissionPicker {

	/**
	 * Set by permissionRowClicked from the clicked table row, then read by getDeleteGroupMessage
	 * and removeGroupPermission, which needs it to be non-null.
	 */
	private AgentPermission selectedGroupPermission = null;
	private List<AgentPermission> selectedGroups = null;
	/**
	 * One entry per group that can still be added, with the group name as label and the group id
	 * as value.
	 */
	private List<SelectItem> availableGroups = null;
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentGroupPermissionPicker.class);

	/**
	 * Group name typed by the user, looked up by name in addGroup.
	 */
	private String selectedGroup = null;
	private AgentType agentType = null;
	private int agentId = 0;
	private DomainVO domain = null;

	public AgentGroupPermissionPicker(int agentId, AgentType agentType, DomainVO domain) {
		this.agentType = agentType;
		this.agentId = agentId;
		this.domain = domain;

		// Both lists are loaded from storage. If a load fails, the error is logged and shown, and
		// that field keeps its previous value, which is null here.
		loadSelectedGroups();
		loadAvailableGroups();
	}

	public List<AgentPermission> getSelectedGroups() {
		return selectedGroups;
	}

	public void setSelectedGroups(List<AgentPermission> selectedGroups) {
		this.selectedGroups = selectedGroups;
	}

	public AgentPermission getSelectedGroupPermission() {
		return selectedGroupPermission;
	}

	public void setSelectedGroupPermission(AgentPermission selectedGroupPermission) {
		this.selectedGroupPermission = selectedGroupPermission;
	}

	public List<SelectItem> getAvailableGroups() {
		return availableGroups;
	}

	public void setAvailableGroups(List<SelectItem> availableGroups) {
		this.availableGroups = availableGroups;
	}

	public DomainVO getDomain() {
		return domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public String getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(String selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	/**
	 * Returns an empty string when no row is selected, so the confirmation text can render before
	 * any selection.
	 */
	public String getDeleteGroupMessage() {
		if (selectedGroupPermission != null)
			return MessageFormat.format(getBundleString("confirm.delete.group"), selectedGroupPermission.getName());
		else
			return "";
	}

	public void addGroup() {
		try {
			GroupVO group = null;
			try {
				// The lookup is by name. An unknown name shows an error and ends the add without
				// touching storage.
				group = UserAPI.findGroup(selectedGroup);
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.groupNotFound"), selectedGroup));
				return;
			}

			// A group from another domain gets the same "not found" message as a group that does
			// not exist.
			if (!DomainAPI.isGroupBelongToDomain(group.getId(), domain.getId())) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.groupNotFound"), selectedGroup));
				return;
			}

			// Make sure the group is not assigned already
			for (AgentPermission permission : selectedGroups) {
				if (permission.getName().equals(group.getName())) {
					String errorMessage = MessageFormat.format(getBundleString("error.groupAlreadyExists"),
							selectedGroup);
					UIUtilities.addError(errorMessage);
					return;
				}
			}
			// Group not assigned to this agent yet. Add it
			AgentPermission perm = new AgentPermission();
			// A new permission gets only the group id and all four roles enabled.
			perm.setId(group.getId());
			perm.setJobManager(true);
			perm.setProjectDesigner(true);
			perm.setProjectExecutor(true);
			perm.setResourceManager(true);

			selectedGroups.add(perm);

			// The reload below replaces selectedGroups with the stored list, so the local add only
			// matters until then.
			AgentPermissionAPI.saveGroupPermission(agentId, agentType, perm, AdminClientUIUtilities.getAdminUserSession());

			loadSelectedGroups();
			loadAvailableGroups();

			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.groupAdded"), selectedGroup));

			// The input is cleared only on success. Every error path returns earlier and keeps the
			// typed name.
			selectedGroup = "";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

	}

	public void loadSelectedGroups() {
		try {
			selectedGroups = AgentPermissionAPI.getGroupPermissions(agentId, agentType);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}

	public void loadAvailableGroups() {
		try {
			List<GroupVO> groups = AgentPermissionAPI.getAvailableGroups(agentId, agentType);
			availableGroups = new ArrayList<SelectItem>();
			SelectItem item = null;
			for (GroupVO group : groups) {
				item = new SelectItem();
				item.setLabel(group.getName());
				item.setValue(group.getId());
				availableGroups.add(item);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}

	public void permissionRowClicked(ActionEvent event) {
		selectedGroupPermission = (AgentPermission) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Nothing is deleted here. Every entry whose id matches the selected row has all four role
	 * flags cleared, and then the whole list is saved with an empty first list.
	 */
	public void removeGroupPermission() {
		for (AgentPermission p : selectedGroups)
			if (selectedGroupPermission.getId() == p.getId()) {
				p.setJobManager(false);
				p.setProjectDesigner(false);
				p.setProjectExecutor(false);
				p.setResourceManager(false);
			}
		try {
			AgentPermissionAPI.save(agentId, agentType, new ArrayList<AgentPermission>(0), selectedGroups,
					AdminClientUIUtilities.getAdminUserSession());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.groupRemoved"), selectedGroupPermission.getName()));

		// The reload drops the group from the selected list and offers it again as available.
		loadSelectedGroups();
		loadAvailableGroups();
	}

	/**
	 * Matches are case-insensitive prefix matches, and an empty query matches every group. Sorting
	 * uses String's natural order, so "Admins" comes before "adhoc" for the query "ad".
	 */
	public List<String> completeGroups(String query) {
		List<String> suggestions = new ArrayList<String>();
		for (SelectItem item : availableGroups) {
			if (item.getLabel().toLowerCase().startsWith(query.toLowerCase()))
				suggestions.add(item.getLabel());
		}
		Collections.sort(suggestions);
		return suggestions;
	}

	/**
	 * The bundle is looked up again on each call in the current language. A missing key makes
	 * getString throw MissingResourceException.
	 */
	public static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.AgentPermissionPicker",
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
}
