/*
 * Holds one user's relation to one drive item: the item and user ids, the parent item, the share
 * item id, the shared name, role, pending flag, who shared it and when, encryption info and
 * subscription level. GoDriveItemVO embeds one of these and delegates its per-user accessors to
 * it. roleId and subscription default to -1, and every other field starts at 0, false or null.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.crypto.EncryptionInfo;

import java.sql.Timestamp;

public class GoDriveItemUserVO implements Cloneable {
	
	private int uniqueId = 0;
	private int itemId = 0;
	private int userId = 0;
	/**
	 * GoDriveItemVO.isRootWorkspace treats -1 here as the root; the default 0 does not count as
	 * root.
	 */
	private int parentItemId = 0;
	private int shareItemId = 0;
	private String sharedName = null;
	/**
	 * -1 is the default before a role is set, distinct from any assigned id.
	 */
	private int roleId = -1;
	private boolean sharePending = false;
	private Timestamp sharedOn = null;
	private int sharedBy = 0;
	private EncryptionInfo encryptionInfo = null;
	//level of subscription
	private int subscription = -1;
	
	public int getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getParentItemId() {
		return parentItemId;
	}
	public void setParentItemId(int parentItemId) {
		this.parentItemId = parentItemId;
	}
	public int getShareItemId() {
		return shareItemId;
	}
	public void setShareItemId(int shareItemId) {
		this.shareItemId = shareItemId;
	}
	public String getSharedName() {
		return sharedName;
	}
	public void setSharedName(String sharedName) {
		this.sharedName = sharedName;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public boolean isSharePending() {
		return sharePending;
	}
	public void setSharePending(boolean sharePending) {
		this.sharePending = sharePending;
	}
	public Timestamp getSharedOn() {
		return sharedOn;
	}
	public void setSharedOn(Timestamp sharedOn) {
		this.sharedOn = sharedOn;
	}
	public int getSharedBy() {
		return sharedBy;
	}
	public void setSharedBy(int sharedBy) {
		this.sharedBy = sharedBy;
	}
	public EncryptionInfo getEncryptionInfo() {
		return encryptionInfo;
	}
	public void setEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.encryptionInfo = encryptionInfo;
	}
	public int getSubscription() {
		return subscription;
	}
	public void setSubscription(int subscription) {
		this.subscription = subscription;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		GoDriveItemUserVO itemCopy = new GoDriveItemUserVO();
		itemCopy.setUniqueId(uniqueId);
		itemCopy.setItemId(itemId);
		itemCopy.setParentItemId(parentItemId);
		itemCopy.setUserId(userId);
		itemCopy.setShareItemId(shareItemId);
		itemCopy.setSharedName(sharedName);
		itemCopy.setEncryptionInfo(encryptionInfo);
		itemCopy.setRoleId(roleId);
		itemCopy.setSharedBy(sharedBy);
		itemCopy.setSharedOn(sharedOn);
		itemCopy.setSharePending(sharePending);
		itemCopy.setSubscription(subscription);
		return itemCopy;
	}	

}
