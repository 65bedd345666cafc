/*
 * Presents the general HTTPS service settings as a preferences page labelled "General" and checks
 * them before they are accepted. The page wraps a GHTTPSSettings object given at construction.
 * Validation looks only at the session timeout and fails with one localized message when that
 * value is too small.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.util.ArrayList;
import java.util.List;

public class GHTTPSGeneral  extends AbstractPreferencesComponent
{
	private GHTTPSSettings settings = null;

	public GHTTPSGeneral(GHTTPSSettings settings)
	{
		this.settings = settings;
	}

	/**
	 * @see com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent#getDisplayString()
	 */
	@Override
	public String getDisplayString()
	{
		return ServiceConfigMessages.getUIString("label.general",AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel() {
		return "General";
	}

	@Override
	public void validate() throws ValidationException
	{
		// Zero or negative timeouts pass, so 30 fails while 0 and 60 both pass; the rejected range
		// is 1 to 59 inclusive.
		if ((settings.getSessionTimeout() > 0) && (settings.getSessionTimeout() < 60))
		{
			List msgs = new ArrayList(1);
			msgs.add(new Message(GHTTPSSettingsMessages.getUIString("error.sessiontoolow",AdminClientUIUtilities.getCurrentLanguage())));
			throw new ValidationException(msgs);
		}
	}
	

	@Override
    public String getComponentType() {
	    return "ghttpsGeneralSettings";
	}

	public GHTTPSSettings getSettings() {
    	return settings;
    }
}
