/*
 * Exposes the GFTPS settings object to the general settings page, with a fixed label and component
 * type. There are no checks of its own, so validation always passes.
 */
package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.gftps.GFTPSSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

public class GFTPSGeneral extends AbstractPreferencesComponent
{
	private GFTPSSettings settings = null;
	
    public GFTPSGeneral(GFTPSSettings settings)
    {
    	this.settings = settings;
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getDisplayString()
     */
    public String getDisplayString()
    {
        return ServiceConfigMessages.getUIString("label.general",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getLabel()
     */
    public String getLabel()
    {
        return "General";
    }

    /**
     * Empty, so this page never reports a validation error.
     */
    public void validate() throws ValidationException
    {
        
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getComponentType()
     */
    public String getComponentType()
    {
        return "gftpGeneralSettings";
    }

	public GFTPSSettings getSettings() 
	{
		return settings;
	}
}
