/*
 * Carries the outcome of syncing one user: the user's ID, flags for system account, added,
 * updated, disabled, bypassed, validated and conflict, three group membership tallies, and a
 * reason text. Every field starts at zero, false or null, so a result nobody filled in reads as
 * nothing having happened.
 */
package com.evtenia.dpa.ldap.sync;

public class LDAPSyncUserResult {

	/**
	 * Stays 0 until set, so a result with 0 here carries no user ID.
	 */
	private int userID = 0;
	private boolean systemAccount = false;
	private boolean added = false;
	private boolean updated = false;
	private boolean disabled = false;
	private boolean bypassed = false;
	private boolean validated = false;
	private boolean userConflict = false;
	/**
	 * These group tallies mirror the ones in the group result type and also default to zero.
	 */
	private int userGroupCount = 0;
	private int userGroupAddedCount = 0;
	private int userGroupRemovedCount = 0;	
	/**
	 * Null until setBypassReason is called; nothing here ties it to the bypassed flag, so callers
	 * must set the two separately.
	 */
	private String bypassReason = null;
	
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public boolean isSystemAccount() {
		return systemAccount;
	}

	public void setSystemAccount(boolean systemAccount) {
		this.systemAccount = systemAccount;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isBypassed() {
		return bypassed;
	}

	public void setBypassed(boolean bypassed) {
		this.bypassed = bypassed;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public boolean isUserConflict() {
		return userConflict;
	}

	public void setUserConflict(boolean userConflict) {
		this.userConflict = userConflict;
	}

	public int getUserGroupCount() {
		return userGroupCount;
	}

	public void setUserGroupCount(int userGroupCount) {
		this.userGroupCount = userGroupCount;
	}

	public int getUserGroupAddedCount() {
		return userGroupAddedCount;
	}

	public void setUserGroupAddedCount(int userGroupAddedCount) {
		this.userGroupAddedCount = userGroupAddedCount;
	}

	public int getUserGroupRemovedCount() {
		return userGroupRemovedCount;
	}

	public void setUserGroupRemovedCount(int userGroupRemovedCount) {
		this.userGroupRemovedCount = userGroupRemovedCount;
	}

	public String getBypassReason() {
		return bypassReason;
	}

	public void setBypassReason(String bypassReason) {
		this.bypassReason = bypassReason;
	}
	
}
