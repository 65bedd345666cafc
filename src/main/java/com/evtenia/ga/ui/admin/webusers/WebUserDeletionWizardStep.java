/*
 * Common base for the steps of the web user deletion wizard: it holds the shared user list and the
 * admin session, along with a completed flag that subclasses set. It also supplies the shared
 * navigation outcomes and bundle lookup, with no-op reset and validate methods that subclasses can
 * override.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.context.Flash;

public abstract class WebUserDeletionWizardStep implements WizardStep
{
	protected List<WebUserVO> webUsers = null;
	protected UserSession adminSession = null;
	/**
	 * Starts false; only subclasses change it, and isCompleted reports it to the page.
	 */
	protected boolean completed = false;
	
	public abstract String getDisplayName();
	public abstract String getDescription();
	public abstract String getUrl();
	
	public WebUserDeletionWizardStep(List<WebUserVO> webUsers)
	{
		this.webUsers = webUsers;
	}
	
	public List<WebUserVO> getWebUsers()
	{
		return this.webUsers;
	}

	@Override
	public String getNavigationRule()
	{
		return "webUserDeletionWizard";
	}
	
	@Override
	public String getLastStepNavigationRule()
	{
		//Return to the web user list, keeping the messages
		FacesContext fc = FacesContext.getCurrentInstance();
		Flash flash = fc.getExternalContext().getFlash();
		
		flash.setKeepMessages(true);
		
		return "/security/webusers/ListWebUsers.xhtml";
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void validate() throws WizardException
	{

	}
	
	public boolean isNextButtonDisabled()
	{
		return false;
	}
	
	public boolean isCompleted()
	{
		return completed;
	}
	
	/**
	 * Uses the same bundle as WebUserDeletionWizard, so the wizard and its steps share their
	 * message keys.
	 */
	protected static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.WebUserDeletionWizard", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
