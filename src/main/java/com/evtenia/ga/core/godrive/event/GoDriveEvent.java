/*
 * Carries the details of one GoDrive user action so that listeners can audit it or send
 * notifications about it; GoDriveEventProcessor.fireEvent passes the same instance to each
 * registered GoDriveEventListener.handleEvent in turn. Only the id and user session come through
 * the constructor, and the source type defaults to WEB_USER. Every other field starts empty and is
 * filled through setters by whoever reports the action, so which fields hold values depends on the
 * event type. Getters hand back the stored references themselves, so a list or set changed by one
 * listener is seen by the listeners that run after it.
 */
package com.evtenia.ga.core.godrive.event;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

/**
 * An event is created when a user performs an action that either needs to be audited
 * or generate a notification.
 */
public class GoDriveEvent {

	/**
	 * Set only by the constructor and has no setter, so the id stays fixed for the life of the
	 * event.
	 */
	private long eventId = 0;
	/**
	 * Stays null until setEventType is called; the type's isAudit flag says whether the action is
	 * one to audit.
	 */
	private GoDriveEventType eventType = null;
	/**
	 * The three item lists stay null until set and are kept as the very list passed in, not a
	 * copy.
	 */
	private List<GoDriveItemVO> addedAccessItems = null;
	private List<GoDriveItemVO> removedAccessItems = null;
	private List<GoDriveItemVO> affectedItems = null;
	/**
	 * Primitive with no initializer, so an event reads as unsuccessful until setSuccessful(true)
	 * is called.
	 */
	private boolean successful;
	/**
	 * Start and end times are plain longs left at 0 until set; the class stores them as given and
	 * computes nothing from them.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private UserSession userSession = null; 
	private String systemName = null;
	/**
	 * Boxed numbers such as this one stay null until set, which lets a reader tell an absent value
	 * from 0.
	 */
	private Integer fileItemId = null;
	private Integer fileUserId = null;
	private String fileName = null;
	private Long fileSize = null;
	private String filePath = null;
	/**
	 * Both shared flags are primitives and read false until set.
	 */
	private boolean fileShared = false;
	private Integer fileRevisionNumber = null;
	private Integer fileRevisionId = null;
	private Integer folderItemId = null;
	private Integer folderUserId = null;
	private String folderName = null;
	private boolean folderShared = false;
	private Integer parentFolderId = null;
	/**
	 * Origin and destination folder id and name pairs stay null until set; the class does not
	 * require an id and its name to be set together.
	 */
	private Integer originFolderId = null;
	private String originFolderName = null;
	private Integer destinationFolderId = null;
	private String destinationFolderName = null;
	private String previousName = null;
	private String newName = null;
	private Integer restoredFromRevisionNumber = null;
	private Integer restoredFromRevisionId = null;
	private Integer accessUserId = null;
	private String accessUserName = null;
	private List<WebUserVO> shareInvitees = null;
	private GoDriveDeviceVO device = null;
	/**
	 * Boxed Boolean with three states: null when no lock state was recorded, otherwise true or
	 * false; unboxing a null getLocked() result into a boolean throws NullPointerException.
	 */
	private Boolean locked = null;
	private Boolean readLock = null;
	private Integer lockedBy = null;
	private String lockedByUserName = null;
	private Throwable exception = null;
	/**
	 * A Set, so an address equal to one already present is held once; null until setInviteeEmails.
	 */
	private Set<InternetAddress> inviteeEmails = null;
	/**
	 * Both timestamps, lastModified and sharedOn, are null until set.
	 */
	private Timestamp lastModified = null;
	private Integer sharedByUserId = null;
	private String comment = null;
	/**
	 * Unlike the boxed ids above, this and the associated user, role and domain ids are ints that
	 * read 0 until set.
	 */
	private int shareItemId = 0;
	private Timestamp sharedOn = null;
	private int associatedUserId = 0;	// user associated with shared item
	private String associatedEmailAddress = null; // email address of user associated with shared item
	private int roleId = 0;
	private int domainId = 0;
	/**
	 * Given WEB_USER by the constructor rather than here, so it is never null unless
	 * setSourceType(null) is called.
	 */
	private GoDriveSourceType sourceType = null;
	private String sourceName = null;
	
	
	/**
	 * Protected, so only subclasses and code in this package can create events; eventId and
	 * userSession are stored as given, with no null check.
	 */
	protected GoDriveEvent(long eventId, UserSession userSession) {

		this.eventId = eventId;
		this.userSession = userSession;
		// Actions not driven by a web user must override this default through setSourceType.
		sourceType = GoDriveSourceType.WEB_USER;

	}
	
