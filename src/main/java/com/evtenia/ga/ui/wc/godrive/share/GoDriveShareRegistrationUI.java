package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

/**
 * UI wrapper for a pending share registration.
 */
public class GoDriveShareRegistrationUI extends UIWrapperVO implements ISharedItem {
	private static final long serialVersionUID = -2517101613087828795L;
	
	private RegistrationTokenVO registrationToken = null;
	private int userId = 0;
	
	/**
	 * Constructs a new UI wrapper.
	 * @param locale The current locale.
	 * @param bundleName The bundle name.
	 * @param registrationToken The registration token to wrap.
	 * @param userId The current user ID.
	 */
	public GoDriveShareRegistrationUI(Locale locale, String bundleName, RegistrationTokenVO registrationToken, int userId) 
	{
		super(locale, bundleName);
		this.registrationToken = registrationToken;
		this.userId = userId;
	}
	
	/**
	 * Retrieves the name of the share (the email address).
	 * @return The shared name.
	 */
	@Override
	public String getName() {
		// A pending registration has no user account yet, so the invited email address serves as
		// both name and username.
		return registrationToken.getEmailAddress();
	}
	
	/**
	 * Retrieves the username of the share (the email address).
	 * @return The username.
	 */
	@Override
	public String getUsername() {
		return registrationToken.getEmailAddress();
	}

	/**
	 * Retrieves the timestamp of the creation of the registration.
	 * @return The timestamp.
	 */
	@Override
	public String getSharedOn() {
		// Unlike the item wrapper, there is no null check on the creation date here.
		return formatTimestamp(registrationToken.getCreatedOn());
	}

	
	/**
	 * Retrieves the user that shared the item.
	 * @return The user that shared the item.
	 */
	@Override
	public String getSharedBy() {
		
		String sharedBy = getBundleString("unknown.name");
		// Without the zero check used by the item wrapper, a sharer that is neither the current
		// user nor in the cache is shown as the unknown name.
		if (userId == registrationToken.getInvitedById())
			sharedBy = getBundleString("sharedby.you");
		else
		{
			WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(registrationToken.getInvitedById());
			if (userProfile != null)
				sharedBy = userProfile.getDisplayName();
		}
		return sharedBy;
	}
		
	/**
	 * Retrieves the username of the user that shared the item.
	 * @return The username.
	 */
	@Override
	public String getSharedByUsername() {
		
		String sharedBy = getBundleString("unknown.name");
		if (userId == registrationToken.getInvitedById())
			sharedBy = getBundleString("sharedby.you");
		else
		{
			WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(registrationToken.getInvitedById());
			if (userProfile != null)
				sharedBy = userProfile.getUserName();
		}
		return sharedBy;
	}

	/**
	 * Retrieves the status of the share.
	 * @return The status.
	 */
	@Override
	public String getStatus() {		
		// Registrations are always pending, because the invitee has not registered yet.
		return getBundleString("status.pending");
	}

	/**
	 * Retrieves the key for the share.
	 * @return The key.
	 */
	@Override
	public String getKey() {
		// The registration token string is used as the row key, in contrast to the numeric key
		// used for item shares.
		return registrationToken.getToken();
	}
	
	/**
	 * Retrieves the role for the shared item.
	 * @return The role.
	 */
	@Override
	public String getRole() {
		
		GoDriveRoleCache roleCache = GoDriveRoleCache.getInstance();
		// The role is taken from the token, which holds the role that will be granted once the
		// invitee registers.
		GoDriveRoleVO role = roleCache.getRole(registrationToken.getGoDriveRoleId());
		return role.getName();
	}
	
	/**
	 * Retrieves the wrapped registration token.
	 * @return The registration token.
	 */
	public RegistrationTokenVO getRegistrationToken() {
		return registrationToken;
	}
}
