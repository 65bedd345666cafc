package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

/**
 * UI wrapper for a share item.
 */
public class GoDriveShareItemUI extends UIWrapperVO implements ISharedItem {
	private static final long serialVersionUID = -2517101613087828795L;
	
	private GoDriveItemVO item = null;
	private int userId = 0;
	
	/**
	 * Constructs a new UI wrapper.
	 * @param locale The current locale.
	 * @param bundleName The bundle name.
	 * @param item The item to wrap.
	 * @param userId The current user ID.
	 */
	public GoDriveShareItemUI(Locale locale, String bundleName, GoDriveItemVO item, int userId) {
		super(locale, bundleName);
		this.item = item;
		this.userId = userId;
	}
	
	/**
	 * Retrieves the name of the shared user.
	 * @return The user name.
	 */
	@Override
	public String getName() {
		
		// Falls back to the localized unknown name when the shared user's profile is not in the
		// cache.
		String userName = getBundleString("unknown.name");		
		// The item's user id is the user the item is shared with, not the user who shared it.
		WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(item.getUserId());		
		if (userProfile != null)
			userName = userProfile.getDisplayName();
		return userName;
	}
	
	/**
	 * Retrieves the username of the shared user.
	 * @return The username.
	 */
	@Override
	public String getUsername() {
		
		String userName = getBundleString("unknown.name");		
		WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(item.getUserId());		
		if (userProfile != null)
			userName = userProfile.getUserName();
		return userName;
	}
	
	/**
	 * Retrieves the timestamp the item was shared.
	 * @return The timestamp.
	 */
	@Override
	public String getSharedOn() {
		if (item.getSharedOn() != null)
			return formatTimestamp(item.getSharedOn());
		return "";
	}
	
	/**
	 * Retrieves the user that shared the item.
	 * @return The user that shared the item.
	 */
	@Override
	public String getSharedBy() {
		String sharedBy = getBundleString("unknown.name");
		// A sharedBy value of 0 means there is no sharer and gives an empty string; the current
		// user is shown as the localized "you" entry.
		if (item.getSharedBy() == 0)
			sharedBy = "";
		else if (userId == item.getSharedBy())
			sharedBy = getBundleString("sharedby.you");
		else
		{
			WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(item.getSharedBy());
			if (userProfile != null)
				sharedBy = userProfile.getDisplayName();
		}
		return sharedBy;
	}

	/**
	 * Retrieves the username of the user that shared the item.
	 * @return The username of user that shared the item.
	 */
	@Override
	public String getSharedByUsername() {
		
		String sharedBy = getBundleString("unknown.name");
		// Same rules as getSharedBy, but it returns the login name instead of the display name.
		if (item.getSharedBy() == 0)
			sharedBy = "";
		else if (userId == item.getSharedBy())
			sharedBy = getBundleString("sharedby.you");
		else
		{
			WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(item.getSharedBy());
			if (userProfile != null)
				sharedBy = userProfile.getUserName();
		}
		return sharedBy;
	}

	/**
	 * Retrieves the status of the share.
	 * @return The status of the share.
	 */
	@Override
	public String getStatus() {		
		String status = getBundleString("status.active");
		// Shares start out active; only items flagged pending show the pending status.
		if (item.isSharePending())
			status = getBundleString("status.pending");
		return status;
	}

	/**
	 * Retrieves the key for a share.
	 * @return The key for a share.
	 */
	@Override
	public String getKey() {
		// The key is the item-user link id, so each share row is unique even when several rows
		// refer to the same item.
		return Integer.toString(item.getItemUserId());
	}
	
	/**
	 * Retrieves the role for a shared item.
	 * @return The role for a shared item.
	 */
	@Override
	public String getRole() {
		
		GoDriveRoleCache roleCache = GoDriveRoleCache.getInstance();
		// This assumes the role id is present in the cache; a missing role causes a failure on
		// getName.
		GoDriveRoleVO role = roleCache.getRole(item.getRoleId());
		return role.getName();
	}
	
	/**
	 * Retrieves the wrapped item.
	 * @return The wrapped item.
	 */
	public GoDriveItemVO getItem() {
		return item;
	}
}
