/*
 * Value object describing a role as a set of independent permission flags plus a name, a
 * description and a list of delegated roles. A new instance has id NO_ACCESS_ROLE_ID, every flag
 * false and an empty delegated list, so a role left unfilled grants nothing. No flag here implies
 * another, so any such rule lives in calling code.
 */
package com.evtenia.ga.data.db.godrive;

import java.util.ArrayList;
import java.util.List;

public class GoDriveRoleVO {
	private int id;
	private String name,description;
	private boolean readAllowed,writeAllowed,lockAllowed,renameAllowed,deleteAllowed,commentAllowed,
		shareAllowed,manageLocksAllowed,manageAccessAllowed,linkAllowed;
	/**
	 * Starts as an empty list with initial capacity 5; that capacity only sizes the list and does
	 * not limit it.
	 */
	private List<GoDriveRoleVO> delegatedRoles;
	/**
	 * Sentinel id -1 that the constructor assigns, so a role whose id was never set reports this
	 * value.
	 */
	public final static int NO_ACCESS_ROLE_ID=-1;
	
	public GoDriveRoleVO() {
		id=NO_ACCESS_ROLE_ID;
		name=null;
		description=null;
		readAllowed=false;
		writeAllowed=false;
		lockAllowed=false;
		renameAllowed=false;
		deleteAllowed=false;
		commentAllowed=false;
		shareAllowed=false;
		manageLocksAllowed=false;
		manageAccessAllowed=false;
		delegatedRoles=new ArrayList<GoDriveRoleVO>(5);
		linkAllowed=false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isReadAllowed() {
		return readAllowed;
	}

	public void setReadAllowed(boolean readAllowed) {
		this.readAllowed = readAllowed;
	}

	public boolean isWriteAllowed() {
		return writeAllowed;
	}

	public void setWriteAllowed(boolean writeAllowed) {
		this.writeAllowed = writeAllowed;
	}

	public boolean isLockAllowed() {
		return lockAllowed;
	}

	public void setLockAllowed(boolean lockAllowed) {
		this.lockAllowed = lockAllowed;
	}

	public boolean isRenameAllowed() {
		return renameAllowed;
	}

	public void setRenameAllowed(boolean renameAllowed) {
		this.renameAllowed = renameAllowed;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public void setDeleteAllowed(boolean deleteAllowed) {
		this.deleteAllowed = deleteAllowed;
	}

	public boolean isCommentAllowed() {
		return commentAllowed;
	}

	public void setCommentAllowed(boolean commentAllowed) {
		this.commentAllowed = commentAllowed;
	}

	public boolean isShareAllowed() {
		return shareAllowed;
	}

	public void setShareAllowed(boolean shareAllowed) {
		this.shareAllowed = shareAllowed;
	}

	public boolean isManageLocksAllowed() {
		return manageLocksAllowed;
	}

	public void setManageLocksAllowed(boolean manageLocksAllowed) {
		this.manageLocksAllowed = manageLocksAllowed;
	}

	public boolean isManageAccessAllowed() {
		return manageAccessAllowed;
	}

	public void setManageAccessAllowed(boolean manageAccessAllowed) {
		this.manageAccessAllowed = manageAccessAllowed;
	}

	/**
	 * Returns the held list itself, so changes made through it alter this role.
	 */
	public List<GoDriveRoleVO> getDelegatedRoles() {
		return delegatedRoles;
	}

	/**
	 * Replaces the list reference; passing null makes getDelegatedRoles return null.
	 */
	public void setDelegatedRoles(List<GoDriveRoleVO> delegatedRoles) {
		this.delegatedRoles = delegatedRoles;
	}

	public boolean isLinkAllowed() {
		return linkAllowed;
	}

	public void setLinkAllowed(boolean linkAllowed) {
		this.linkAllowed = linkAllowed;
	}
}
