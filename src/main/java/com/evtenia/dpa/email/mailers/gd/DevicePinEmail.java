/*
 * Device PIN verification email that adds no variables of its own, so its template sees only the
 * webuser, device and site values set up by DeviceEmail.
 */
package com.evtenia.dpa.email.mailers.gd;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.File;

public class DevicePinEmail extends DeviceEmail {
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/godrive/DevicePinVerification.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/godrive/DevicePinVerification.xml");
	public DevicePinEmail(WebUserVO webUser, GoDriveDeviceVO device, Site site) {
		super(webUser, device, site);
	}

    /**
     * Uses the userdata template whenever that file exists at call time, else falls back to the
     * proddata one.
     */
    protected File getTemplateFile() {
	    return ((USERDATA_TEMPLATE.exists()) ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
    }

}
