/*
 * Records changes to a resource's permissions in the admin log, without storing any snapshot. The
 * id, name and domain come from the ResourceVO, and the groupPermission flag only affects the
 * message text. getOverrideMessage assembles a sentence from a resource bundle read in the system
 * log locale, adding a short label for the resource's type.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.ResourceTypeMessages;

import ipworkszip.IPWorksZipException;

import java.util.ResourceBundle;

public class AdminLogResourcePermissionsWorker extends AbstractAdminLogWorker
{
	private ResourceVO resourceVO = null;
	/**
	 * true selects the group permission wording in the message, and false selects the user
	 * permission wording.
	 */
	private boolean groupPermission = false;
	
	public AdminLogResourcePermissionsWorker(AdminActionType actionType, ResourceVO resourceVO, boolean groupPermission, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.resourceVO = resourceVO;
		this.groupPermission = groupPermission;

		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public ComponentType getComponentType() 
	{
		return ComponentType.RESOURCE_PERMISSIONS;
	}

	@Override
	public int getComponentId() 
	{
		return resourceVO.getId();
	}

	@Override
	public String getComponentName() 
	{
		return resourceVO.getName();
	}

	@Override
	protected int getDomainId() 
	{
		return resourceVO.getDomain().getId();
	}

	@Override
	protected byte[] marshallObject() throws IPWorksZipException, EncodingException, AdminLogException 
	{
		// Null: the change is recorded only through the message, not as serialized permissions.
		return null;
	}
	
	@Override
	public String getOverrideMessage()
	{
		String adminUserLabel = 
			groupPermission ? getBundleString("component.permissionType.group") : getBundleString("component.permissionType.user");
		
		// The key is the prefix plus the resource's type value; for example, a type T gives
		// "label.resource.short.T".
		String resourceTypeDesc = ResourceTypeMessages.getMessage("label.resource.short." + resourceVO.getType());
		
		// Produces "<modified> <permission label> on <resource type> <component type> '<name>'".
		// The word "on" is hard-coded rather than taken from the bundle.
		String entry = getBundleString("action.modified") + " " + adminUserLabel + " on " + resourceTypeDesc + " " + 
			getBundleString("component.type") + " '" + getComponentName() + "'";
		
		return entry;
    }
	
	/**
	 * The bundle is loaded on each call with the current settings' system log locale, so a locale
	 * change applies to the next message. A missing key makes getString throw
	 * MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogResourcePermissions",
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);	
	}
}
