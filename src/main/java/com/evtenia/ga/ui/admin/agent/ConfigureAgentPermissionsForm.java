/*
 * Backs the page that assigns user and group permissions to one agent, agent group or agent
 * template, identified by its type and id. Two pickers built in the constructor hold the chosen
 * users and groups. save hands both selections to AgentPermissionAPI in one call, then picks the
 * next page from navigateTo or, if that is empty, from the agent type. done, getHeading and
 * getHelpTopicId switch on the same type, and each treats an unlisted type like AGENT.
 * saveRedirect reuses save and treats a non-null outcome as success.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentPermissionAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAgentPermissionsForm implements SaveHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(ConfigureAgentPermissionsForm.class);
	private AgentUserPermissionPicker userPicker = null;
	private AgentGroupPermissionPicker groupPicker = null;
	private AgentType agentType = null;
	/**
	 * Together with agentType this identifies whose permissions are edited; the pickers receive
	 * the same id, type and domain.
	 */
	private int agentId = 0;
	private String agentName = null;
	private String agentDescription = null;
	private DomainVO agentDomain = null;
	private String navigateTo = null;
	private boolean changesMade = false;

	public ConfigureAgentPermissionsForm(AgentType agentType, int agentId, String agentName, String agentDescription,
			DomainVO agentDomain) {
		this.agentType = agentType;
		this.agentId = agentId;
		this.agentName = agentName;
		this.agentDescription = agentDescription;
		this.agentDomain = agentDomain;
		// The pickers are created once here, so a later setAgentId, setAgentType or setAgentDomain
		// does not change what they load.
		userPicker = new AgentUserPermissionPicker(agentId, agentType, agentDomain);
		groupPicker = new AgentGroupPermissionPicker(agentId, agentType, agentDomain);
	}

	public String save() {
		try {
			AgentPermissionAPI.save(agentId, agentType, userPicker.getSelectedUsers(), groupPicker.getSelectedGroups(),
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("action.save"), agentName));
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
		// Cleared only after a successful save, so a failed save leaves the form marked as
		// changed.
		changesMade = false;
		if (!StringUtilities.isEmpty(navigateTo))
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		else {
			switch (agentType) {
			case AGENT:
				return "agentManager";
			case AGENT_GROUP:
				// For groups and templates the flash keeps the saved message across the
				// navigation; the AGENT branch does not set this.
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "agentGroupManager";
			case AGENT_TEMPLATE:
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "listAgentTemplates";
			default:
				return "agentManager";
			}
		}
	}

	/**
	 * Returns to the list page for the agent type without saving anything.
	 */
	public String done() {
		switch (agentType) {
		case AGENT:
			return "agentManager";
		case AGENT_GROUP:
			return "agentGroupManager";
		case AGENT_TEMPLATE:
			return "listAgentTemplates";
		default:
			return "agentManager";
		}
	}

	public String getHeading() {
		switch (agentType) {
		case AGENT:
			return getBundleString("heading.agent");
		case AGENT_GROUP:
			return getBundleString("heading.agentGroup");
		case AGENT_TEMPLATE:
			return getBundleString("heading.agentTemplate");
		default:
			return getBundleString("heading.agent");
		}
	}

	public String getHelpTopicId() {
		// Each help topic id is returned already wrapped in single quotes, for example
		// 'agent_configurePermissions'.
		switch (agentType) {
		case AGENT:
			return "'agent_configurePermissions'";
		case AGENT_GROUP:
			return "'agentgroup_configurePermissions'";
		case AGENT_TEMPLATE:
			return "'agenttemplate_configurePermissions'";
		default:
			return "'agent_configurePermissions'";
		}
	}

	public AgentUserPermissionPicker getUserPicker() {
		return userPicker;
	}

	public void setUserPicker(AgentUserPermissionPicker userPicker) {
		this.userPicker = userPicker;
	}

	public AgentGroupPermissionPicker getGroupPicker() {
		return groupPicker;
	}

	public void setGroupPicker(AgentGroupPermissionPicker groupPicker) {
		this.groupPicker = groupPicker;
	}

	public AgentType getAgentType() {
		return agentType;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public DomainVO getAgentDomain() {
		return agentDomain;
	}

	public void setAgentDomain(DomainVO agentDomain) {
		this.agentDomain = agentDomain;
	}

	public String getAgentDescription() {
		return agentDescription;
	}

	public void setAgentDescription(String agentDescription) {
		this.agentDescription = agentDescription;
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	@Override
	public String saveRedirect() {
		// The navigation outcome from save is discarded here; only its null or non-null value is
		// used as the success flag.
		boolean saved = save() != null;
		// On success the messages are moved to the session so they survive the redirect; on
		// failure the form is re-rendered to show the errors.
		if (saved)
			SaveHandlerUtilities.addMessagesToSession();
		else
			// update page since a save failed
			UIUtilities.update("configureAgentPermissionsForm");
		// post callback attribute for continue
		UIUtilities.addCallbackParam("continueNav", saved);
		return "configureAgentPermissions";
	}

	/**
	 * Public and static, so other code can read this page's bundle without an instance; the bundle
	 * is looked up on every call for the current language.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.ConfigureAgentPermissions",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
