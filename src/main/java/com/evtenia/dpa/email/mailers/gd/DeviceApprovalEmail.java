/*
 * Builds the device approval email, which carries the shared webuser, device and site values from
 * DeviceEmail plus a recipients string, rendered through a template where the userdata copy takes
 * priority over the proddata one.
 */
package com.evtenia.dpa.email.mailers.gd;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.File;

public class DeviceApprovalEmail extends DeviceEmail {
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/godrive/DeviceApproval.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/godrive/DeviceApproval.xml");
	private String recipients = null;
	public DeviceApprovalEmail(String recipients,WebUserVO webUser, GoDriveDeviceVO device, Site site) {
		super(webUser, device, site);
		this.recipients=recipients;
	}

    /**
     * Existence is checked on each call rather than at class load, so a userdata template placed
     * later is used from the next call on; otherwise the proddata copy is returned.
     */
    protected File getTemplateFile() {
	    return ((USERDATA_TEMPLATE.exists()) ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
    }
    
    protected void loadVariables() {
        // The parent adds the webuser, device and site keys first, then recipients is added.
        super.loadVariables();
        addVariable("recipients", this.recipients);
    }

}
