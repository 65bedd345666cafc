/*
 * Supports a dialog that shows the properties of one GoDrive item. On construction it reads the
 * user and item ids from the current request parameters and loads that item for that user through
 * the GoDrive API. It wraps the item in a UI object using the browser locale, fetches the item's
 * role from the role cache, and records whether the current user has full GoDrive access. The
 * getters then format fields from the wrapped item for display. Creator and modifier ids are
 * turned into display names through the profile cache, and labels come from a resource bundle for
 * the browser locale.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveItemPropertiesForm implements Serializable
{
	private static final long serialVersionUID = -6713410430915580501L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveItemPropertiesForm.class);

	public static final String PARAM_USER_ID = "userId";

	public static final String PARAM_ITEM_ID = "itemId";

	private GoDriveItemUI goDriveItemUI = null;

	private GoDriveRoleVO role = null;

	private boolean userHasFullAccess = false;

	public GoDriveItemPropertiesForm()
	{
		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext externalContext = context.getExternalContext();
		Map<String, String> requestParameters = externalContext.getRequestParameterMap();
		try
		{
			// Integer.parseInt throws NumberFormatException when a parameter is missing (null) or
			// not numeric. That exception is caught below, along with any failure from the
			// lookups.
			int userId = Integer.parseInt(requestParameters.get(PARAM_USER_ID));
			int itemId = Integer.parseInt(requestParameters.get(PARAM_ITEM_ID));

			GoDriveItemVO vo = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(), itemId, userId, false, false, GoDriveLockCheckType.NONE);
			goDriveItemUI = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), vo, WebClientUIUtilities.getWebUserSession().getUser());
			role = GoDriveRoleCache.getInstance().getRole(vo.getRoleId());
			// Full access depends on the current user's account setting, not on the item's role.
			if (WebClientUIUtilities.getCurrentUser().isGoDriveAccessFull())
				userHasFullAccess = true;
		}
		catch (Exception ex)
		{
			// After a failure the item and role stay null and the full-access flag stays false.
			// Nothing is rethrown.
			LOGGER.error("Error loading GoDrive Item properties", ex);
		}
	}

	public String getTitle()
	{
		return getBundleString("dialog.title");
	}

	public String getName()
	{
		return StringUtilities.shorten(goDriveItemUI.getName(), 60, 50);
	}

	public String getSize()
	{
		return goDriveItemUI.getBrowserLocaleDisplaySize();
	}

	public boolean isFile()
	{
		return goDriveItemUI.isFile();
	}

	public String getCreatedBy()
	{
		return getDisplayName(goDriveItemUI.getCreatedBy());
	}

	public String getCreatedOn()
	{
		return goDriveItemUI.getDisplayCreatedOn();
	}

	public String getModifiedBy()
	{
		return getDisplayName(goDriveItemUI.getModifiedBy());
	}

	public String getLastModified()
	{
		return goDriveItemUI.getDisplayLastModifiedDate();
	}

	public String getExpiresOn()
	{
		return goDriveItemUI.getDisplayExpiresOn();
	}

	public void close()
	{
		// Closes the dialog and passes an empty string as its result.
		String result = "";
		UIUtilities.closeDialog(result);
	}

	/**
	 * Starts from the localized "name.unknown" label and replaces it only when the profile cache
	 * returns a profile for the id.
	 */
	private String getDisplayName(int userId)
	{
		String displayName = getBundleString("name.unknown");
		WebUserProfile user = WebUserProfileCache.getInstance().getProfile(userId);
		if (user != null)
			displayName = user.getDisplayName();
		return displayName;
	}

	public GoDriveRoleVO getRole()
	{
		return role;
	}

	public void setRole(GoDriveRoleVO role)
	{
		this.role = role;
	}

	public boolean isFullAccess()
	{
		return userHasFullAccess;
	}

	/**
	 * Loads the bundle for the current browser locale on every call. ResourceBundle.getString
	 * throws MissingResourceException if the key is absent.
	 */
	public static String getBundleString(String key)
	{
		Locale locale = WebClientUIUtilities.getBrowserLocale();
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.includes.PropertiesModal", locale);
		return bundle.getString(key);
	}
}
