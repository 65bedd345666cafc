/*
 * Records admin actions on a device registration. Besides the generic action type, it holds a
 * second action value that picks a localized summary sentence in getOverrideMessage. That sentence
 * is assembled from resource-bundle texts for the system-log locale plus the device id in quoted
 * form. The device id serves as the component name, while the component id is always 0 and the
 * domain id is always -1.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class AdminLogGoDriveDeviceWorker extends AbstractAdminLogWorker {

	private GoDriveDeviceVO deviceVO;
	/**
	 * Chooses the override message. It must be non-null by the time getOverrideMessage runs,
	 * because that method calls equals on it.
	 */
	private AdminLogActions goDriveLogType = null;

	public AdminLogGoDriveDeviceWorker(AdminActionType type, GoDriveDeviceVO deviceVO, AdminLogActions actionType, UserSession sess) {

		this.actionType = type;
		this.adminUser = sess.getUserName();
		this.adminUserId = sess.getUserId();
		this.deviceVO = deviceVO;
		goDriveLogType = actionType;
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());
	}
	
    /**
     * Tests the action against each supported constant in turn and concatenates bundle texts with
     * single spaces. For example, APPROVE gives "<device.approvedRegistration> <component.type>
     * <quoted device id>". REPORT_LOST_OR_STOLEN also appends the "device.asLostOrStolen" text.
     * Any other action leaves msg null, and that null is returned.
     */
    @Override
    public String getOverrideMessage()
    {
        String msg = null;
        if(goDriveLogType.equals(AdminLogActions.APPROVE))
        {
            msg = getBundleString("device.approvedRegistration") + " " + getBundleString("component.type") + " " + getQuotedComponentName();
        } else if(goDriveLogType.equals(AdminLogActions.DENY))
        {
            msg = getBundleString("device.deniedRegistration") + " " + getBundleString("component.type") + " " + getQuotedComponentName();
        } else if(goDriveLogType.equals(AdminLogActions.REGENERTATE_PIN))
        {
            msg = getBundleString("device.regeneratePIN") + " " + getBundleString("component.type") + " " + getQuotedComponentName();
        } else if(goDriveLogType.equals(AdminLogActions.REPORT_LOST_OR_STOLEN))
        {
            msg = getBundleString("device.reported") + " " + getBundleString("component.type") + " " + getQuotedComponentName() + " " + getBundleString("device.asLostOrStolen");
        } else if(goDriveLogType.equals(AdminLogActions.DEACTIVATE))
        {
            msg = getBundleString("device.deactivated") + " " + getBundleString("component.type") + " " + getQuotedComponentName();
        }
        return msg;
    }
    
    /**
     * Wraps the device id using AdminLogUI.getQuotedName so the id stands out inside the sentence.
     */
    public String getQuotedComponentName()
    {
        return AdminLogUI.getQuotedName(getComponentName());
    }

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.WEB_USER_DEVICES;
	}

	@Override
	public int getComponentId() {
		return 0;
	}

	@Override
	public String getComponentName() {
		// The device's string id is used as the display name.
		return this.deviceVO.getId();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {
		return null;
	}
	
	/**
	 * Loads the bundle again on each call with the locale from the current DPASettings, so a
	 * change to the log locale affects the next message. A missing key makes
	 * ResourceBundle.getString throw MissingResourceException.
	 */
	private static String getBundleString(String id)
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogGoDriveDevice", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(id);
    }

}
