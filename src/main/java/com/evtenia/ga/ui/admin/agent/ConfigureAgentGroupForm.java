/*
 * Backs the page that adds or edits an agent group. The constructor seeds an agent picker with the
 * group's domain or its current member agents. Saving checks the user's rights, copies the picked
 * agents onto the group and persists it through AgentGroupAPI. save returns a navigation path, or
 * null to stay on the page after a failure. saveRedirect returns the page's own outcome and sends
 * a continueNav flag saying whether to go on.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ConfigureAgentGroupForm implements SaveHandler {
	private boolean addMode = false;
	private AgentGroupVO group = null;
	private boolean changesMade = false;
	private String navigateTo = null;
	private AgentPicker agentPicker = null;

	public ConfigureAgentGroupForm(AgentGroupVO group, boolean addMode) {
		this.group = group;
		this.addMode = addMode;
		agentPicker = new AgentPicker();
		// In add mode the picker only gets the domain; in edit mode it is preloaded with the
		// group's current agents within that domain.
		if (addMode)
			agentPicker.setDomain(group.getDomain());
		else
			agentPicker.loadSelectedMembers(group.getAgents(), group.getDomain());
	}

	public boolean isAddMode() {
		return addMode;
	}

	public AgentGroupVO getGroup() {
		return group;
	}

	/**
	 * On success the user goes to navigateTo if it is set, else to the group manager page; null
	 * keeps the same view after a failure.
	 */
	public String save() {
		if (saveGroup()) {
			if (!StringUtilities.isEmpty(navigateTo))
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			else
				return "/agent/AgentGroupManager.xhtml";
		} else
			return null;
	}

	/**
	 * Leaves the page without saving anything.
	 */
	public String cancel() {
		return "/agent/AgentGroupManager.xhtml";
	}

	/**
	 * Adding requires create rights in the group's domain and editing requires manage rights on
	 * this group; otherwise nothing is saved. Both save and saveRedirect save through here.
	 */
	private boolean saveGroup() {
		if (!(addMode && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.AGENTGROUPS_CREATE,
				group.getDomain()))
				&& !(!addMode && AdminClientUIUtilities.doesUserHaveMFTAgentGroupAction(IAMAction.AGENTGROUPS_MANAGE,
						group))) {
			UIUtilities.addError(
					CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return false;
		}
		// The picker's selection replaces the group's agent list outright before the save.
		group.setAgents(agentPicker.getSelectedMembers());

		try {
			AgentGroupAPI.saveGroup(AdminClientUIUtilities.getAdminUserSession(), group);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), group.getName()));
			// This runs only after a successful save: in agent mode the agent console's protocol
			// is set again.
			if (AdminClientUIUtilities.isAgentMode())
				AdminClientUIUtilities.getAgentConsole().setProtocol();
			return true;
		} catch (DataIntegrityException duplicateNameError) {
			UIUtilities.addError(getBundleString("error.duplicatename"));
			return false;
		} catch (Exception e) {
			UIUtilities.addError(e.getMessage());
			return false;
		}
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
		boolean saveGroup = saveGroup();
		// On success the messages are moved to the session so they survive the redirect; on
		// failure the form is re-rendered to show the errors.
		if (saveGroup)
			SaveHandlerUtilities.addMessagesToSession();
		else
			// update page since a save failed
			UIUtilities.update("configureAgentGroupForm");

		// post callback attribute for continue
		UIUtilities.addCallbackParam("continueNav", saveGroup);

		return "configureAgentGroup";
	}

	public AgentPicker getAgentPicker() {
		return agentPicker;
	}

	public String getPageHeading() {
		if (this.addMode)
			return getBundleString("heading.add");
		else
			return getBundleString("heading.edit");
	}

	/**
	 * The bundle is looked up on every call for the user's current language.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.ConfigureAgentGroup",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
