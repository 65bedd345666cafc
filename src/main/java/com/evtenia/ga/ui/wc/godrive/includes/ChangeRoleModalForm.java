/*
 * Backs a modal that changes the role on either a drive item or a registration token, depending on
 * which constructor built it. The constructor preselects the target's current role from the role
 * cache. getDelegationRoles loads the roles the current user may hand out for that item once, then
 * reuses them. update sends the selected role's id to the API and turns each failure into a
 * localized error message. After every outcome it runs the optional script callback.
 */
package com.evtenia.ga.ui.wc.godrive.includes;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.exceptions.InvalidDelegatedRoleException;
import com.evtenia.ga.core.godrive.exceptions.InvalidRoleChangeException;
import com.evtenia.ga.core.godrive.exceptions.InvalidRoleChangeSharedByException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeRoleModalForm implements Serializable
{
	private static final long serialVersionUID = -8143554341558781578L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ChangeRoleModalForm.class);

	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.godrive.includes.ChangeRoleModal";

	/**
	 * Only one of item or registrationToken is set by the target constructors, and update checks
	 * item first to choose the call.
	 */
	private GoDriveItemVO item = null;
	private RegistrationTokenVO registrationToken = null;
	private List<GoDriveRoleVO> delegationRoles = null;
	private GoDriveRoleVO selectedDelegationRole = null;
	private String jsCallback = null;

	public ChangeRoleModalForm()
	{
		super();
	}

	public ChangeRoleModalForm(GoDriveItemVO item, String jsCallback)
	{
		super();
		this.item = item;

		// Starts the selection at the item's current role, so an unchanged submit resends the same
		// role id.
		selectedDelegationRole = GoDriveRoleCache.getInstance().getRole(item.getRoleId());

		this.jsCallback = jsCallback;
	}

	public ChangeRoleModalForm(RegistrationTokenVO registrationToken, String jsCallback)
	{
		super();
		this.registrationToken = registrationToken;

		selectedDelegationRole = GoDriveRoleCache.getInstance().getRole(registrationToken.getGoDriveRoleId());

		this.jsCallback = jsCallback;
	}

	public void update()
	{
		try
		{
			if (item != null)
			{
				// Only the role id is sent, not the role object.
				GoDriveAPI.updateRole(WebClientUIUtilities.getWebUserSession(), item, selectedDelegationRole.getId());
			}
			else
			{
				GoDriveAPI.updateRole(WebClientUIUtilities.getWebUserSession(), registrationToken, selectedDelegationRole.getId());
			}

			UIUtilities.addInfo(getLocalizedString("info.role.updated"));
		}
		catch (NoAccessException nAE)
		{
			UIUtilities.addError(getLocalizedString("error.noaccess"), true);
		}
		catch (PermissionDeniedException pDE)
		{
			UIUtilities.addError(getLocalizedString("error.permission.denied"), true);
		}
		catch (InvalidRoleChangeSharedByException rUE)
		{
			UIUtilities.addError(getLocalizedString("error.sharedby.role"), true);
		}
		catch (InvalidRoleChangeException rUE)
		{
			UIUtilities.addError(getLocalizedString("error.delegated.role.locked"), true);
		}
		catch (InvalidDelegatedRoleException rUE)
		{
			UIUtilities.addError(getLocalizedString("error.delegatedrole"), true);
		}
		catch (Throwable t)
		{
			UIUtilities.addError(getLocalizedString("error.unknown"));
			LOGGER.error("Error occurred updating role", t);
		}

		// Runs after success and after every caught failure, so the page refreshes either way.
		if (!StringUtilities.isEmpty(jsCallback))
			UIUtilities.executeScript(jsCallback);
	}

	public List<GoDriveRoleVO> getDelegationRoles()
	{
		// A failed or empty lookup leaves the field null, so the next call tries again, and the
		// method returns null meanwhile.
		if (delegationRoles == null)
		{
			try
			{
				if (item != null)
					delegationRoles = GoDriveAPI.getRole(WebClientUIUtilities.getWebUserSession(), item.getItemId()).getDelegatedRoles();
				else if (registrationToken != null)
					delegationRoles = GoDriveAPI.getRole(WebClientUIUtilities.getWebUserSession(), registrationToken.getGoDriveItemId()).getDelegatedRoles();
			}
			catch (Exception e)
			{
				UIUtilities.addError(getLocalizedString("error.unknown"));
				LOGGER.error("Error occurred retrieving delegation role", e);
			}
		}
		return delegationRoles;
	}

	public GoDriveRoleVO getSelectedDelegationRole()
	{
		return selectedDelegationRole;
	}

	public void setSelectedDelegationRole(GoDriveRoleVO selectedDelegationRole)
	{
		this.selectedDelegationRole = selectedDelegationRole;
	}

	private static String getLocalizedString(String key)
	{
		// The bundle is resolved on each call with the browser's locale; a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle(MESSAGE_FILE, WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
