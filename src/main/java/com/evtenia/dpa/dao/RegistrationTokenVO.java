/*
 * Carries one registration token: the token string, the invited email address, the creation time,
 * the inviter's name and id, a user id, a verification code, and share details. The share details
 * are item, role, share folder, share name, permissions and subfolder access. It has no behavior
 * beyond getters and setters.
 */
package com.evtenia.dpa.dao;

import java.io.Serializable;
import java.sql.Timestamp;

public class RegistrationTokenVO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = -4786805679470388094L;
	/**
	 * The key that RegistrationTokenDAO.getDetails and delete take to find this token.
	 */
	private String token = null;
	private String emailAddress = null;	
	private Timestamp createdOn = null;
	private String invitedBy = null;
	private int virtualFileId = 0;
	private String recipientId = null;
	/**
	 * Starts at 0. RegistrationTokenDAO has a separate updateUserId that takes this object, so
	 * this value can change after insert.
	 */
	private int userId = 0;
	/**
	 * Can be looked up with getRegistrationTokenByVerificationCode and changed with
	 * updateVerificationCode in RegistrationTokenDAO.
	 */
	private String verificationCode = null;
	/**
	 * findPendingInvitations and getPendingInvitationCountByItem in RegistrationTokenDAO filter by
	 * this item id.
	 */
	private int goDriveItemId = 0;
	/**
	 * RegistrationTokenDAO.updateGoDriveRoleId changes this value through the token string, not
	 * through this object.
	 */
	private int goDriveRoleId = 0;
	private int invitedById = 0;
	private String goDriveItemSharedName = null;
	private int shareFolderId = 0;
	/**
	 * Stored as a plain int with no checking in the setter, so any value is kept as given.
	 */
	private int permissions = 0;
	private String shareName = null;
	private boolean subfolderAccess = false;
	
	public boolean isSubfolderAccess() {
		return subfolderAccess;
	}

	public void setSubfolderAccess(boolean subfolderAccess) {
		this.subfolderAccess = subfolderAccess;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

    public Timestamp getCreatedOn() {
        return createdOn;
    }


    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }

    public int getVirtualFileId() {
        return virtualFileId;
    }

    public void setVirtualFileId(int virtualFileId) {
        this.virtualFileId = virtualFileId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	
	public int getGoDriveItemId() {
		return goDriveItemId;
	}
	
	public void setGoDriveItemId(int goDriveItemId) {
		this.goDriveItemId = goDriveItemId;
	}
	
	public int getGoDriveRoleId() {
		return goDriveRoleId;
	}
	
	public void setGoDriveRoleId(int goDriveRoleId) {
		this.goDriveRoleId = goDriveRoleId;
	}

	public int getInvitedById() {
		return invitedById;
	}

	public void setInvitedById(int invitedById) {
		this.invitedById = invitedById;
	}

	public String getGoDriveItemSharedName() {
		return goDriveItemSharedName;
	}

	public void setGoDriveItemSharedName(String goDriveItemSharedName) {
		this.goDriveItemSharedName = goDriveItemSharedName;
	}

	public int getShareFolderId() {
		return shareFolderId;
	}

	public void setShareFolderId(int shareFolderId) {
		this.shareFolderId = shareFolderId;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
}
