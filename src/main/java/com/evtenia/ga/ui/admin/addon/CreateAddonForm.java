/*
 * Creates a new, empty addon. addAddon checks the create permission, builds a starter project for
 * the chosen type, saves an AddonBE record with that project, then opens the project in the
 * designer. Only cloud-connector and SMS types get a starter project; other types are rejected
 * with an error. The page fills in name, description and addonType before addAddon runs.
 */
package com.evtenia.ga.ui.admin.addon;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.projects.ActionModule;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.OutputVariable;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.SimpleElement;
import com.evtenia.ga.projects.TextFieldInputVariable;
import com.evtenia.ga.projects.addons.AddonRuntimeContext;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.projects.designer.AddonProjectDesignerContext;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ResourceBundle;

public class CreateAddonForm {
	private String name=null;
	private String description=null;
	private AddonType addonType=null;
	
	public CreateAddonForm() {
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns null to stay on the page on any error. On success it returns
	 * "configureCloudConnector" for both supported types.
	 */
	public String addAddon() {
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		AddonProject addonProject = null;
		// addonType must be set before this call.
		switch (addonType) {
		case CLOUD_CONNECTOR:
			addonProject = createCCProject();
		break;
		case SMS:
			addonProject = createSMSProject();
		break;
		default:
			// Uses ICU MessageFormat with an argument array and names the rejected type through
			// its label key.
			String errMsg = MessageFormat.format(getBundleString("error.invalidAddonType"), new Object[]{getBundleString(addonType.getLabelKey())});
			UIUtilities.addError(errMsg, true);
			return null;
		}

		AddonBE addon = new AddonBE();
		addon.setName(name);
		addon.setDescription(description);
		addon.setAddonType(addonType);
		addon.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
		addon.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		// New addons start as non-marketplace, enabled and at version 1.0.
		addon.setMarketplace(false);
		addon.setEnabled(true);
		addon.setVersion("1.0");
		
		try {
			AddonAPI.saveAddon(addon, addonProject, AdminClientUIUtilities.getAdminUserSession());
		} catch(DataIntegrityException de) {
			UIUtilities.addError(getBundleString("error.nameExists"), true);
			return null;
		} catch (DAOException e) {
			UIUtilities.addError(e, true);
			return null;
		}
		
		// Runs only after a successful save, so addon.getId() is read after saveAddon has been
		// called. The project gets a runtime context holding only itself before editing starts.
		AddonProjectDesignerContext context = new AddonProjectDesignerContext(addonType);
		addonProject.setContext(new AddonRuntimeContext(null, addonProject, null));
		ProjectUIUtilities.startProjectEditing(addonProject, true, addon.getId(), context);
		return "configureCloudConnector";
	}

	/**
	 * Cloud-connector starter: a version 2.0 project with the addon name. When given, the
	 * description is stored both as the description element and as a child element. It also gets a
	 * blank "Action 1" and a "Resource Test" action.
	 */
	private AddonProject createCCProject() {
		AddonProject project=new AddonProject();
		project.setVersionAttribute("2.0");
		project.setNameAttribute(name);
		if (!StringUtilities.isEmpty(description)) {
			project.setDescriptionElement(description);
			project.addChild(new SimpleElement(project, "description", description));
		}
		
		ActionModule action = project.createActionElement();
		action.setNameAttribute("Action 1");
		project.addChild(action);
		
		ActionModule testAction = project.createActionElement();
		testAction.setNameAttribute("Resource Test");
		testAction.setDescriptionAttribute("This action will be called when the user clicks the Test button on a resource. This action can validate information, perform authentication, and more to verify the resource information is valid.");
		project.addChild(testAction);
		
		return project;
	}
	
	/**
	 * SMS starter: a single "sendMessage" action with required phoneNumber and message text inputs
	 * and a required "response" output. Each child is added to the action before the action is
	 * added to the project.
	 */
	private AddonProject createSMSProject() {
		AddonProject project=new AddonProject();
		project.setVersionAttribute("2.0");
		project.setNameAttribute(name);
		if (!StringUtilities.isEmpty(description)) {
			project.setDescriptionElement(description);
			project.addChild(new SimpleElement(project, "description", description));
		}
		
		ActionModule action = project.createActionElement();
		action.setNameAttribute("sendMessage");
		
		TextFieldInputVariable phoneNumVar=action.createTfInputVarElement();
		phoneNumVar.setVariableNameAttribute("phoneNumber");
		phoneNumVar.setRequiredAttribute("true");
		phoneNumVar.setLabelAttribute("Phone Number");
		action.addChild(phoneNumVar);

		TextFieldInputVariable messageVar=action.createTfInputVarElement();
		messageVar.setVariableNameAttribute("message");
		messageVar.setRequiredAttribute("true");
		messageVar.setLabelAttribute("Message");
		action.addChild(messageVar);
	
		OutputVariable output=action.createOutputVarElement();
		output.setLabelAttribute("Response");
		output.setAttrNameAttribute("response");
		output.setRequiredAttribute("true");
		action.addChild(output);
		project.addChild(action);
		
		return project;
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	public AddonType getAddonType() {
		return addonType;
	}

	public void setAddonType(AddonType addonType) {
		this.addonType = addonType;
	}
}
