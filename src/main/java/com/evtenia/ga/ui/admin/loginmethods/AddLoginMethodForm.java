/*
 * Backs the page that creates a login method. The constructor marks the inherited loginMethod as
 * editable with user type BOTH. addLoginMethod copies the settings sub-form's values into it,
 * validates them and saves through LoginMethodAPI. The SaveHandler methods let shared
 * save-handling code track unsaved changes, ask for a save through saveRedirect, and store a
 * destination in navigateTo for after a successful save.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form for adding a new login method.
 */
public class AddLoginMethodForm extends LoginMethodForm implements SaveHandler
{	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4297922236917477763L;
	
	/** The logger. */
	private static Logger LOGGER = LoggerFactory.getLogger(AddLoginMethodForm.class);
	
	/** The navigate to. */
	private String navigateTo = null;
	
	/** The changes made. */
	private boolean changesMade = false;
	
	/**
	 * Constructor.
	 */
	public AddLoginMethodForm()
	{
		super();
		
		// Every new method starts out editable and with user type BOTH, before any page input is
		// applied.
		loginMethod.setEditable(true);
		loginMethod.setUserType( LoginMethodUserType.BOTH );
	}
		
	/**
	 * Validates and saves the new login method.
	 *
	 * @return the navigation outcome, or null on error
	 */
	public String addLoginMethod()
	{
		try
		{	
			// Put login method setting form values into the vo
			loginMethod.setLoginMethodSetting( loginMethodSettingForm.getLoginMethodSetting() );
		    // Settings are copied into loginMethod before validateSettings runs, so the VO already
		    // holds the values being checked when validation fails.
		    loginMethodSettingForm.validateSettings();
			LoginMethodAPI.save(AdminClientUIUtilities.getAdminUserSession(), loginMethod, originalLoginMethod);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.add"), loginMethod.getName()));			
		}
		catch(BasicValidationException e)
		{
			// A BasicValidationException, from validation or from save, shows only its message.
			// Returning null leaves the user on the form.
			UIUtilities.addError(e.getMessage());
			return null;
		}
		catch(Throwable e)
		{
			// Throwable is caught, so Errors are also logged and shown instead of propagating, and
			// the form stays open.
			LOGGER.error("Error adding new login method", e);
			UIUtilities.addError(e);
			return null;
		}
		// A destination set through setNavigateTo wins over the default list outcome and is
		// resolved by getReturnPath. Flash messages are kept only on the default path.
		if( !StringUtilities.isEmpty(navigateTo) )
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "listLoginMethods";
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
	 */
    @Override
    public boolean isChangesMade()
    {
        return changesMade;
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
     */
    @Override
    public void changesMade()
    {
        changesMade = true;
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.core.forms.SaveHandler#setNavigateTo(java.lang.String)
     */
    @Override
    public void setNavigateTo(String url)
    {
        navigateTo = url;
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.core.forms.SaveHandler#getNavigateTo()
     */
    @Override
    public String getNavigateTo()
    {
        return navigateTo;
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.core.forms.SaveHandler#saveRedirect()
     */
    @Override
    public String saveRedirect()
    {
        // Reuses addLoginMethod and treats any non-null outcome as a successful save. The outcome
        // itself is discarded.
        boolean saved = (addLoginMethod() != null);
        if( saved )
        {
            // On success, messages go into the session, the client receives continueNav set to
            // true, and the returned outcome shows the add page again.
            SaveHandlerUtilities.addMessagesToSession();
            UIUtilities.addCallbackParam("continueNav", saved);
            return "addLoginMethod";
        }
        else
        {
            // On failure the AddLoginMethodForm component is re-rendered so the errors appear, and
            // null keeps the current view.
            UIUtilities.update("AddLoginMethodForm");
            return null;
        }
    }
}
