/*
 * Device registration email with the same variables as the approval email (webuser, device, site,
 * recipients), read from the DeviceRegistration template, where a userdata copy overrides the
 * proddata one.
 */
package com.evtenia.dpa.email.mailers.gd;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.File;

public class DeviceRegistrationEmail extends DeviceEmail {
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/godrive/DeviceRegistration.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/godrive/DeviceRegistration.xml");
	private String recipients = null;
	public DeviceRegistrationEmail(String recipients, WebUserVO webUser, GoDriveDeviceVO device, Site site) {
		super(webUser, device, site);
		this.recipients=recipients;
	}

    protected File getTemplateFile() {
	    return ((USERDATA_TEMPLATE.exists()) ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
    }
    
    /**
     * The parent is called first so the three device keys are in place before recipients; the
     * recipients string is passed on exactly as given.
     */
    protected void loadVariables() {
        super.loadVariables();
        addVariable("recipients", this.recipients);
    }

}