	public long getEventId() {
		return eventId;
	}

	public GoDriveEventType getEventType() {
		return eventType;
	}

	public void setEventType(GoDriveEventType eventType) {
		this.eventType = eventType;
	}
	
	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the session passed to the constructor unless setUserSession has replaced it.
	 */
	public UserSession getUserSession() {
		return userSession;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getPreviousName() {
		return previousName;
	}

	public void setPreviousName(String previousName) {
		this.previousName = previousName;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public Integer getRestoredFromRevisionNumber() {
		return restoredFromRevisionNumber;
	}

	public void setRestoredFromRevisionNumber(Integer restoredFromRevisionNumber) {
		this.restoredFromRevisionNumber = restoredFromRevisionNumber;
	}

	public Integer getRestoredFromRevisionId() {
		return restoredFromRevisionId;
	}

	public void setRestoredFromRevisionId(Integer restoredFromRevisionId) {
		this.restoredFromRevisionId = restoredFromRevisionId;
	}

	public Integer getAccessUserId() {
		return accessUserId;
	}

	public void setAccessUserId(Integer accessUserId) {
		this.accessUserId = accessUserId;
	}

	public String getAccessUserName() {
		return accessUserName;
	}

	public void setAccessUserName(String accessUserName) {
		this.accessUserName = accessUserName;
	}

	public List<WebUserVO> getShareInvitees() {
		return shareInvitees;
	}

	public void setShareInvitees(List<WebUserVO> shareInvitees) {
		this.shareInvitees = shareInvitees;
	}

	public GoDriveDeviceVO getDevice() {
		return device;
	}

	public void setDevice(GoDriveDeviceVO device) {
		this.device = device;
	}

	/**
	 * Stored independently of the successful flag; setting one does not change the other.
	 */
	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public Integer getFileItemId() {
		return fileItemId;
	}

	public void setFileItemId(Integer fileItemId) {
		this.fileItemId = fileItemId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Boxed Long, so a file size left unset is null, not 0.
	 */
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isFileShared() {
		return fileShared;
	}

	public void setFileShared(boolean fileShared) {
		this.fileShared = fileShared;
	}

	public Integer getFolderItemId() {
		return folderItemId;
	}

	public void setFolderItemId(Integer folderItemId) {
		this.folderItemId = folderItemId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public boolean isFolderShared() {
		return folderShared;
	}

	public void setFolderShared(boolean folderShared) {
		this.folderShared = folderShared;
	}

	public Integer getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(Integer parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public Integer getOriginFolderId() {
		return originFolderId;
	}

	public void setOriginFolderId(Integer originFolderId) {
		this.originFolderId = originFolderId;
	}

	public String getOriginFolderName() {
		return originFolderName;
	}

	public void setOriginFolderName(String originFolderName) {
		this.originFolderName = originFolderName;
	}

	public Integer getDestinationFolderId() {
		return destinationFolderId;
	}

	public void setDestinationFolderId(Integer destinationFolderId) {
		this.destinationFolderId = destinationFolderId;
	}

	public String getDestinationFolderName() {
		return destinationFolderName;
	}

	public void setDestinationFolderName(String destinationFolderName) {
		this.destinationFolderName = destinationFolderName;
	}

	public Integer getFileRevisionNumber() {
		return fileRevisionNumber;
	}

	public void setFileRevisionNumber(Integer fileRevisionNumber) {
		this.fileRevisionNumber = fileRevisionNumber;
	}

	public Integer getFileRevisionId() {
		return fileRevisionId;
	}

	public void setFileRevisionId(Integer fileRevisionId) {
		this.fileRevisionId = fileRevisionId;
	}

	/**
	 * Returns the boxed value, possibly null, like getLocked.
	 */
	public Boolean getReadLock() {
		return readLock;
	}

	public void setReadLock(Boolean readLock) {
		this.readLock = readLock;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Integer getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(Integer lockedBy) {
		this.lockedBy = lockedBy;
	}

	public String getLockedByUserName() {
		return lockedByUserName;
	}

	public void setLockedByUserName(String lockedByUserName) {
		this.lockedByUserName = lockedByUserName;
	}

	/**
	 * Returns the stored set itself, so changes made through it alter the event.
	 */
	public Set<InternetAddress> getInviteeEmails() {
		return inviteeEmails;
	}

	public void setInviteeEmails(Set<InternetAddress> inviteeEmails) {
		this.inviteeEmails = inviteeEmails;
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	public Integer getSharedByUserId() {
		return sharedByUserId;
	}

	public void setSharedByUserId(Integer sharedByUserId) {
		this.sharedByUserId = sharedByUserId;
	}

	public Timestamp getSharedOn() {
		return sharedOn;
	}

	public void setSharedOn(Timestamp sharedOn) {
		this.sharedOn = sharedOn;
	}

	/**
	 * Returns the list held by the event, or null if no list was set.
	 */
	public List<GoDriveItemVO> getAddedAccessItems() {
		return addedAccessItems;
	}

	public void setAddedAccessItems(List<GoDriveItemVO> addedAccessItems) {
		this.addedAccessItems = addedAccessItems;
	}

	public List<GoDriveItemVO> getRemovedAccessItems() {
		return removedAccessItems;
	}

	public void setRemovedAccessItems(List<GoDriveItemVO> removedAccessItems) {
		this.removedAccessItems = removedAccessItems;
	}

	/**
	 * Null unless setAffectedItems was called; callers iterating it must handle null.
	 */
	public List<GoDriveItemVO> getAffectedItems() {
		return affectedItems;
	}

	public void setAffectedItems(List<GoDriveItemVO> affectedItems) {
		this.affectedItems = affectedItems;
	}

	public Integer getFileUserId() {
		return fileUserId;
	}

	public void setFileUserId(Integer fileUserId) {
		this.fileUserId = fileUserId;
	}

	public Integer getFolderUserId() {
		return folderUserId;
	}

	public void setFolderUserId(Integer folderUserId) {
		this.folderUserId = folderUserId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	
	
	public void setShareItemId(int shareItemId)
	{
		this.shareItemId = shareItemId;
	}
	
	public int getShareItemId()
	{
		return this.shareItemId;
	}

	public void setAssociatedUserId(int associatedUserId) {
		this.associatedUserId = associatedUserId;
	}

	public int getAssociatedUserId() {
		return associatedUserId;
	}
	
	/**
	 * Writes the field that getAssociatedEmailAddress reads, even though the two method names
	 * differ.
	 */
	public void setAssociatedEmail(String associatedEmailAddress) {
		this.associatedEmailAddress = associatedEmailAddress;
	}

	public String getAssociatedEmailAddress() {
		return associatedEmailAddress;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public GoDriveSourceType getSourceType() {
		return sourceType;
	}

	/**
	 * Replaces the WEB_USER default set by the constructor.
	 */
	public void setSourceType(GoDriveSourceType sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceName() {
		return sourceName;
	}

	/**
	 * Stored as given; the class does not tie the name to the source type.
	 */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	} 
	
}
