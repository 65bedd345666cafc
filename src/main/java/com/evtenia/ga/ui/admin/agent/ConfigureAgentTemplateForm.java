package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

/**
 * Backing bean for the Configure Agent Template UI.
 * 
 */
public class ConfigureAgentTemplateForm implements SaveHandler {
	
	private boolean addMode = false;
	private AgentTemplateVO agentTemplate = null;
	private boolean changesMade = false;
	private String navigateTo = null;
	private AgentGroupPicker agentGroupPicker = null;

	private List<SelectItem> availableFeatureSets = null;
	
	/**
	 * Constructor.
	 * 
	 * @param agentTemplate the agent template VO
	 * @param addMode whether we're adding or editing the template
	 */
	public ConfigureAgentTemplateForm(AgentTemplateVO agentTemplate, boolean addMode) {
		this.agentTemplate = agentTemplate;
		this.addMode = addMode;
		
		agentGroupPicker = new AgentGroupPicker();
		
		// A new template only needs the picker scoped to its domain; an existing one also has its
		// current groups preloaded, so saving an unchanged form keeps them.
		if(addMode) {
			agentGroupPicker.setDomain(agentTemplate.getDomain());
		}
		else {
			agentGroupPicker.loadSelectedMembers(
				agentTemplate.getGroups(), agentTemplate.getDomain());
		}
	}
	
	/**
	 * @return Returns the addMode.
	 */
	public boolean isAddMode() {
	
		return addMode;
	}

	/**
	 * @return the agentTemplate
	 */
	public AgentTemplateVO getAgentTemplate() {
	
		return agentTemplate;
	}

	/**
	 * Saves the template and navigates to the next page.
	 * 
	 * @return the navigation path
	 */
	public String save() {
		
		// On success, a stored navigation target takes priority over the default list page; on
		// failure, null keeps the current view so the error messages stay visible.
		if(saveAgentTemplate()) {
			if(!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			else {
				return "/agent/ListAgentTemplates.xhtml";
			}
		}
		
		return null;
	}

	/**
	 * Saves the agent template.
	 * 
	 * @return true if successful, false otherwise
	 */
	private boolean saveAgentTemplate() {
		// Java's && binds tighter than ||, so this reads as (adding and lacking create rights in
		// the template's domain) or (editing and lacking edit rights on this template); either
		// case rejects the save before anything is written.
		if(addMode && !AdminClientUIUtilities.doesUserHaveActionInDomain(
			IAMAction.AGENTTEMPLATES_CREATE, agentTemplate.getDomain()) ||
				!addMode && !AdminClientUIUtilities.doesUserHaveAgentTemplateAction(
					IAMAction.AGENTTEMPLATES_EDIT, agentTemplate)) {
			UIUtilities.addError(
				CommonAdminMessages.getUIString("error.unauthorized", 
					AdminClientUIUtilities.getCurrentLanguage()));
			return false;
		}
		
		// Copy the picker's selection onto the template before saving, so the saved groups are
		// whatever the user picked on the form.
		agentTemplate.setGroups(agentGroupPicker.getSelectedMembers());
		
		try {
			AgentAPI.saveTemplate(AdminClientUIUtilities.getAdminUserSession(), agentTemplate);
			UIUtilities.addInfo(MessageFormat.format(
				getBundleString("info.saved"), agentTemplate.getName()));
			
			return true;
		}
		catch(Exception e) {
			UIUtilities.addError(e.getMessage());
		}
		
		return false;
	}

	/**
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
	 */
	@Override
	public boolean isChangesMade() {
	
		return changesMade;
	}

	/**
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
	 */
	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	/**
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#setNavigateTo(java.lang.String)
	 */
	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	/**
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#getNavigateTo()
	 */
	@Override
	public String getNavigateTo() {
		// This always returns null, whatever setNavigateTo stored; save() reads the field directly
		// instead.
		return null;
	}
	
	/**
	 * Save the template and stay on the same page.
	 *
	 * @return update on the page or redirect back
	 */
	@Override
	public String saveRedirect() {
		// On success the messages go into the session so they survive the redirect; on failure the
		// form is re-rendered in place to show the errors, and the client reads continueNav to
		// decide whether to move on.
		boolean continueNav = saveAgentTemplate();
		if(continueNav) {
			SaveHandlerUtilities.addMessagesToSession();
		}
		else {
			UIUtilities.update("configureAgentTemplateForm");
		}
		UIUtilities.addCallbackParam("continueNav", continueNav);
		
		return "configureAgentTemplate";
	}

	/**
	 * @return the agentGroupPicker
	 */
	public AgentGroupPicker getAgentGroupPicker() {
	
		return agentGroupPicker;
	}

	/**
	 * @return the availableFeatureSets
	 */
	public List<SelectItem> getAvailableFeatureSets() {
		// Built once and then reused, with one entry per AgentFeatureSet value, in enum order.
		if(availableFeatureSets == null) {
			availableFeatureSets = new ArrayList<SelectItem>();
			
			for(AgentFeatureSet set : AgentFeatureSet.values()) {
				availableFeatureSets.add(new SelectItem(set.getCode(), set.getLabel()));
			}
		}
		
		return availableFeatureSets;
	}
	
	/**
	 * Get the page heading.
	 *
	 * @return the heading
	 */
	public String getPageHeading() {
		if(addMode) {
			return getBundleString("heading.add");
		}
		
		return getBundleString("heading.edit");
	}
	
	/**
	 * Get a string from the resource bundle.
	 *
	 * @param key the key
	 * @return the string
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.ConfigureAgentTemplate",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key); //$NON-NLS-1$
	}
}
