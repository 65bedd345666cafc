/*
 * Holds three integer tallies from a group membership sync: the current count and how many
 * memberships were added and removed. Each starts at zero and is changed only through its setter.
 */
package com.evtenia.dpa.ldap.sync;

public class LDAPSyncUserGroupResult {

	private int userGroupCount = 0;
	private int userGroupAddedCount = 0;
	private int userGroupRemovedCount = 0;
	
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
	
	
}
