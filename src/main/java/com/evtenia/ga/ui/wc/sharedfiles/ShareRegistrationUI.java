/*
 * Presents a pending invitation token as a row of the manage-access table. The invitee's email
 * serves as both name and username, and the token string is the row key. The sharer is resolved
 * through the profile cache, and the status is always the pending label. userId is the viewing
 * user and decides when the sharer is shown as "you".
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;

import java.util.Locale;

public class ShareRegistrationUI extends UIWrapperVO implements ISharedItem {
	private static final long serialVersionUID = 7149596025284886768L;
	private RegistrationTokenVO registrationToken = null;
	private int userId = 0;

	public ShareRegistrationUI(Locale locale, String bundle, RegistrationTokenVO rtVo,
			int userId) {
		super(locale, bundle);
		this.registrationToken = rtVo;
		this.userId = userId;
	}

	public String getName() {
		return registrationToken.getEmailAddress();
	}
	
	public String getUsername() {
		return registrationToken.getEmailAddress();
	}

	public String getSharedOn() {
		return formatTimestamp(registrationToken.getCreatedOn());
	}

	/**
	 * Falls back to the "unknown.name" text when the inviter is not the viewer and the cache has
	 * no profile for them.
	 */
	public String getSharedBy() {
		String sharedByName = this.getBundleString("unknown.name");
		if (userId == registrationToken.getInvitedById()) {
			sharedByName = this.getBundleString("sharedby.you");
		} else {
			WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(registrationToken
					.getInvitedById());
			if (profile != null)
				sharedByName = profile.getDisplayName();
		}
		return sharedByName;
	}
	
	/**
	 * Follows the same rules as getSharedBy but returns the profile's user name, so the viewer
	 * still sees the "sharedby.you" text.
	 */
	public String getSharedByUsername() {
		String username = this.getBundleString("unknown.name");
		if (userId == registrationToken.getInvitedById()) {
			username = this.getBundleString("sharedby.you");
		} else {
			WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(registrationToken
					.getInvitedById());
			if (profile != null)
				username = profile.getUserName();
		}
		return username;
	}

	public String getStatus() {
		return this.getBundleString("status.pending");
	}

	/**
	 * The token string is the key that ShareUserDataModel matches when PrimeFaces reselects a row.
	 */
	public String getKey() {
		return registrationToken.getToken();
	}
	
	public RegistrationTokenVO getRegistrationToken() {
		return registrationToken;
	}

	@Override
	public int getPermissions() {
		return registrationToken.getPermissions();
	}

}
