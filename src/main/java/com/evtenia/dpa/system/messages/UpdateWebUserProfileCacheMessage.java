/*
 * Carries a WebUserProfile and a secure-folder web user id as a system message; only the default
 * constructor exists, so both come from setters.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.webusers.WebUserProfile;

import java.io.Serializable;

public class UpdateWebUserProfileCacheMessage extends AbstractSystemMessage implements Serializable{
	private static final long serialVersionUID = -4965904403067513240L;
	private WebUserProfile profile = null;
	/**
	 * -1 is what the getter returns when the setter was never called.
	 */
	private int secureFolderWebUserId = -1;

	public void setProfile(WebUserProfile profile) {
		this.profile = profile;
	}

	public WebUserProfile getProfile() {
		return profile;
	}

	public void setSecureFolderWebUserId(int secureFolderWebUserId) {
		this.secureFolderWebUserId = secureFolderWebUserId;
	}

	public int getSecureFolderWebUserId() {
		return secureFolderWebUserId;
	}
}
