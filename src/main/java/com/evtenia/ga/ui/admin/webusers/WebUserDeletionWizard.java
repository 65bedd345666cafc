/*
 * Builds and drives a fixed-order wizard that deletes one or more web users. Both constructors
 * first load full user details through WebUserDAOImpl and then call createSteps(), which assembles
 * the steps and hands them to the WizardManager through init(). Backward navigation is turned off.
 * The heading and text come from this class's resource bundle in the admin's current language.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.WebUserDAOImpl;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardManager;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserDeletionWizard extends WizardManager
{
	private static final Logger LOGGER = LoggerFactory.getLogger(WebUserDeletionWizard.class);

	private List<WebUserVO> webUsers = null;
	private UserSession adminSession = null;

	public WebUserDeletionWizard(WebUserVO webUser, UserSession adminSession)
	{
		// When the detail lookup fails, the error is only logged and the steps are still built,
		// here with an empty user list.
		this.adminSession = adminSession;
		
		this.webUsers = new ArrayList<WebUserVO>();
		
		try
		{
			//Get full details of User to be deleted
			webUser = WebUserDAOImpl.getInstance().getDetails(webUser);
		
			this.webUsers.add(webUser);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		createSteps();
	}

	public WebUserDeletionWizard(List<WebUserVO> webUsers, UserSession adminSession)
	{
		this.adminSession = adminSession;

		try
		{
			//Get full details of users to be deleted
			this.webUsers = WebUserDAOImpl.getInstance().getDetails(webUsers, false, false, false, false);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}

		createSteps();
	}
		
	/**
	 * Order matters: the users are disabled first and deleted last, with cleanup in between. The
	 * three static createStep calls receive the list and decide on their own whether to append a
	 * step, so the final number of steps can be smaller than the initial capacity of 5.
	 */
	public void createSteps()
	{
		List<WizardStep> steps = new ArrayList<WizardStep>(5);
		
		//1. Disable
		steps.add(new WDWDisableUserStep(webUsers, adminSession));
		
		//2. Delete Secure Mail Packages
		WDWDeleteSecureMailPackagesStep.createStep(webUsers, steps);

		//3. Delete home directory
		WDWDeleteHomeDirectoryStep.createStep(webUsers, steps);
		
		//4. Remove GoDrive
		WDWRemoveGoDriveStep.createStep(webUsers, steps, adminSession);
				
		//5. Delete
		steps.add(new WDWDeleteUserStep(webUsers, adminSession));
		
		init(steps);
	}
	
	@Override
	protected String getHeadingPattern()
	{
		return getBundleString("page.stepPattern");
	}
	
	@Override
	public String getHeading()
	{
		// The step index counts from 0, so the first of five steps is shown as 1 of 5.
		return MessageFormat.format(getHeadingPattern(), new Object[] {Integer.valueOf(getCurrentStepIndex() + 1), Integer.valueOf(this.numSteps)});
	}
	
	@Override
	public String stepNext() throws WizardException
	{
		return super.stepNext();
	}
	
	@Override
	public String stepPrevious()
	{
		//going back is not allowed
		return null;
	}
	
	public boolean isLastStep()
	{
		// True when the current index equals the final position, for example index 4 of 5 steps.
		return getCurrentStepIndex() == getSteps().size() - 1;
	}
	
	public List<WebUserVO> getWebUsers()
	{
		return this.webUsers;
	}
	
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.WebUserDeletionWizard", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
