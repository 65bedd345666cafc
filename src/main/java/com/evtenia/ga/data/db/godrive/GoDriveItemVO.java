/*
 * Describes one drive item as seen by one user. Item-wide data such as type, creation,
 * modification, trash, lock and current revision sit in fields here. Per-user data (user id,
 * parent, share id, role, pending flag, share date and sharer, encryption) is delegated to the
 * embedded itemUser. The display name lives either in itemName or in itemUser's shared name
 * depending on the shared flag, so setShared must be called before setName or getName. clone
 * copies itemUser deeply but shares the list and thumbnail references.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.ga.core.godrive.GoDriveItemType;
import com.evtenia.ga.data.db.links.LinkVO;

import java.sql.Timestamp;
import java.util.List;

public class GoDriveItemVO implements Cloneable {
	
	private int itemId = 0;
	
	/**
	 * Created eagerly so the delegating accessors never meet null unless setItemUser(null) is
	 * called.
	 */
	private GoDriveItemUserVO itemUser = new GoDriveItemUserVO();
	
	/**
	 * @see GoDriveItemType
	 */
	private GoDriveItemType itemType = null;

	private String itemName = null;

	private int createdBy = 0;
	
	private Timestamp createdOn = null;
	
	private int modifiedBy = 0;
	
	private Timestamp modifiedOn = null;
	
	/**
	 * New items count as stubbed until told otherwise.
	 */
	private boolean stubbed = true;
	
	private boolean shared = false;
	
	private boolean trashed = false;
	
	private int trashedBy = 0;
	
	private Timestamp trashedOn = null;
	
	private int currentVolumeId = 0;	
	
	private String currentRelativePath = null;
	
	private long currentFileSize = 0;
	
	private int currentRevId = 0;
	
	private int currentRevNumber = 0;
	
	private boolean locked = false;
	
	private int lockedBy = 0;
	
	private Timestamp lockedOn = null;
	
	private boolean lockRead = false;
	
	/**
	 * revisions, comments and links stay null until set; they are not empty lists.
	 */
	private List<GoDriveRevisionVO> revisions = null;
	
	private List<GoDriveCommentVO> comments = null;
	
	private List<LinkVO> links = null;
	
	private GoDriveThumbnailVO thumbnail = null;
	
	private boolean hasComments = false;
	
	private Timestamp expiresOn = null;
	
	private boolean linked = false;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
		// Keeps itemUser's item id matching this one. Calling setItemUser afterwards replaces that
		// object, whose item id may differ.
		this.itemUser.setItemId(itemId);
	}

	/**
	 * Returns itemUser's uniqueId, the id of the item-user record, not the user's id, which
	 * getUserId gives.
	 */
	public int getItemUserId() {
		return itemUser.getUniqueId();
	}
	
	public GoDriveItemType getItemType() {
		return itemType;
	}

	public void setItemType(GoDriveItemType itemType) {
		this.itemType = itemType;
	}

	/**
	 * Shared items show the user's shared name, others the item name. Example: setShared(true)
	 * then setName("Report") stores sharedName "Report" with itemName null; a later
	 * setShared(false) makes getName return null.
	 */
	public String getName() {
		String currentName = itemName;
		if(isShared()){
			currentName = itemUser.getSharedName();
		}

		return currentName;
	}

	/**
	 * Clears the other slot so only one of the two names is ever held.
	 */
	public void setName(String name) {
		if(isShared()){
			itemUser.setSharedName(name);
			itemName = null;
		}
		else{
			itemUser.setSharedName(null);
			itemName = name;
		}
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public int getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public boolean isStubbed() {
		return stubbed;
	}

	public void setStubbed(boolean stubbed) {
		this.stubbed = stubbed;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isTrashed() {
		return trashed;
	}

	public void setTrashed(boolean trashed) {
		this.trashed = trashed;
	}

	public int getTrashedBy() {
		return trashedBy;
	}

	public void setTrashedBy(int trashedBy) {
		this.trashedBy = trashedBy;
	}

	public Timestamp getTrashedOn() {
		return trashedOn;
	}

	public void setTrashedOn(Timestamp trashedOn) {
		this.trashedOn = trashedOn;
	}

	public int getCurrentVolumeId() {
		return currentVolumeId;
	}

	public void setCurrentVolumeId(int currentVolumeId) {
		this.currentVolumeId = currentVolumeId;
	}

	public void setCurrentRelativePath(String currentRelativePath) {
		this.currentRelativePath = currentRelativePath;
	}

	public String getCurrentRelativePath() {
		return currentRelativePath;
	}

	public long getCurrentFileSize() {
		return currentFileSize;
	}

	public void setCurrentFileSize(long currentFileSize) {
		this.currentFileSize = currentFileSize;
	}

	public int getCurrentRevNumber() {
		return currentRevNumber;
	}

	public void setCurrentRevNumber(int currentRevisionNumber) {
		this.currentRevNumber = currentRevisionNumber;
	}

	public int getCurrentRevId() {
		return currentRevId;
	}

	public void setCurrentRevId(int currentRevisionId) {
		this.currentRevId = currentRevisionId;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(int lockedBy) {
		this.lockedBy = lockedBy;
	}

	public Timestamp getLockedOn() {
		return lockedOn;
	}

	public void setLockedOn(Timestamp lockedOn) {
		this.lockedOn = lockedOn;
	}

	public boolean isLockRead() {
		return lockRead;
	}

	public void setLockRead(boolean lockRead) {
		this.lockRead = lockRead;
	}

	public int getUserId() {
		return itemUser.getUserId();
	}

	public void setUserId(int userId) {
		this.itemUser.setUserId(userId);
	}

	public int getParentItemId() {
		return itemUser.getParentItemId();
	}

	public void setParentItemId(int parentItemId) {
		this.itemUser.setParentItemId(parentItemId);
	}

	public boolean isRootWorkspace(){
		// Only a parent id of -1 marks the root workspace; the default 0 does not.
		return (itemUser.getParentItemId()==-1 ? true : false);
	}

	public int getShareItemId() {
		return itemUser.getShareItemId();
	}

	public void setShareItemId(int shareItemId) {
		this.itemUser.setShareItemId(shareItemId);
	}

	public int getRoleId() {
		return itemUser.getRoleId();
	}

	public void setRoleId(int roleId) {
		this.itemUser.setRoleId(roleId);
	}

	public boolean isSharePending() {
		return itemUser.isSharePending();
	}

	public void setSharePending(boolean sharePending) {
		this.itemUser.setSharePending(sharePending);
	}

	public Timestamp getSharedOn() {
		return itemUser.getSharedOn();
	}

	public void setSharedOn(Timestamp sharedOn) {
		this.itemUser.setSharedOn(sharedOn);
	}

	public int getSharedBy() {
		return itemUser.getSharedBy();
	}

	public void setSharedBy(int sharedBy) {
		this.itemUser.setSharedBy(sharedBy);
	}

	public List<GoDriveRevisionVO> getRevisions() {
		return revisions;
	}

	public void setRevisions(List<GoDriveRevisionVO> revisions) {
		this.revisions = revisions;
	}

	public List<GoDriveCommentVO> getComments() {
		return comments;
	}

	public void setComments(List<GoDriveCommentVO> comments) {
		this.comments = comments;
	}
	
	public boolean isWorkspace(){
		GoDriveItemType type = getItemType();
		boolean ret = false;
		
		// Calling equals on the constant means a null itemType gives false rather than an
		// exception; isFile does the same.
		if(GoDriveItemType.WORKSPACE.equals(type)){
			ret = true;
		}
		
		return ret;
	}
	
	public boolean isFile(){
		GoDriveItemType type = getItemType();
		boolean ret = false;
		
		if(GoDriveItemType.FILE.equals(type)){
			ret = true;
		}
		
		return ret;
	}

	public EncryptionInfo getEncryptionInfo() {
		return itemUser.getEncryptionInfo();
	}

	public void setEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.itemUser.setEncryptionInfo(encryptionInfo);
	}

	public GoDriveThumbnailVO getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(GoDriveThumbnailVO thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Raw access to itemName regardless of the shared flag, used by clone so both name slots are
	 * carried over unchanged.
	 */
	protected String getItemName() {
		return itemName;
	}

	protected void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public GoDriveItemUserVO getItemUser() {
		return itemUser;
	}

	public void setItemUser(GoDriveItemUserVO itemUser) {
		this.itemUser = itemUser;
	}

	/**
	 * Independent flag; it is not derived from the comments list, which may be null while this is
	 * true.
	 */
	public boolean hasComments() {
		return hasComments;
	}

	public void setHasComments(boolean hasComments) {
		this.hasComments = hasComments;
	}

	public Timestamp getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(Timestamp expiresOn) {
		this.expiresOn = expiresOn;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public List<LinkVO> getLinks() {
		return links;
	}

	public void setLinks(List<LinkVO> links) {
		this.links = links;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		GoDriveItemVO itemCopy = new GoDriveItemVO();
		
		itemCopy.setItemId(this.getItemId());
		itemCopy.setItemType(this.getItemType());
		// Cloning itemUser keeps changes to the copy's per-user share fields from reaching the
		// original; revisions, comments, links, thumbnail and the timestamps remain shared
		// references.
		itemCopy.setItemUser((GoDriveItemUserVO) this.getItemUser().clone());
		itemCopy.setItemName(this.getItemName());
		itemCopy.setComments(this.getComments());
		itemCopy.setCreatedBy(this.getCreatedBy());
		itemCopy.setCreatedOn(this.getCreatedOn());
		itemCopy.setCurrentVolumeId(this.getCurrentVolumeId());
		itemCopy.setCurrentRelativePath(this.getCurrentRelativePath());
		itemCopy.setCurrentFileSize(this.getCurrentFileSize());
		itemCopy.setCurrentRevId(this.getCurrentRevId());
		itemCopy.setCurrentRevNumber(this.getCurrentRevNumber());
		itemCopy.setLocked(this.isLocked());
		itemCopy.setLockedBy(this.getLockedBy());
		itemCopy.setLockedOn(this.getLockedOn());
		itemCopy.setLockRead(this.isLockRead());
		itemCopy.setModifiedBy(this.getModifiedBy());
		itemCopy.setModifiedOn(this.getModifiedOn());
		itemCopy.setRevisions(this.getRevisions());
		itemCopy.setShared(this.isShared());
		itemCopy.setStubbed(this.isStubbed());
		itemCopy.setThumbnail(this.getThumbnail());
		itemCopy.setTrashed(this.isTrashed());
		itemCopy.setTrashedBy(this.getTrashedBy());
		itemCopy.setTrashedOn(this.getTrashedOn());
		itemCopy.setExpiresOn(this.getExpiresOn());
		itemCopy.setLinked(this.isLinked());
		itemCopy.setLinks(this.getLinks());
		
		return itemCopy;
	}
}
