/*
 * Base for device emails: it keeps the web user, device and site given at construction and hands
 * them to the template under the keys webuser, device and site, while each subclass supplies its
 * own template file.
 */
package com.evtenia.dpa.email.mailers.gd;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

public abstract class DeviceEmail extends AbstractEmail {
	private WebUserVO webUser =null;
	private GoDriveDeviceVO device = null;
	private Site site = null;
	public DeviceEmail(WebUserVO webUser,GoDriveDeviceVO device, Site site) {
		super();
		this.webUser = webUser;
		this.device = device;
		this.site = site;
	}
	
    protected void loadVariables() {
        addVariable("webuser", this.webUser);
        addVariable("device", this.device);
        addVariable("site", this.site);
    }
}
