/*
 * Presents one user's access to a shared item as a row of the manage-access table. The grantee's
 * display and user names come from the profile cache, and the row also shows the share date, who
 * shared it, active or pending status, and permissions. userId is the viewing user and decides
 * when the sharer is shown as "you". The row key is the share id as a decimal string.
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;

import java.util.Locale;

public class ShareUserUI extends UIWrapperVO implements ISharedItem {
	private static final long serialVersionUID = -2716331376474666126L;
	private SharedFileVO vo = null;
	private int userId = 0;

	public ShareUserUI(Locale locale, String bundle, SharedFileVO vo, int userId) {
		super(locale, bundle);

		this.vo = vo;
		this.userId = userId;
	}

	/**
	 * Falls back to the "unknown.name" text when the cache has no profile for the grantee.
	 */
	public String getName() {
		String name = this.getBundleString("unknown.name");
		WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(vo.getUserId());
		if (profile != null)
			name = profile.getDisplayName();
		return name;
	}
	
	public String getUsername() {
		String username = this.getBundleString("unknown.name");
		WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(vo.getUserId());
		if (profile != null)
			username = profile.getUserName();
		return username;
	}

	/**
	 * A missing share date is shown as an empty string rather than formatted.
	 */
	public String getSharedOn() {
		if (vo.getSharedOn() != null)
			return formatTimestamp(vo.getSharedOn());
		else
			return "";
	}

	public String getSharedBy() {
		String sharedByName = this.getBundleString("unknown.name");
		// A sharer id of 0 is shown blank. The viewer's own id gives the "sharedby.you" text, and
		// otherwise the profile's display name is used, or "unknown.name" when no profile exists.
		if (vo.getSharedByID() == 0)
			sharedByName = "";
		else if (userId == vo.getSharedByID()) {
			sharedByName = this.getBundleString("sharedby.you");
		} else {
			WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(vo.getSharedByID());
			if (profile != null)
				sharedByName = profile.getDisplayName();
		}
		return sharedByName;
	}
	
	public String getSharedByUsername() {
		String username = this.getBundleString("unknown.name");
		if (vo.getSharedByID() == 0)
			username = "";
		else if (userId == vo.getSharedByID()) {
			username = this.getBundleString("sharedby.you");
		} else {
			WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(vo.getSharedByID());
			if (profile != null)
				username = profile.getUserName();
		}
		return username;
	}

	/**
	 * Shows the pending label while the share is flagged pending, and the active label otherwise.
	 */
	public String getStatus() {
		String status = this.getBundleString("status.active");
		if (vo.isSharePending())
			status = this.getBundleString("status.pending");
		return status;
	}

	/**
	 * Share id 42 gives key "42", which ShareUserDataModel compares ignoring case.
	 */
	public String getKey() {
		return Integer.toString(vo.getId());
	}

	public SharedFileVO getItem() {
		return vo;
	}

	@Override
	public int getPermissions() {
		return vo.getPermissions();
	}
}
