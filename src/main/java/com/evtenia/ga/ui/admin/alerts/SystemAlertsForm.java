/*
 * Edits a private clone of the shared system-alert settings and saves it through the admin action
 * layer. It implements the save-handler contract, so a pending navigation can trigger a save
 * first. A successful save clears the dirty flag and picks the next view: the stored navigateTo
 * target if one is set, otherwise the alerts page. A failed save keeps the user on the current
 * view.
 */
package com.evtenia.ga.ui.admin.alerts;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.ui.admin.action.systemalerts.AdminClientSystemAlertsActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAlertsForm  implements Serializable,
                                          SaveHandler {
	private static final long serialVersionUID = -9145110511420019607L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemAlertsForm.class);
	private SystemAlertsSettings settings = null;
	protected String navigateTo = null;
	protected boolean changesMade = false;
	
	
	/**
	 * Creates a new instance of SystemAlertsForm
	 */
	public SystemAlertsForm() {
		try {
			// Working on a clone keeps unsaved edits out of the shared instance until save(); if
			// cloning throws, the error is logged and settings stays null.
			this.settings = (SystemAlertsSettings) SystemAlertsSettings.getInstance().clone();
		} catch (CloneNotSupportedException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public SystemAlertsSettings getSettings(){
		return settings;
	}
	
	
	
	public String save(){
		boolean continueNav = false;
		if (AdminClientSystemAlertsActions.saveSystemAlertsSettings(settings).isSuccessful()){
			continueNav = true;
			changesMade = false;
		}
		if(continueNav) {
            // Keeps the success messages in the JSF flash so they survive the redirect to the next
            // view.
            FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
            if (!StringUtilities.isEmpty(navigateTo)) {
                return SaveHandlerUtilities.getReturnPath(navigateTo);
            } 
            return "systemAlerts";
		}
		return null;
	}
	
	/* Save handler */
	@Override
    public boolean isChangesMade() {
        return changesMade;
    }

    @Override
    public void changesMade() {
        changesMade = true;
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
        // A non-null outcome from save() means the save succeeded. On failure the form component
        // is re-rendered to show the errors, and the client callback reads continueNav to decide
        // whether to leave.
        boolean continueNav = save() != null;
        if (continueNav) {
            SaveHandlerUtilities.addMessagesToSession();
        } else {
        	 UIUtilities.update("SystemAlertsForm");
        }
        UIUtilities.addCallbackParam("continueNav", continueNav);
        return "systemAlerts";
    }
}
