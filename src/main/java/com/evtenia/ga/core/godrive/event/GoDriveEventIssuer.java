/*
 * Turns device, file and folder operations done in one user session into GoDriveEvent objects and
 * hands each one to the shared GoDriveEventProcessor. Every public method either delegates to an
 * overload or builds exactly one event, sets its success flag (and the cause on failure), adds
 * fields for that operation, and ends by calling processor.fireEvent. Each event starts in
 * buildEvent, which assigns a fresh id, the performer session and the system name. File and folder
 * events then pass through generateFileEvent or generateFolderEvent, which check the item type,
 * copy the item's state and take the domain from the item owner's profile. Device events and
 * failed upload or folder-creation events skip that path and take the domain id from the caller or
 * the device.
 */
package com.evtenia.ga.core.godrive.event;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveItemType;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.links.LinkUI;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

/**
 * One issuer is bound to one performer session, and every event it builds carries that session.
 * The class keeps no per-event state between calls, so one instance can fire any number of events
 * in any order.
 */
public class GoDriveEventIssuer {

	/**
	 * Attached to every event by buildEvent. The login-success overload that updates login data
	 * also reads the user id from it.
	 */
	private UserSession performerSession = null;
	/**
	 * Resolved once when the issuer is created. Every event built here goes to this processor
	 * instance and to no other sink.
	 */
	private GoDriveEventProcessor processor=GoDriveEventProcessor.getInstance();
	
	/**
	 * The session is stored as given. Events fired later through this issuer all report it as the
	 * performer.
	 */
	public GoDriveEventIssuer(UserSession performerSession) {
		super();
		this.performerSession = performerSession;
	}

	/**
	 * Uses buildEvent directly rather than generateFileEvent, so no item is involved and the
	 * domain comes from the caller instead of a profile lookup.
	 */
	public void fireDeviceLoginFailedEvent(long startTime,long endTime,Throwable cause,
			int domainId) {
		
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICELOGIN);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setDomainId(domainId);
		this.processor.fireEvent(event);
	}
		
	/**
	 * Fires the same event as the four-argument overload with updateLogin false, so the stored
	 * last-login date and the login-attempt counter stay as they are.
	 */
	public void fireDeviceLoginSuccessfulEvent(long startTime,long endTime,
			int domainId) {
	 
		fireDeviceLoginSuccessfulEvent(startTime,endTime,domainId, false);
					
	}
	
	/**
	 * With updateLogin true, the user's login bookkeeping is updated before the event is built. If
	 * either utility call throws, no event is built or fired.
	 */
	public void fireDeviceLoginSuccessfulEvent(long startTime,long endTime,int domainId, boolean updateLogin) {

		if (updateLogin) {
			// The stored login date is the wall-clock time of this call, not the startTime or
			// endTime passed in, so the two can differ by however long the caller took to report.
			Timestamp lastLoginDate = new Timestamp(System.currentTimeMillis());
			WebUserLoginUtilities.saveLastLoginDate(performerSession.getUserId(), lastLoginDate);
			// Runs after the date is saved. Both calls use the performer session's user id, so
			// this overload needs a session that carries a user.
			WebUserLoginUtilities.resetLoginAttempts(performerSession.getUserId());
		}
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICELOGIN);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDomainId(domainId);
		this.processor.fireEvent(event);
	}
		
	/**
	 * Mirrors the login-failure event with the DEVICELOGOUT type. The domain is taken from the
	 * caller.
	 */
	public void fireDeviceLogoutFailedEvent(long startTime,long endTime,
			Throwable cause,int domainId) {
		
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICELOGOUT);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setDomainId(domainId);
		this.processor.fireEvent(event);
	}
		
	/**
	 * Successful logout. Like the other device-session events, it carries no device object, only
	 * the caller's domain id.
	 */
	public void fireDeviceLogoutSuccessfulEvent(long startTime,long endTime,
			int domainId) {
 
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICELOGOUT);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDomainId(domainId);
		this.processor.fireEvent(event);
					
	}	
	
	/**
	 * The domain is read through device.getDomain().getId(), so both the device and its domain
	 * must be non-null here.
	 */
	public void fireDevicePinNotificationSuccessfulEvent(long startTime,long endTime,GoDriveDeviceVO device) {
		
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEPINNOTIFICATION);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);	
	}
		
	/**
	 * Failure counterpart of the pin notification event. The device is still needed because its
	 * domain supplies the event's domain id.
	 */
	public void fireDevicePinNotificationFailedEvent(long startTime,long endTime,GoDriveDeviceVO device,Throwable cause) {
		
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEPINNOTIFICATION);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setDevice(device);
		event.setException(cause);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);		
	}
	
	/**
	 * Records a successful pin submission for the device. The domain is taken from the device, as
	 * in the other device-bound events.
	 */
	public void fireDevicePinSubmitSuccessfulEvent(long startTime,long endTime,GoDriveDeviceVO device) {
		
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEPINSUBMIT);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);		
	}
	
	/**
	 * Same fields as the success case plus the cause. The device must be non-null because its
	 * domain is dereferenced.
	 */
	public void fireDevicePinSubmitFailedEvent(long startTime,long endTime,GoDriveDeviceVO device,
			Throwable cause) {
		
		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEPINSUBMIT);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);
	}
		
	/**
	 * A successful registration has a device, so the domain is read from it rather than passed in.
	 */
	public void fireDeviceRegisteredSuccessfulEvent(long startTime,long endTime,GoDriveDeviceVO device) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEREGISTER);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);			
	}
		
	/**
	 * Unlike the success case, this takes no device and gets the domain id directly from the
	 * caller.
	 */
	public void fireDeviceRegisteredFailedEvent(long startTime,long endTime,Throwable cause,
			int domainId) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEREGISTER);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setDomainId(domainId);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Fires DEVICEREGISTRATIONAPPROVED for a device. Success and failure share the type and differ
	 * only in the success flag and the cause.
	 */
	public void fireDeviceRegistrationApprovedSuccessfulEvent(long startTime,long endTime,GoDriveDeviceVO device) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEREGISTRATIONAPPROVED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);				
	}
		
	/**
	 * The failure variant still requires a non-null device with a domain.
	 */
	public void fireDeviceRegistrationApprovedFailureEvent(long startTime,long endTime,
			GoDriveDeviceVO device,Throwable cause) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEREGISTRATIONAPPROVED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);	 
	}
	
	/**
	 * Fires DEVICEREGISTRATIONDENIED. The fields are the same as for approval; only the event type
	 * differs.
	 */
	public void fireDeviceRegistrationDeniedSuccessfulEvent(long startTime,long endTime,GoDriveDeviceVO device) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEREGISTRATIONDENIED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);			
	}
		
	/**
	 * The failure variant of the denial event. The device and its domain must be non-null.
	 */
	public void fireDeviceRegistrationDeniedFailureEvent(long startTime,long endTime,
			GoDriveDeviceVO device,Throwable cause) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICEREGISTRATIONDENIED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);	 
	}
	
	/**
	 * Fires DEVICESTATUSCHANGED with the device's domain. Here the device must be non-null, unlike
	 * the failure overload below.
	 */
	public void fireDeviceStatusChangedSuccessfulEvent(long startTime,long endTime, GoDriveDeviceVO device) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICESTATUSCHANGED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(true);
		event.setDevice(device);
		event.setDomainId(device.getDomain().getId());
		this.processor.fireEvent(event);			
	}
		
	/**
	 * The only device event that accepts a null device. The device field is then null and the
	 * domain falls back to -1.
	 */
	public void fireDeviceStatusChangedFailureEvent(long startTime,long endTime,
			GoDriveDeviceVO device,Throwable cause) {

		GoDriveEvent event=buildEvent(GoDriveEventType.DEVICESTATUSCHANGED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setDevice(device);
		event.setException(cause);
		
		// The domain is read only when a device exists; calling getDomain() on a null device would
		// throw before the event is fired.
		if (device!=null)
		{
			event.setDomainId(device.getDomain().getId());
		}
		else
		{	
			// -1 marks the event as having no known domain when no device is available.
			event.setDomainId(-1);
		}
		this.processor.fireEvent(event);	 
	}
	
	/**
	 * File events start from generateFileEvent, which throws IllegalArgumentException unless the
	 * item is of FILE type. Deletion adds nothing beyond the success flag.
	 */
	public void fireFileDeletedSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFile) {
		
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILEDELETED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Same snapshot of the file as the success case, with the cause attached.
	 */
	public void fireFileDeletedFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFile,Throwable cause) {
		
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILEDELETED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * A plain download. The source type and source name are left as the event's defaults.
	 */
	public void fireFileDownloadSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFile) {
		
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEDOWNLOADED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		this.processor.fireEvent(event);				
	}
	
	/**
	 * The source type becomes LINK only for a non-empty linkName, but the source name is always
	 * set. For example, linkName "" leaves the default type and stores "" as the name, while
	 * linkName "share1" gives type LINK and name "share1".
	 */
	public void fireFileDownloadSuccessfulEvent(long startTime, long endTime, GoDriveItemVO affectedFile, String linkName) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILEDOWNLOADED, affectedFile, startTime, endTime);
		if (!StringUtilities.isEmpty(linkName))
			event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(linkName);
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant of the link-aware download. The LINK rule matches the success case: the
	 * type is set only for a non-empty name, and the name is always copied.
	 */
	public void fireFileDownloadFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFile, String linkName, Throwable cause) {
		
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEDOWNLOADED, affectedFile, startTime,endTime);
		if (!StringUtilities.isEmpty(linkName))
			event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(linkName);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);		
	}

	/**
	 * The failure variant without a link name. The source fields keep their defaults.
	 */
	public void fireFileDownloadFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFile, Throwable cause) {
		
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEDOWNLOADED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);		
	}
	
	/**
	 * generateFileEvent has already copied the file's own lock fields; these calls overwrite them.
	 * locked is forced true, lockedBy becomes the file owner's user id, and readLock takes the
	 * applyToFolder flag.
	 */
	public void fireFileLockedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,boolean applyToFolder,List<GoDriveItemVO> affectedItems) {
	
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILELOCKED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setLocked(true);
		event.setLockedBy(affectedFile.getUserId());
		event.setReadLock(applyToFolder);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);			
	}
	
	/**
	 * The failure event still reports locked as true, with the owner as lockedBy and applyToFolder
	 * as readLock, so consumers must read the success flag to tell that the lock did not take
	 * effect.
	 */
	public void fireFileLockedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,boolean applyToFolder,Throwable cause) {
	
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILELOCKED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setLocked(true);
		event.setLockedBy(affectedFile.getUserId());
		event.setReadLock(applyToFolder);
		event.setException(cause);
		this.processor.fireEvent(event);		
	}

	/**
	 * originFolder and destinationFolder must be non-null because their ids and names are read
	 * directly. The three item lists are passed through as given.
	 */
	public void fireFileMovedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,GoDriveItemVO originFolder,GoDriveItemVO destinationFolder,
			List<GoDriveItemVO> affectedItems,
			List<GoDriveItemVO> addedAccessItems,List<GoDriveItemVO> removedAccessItems) {
					
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEMOVED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setOriginFolderId(originFolder.getItemId());
		event.setOriginFolderName(originFolder.getName());
		event.setDestinationFolderId(destinationFolder.getItemId());
		event.setDestinationFolderName(destinationFolder.getName());
		event.setAffectedItems(affectedItems);
		event.setAddedAccessItems(addedAccessItems);
		event.setRemovedAccessItems(removedAccessItems);
		this.processor.fireEvent(event);	
	}

	/**
	 * The failure variant records the intended origin and destination, so both folder items are
	 * still required. No item lists are attached.
	 */
	public void fireFileMovedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,GoDriveItemVO originFolder,GoDriveItemVO destinationFolder,
			Throwable cause) {
					
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEMOVED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setOriginFolderId(originFolder.getItemId());
		event.setOriginFolderName(originFolder.getName());
		event.setDestinationFolderId(destinationFolder.getItemId());
		event.setDestinationFolderName(destinationFolder.getName());
		this.processor.fireEvent(event);
	}
	
	/**
	 * The previous and new names come from the caller. The file name copied by generateFileEvent
	 * is whatever affectedFile holds at call time.
	 */
	public void fireFileRenamedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,String previousName,String newName, List<GoDriveItemVO> affectedItems) {
				
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILERENAMED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setPreviousName(previousName);
		event.setNewName(newName);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant keeps both names, so the attempted rename can be read from the event.
	 */
	public void fireFileRenamedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,String previousName,String newName, Throwable cause) {
				
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILERENAMED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setPreviousName(previousName);
		event.setNewName(newName);
		this.processor.fireEvent(event);		
	}
	
	/**
	 * Restoring a file attaches the list of items the restore touched.
	 */
	public void fireFileRestoredSuccessfulEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, List<GoDriveItemVO> affectedItems) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILERESTORED, affectedFile, startTime, endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);
	}

	/**
	 * A failed restore carries only the item snapshot and the cause.
	 */
	public void fireFileRestoredFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFile, Throwable cause) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILERESTORED, affectedFile, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Both the revision number and the revision id it was restored from are recorded. The file's
	 * current revision fields still come from the item via generateFileEvent.
	 */
	public void fireFileRevisionRestoredSuccessfulEvent(long startTime, long endTime, GoDriveItemVO affectedFile,
			int restoredFromRevisionNumber, int restoredFromRevisionId, List<GoDriveItemVO> affectedItems) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILEREVISIONRESTORED, affectedFile, startTime, endTime);
		event.setSuccessful(true);
		event.setRestoredFromRevisionNumber(restoredFromRevisionNumber);
		event.setRestoredFromRevisionId(restoredFromRevisionId);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant still records the revision the restore targeted.
	 */
	public void fireFileRevisionRestoredFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFile,
			int restoredFromRevisionNumber, int restoredFromRevisionId, Throwable cause) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILEREVISIONRESTORED, affectedFile, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setRestoredFromRevisionNumber(restoredFromRevisionNumber);
		event.setRestoredFromRevisionId(restoredFromRevisionId);
		this.processor.fireEvent(event);
	}

	/**
	 * The comment text is stored on the event as given.
	 */
	public void fireFileCommentAddSuccessfulEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, String comment) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILECOMMENTADDED, affectedFile, startTime, endTime);
		event.setSuccessful(true);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}

	/**
	 * The comment text is kept on failure too, so the attempted comment is visible.
	 */
	public void fireFileCommentAddFailedEvent(long startTime, long endTime, 
			GoDriveItemVO affectedFile, String comment, Throwable cause) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILECOMMENTADDED, affectedFile, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The same shape as adding a comment, with the FILECOMMENTDELETED type.
	 */
	public void fireFileCommentDeleteSuccessfulEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, String comment) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILECOMMENTDELETED, affectedFile, startTime, endTime);
		event.setSuccessful(true);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}

	/**
	 * Failure to delete a comment. It carries the comment text and the cause.
	 */
	public void fireFileCommentDeleteFailedEvent(long startTime, long endTime, 
			GoDriveItemVO affectedFile, String comment, Throwable cause) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILECOMMENTDELETED, affectedFile, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The associated user is the one who shared the file, read from the item's sharedBy value.
	 */
	public void fireFileShareAcceptedSuccessfulEvent(long startTime,long endTime, GoDriveItemVO affectedFile) {
			
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILESHAREACCEPTED, affectedFile, startTime,endTime);
		event.setAssociatedUserId(affectedFile.getSharedBy());
		event.setSuccessful(true);				
		this.processor.fireEvent(event);		
	}
	
	/**
	 * Same associated user as the success case. affectedFile must be non-null since getSharedBy is
	 * read before the event is fired.
	 */
	public void fireFileShareAcceptedFailedEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFile,Throwable cause) {

		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILESHAREACCEPTED, affectedFile, startTime,endTime);
		event.setAssociatedUserId(affectedFile.getSharedBy());
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Sets both associatedUserId and sharedByUserId from getSharedBy. generateFileEvent has
	 * already set sharedByUserId from the same getter, so the second write stores the same value
	 * again.
	 */
	public void fireFileShareDeniedSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFile) {
		
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILESHAREDENIED, affectedFile, startTime,endTime);
		event.setAssociatedUserId(affectedFile.getSharedBy());
		event.setSuccessful(true);
		event.setSharedByUserId(affectedFile.getSharedBy());				
		this.processor.fireEvent(event);	
	}
	
	/**
	 * The failure variant sets the same two user ids as the success case, plus the cause.
	 */
	public void fireFileShareDeniedFailedEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFile,Throwable cause) {

		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILESHAREDENIED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setAssociatedUserId(affectedFile.getSharedBy());
		event.setSharedByUserId(affectedFile.getSharedBy());
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * sharedByUserId and sharedOn from the parameters replace the values generateFileEvent copied
	 * from the item. Invitees come as two collections: known users and raw email addresses.
	 */
	public void fireFileShareInviteSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,int sharedByUserId,
			Timestamp sharedOn,List<WebUserVO> invitees,
			Set<InternetAddress> inviteeEmails) {
			
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILESHAREINVITE, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setSharedByUserId(sharedByUserId);
		event.setSharedOn(sharedOn);
		event.setShareInvitees(invitees);
		event.setInviteeEmails(inviteeEmails);
		this.processor.fireEvent(event);		
	}
	
	/**
	 * There is no sharedOn parameter here, so the event keeps the item's own sharedOn value from
	 * generateFileEvent.
	 */
	public void fireFileShareInviteFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFile,
			int sharedByUserId, List<WebUserVO> invitees, Set<InternetAddress> inviteeEmails, Throwable cause) {

		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILESHAREINVITE, affectedFile, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setSharedByUserId(sharedByUserId);
		event.setShareInvitees(invitees);
		event.setInviteeEmails(inviteeEmails);
		this.processor.fireEvent(event);
	}

	/**
	 * One of two revoke overloads: this one names an account by id and name. The email overload
	 * below is used when only an address is known.
	 */
	public void fireFileShareInviteRevokedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,int accessForUserId, String accessForUserName) {
					
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILESHAREINVITEREVOKED, affectedFile, startTime,endTime);
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);
		event.setSuccessful(true);				
		this.processor.fireEvent(event);
	}
	
	/**
	 * Only the associated email is set. The access user id and name stay at the event's defaults.
	 */
	public void fireFileShareInviteRevokedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile, String associatedEmail) {
					
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILESHAREINVITEREVOKED, affectedFile, startTime,endTime);			
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(true);				
		this.processor.fireEvent(event);
	}

	/**
	 * Failure variant for a revoke aimed at a user account.
	 */
	public void fireFileShareInviteRevokedFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, int accessForUserId, String accessForUserName, Throwable cause) {

		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILESHAREINVITEREVOKED, affectedFile, startTime, endTime);			
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Failure variant for a revoke aimed at an email address.
	 */
	public void fireFileShareInviteRevokedFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, String associatedEmail, Throwable cause) {

		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILESHAREINVITEREVOKED, affectedFile, startTime, endTime);			
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Revoking an accepted share from a user account uses FILESHAREREVOKED. That is the same type
	 * the file ownership-removal events below use.
	 */
	public void fireFileShareRevokedSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFile,
			int accessForUserId, String accessForUserName) {
					
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILESHAREREVOKED, affectedFile, startTime,endTime);			
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);
		event.setSuccessful(true);				
		this.processor.fireEvent(event);
	}
	
	/**
	 * The email form of share revocation. Only the associated email identifies the recipient.
	 */
	public void fireFileShareRevokedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile, String associatedEmail) {
					
		GoDriveEvent event=generateFileEvent(GoDriveEventType.FILESHAREREVOKED, affectedFile, startTime,endTime);			
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(true);				
		this.processor.fireEvent(event);
	}

	/**
	 * Failure variant of revoking a user's access to the file.
	 */
	public void fireFileShareRevokedFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, int accessForUserId, String accessForUserName, Throwable cause) {

		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILESHAREREVOKED, affectedFile, startTime, endTime);			
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Failure variant of revoking access given to an email address.
	 */
	public void fireFileShareRevokedFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFile, String associatedEmail, Throwable cause) {

		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILESHAREREVOKED, affectedFile, startTime, endTime);			
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Trashing attaches the items it affected.
	 */
	public void fireFileTrashedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,List<GoDriveItemVO> affectedItems) {
					
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILETRASHED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);
	}
	
	/**
	 * A failed trash has no affected items, only the cause.
	 */
	public void fireFileTrashedFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFile,
			Throwable cause) {
					
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILETRASHED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * locked is set to false here, overriding the value generateFileEvent copied from the item.
	 * The lockedBy and readLock values from the item are left as they were.
	 */
	public void fireFileUnlockedSuccessfulEvent(long startTime,long endTime, GoDriveItemVO affectedFile, 
			List<GoDriveItemVO> affectedItems) {
			
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEUNLOCKED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setLocked(false);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);			
	}
	
	/**
	 * The failure variant leaves the lock fields exactly as copied from the item.
	 */
	public void fireFileUnlockedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFile,Throwable cause) {
			
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEUNLOCKED, affectedFile, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);		
	}
	
	/**
	 * The plain upload form. The source fields keep their defaults.
	 */
	public void fireFileUploadSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFile,
			List<GoDriveItemVO> affectedItems) {
				
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEUPLOADED, affectedFile, startTime,endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);		
		this.processor.fireEvent(event);
	}
	
	/**
	 * The same link rule as downloads applies: the type is LINK only for a non-empty linkName, and
	 * the name is always stored.
	 */
	public void fireFileUploadSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFile,
			List<GoDriveItemVO> affectedItems, String linkName) {
				
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILEUPLOADED, affectedFile, startTime,endTime);
		if (!StringUtilities.isEmpty(linkName))
			event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(linkName);		
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);		
		this.processor.fireEvent(event);

	}	
	
	/**
	 * The caller chooses the source type and name outright. No emptiness check is made, so a null
	 * type is stored as null.
	 */
	public void fireFileUploadSuccessfulEvent(long startTime, long endTime, GoDriveItemVO affectedFile,
			List<GoDriveItemVO> affectedItems, GoDriveSourceType sourceType, String sourceName) {

		GoDriveEvent event = this.generateFileEvent(GoDriveEventType.FILEUPLOADED, affectedFile, startTime, endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);
		event.setSourceType(sourceType);
		event.setSourceName(sourceName);
		this.processor.fireEvent(event);
	}

	/**
	 * Delegates with a null linkName, so the source type stays at its default and the source name
	 * is null.
	 */
	public void fireFileUploadFailedEvent(long startTime,long endTime, String fileName,String filePath,long fileSize,  
			Integer parentFolderId,
			Integer revNumber, Integer revisionId,Throwable cause,int domainId,
			GoDriveItemVO affectedFile) {
		
		fireFileUploadFailedEvent(startTime,endTime,fileName,filePath,fileSize
				,parentFolderId,revNumber,revisionId,cause,domainId,null,
				affectedFile);
			
	}	
	
	/**
	 * Built from raw values without an item snapshot, so there is no item-type check and no
	 * profile lookup, and the domain comes from the caller. The nullable Integer ids are stored as
	 * passed.
	 */
	public void fireFileUploadFailedEvent(long startTime,long endTime, String fileName,String filePath, long fileSize,  
			Integer parentFolderId,
			Integer revNumber, Integer revisionId,Throwable cause, int domainId,String linkName,
			GoDriveItemVO affectedFile) {

		GoDriveEvent event=buildEvent(GoDriveEventType.FILEUPLOADED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setFileName(fileName);
		event.setFilePath(filePath);
		event.setFileSize(fileSize);
		event.setFileRevisionNumber(revNumber);
		event.setFileRevisionId(revisionId);
		event.setParentFolderId(parentFolderId);
		event.setDomainId(domainId);
		if (!StringUtilities.isEmpty(linkName))
			event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(linkName);
		// Wraps affectedFile in a fixed-size one-element list. A null affectedFile gives a list
		// holding one null entry rather than an empty list.
		event.setAffectedItems(Arrays.asList(new GoDriveItemVO[] { affectedFile }));
		this.processor.fireEvent(event);
	}
	
	/**
	 * Like the link-name overload, but the caller sets the source type directly and no
	 * affectedItems list is attached at all.
	 */
	public void fireFileUploadFailedEvent(long startTime, long endTime, String fileName,String filePath,long fileSize,
			Integer parentFolderId, Integer revNumber, Integer revisionId,Throwable cause,int domainId,
			GoDriveSourceType sourceType, String sourceName) {

		GoDriveEvent event = buildEvent(GoDriveEventType.FILEUPLOADED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setFileName(fileName);
		event.setFilePath(filePath);
		event.setFileSize(fileSize);
		event.setFileRevisionNumber(revNumber);
		event.setFileRevisionId(revisionId);
		event.setParentFolderId(parentFolderId);
		event.setDomainId(domainId);
		event.setSourceType(sourceType);
		event.setSourceName(sourceName);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Folder events start from generateFolderEvent, which accepts only WORKSPACE-type items.
	 * Folder comments mirror file comments.
	 */
	public void fireFolderCommentAddSuccessfulEvent(long startTime, long endTime,
			GoDriveItemVO affectedFolder, String comment) {

		GoDriveEvent event = this.generateFolderEvent(GoDriveEventType.FOLDERCOMMENTADDED, affectedFolder, startTime, endTime);
		event.setSuccessful(true);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}

	/**
	 * Failure variant. It keeps the comment text.
	 */
	public void fireFolderCommentAddFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFolder, String comment,Throwable cause) {

		GoDriveEvent event = this.generateFolderEvent(GoDriveEventType.FOLDERCOMMENTADDED, affectedFolder, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The comment text is recorded for a folder comment deletion.
	 */
	public void fireFolderCommentDeleteSuccessfulEvent(long startTime, long endTime,
			GoDriveItemVO affectedFolder, String comment) {

		GoDriveEvent event = this.generateFolderEvent(GoDriveEventType.FOLDERCOMMENTDELETED, affectedFolder, startTime, endTime);
		event.setSuccessful(true);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}

	/**
	 * Failure variant of a folder comment deletion.
	 */
	public void fireFolderCommentDeleteFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFolder, String comment, Throwable cause) {

		GoDriveEvent event = this.generateFolderEvent(GoDriveEventType.FOLDERCOMMENTDELETED, affectedFolder, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setComment(comment);
		this.processor.fireEvent(event);
	}
	
	/**
	 * A new folder is described by its item snapshot plus the items it affected.
	 */
	public void fireFolderCreatedSuccessfulEvent(long startTime,long endTime, GoDriveItemVO affectedFolder,
			List<GoDriveItemVO> affectedItems) {
		
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERCREATED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);	
	}	
	
	/**
	 * As the above, with a caller-chosen source type and name stored without checks.
	 */
	public void fireFolderCreatedSuccessfulEvent(long startTime, long endTime, GoDriveItemVO affectedFolder,
			List<GoDriveItemVO> affectedItems, GoDriveSourceType sourceType, String sourceName) {

		GoDriveEvent event = this.generateFolderEvent(GoDriveEventType.FOLDERCREATED, affectedFolder, startTime, endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);
		event.setSourceType(sourceType);
		event.setSourceName(sourceName);
		this.processor.fireEvent(event);
	}

	/**
	 * Creation failed, so there is no folder item. The event is built from the name, parent id and
	 * domain the caller passes.
	 */
	public void fireFolderCreatedFailedEvent(long startTime, long endTime, String folderName,
			int parentFolderId, Throwable cause, int domainId) {

		GoDriveEvent event = buildEvent(GoDriveEventType.FOLDERCREATED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setFolderName(folderName);
		event.setParentFolderId(parentFolderId);
		event.setDomainId(domainId);
		this.processor.fireEvent(event);
	}

	/**
	 * As the above, plus the source type and name taken as given.
	 */
	public void fireFolderCreatedFailedEvent(long startTime, long endTime, String folderName,
			int parentFolderId, Throwable cause, int domainId, GoDriveSourceType sourceType, String sourceName) {

		GoDriveEvent event = buildEvent(GoDriveEventType.FOLDERCREATED);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setFolderName(folderName);
		event.setParentFolderId(parentFolderId);
		event.setDomainId(domainId);
		event.setSourceType(sourceType);
		event.setSourceName(sourceName);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Deleting a folder adds nothing beyond the snapshot and the success flag.
	 */
	public void fireFolderDeletedSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFolder) {
					
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERDELETED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		this.processor.fireEvent(event);		
	}
	
	/**
	 * The failure variant adds only the cause.
	 */
	public void fireFolderDeletedFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFolder,
			Throwable cause) {
					
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERDELETED, affectedFolder, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Same rules as a file move: the origin and destination must be non-null, and the three lists
	 * are passed through.
	 */
	public void fireFolderMovedSuccessfulEvent(long startTime,long endTime, GoDriveItemVO affectedFolder,
			GoDriveItemVO originFolder, GoDriveItemVO destinationFolder, List<GoDriveItemVO> affectedItems,
			List<GoDriveItemVO> addedAccessItems,List<GoDriveItemVO> removedAccessItems) {
			
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERMOVED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setOriginFolderId(originFolder.getItemId());
		event.setOriginFolderName(originFolder.getName());
		event.setDestinationFolderId(destinationFolder.getItemId());
		event.setDestinationFolderName(destinationFolder.getName());
		event.setAffectedItems(affectedItems);
		event.setAddedAccessItems(addedAccessItems);
		event.setRemovedAccessItems(removedAccessItems);
		this.processor.fireEvent(event);		
	}

	/**
	 * Despite its name, this fires FOLDERMOVED through generateFolderEvent and serves as the
	 * failure partner of fireFolderMovedSuccessfulEvent. The origin and destination must be
	 * non-null.
	 */
	public void fireWorkspaceMovedFailedEvent(long startTime, long endTime,
			GoDriveItemVO affectedFolder, GoDriveItemVO originFolder, GoDriveItemVO destinationFolder, Throwable cause) {

		GoDriveEvent event = this.generateFolderEvent(GoDriveEventType.FOLDERMOVED, affectedFolder, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);	
		event.setOriginFolderId(originFolder.getItemId());
		event.setOriginFolderName(originFolder.getName());
		event.setDestinationFolderId(destinationFolder.getItemId());
		event.setDestinationFolderName(destinationFolder.getName());
		this.processor.fireEvent(event);
	}
	
	/**
	 * The previous and new names come from the caller. The folder name field holds whatever
	 * affectedFolder carries at call time.
	 */
	public void fireFolderRenamedSuccessfulEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder,String previousName,String newName,
			List<GoDriveItemVO> affectedItems) {
					
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERRENAMED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setPreviousName(previousName);
		event.setNewName(newName);
		event.setAffectedItems(affectedItems);
		
		this.processor.fireEvent(event);				
	}
	
	/**
	 * The failure variant keeps both names.
	 */
	public void fireFolderRenamedFailedEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder,String previousName,String newName,
			Throwable cause) {
					
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERRENAMED, affectedFolder, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setPreviousName(previousName);
		event.setNewName(newName);
		
		this.processor.fireEvent(event);				
	}	
	
	/**
	 * Restoring a folder attaches the items it brought back.
	 */
	public void fireFolderRestoredSuccessfulEvent(long startTime,
			long endTime, GoDriveItemVO affectedFolder,
			List<GoDriveItemVO> affectedItems) {
			
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERRESTORED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);
		this.processor.fireEvent(event);		
	}
	
	/**
	 * The failure variant adds only the cause.
	 */
	public void fireFolderRestoredFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder,Throwable cause) {
			
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERRESTORED, affectedFolder, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);				
		this.processor.fireEvent(event);				
	}	

	/**
	 * Accepting a folder share records the sharer as the associated user and attaches the items
	 * that gained access.
	 */
	public void fireFolderShareAcceptedSuccessfulEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder,List<GoDriveItemVO> addedAccessItems) {
		
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERSHAREACCEPTED, affectedFolder, startTime,endTime);
		event.setAssociatedUserId(affectedFolder.getSharedBy());
		event.setSuccessful(true);	
		event.setAddedAccessItems(addedAccessItems);	
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * The failure variant has no access items, only the sharer and the cause.
	 */
	public void fireFolderShareAcceptedFailedEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder,Throwable cause) {
		
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERSHAREACCEPTED, affectedFolder, startTime,endTime);
		event.setAssociatedUserId(affectedFolder.getSharedBy());
		event.setSuccessful(false);
		event.setException(cause);		
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * As with files, sharedByUserId is written again with the same getSharedBy value that
	 * generateFolderEvent already stored.
	 */
	public void fireFolderShareDeniedSuccessfulEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder) {
		
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERSHAREDENIED, affectedFolder, startTime,endTime);		
		event.setSuccessful(true);
		event.setAssociatedUserId(affectedFolder.getSharedBy());
		event.setSharedByUserId(affectedFolder.getSharedBy());				
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * The failure variant of a denial sets the same pair of user ids.
	 */
	public void fireFolderShareDeniedFailedEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder,Throwable cause) {
		
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERSHAREDENIED, affectedFolder, startTime,endTime);
		event.setSuccessful(false);		
		event.setAssociatedUserId(affectedFolder.getSharedBy());
		event.setSharedByUserId(affectedFolder.getSharedBy());
		event.setException(cause);		
		this.processor.fireEvent(event);
	}

	/**
	 * sharedByUserId and sharedOn from the parameters override the item's values copied by
	 * generateFolderEvent.
	 */
	public void fireFolderShareInviteSuccessfulEvent(long startTime,long endTime, 
			GoDriveItemVO affectedFolder,int sharedByUserId,Timestamp sharedOn, List<WebUserVO> invitees,
			Set<InternetAddress> inviteeEmails) {
			
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREINVITE, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setSharedByUserId(sharedByUserId);
		event.setSharedOn(sharedOn);
		event.setShareInvitees(invitees);	
		event.setInviteeEmails(inviteeEmails);
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * With no sharedOn parameter, the item's own sharedOn value remains on the event.
	 */
	public void fireFolderShareInviteFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFolder,
			int sharedByUserId, List<WebUserVO> invitees, Set<InternetAddress> inviteeEmails, Throwable cause) {

		GoDriveEvent event = generateFolderEvent(GoDriveEventType.FOLDERSHAREINVITE, affectedFolder, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		event.setSharedByUserId(sharedByUserId);
		event.setShareInvitees(invitees);
		event.setInviteeEmails(inviteeEmails);
		this.processor.fireEvent(event);
	}

	/**
	 * Revoking a pending folder invite for a user account.
	 */
	public void fireFolderShareInviteRevokedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder,int accessForUserId, String accessForUserName) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREINVITEREVOKED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);						
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * Revoking a pending folder invite sent to an email address.
	 */
	public void fireFolderShareInviteRevokedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder, String associatedEmail) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREINVITEREVOKED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setAssociatedEmail(associatedEmail);											
		this.processor.fireEvent(event);	
		
	}
	
	/**
	 * Failure variant for a user-account invite revoke.
	 */
	public void fireFolderShareInviteRevokedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder,int accessForUserId, String accessForUserName,Throwable cause) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREINVITEREVOKED, affectedFolder, startTime,endTime);
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);
		event.setSuccessful(false);						
		event.setException(cause);
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * Failure variant for an email invite revoke.
	 */
	public void fireFolderShareInviteRevokedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder, String associatedEmail, Throwable cause) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREINVITEREVOKED, affectedFolder, startTime,endTime);				
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(false);							
		event.setException(cause);
		this.processor.fireEvent(event);
		
	}
	
	/**
	 * Unlike the file version, a successful folder share revoke also carries the items whose
	 * access was removed.
	 */
	public void fireFolderShareRevokedSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFolder,
			int accessForUserId, String accessForUserName, List<GoDriveItemVO> removedAccess) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREREVOKED, affectedFolder, startTime,endTime);
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);		
		event.setRemovedAccessItems(removedAccess);
		event.setSuccessful(true);				
		this.processor.fireEvent(event);		
	}
	
	/**
	 * The email form sets only the associated email and attaches no removed-access list.
	 */
	public void fireFolderShareRevokedSuccessfulEvent(long startTime,long endTime,GoDriveItemVO affectedFolder,
			String associatedEmail) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREREVOKED, affectedFolder, startTime,endTime);		
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(true);				
		this.processor.fireEvent(event);
		
	}	

	/**
	 * Failure variant for revoking a user's folder access.
	 */
	public void fireFolderShareRevokedFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFolder,
			int accessForUserId, String accessForUserName, Throwable cause) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREREVOKED, affectedFolder, startTime,endTime);
		event.setAccessUserId(accessForUserId);
		event.setAccessUserName(accessForUserName);
		event.setSuccessful(false);				
			event.setException(cause);
		this.processor.fireEvent(event);	
		
	}
	
	/**
	 * Failure variant for revoking an email's folder access.
	 */
	public void fireFolderShareRevokedFailedEvent(long startTime,long endTime,GoDriveItemVO affectedFolder,
			String associatedEmail, Throwable cause) {
					
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERSHAREREVOKED, affectedFolder, startTime,endTime);		
		event.setAssociatedEmail(associatedEmail);
		event.setSuccessful(false);				
			event.setException(cause);
		this.processor.fireEvent(event);
		
	}	
	
	/**
	 * Trashing a folder attaches every affected item the caller passes.
	 */
	public void fireFolderTrashedSuccessfulEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder,List<GoDriveItemVO> affectedItems) {
				
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERTRASHED, affectedFolder, startTime,endTime);
		event.setSuccessful(true);
		event.setAffectedItems(affectedItems);			
		this.processor.fireEvent(event);
	}
	
	/**
	 * The failure variant adds only the cause.
	 */
	public void fireFolderTrashedFailedEvent(long startTime,long endTime,
			GoDriveItemVO affectedFolder,Throwable cause) {
				
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FOLDERTRASHED, affectedFolder, startTime,endTime);
		event.setSuccessful(false);			
		event.setException(cause);
		this.processor.fireEvent(event);
	}		
	
	/**
	 * Always reports success. The event type is chosen by isFile(): a file gives FILEUPDATED and
	 * anything else gives FOLDERUPDATED. A non-file item that is not WORKSPACE makes
	 * generateFolderEvent throw IllegalArgumentException, so nothing is fired.
	 */
	public void fireItemUpdatedEvent(long startTime,long endTime, GoDriveItemVO affectedItem) {
		
		GoDriveEvent event=null;		
		if (affectedItem.isFile())													
			event=generateFileEvent(GoDriveEventType.FILEUPDATED, affectedItem, startTime,endTime);
		else
			event=generateFolderEvent(GoDriveEventType.FOLDERUPDATED, affectedItem, startTime,endTime);
										
		event.setSuccessful(true);
		
		this.processor.fireEvent(event);		
	}

	/**
	 * Built as a folder event, so affectedFolder must be a WORKSPACE item. The transferred files
	 * are carried as added-access items.
	 */
	public void fireFilesTransferedEvent(long startTime,long endTime,GoDriveItemVO affectedFolder,
			List<GoDriveItemVO> addedAccessItems) {
		
		GoDriveEvent event=generateFolderEvent(GoDriveEventType.FILESTRANSFERED, affectedFolder, startTime,endTime);
		event.setAddedAccessItems(addedAccessItems);
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}
	
	//FILE OPERATION MODE
	public void fireFileOwnershipRemovedEvent(long startTime,long endTime,
			GoDriveItemVO oldOwner,GoDriveItemVO newOwner,
			List<GoDriveItemVO> accessesRemoved) {
			
		// Ownership removal is reported with the FILESHAREREVOKED type, built from the old owner's
		// item. Consumers tell it apart from an ordinary share revoke by the extra fields set
		// below.
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILESHAREREVOKED, oldOwner, startTime,endTime);
		
		event.setRemovedAccessItems(accessesRemoved);			
		
		// The new owner's item becomes the single affected item only when present. With a null
		// newOwner, affectedItems stays at the event's default.
		if (newOwner!=null) {
			
			List<GoDriveItemVO> affectedItems=new ArrayList<GoDriveItemVO>(1);
			affectedItems.add(newOwner);						
			event.setAffectedItems(affectedItems);
		}
		
		// The access user is the old owner, read from the item's user id.
		event.setAccessUserId(oldOwner.getUserId());
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The failure form omits the access user id and the item lists, so only the item snapshot and
	 * the cause identify what was attempted.
	 */
	public void fireFileOwnershipRemovedEvent(long startTime,long endTime,
			GoDriveItemVO oldOwner, Throwable cause) {
		
		GoDriveEvent event=this.generateFileEvent(GoDriveEventType.FILESHAREREVOKED, oldOwner, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);		
	}	
	
	//FOLDER OPERATION MODE
	public void fireFolderOwnershipRemovedEvent(long startTime,long endTime,
			GoDriveItemVO oldOwner,GoDriveItemVO newOwner,List<GoDriveItemVO> accessesRemoved) {
			
		// The folder counterpart of ownership removal, using FOLDERSHAREREVOKED and the same
		// optional new-owner rule.
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERSHAREREVOKED, oldOwner, startTime,endTime);
		
		event.setRemovedAccessItems(accessesRemoved);
			
		
		if (newOwner!=null) {
			List<GoDriveItemVO> affectedItems=new ArrayList<GoDriveItemVO>(1);
			affectedItems.add(newOwner);

			event.setAffectedItems(affectedItems);
		}
		
		// The access user is again the old owner's user id.
		event.setAccessUserId(oldOwner.getUserId());
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The failure variant of folder ownership removal. It carries only the snapshot and the cause.
	 */
	public void fireFolderOwnershipRemovedEvent(long startTime,long endTime,
			GoDriveItemVO oldOwner, Throwable cause) {
		
		GoDriveEvent event=this.generateFolderEvent(GoDriveEventType.FOLDERSHAREREVOKED, oldOwner, startTime,endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);		
	}		

	/**
	 * An expired file reports the accesses it removed as removed-access items.
	 */
	public void fireFileExpiredSuccessfullyEvent(long startTime, long endTime, GoDriveItemVO affectedFile, List<GoDriveItemVO> cleanedAccess) {
		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILEEXPIRED, affectedFile, startTime, endTime);
		event.setRemovedAccessItems(cleanedAccess);
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}

	/**
	 * This takes an Exception rather than a Throwable, like the link events below.
	 */
	public void fireFileExpiredFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFile, Exception cause) {
		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILEEXPIRED, affectedFile, startTime, endTime);
		event.setSuccessful(false);
		event.setException(cause);
		this.processor.fireEvent(event);
	}

	/**
	 * Link events always use the LINK source type. The source name is the URL LinkUI.getSiteURL
	 * builds for the link, not a link name.
	 */
	public void fireFileLinkCreatedSuccessfullyEvent(long startTime, long endTime, GoDriveItemVO affectedFile, LinkVO link) {
		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILELINKADDED, affectedFile, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant computes the same link URL, so link must be usable by getSiteURL even
	 * when creation failed.
	 */
	public void fireFileLinkCreatedFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFile, LinkVO link, Exception cause) {
		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILELINKADDED, affectedFile, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setException(cause);
		event.setSuccessful(false);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The folder form of link creation. Same source fields as the file form.
	 */
	public void fireFolderLinkCreatedSuccessfullyEvent(long startTime, long endTime, GoDriveItemVO affectedFolder, LinkVO link) {
		GoDriveEvent event = generateFolderEvent(GoDriveEventType.FOLDERLINKADDED, affectedFolder, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant for folder link creation.
	 */
	public void fireFolderLinkCreatedFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFolder, LinkVO link, Exception cause) {
		GoDriveEvent event = generateFolderEvent(GoDriveEventType.FOLDERLINKADDED, affectedFolder, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setException(cause);
		event.setSuccessful(false);
		this.processor.fireEvent(event);
	}
	
	/**
	 * Link removal records the removed link's URL as the source name.
	 */
	public void fireFileLinkRemovedSuccessfullyEvent(long startTime, long endTime, GoDriveItemVO affectedFile, LinkVO link) {
		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILELINKREMOVED, affectedFile, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant for file link removal.
	 */
	public void fireFileLinkRemovedFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFile, LinkVO link, Exception cause) {
		GoDriveEvent event = generateFileEvent(GoDriveEventType.FILELINKREMOVED, affectedFile, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setException(cause);
		event.setSuccessful(false);
		this.processor.fireEvent(event);
	}
	
	/**
	 * The folder form of link removal.
	 */
	public void fireFolderLinkRemovedSuccessfullyEvent(long startTime, long endTime, GoDriveItemVO affectedFolder, LinkVO link) {
		GoDriveEvent event = generateFolderEvent(GoDriveEventType.FOLDERLINKREMOVED, affectedFolder, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setSuccessful(true);
		this.processor.fireEvent(event);
	}

	/**
	 * The failure variant for folder link removal.
	 */
	public void fireFolderLinkRemovedFailedEvent(long startTime, long endTime, GoDriveItemVO affectedFolder, LinkVO link, Exception cause) {
		GoDriveEvent event = generateFolderEvent(GoDriveEventType.FOLDERLINKREMOVED, affectedFolder, startTime, endTime);
		event.setSourceType(GoDriveSourceType.LINK);
		event.setSourceName(LinkUI.getSiteURL(link));
		event.setException(cause);
		event.setSuccessful(false);
		this.processor.fireEvent(event);
	}
		
	/**
	 * Makes the shared file snapshot: checks for FILE type, copies ownership, sharing, revision,
	 * size, lock and share fields from the item, then sets the domain from the owner's profile.
	 * Callers may overwrite any of these fields before firing.
	 */
	private GoDriveEvent generateFileEvent(GoDriveEventType type,GoDriveItemVO affectedFile,long startTime,long endTime) {
		
		// Rejects folders and any other item type before an event id is drawn, so a wrong item
		// never reaches the processor.
		if (affectedFile.getItemType()!=GoDriveItemType.FILE)
			throw new IllegalArgumentException("Invalid item type for this event");								
		
		GoDriveEvent event=buildEvent(type);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setFileUserId(affectedFile.getUserId());
		event.setFileShared(affectedFile.isShared());
		event.setFileItemId(affectedFile.getItemId());
		event.setFileName(affectedFile.getName());
						
		String filePath=null;
		
		try {
			// Prefers the path resolved from the file system.
			filePath=GoDriveAPI.getFile(affectedFile).getPath();
		}
		catch(FileSystemException exc) {
				
			// When the file cannot be resolved, the item's stored relative path is used instead,
			// so the event still gets a path and no exception escapes.
			filePath=affectedFile.getCurrentRelativePath();
		}
		
		event.setFilePath(filePath);
		event.setFileRevisionNumber(affectedFile.getCurrentRevNumber());
		event.setFileRevisionId(affectedFile.getCurrentRevId());
		event.setFileSize(affectedFile.getCurrentFileSize());							
		event.setLastModified(affectedFile.getModifiedOn());
		event.setParentFolderId(affectedFile.getParentItemId());
		event.setRoleId(affectedFile.getRoleId());
		event.setLocked(affectedFile.isLocked());
		event.setReadLock(affectedFile.isLockRead());
		event.setLockedBy(affectedFile.getLockedBy());
		// getItemUser() is dereferenced without a check, so every item passed in must carry its
		// item-user record.
		event.setShareItemId(affectedFile.getItemUser().getShareItemId());
		event.setSharedOn(affectedFile.getSharedOn());
		event.setSharedByUserId(affectedFile.getSharedBy());
		
		// The domain is the item owner's domain, not the performer's. An item shared from another
		// domain reports the owner's domain.
		setEventDomain(event, affectedFile.getUserId());
		return event;
	}
	
	/**
	 * The folder counterpart: only WORKSPACE items pass. It copies the same lock and share fields
	 * as the file snapshot, but sets no path, size or revision.
	 */
	private GoDriveEvent generateFolderEvent(GoDriveEventType type,GoDriveItemVO affectedFolder,long startTime,long endTime) {
		
		// Any item type other than WORKSPACE, including FILE, throws IllegalArgumentException
		// here.
		if (affectedFolder.getItemType()!=GoDriveItemType.WORKSPACE)
			throw new IllegalArgumentException("Invalid item type for this event");								
		
		GoDriveEvent event=buildEvent(type);
		event.setStartTime(startTime);
		event.setEndTime(endTime);
		event.setFolderUserId(affectedFolder.getUserId());
		event.setFolderItemId(affectedFolder.getItemId());
		event.setFolderName(affectedFolder.getName());
		event.setFolderShared(affectedFolder.isShared());
		event.setLastModified(affectedFolder.getModifiedOn());
		event.setParentFolderId(affectedFolder.getParentItemId());
		event.setRoleId(affectedFolder.getRoleId());
		event.setLocked(affectedFolder.isLocked());
		event.setReadLock(affectedFolder.isLockRead());
		event.setLockedBy(affectedFolder.getLockedBy());
		// As with files, the item-user record must be present.
		event.setShareItemId(affectedFolder.getItemUser().getShareItemId());
		event.setSharedOn(affectedFolder.getSharedOn());
		event.setSharedByUserId(affectedFolder.getSharedBy());
		
		// The domain is again taken from the folder owner's profile.
		setEventDomain(event, affectedFolder.getUserId());
		return event;
	}
	
	/**
	 * Every event gets a new id from SystemInfo, so repeated calls never share an id even for
	 * identical operations. The performer session and system name are fixed here, before any
	 * type-specific fields are set.
	 */
	private GoDriveEvent buildEvent(GoDriveEventType type) {
		
		long nextId=SystemInfo.getNextEventId();		
		GoDriveEvent event=new GoDriveEvent(nextId,performerSession);
		event.setEventType(type);
		event.setSystemName(SystemInfo.getName());
		return event;						
	}	
	
	/**
	 * Looks up the cached profile for the owner. A user with no cached profile would make
	 * getProfile's result null and this call throw.
	 */
	private void setEventDomain(GoDriveEvent event, int userId) {

		event.setDomainId(WebUserProfileCache.getInstance().getProfile(userId).getDomainId());
	}
}
