/*
 * Turns one GoDriveEvent into a list of per-device DeviceNotification objects and hands that list
 * to SystemWorkerDispatcher.notifyDevice. run() picks a handler by event type. Each handler builds
 * a template notification, either from the event's own file or folder fields or from each affected
 * GoDriveItemVO. It then looks up the activated, GoDrive-enabled devices of the relevant users
 * through DeviceAPI.search and adds one clone of the template per device, stamped with that
 * device's id and user id. The event passed to the constructor is the only state, and every
 * handler reads from it.
 */
package com.evtenia.ga.core.godrive.device.notification;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.DeviceNotificationWorker;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchResults;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceNotificationBuilder implements Runnable{
	/**
	 * Log lines from this class are written under DeviceNotificationWorker's logger name, so
	 * filter on that name when tracing builder output.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceNotificationWorker.class);
	/**
	 * The event every handler reads. The constructor does not check it for null, and every path
	 * through run() dereferences it.
	 */
	private GoDriveEvent event = null;

	/**
	 * Only stores the event; no lookups or notification building happen until run() is called.
	 */
	public DeviceNotificationBuilder(final GoDriveEvent event) {
		this.event = event;
	}

	/**
	 * Runs as a task: logs a debug start line, builds the notifications for the event type,
	 * dispatches them, and logs a debug finish line. Failures are logged and swallowed rather than
	 * rethrown, so the finish line is still written after an error.
	 */
	@Override
	public void run() {

		// The start and finish lines are logged only when GoDrive device debugging is on, and they
		// carry the thread name so concurrent builders can be told apart.
		if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
			final String message = MessageFormat.format(
					DeviceSystemMessages.getEnglishString("debug.device.builder.start"), 
					Thread.currentThread().getName(), this.event.getEventType());
			LOGGER.info(message);
		}

		try {
			// Left null when the event type falls into the default branch, and that null is still
			// what gets passed to the dispatcher below.
			List<DeviceNotification> notifications = null;
			// Each case delegates to exactly one handler, and every handler returns a list it
			// created itself. Handlers may return an empty list when no matching active device
			// exists.
			switch (this.event.getEventType()) {
			case DEVICESTATUSCHANGED: //device status changed
				notifications = handleDeviceStatusChangedEvent();
				break;
			case FILEUPLOADED: //file uploaded
				notifications = handleFileUploadedEvent();
				break;
			case FILERESTORED: //file restored
				notifications = handleFileRestoredEvent();
				break;
			case FILEREVISIONRESTORED: //file revision restored
				notifications = handleFileRevisionRestoredEvent();
				break;
			case FILETRASHED: //file trashed
				notifications = handleFileTrashedEvent();
				break;
			case FILELOCKED: //file locked
				notifications = handleFileLockedEvent();
				break;
			case FILEUNLOCKED: //file unlocked
				notifications = handleFileUnlockedEvent();
				break;
			case FILERENAMED: //file renamed
				notifications = handleFileRenamedEvent();
				break;
			case FILEMOVED: //file moved
				notifications = handleFileMovedEvent();
				break;
			case FILESHAREREVOKED: //file shared revoked
				notifications = handleFileShareRevokedEvent();
				break;
			case FILESHAREINVITE: //file share invite
				notifications = handleFileShareInviteEvent();
				break;
			case FILESHAREINVITEREVOKED: //file share invite rovoked
				notifications = handleFileShareInviteRevokedEvent();
				break;
			case FILESHAREACCEPTED: //file share accepted
				notifications = handleFileShareAcceptedEvent();
				break;
			case FILESHAREDENIED: //file share denied
				notifications = handleFileShareDeniedEvent();
				break;
			case FOLDERCREATED: //folder created
				notifications = handleFolderCreatedEvent();
				break;
			case FOLDERRESTORED: //folder restored
				notifications = handleFolderRestoredEvent();
				break;
			case FOLDERTRASHED: //folder trashed
				notifications = handleFolderTrashedEvent();
				break;
			case FOLDERRENAMED: //folder renamed
				notifications = handleFolderRenamedEvent();
				break;
			case FOLDERMOVED: //folder moved
				notifications = handleFolderMovedEvent();
				break;
			case FOLDERSHAREINVITE: //folder share invite
				notifications = handleFolderShareInviteEvent();
				break;
			case FOLDERSHAREINVITEREVOKED: //folder shared invite revoked
				notifications = handleFolderShareInviteRevokedEvent();
				break;
			case FOLDERSHAREREVOKED: //folder share revoked
				notifications = handleFolderShareRevokedEvent();
				break;
			case FOLDERSHAREACCEPTED: //folder share accepted
				notifications = handleFolderShareAcceptedEvent();
				break;
			case FOLDERSHAREDENIED: //folder share denied
				notifications = handleFolderShareDeniedEvent();
				break;	
			case FOLDERUPDATED: //folder updated
				notifications = handleFolderUpdatedEvent();
				break;
			case FILEUPDATED: //file updated
				notifications = handleFileUpdatedEvent();
				break;			
			case FILESTRANSFERED: //files transfered
				notifications = handleFileTransferedEvent();
				break;
			case FILEEXPIRED: //file has expired
				notifications = handleFileExpiredEvent();
				break;
			// Event types with no case here produce no notifications; only this error line records
			// that the event was seen.
			default:
				final String message = MessageFormat.format(
						DeviceSystemMessages.getEnglishString("error.notification.type"), 
						this.event.getEventType());
				LOGGER.error(message);
			}

			// Dispatch happens only after the handler has returned its complete list. An exception
			// inside a handler jumps to the catch block, so nothing is dispatched for that event
			// at all.
			SystemWorkerDispatcher.notifyDevice(notifications);

		} catch (Exception e) {
			// Catches anything from handlers, device search, profile lookup or cloning, and logs
			// it with the event type and stack trace.
			final String message = MessageFormat.format(
					DeviceSystemMessages.getEnglishString("error.device.builder.unknown"), 
					this.event.getEventType());
			LOGGER.error(message, e);
		}

		// Logged whether or not the try block failed, because it sits outside the try/catch.
		if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
			final String message = MessageFormat.format(
					DeviceSystemMessages.getEnglishString("debug.device.builder.finish"), 
					Thread.currentThread().getName(), this.event.getEventType());
			LOGGER.info(message);
		}
	}

	/**
	 * Builds exactly one notification addressed to the device that changed, carrying its new
	 * status. No device search is made and the device is not filtered by status, so even a
	 * deactivated device gets its own status-change notice.
	 */
	private List<DeviceNotification> handleDeviceStatusChangedEvent() throws Exception {
		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(1);
		final DeviceNotification notification = new DeviceNotification();
		notification.setNotificationType(DeviceNotificationType.DEVICESTATUSCHANGED);
		notification.setDeviceStatus(this.event.getDevice().getStatus());
		notification.setDeviceId(this.event.getDevice().getId());
		notification.setUserId(this.event.getDevice().getUserId());
		notifications.add(notification);
		return notifications;
	}
	
	/**
	 * Uploads, restores and revision restores all reach the devices as a DOWNLOADFILE instruction
	 * for each affected item.
	 */
	private List<DeviceNotification> handleFileUploadedEvent() throws Exception {
		return generateAffectedFilesNotifications(DeviceNotificationType.DOWNLOADFILE);
	}

	private List<DeviceNotification> handleFileRestoredEvent() throws Exception {
		return generateAffectedFilesNotifications(DeviceNotificationType.DOWNLOADFILE);
	}
	
	private List<DeviceNotification> handleFileRevisionRestoredEvent() throws Exception {
		return generateAffectedFilesNotifications(DeviceNotificationType.DOWNLOADFILE);
	}
	
	/**
	 * Trashing a file becomes a DELETEFILE instruction on each of the owner's other devices.
	 */
	private List<DeviceNotification> handleFileTrashedEvent() throws Exception {
		return generateAffectedFilesNotifications(DeviceNotificationType.DELETEFILE);
	}

	/**
	 * Locking and unlocking share the generic per-item path and differ only in the notification
	 * type sent.
	 */
	private List<DeviceNotification> handleFileLockedEvent() throws Exception {
		return generateAffectedFilesNotifications(DeviceNotificationType.LOCKFILE);
	}
	
	private List<DeviceNotification> handleFileUnlockedEvent() throws Exception {
		return generateAffectedFilesNotifications(DeviceNotificationType.UNLOCKFILE);
	}

	/**
	 * Shared path for file events whose affected items each map to one notification type. All
	 * owners' devices are fetched with one search, and then each item is paired only with its own
	 * owner's devices, skipping the session's device. Example: items A (user 7) and B (user 9),
	 * devices d1 and d2 for user 7, d3 for user 9, session device d2. The result is A→d1, B→d3.
	 */
	private List<DeviceNotification> generateAffectedFilesNotifications(final DeviceNotificationType type) 
			throws Exception {
		
		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final List<GoDriveItemVO> items = this.event.getAffectedItems();
		// Duplicate user ids are added when one user owns several items; the search receives the
		// list as built.
		final List<Integer> userIds = new ArrayList<Integer>(5);
		for (GoDriveItemVO itemVO : items) {
			userIds.add(itemVO.getUserId());
		}
		// One search covers every owner, so the device list mixes users and must be matched per
		// item below.
		final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

		// With no active devices the item loop is skipped and an empty list, not null, is
		// returned.
		if (devices.size() > 0) {
			for (GoDriveItemVO item : items) {
				final DeviceNotification notification = createNotification(item);
				notification.setNotificationType(type);
				for (GoDriveDeviceVO device : devices) {
					// Pairs an item with a device only if that device belongs to the item's owner,
					// and it is not the device in the event's user session. The session device id
					// is compared case-insensitively; a null session device means no device is
					// excluded.
					if (device.getUserId() == item.getUserId() && 
							(this.event.getUserSession().getDeviceId() == null || 
							!this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId()))) {
						// The template is reused across devices, so each device gets a clone with
						// its own device and user id set, leaving the template unchanged for the
						// next device.
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}
		return notifications;
	}

	/**
	 * Same owner matching and session-device exclusion as the generic file path, but each clone's
	 * name is overwritten with the event's new name. The item name copied into the template is
	 * therefore replaced.
	 */
	private List<DeviceNotification> handleFileRenamedEvent() throws Exception {
		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final List<GoDriveItemVO> items = this.event.getAffectedItems();
		final List<Integer> userIds = new ArrayList<Integer>(5);
		for (GoDriveItemVO itemVO : items) {
			userIds.add(itemVO.getUserId());
		}
		final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

		if (devices.size() > 0) {
			for (GoDriveItemVO item : items) {
				final DeviceNotification notification = createNotification(item);
				notification.setNotificationType(DeviceNotificationType.RENAMEFILE);
				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId() && 
							(this.event.getUserSession().getDeviceId() == null || 
							!this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId()))) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						clone.setName(this.event.getNewName());
						notifications.add(clone);
					}
				}
			}
		}

		return notifications;
	}

	/**
	 * Builds notifications in three phases, appended in this order. First, MOVEFILE for each moved
	 * item to its owner's devices except the session device. Second, downloads or folder creations
	 * for items the move made newly reachable. Third, deletes for items it made unreachable. Only
	 * the first phase excludes the session device.
	 */
	private List<DeviceNotification> handleFileMovedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		// Unlike the generic path, devices are searched once per moved item, so n items cause n
		// searches.
		for (GoDriveItemVO item : this.event.getAffectedItems()) {
			final DeviceNotification notification = createNotification(item);
			notification.setNotificationType(DeviceNotificationType.MOVEFILE);

			final List<GoDriveDeviceVO> devices = getActiveDevices(item.getUserId());
			// getActiveDevices returns a new list even when nothing matches, so an empty device
			// list simply produces no notification for this item.
			if (devices != null && devices.size() > 0) {
				for (GoDriveDeviceVO device : devices) {

					// Skips only the device in the event's user session; the user's other devices
					// still receive the move.
					if (this.event.getUserSession().getDeviceId() != null && 
							this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
						//do not send notification to the device who made the change
						continue;
					}

					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}

		//now we handle items affected by the move
		if (this.event.getAddedAccessItems() != null && this.event.getAddedAccessItems().size() > 0) {

			// One search covers all owners of newly accessible items, and each item is matched to
			// its owner's devices below.
			final List<Integer> userIds = new ArrayList<Integer>(10);
			for (GoDriveItemVO itemVO : this.event.getAddedAccessItems()) {
				userIds.add(itemVO.getUserId());
			}
			final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

			for (GoDriveItemVO item : this.event.getAddedAccessItems()) {
				final DeviceNotification notification = createNotification(item);
				// The file/folder flag decides the type: files must be fetched (DOWNLOADFILE),
				// while folders only need creating (CREATEFOLDER).
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DOWNLOADFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.CREATEFOLDER);
				}

				for (GoDriveDeviceVO device : devices) {
					// No session-device exclusion here, so the acting device also receives access
					// changes for its user.
					if (device.getUserId() == item.getUserId()) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}

		//and finally we handle any item that was removed because of the move
		if (this.event.getRemovedAccessItems() != null && this.event.getRemovedAccessItems().size() > 0) {

			final List<Integer> userIds = new ArrayList<Integer>(10);
			for (GoDriveItemVO itemVO : this.event.getRemovedAccessItems()) {
				userIds.add(itemVO.getUserId());
			}
			final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

			// Mirrors the added-access phase, but files become DELETEFILE and folders
			// DELETEFOLDER.
			for (GoDriveItemVO item : this.event.getRemovedAccessItems()) {
				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DELETEFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.DELETEFOLDER);
				}

				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId()) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}				
			}
		}

		return notifications;
	}
	
	/**
	 * First sends DELETEFILE, built from the event's own file fields, to every active device of
	 * the event's file user, including the session device. Then it sends FILEUPDATED or
	 * FOLDERUPDATED for each affected item to that item's owner's devices.
	 */
	private List<DeviceNotification> handleFileShareRevokedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(30);

		//first we need to tell the file owners that the file was shared revoked
		List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFileUserId());

		// The delete template is built only when the file user has active devices.
		if (devices.size() > 0) {
			final DeviceNotification notification = createFileEventNotification();
			notification.setNotificationType(DeviceNotificationType.DELETEFILE);
			for (GoDriveDeviceVO device : devices) {
				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		//then we need to refresh the affected members
		if (this.event.getAffectedItems() != null && this.event.getAffectedItems().size() > 0) {

			for (GoDriveItemVO item : this.event.getAffectedItems()) {

				// Reassigns the shared devices variable with one search per affected item, so the
				// owner's device list from the first step is no longer available after this point.
				devices = getActiveDevices(item.getUserId());

				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.FILEUPDATED);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.FOLDERUPDATED);
				}

				for (GoDriveDeviceVO device : devices) {
					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}

		return notifications;
	}


	/**
	 * Builds one invite template from the event's file fields plus the sharer's display name and
	 * share time. It is sent to the devices of every invitee, except the session's device.
	 */
	private List<DeviceNotification> handleFileShareInviteEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final DeviceNotification notification = createFileShareNotification(this.event.getSharedByUserId(), 
				this.event.getSharedOn());
		notification.setNotificationType(DeviceNotificationType.ADDSHAREFILEINVITE);

		// Invitees are WebUserVO records, so their ids are extracted and searched together; an
		// empty invitee list yields no search and no notifications.
		final List<GoDriveDeviceVO> devices = getDevicesToNotify(this.event.getShareInvitees());

		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {
				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who made the change
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * Removes the pending file invite from the devices of the event's file user, except the
	 * session's device. The template includes sharer name and share time, as for the invite
	 * itself.
	 */
	private List<DeviceNotification> handleFileShareInviteRevokedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final DeviceNotification notification = createFileShareNotification(this.event.getSharedByUserId(), 
				this.event.getSharedOn());
		notification.setNotificationType(DeviceNotificationType.REMOVESHAREFILEINVITE);

		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFileUserId());

		if (devices != null && devices.size() > 0) {

			for (GoDriveDeviceVO device : devices) {
				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who made the change
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * For the event's file user, each device except the session's receives REMOVESHAREFILEINVITE,
	 * and then every device, including the session's, receives DOWNLOADFILE for the now-shared
	 * file. Example: devices p and q with session device q give [remove→p, download→p,
	 * download→q].
	 */
	private List<DeviceNotification> handleFileShareAcceptedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(30);

		//first we remove the shared notification details on the invitee's devices
		List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFileUserId());

		// Both notification kinds are built only when the file user has active devices; otherwise
		// the list stays empty.
		if (devices.size() > 0) {
			DeviceNotification notification = createFileShareNotification(this.event.getSharedByUserId(), 
					this.event.getSharedOn());
			notification.setNotificationType(DeviceNotificationType.REMOVESHAREFILEINVITE);
			for (GoDriveDeviceVO device : devices) {
				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who concluded the process
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}

			// The same variable now holds the download template; the invite-removal clones were
			// already added, so replacing it does not affect them.
			notification = createFileEventNotification();
			notification.setNotificationType(DeviceNotificationType.DOWNLOADFILE);
			for (GoDriveDeviceVO device : devices) {
				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * Denying an invite only clears it from the file user's other devices; no file content is
	 * sent.
	 */
	private List<DeviceNotification> handleFileShareDeniedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final DeviceNotification notification = createFileShareNotification(this.event.getSharedByUserId(), 
				this.event.getSharedOn());
		notification.setNotificationType(DeviceNotificationType.REMOVESHAREFILEINVITE);

		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFileUserId());

		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {
				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who made the change
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * Creating folders uses the generic pattern: one search for all owners, then CREATEFOLDER for
	 * each item on its owner's devices, except the session's device.
	 */
	private List<DeviceNotification> handleFolderCreatedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final List<GoDriveItemVO> items = this.event.getAffectedItems();
		final List<Integer> userIds = new ArrayList<Integer>(5);
		for (GoDriveItemVO itemVO : items) {
			userIds.add(itemVO.getUserId());
		}
		final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

		if (devices.size() > 0) {
			for (GoDriveItemVO item : items) {
				final DeviceNotification notification = createNotification(item);
				notification.setNotificationType(DeviceNotificationType.CREATEFOLDER);
				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId() && 
							(this.event.getUserSession().getDeviceId() == null || 
							!this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId()))) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}
		return notifications;
	}

	/**
	 * Restoring is mapped per item, and the type is chosen by the workspace flag rather than the
	 * file flag used by most other handlers.
	 */
	private List<DeviceNotification> handleFolderRestoredEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final List<GoDriveItemVO> items = this.event.getAffectedItems();
		final List<Integer> userIds = new ArrayList<Integer>(5);
		for (GoDriveItemVO itemVO : items) {
			userIds.add(itemVO.getUserId());
		}
		final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

		if (devices.size() > 0) {
			for (GoDriveItemVO item : items) {
				final DeviceNotification notification = createNotification(item);
				if (item.isWorkspace()) {
					notification.setNotificationType(DeviceNotificationType.CREATEFOLDER);
				}
				else {
					//items that are not workspaces are treated as files
					notification.setNotificationType(DeviceNotificationType.DOWNLOADFILE);
				}
				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId() && 
							(this.event.getUserSession().getDeviceId() == null || 
							!this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId()))) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}
		return notifications;
	}

	/**
	 * Trashed items become DELETEFILE or DELETEFOLDER by their file flag, sent to each owner's
	 * devices except the session's.
	 */
	private List<DeviceNotification> handleFolderTrashedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final List<GoDriveItemVO> items = this.event.getAffectedItems();
		final List<Integer> userIds = new ArrayList<Integer>(5);
		for (GoDriveItemVO itemVO : items) {
			userIds.add(itemVO.getUserId());
		}
		final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

		if (devices.size() > 0) {
			for (GoDriveItemVO item : items) {
				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DELETEFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.DELETEFOLDER);
				}
				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId() && 
							(this.event.getUserSession().getDeviceId() == null || 
							!this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId()))) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}

		return notifications;
	}

	/**
	 * As in the file rename, each clone gets the event's new name in place of the item's current
	 * name before being added.
	 */
	private List<DeviceNotification> handleFolderRenamedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final List<GoDriveItemVO> items = this.event.getAffectedItems();
		final List<Integer> userIds = new ArrayList<Integer>(5);
		for (GoDriveItemVO itemVO : items) {
			userIds.add(itemVO.getUserId());
		}
		final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

		if (devices.size() > 0) {
			for (GoDriveItemVO item : items) {
				final DeviceNotification notification = createNotification(item);
				notification.setNotificationType(DeviceNotificationType.RENAMEFOLDER);
				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId() && 
							(this.event.getUserSession().getDeviceId() == null || 
							!this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId()))) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						clone.setName(this.event.getNewName());
						notifications.add(clone);
					}
				}
			}
		}

		return notifications;
	}

	/**
	 * Same three phases as the file move, in the same order, with MOVEFOLDER for the moved items.
	 * Only the first phase excludes the session device; added and removed access items go to every
	 * device of their owner.
	 */
	private List<DeviceNotification> handleFolderMovedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		for (GoDriveItemVO item : this.event.getAffectedItems()) {
			final DeviceNotification notification = createNotification(item);
			notification.setNotificationType(DeviceNotificationType.MOVEFOLDER);

			final List<GoDriveDeviceVO> devices = getActiveDevices(item.getUserId());
			if (devices != null && devices.size() > 0) {
				for (GoDriveDeviceVO device : devices) {

					if (this.event.getUserSession().getDeviceId() != null && 
							this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
						//do not send notification to the device who made the change
						continue;
					}

					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}

		//now we handle items affected by the move
		if (this.event.getAddedAccessItems() != null && this.event.getAddedAccessItems().size() > 0) {

			final List<Integer> userIds = new ArrayList<Integer>(10);
			for (GoDriveItemVO itemVO : this.event.getAddedAccessItems()) {
				userIds.add(itemVO.getUserId());
			}
			final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

			// Items inside a moved folder may be files or folders, so the type is still chosen per
			// item by its file flag.
			for (GoDriveItemVO item : this.event.getAddedAccessItems()) {
				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DOWNLOADFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.CREATEFOLDER);
				}

				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId()) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}

		//and finally we handle any item that was removed because of the move
		if (this.event.getRemovedAccessItems() != null && 
				this.event.getRemovedAccessItems().size() > 0) {

			final List<Integer> userIds = new ArrayList<Integer>(10);
			for (GoDriveItemVO itemVO : this.event.getRemovedAccessItems()) {
				userIds.add(itemVO.getUserId());
			}
			final List<GoDriveDeviceVO> devices = getActiveDevices(userIds);

			// Access lost through the move becomes DELETEFILE or DELETEFOLDER, sent to each
			// owner's devices including the session's.
			for (GoDriveItemVO item : this.event.getRemovedAccessItems()) {
				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DELETEFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.DELETEFOLDER);
				}

				for (GoDriveDeviceVO device : devices) {
					if (device.getUserId() == item.getUserId()) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}				
			}
		}

		return notifications;
	}

	/**
	 * Folder counterpart of the file invite: the template uses the event's folder fields plus
	 * sharer name and share time. It goes to invitees' devices except the session's.
	 */
	private List<DeviceNotification> handleFolderShareInviteEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final DeviceNotification notification = createFolderShareNotification(this.event.getSharedByUserId(), 
				this.event.getSharedOn());
		notification.setNotificationType(DeviceNotificationType.ADDSHAREFOLDERINVITE);

		final List<GoDriveDeviceVO> devices = getDevicesToNotify(this.event.getShareInvitees());
		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {

				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who made the change
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}


		return notifications;
	}

	/**
	 * The template comes from the folder fields alone, so unlike the file invite revocation it
	 * carries no sharer name or share time.
	 */
	private List<DeviceNotification> handleFolderShareInviteRevokedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final DeviceNotification notification = createFolderEventNotification();
		notification.setNotificationType(DeviceNotificationType.REMOVESHAREFOLDERINVITE);

		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFolderUserId());
		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {

				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who made the change
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * Deletes each removed-access item on every device of the event's folder user, including the
	 * session's. It then refreshes each affected item on its owner's devices with FILEUPDATED or
	 * FOLDERUPDATED.
	 */
	private List<DeviceNotification> handleFolderShareRevokedEvent() throws Exception {
		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(30);

		//first we notify the owner to revoked the specified items (folders and files)
		List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFolderUserId());

		// The delete phase needs both active devices for the folder user and at least one removed
		// item; if either is missing it is skipped, but the refresh phase still runs.
		if (devices.size() > 0 && this.event.getRemovedAccessItems() != null && 
				this.event.getRemovedAccessItems().size() > 0) {
			for (GoDriveItemVO item : this.event.getRemovedAccessItems()) {
				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DELETEFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.DELETEFOLDER);
				}

				for (GoDriveDeviceVO device : devices) {
					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}

		//then we need to refresh the affected members
		if (this.event.getAffectedItems() != null && this.event.getAffectedItems().size() > 0) {

			for (GoDriveItemVO item : this.event.getAffectedItems()) {

				// One search per affected item; the reassignment discards the folder user's device
				// list from the delete phase.
				devices = getActiveDevices(item.getUserId());

				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.FILEUPDATED);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.FOLDERUPDATED);
				}

				for (GoDriveDeviceVO device : devices) {
					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}

		return notifications;
	}

	/**
	 * For the event's folder user, each device except the session's first loses the pending
	 * invite. Then every device, including the session's, receives DOWNLOADFILE or CREATEFOLDER
	 * for each item it can now reach. Nothing is built when that user has no active devices.
	 */
	private List<DeviceNotification> handleFolderShareAcceptedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(30);

		//first we remove the shared notification details on the invitee's devices
		List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFolderUserId());

		if (devices.size() > 0) {
			DeviceNotification notification = createFolderEventNotification();
			notification.setNotificationType(DeviceNotificationType.REMOVESHAREFOLDERINVITE);
			for (GoDriveDeviceVO device : devices) {
				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who concluded the process
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}

			//now we pass the items (files/folders) that the invitee now have access to
			if (this.event.getAddedAccessItems() != null && this.event.getAddedAccessItems().size() > 0) {

				for (GoDriveItemVO item : this.event.getAddedAccessItems()) {
					// Reuses the notification variable for each item's template; clones already
					// added keep their own values.
					notification = createNotification(item);
					if (item.isFile()) {
						notification.setNotificationType(DeviceNotificationType.DOWNLOADFILE);
					}
					else {
						notification.setNotificationType(DeviceNotificationType.CREATEFOLDER);
					}

					for (GoDriveDeviceVO device : devices) {
						final DeviceNotification clone = (DeviceNotification)notification.clone();
						clone.setDeviceId(device.getId());
						clone.setUserId(device.getUserId());
						notifications.add(clone);
					}
				}
			}
		}

		return notifications;
	}

	/**
	 * Denying a folder invite only removes the invite from the folder user's other devices.
	 */
	private List<DeviceNotification> handleFolderShareDeniedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(10);

		final DeviceNotification notification = createFolderEventNotification();
		notification.setNotificationType(DeviceNotificationType.REMOVESHAREFOLDERINVITE);

		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFolderUserId());

		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {
				if (this.event.getUserSession().getDeviceId() != null && 
						this.event.getUserSession().getDeviceId().equalsIgnoreCase(device.getId())) {
					//do not send notification to the device who made the change
					continue;
				}

				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * Sends FOLDERUPDATED, built from the event's folder fields, to every active device of the
	 * folder user. The session's device is included.
	 */
	private List<DeviceNotification> handleFolderUpdatedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(3);

		final DeviceNotification notification = createFolderEventNotification();
		notification.setNotificationType(DeviceNotificationType.FOLDERUPDATED);

		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFolderUserId());
		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {
				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	/**
	 * Sends FILEUPDATED, built from the event's file fields, to every active device of the file
	 * user. The session's device is included.
	 */
	private List<DeviceNotification> handleFileUpdatedEvent() throws Exception {

		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(3);

		final DeviceNotification notification = createFileEventNotification();
		notification.setNotificationType(DeviceNotificationType.FILEUPDATED);

		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFileUserId());
		if (devices != null && devices.size() > 0) {
			for (GoDriveDeviceVO device : devices) {
				final DeviceNotification clone = (DeviceNotification)notification.clone();
				clone.setDeviceId(device.getId());
				clone.setUserId(device.getUserId());
				notifications.add(clone);
			}
		}

		return notifications;
	}

	private List<DeviceNotification> handleFileTransferedEvent() throws Exception {

		// The device search runs before checking for items, so a search is made even when there
		// are no added items.
		final List<GoDriveDeviceVO> devices = getActiveDevices(this.event.getFolderUserId());
		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(3);
		if (this.event.getAddedAccessItems() != null && this.event.getAddedAccessItems().size() > 0) {

			for (GoDriveItemVO item : this.event.getAddedAccessItems()) {
				final DeviceNotification notification = createNotification(item);
				if (item.isFile()) {
					notification.setNotificationType(DeviceNotificationType.DOWNLOADFILE);
				}
				else {
					notification.setNotificationType(DeviceNotificationType.CREATEFOLDER);
				}

				// Every added item goes to every device of the event's folder user, with no
				// per-item owner matching. Example: 2 items and 3 devices give 6 notifications.
				for (GoDriveDeviceVO device : devices) {
					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}

		return notifications;
	}
	
	/**
	 * Each removed-access item becomes DELETEFILE on its owner's devices regardless of whether it
	 * is a file, with one search per item and no session-device exclusion.
	 */
	private List<DeviceNotification> handleFileExpiredEvent() throws Exception {
		
		final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(3);
		
		if (this.event.getRemovedAccessItems() != null && 
				this.event.getRemovedAccessItems().size() > 0) {
			
			for (GoDriveItemVO item : this.event.getRemovedAccessItems()) {
				
				final List<GoDriveDeviceVO> devices = getActiveDevices(item.getUserId());
				final DeviceNotification notification = createNotification(item);
				notification.setNotificationType(DeviceNotificationType.DELETEFILE);
				for (GoDriveDeviceVO device : devices) {
					final DeviceNotification clone = (DeviceNotification)notification.clone();
					clone.setDeviceId(device.getId());
					clone.setUserId(device.getUserId());
					notifications.add(clone);
				}
			}
		}
		
		return notifications;
	}

	/**
	 * Converts invitee records to ids and searches once. A non-null empty list skips the search
	 * and returns the fresh empty list; a null list fails at the size call.
	 */
	private List<GoDriveDeviceVO> getDevicesToNotify(final List<WebUserVO> users) throws Exception {
		List<GoDriveDeviceVO> devices = new ArrayList<GoDriveDeviceVO>(3);
		final List<Integer> userIds = new ArrayList<Integer>(users.size());
		for (WebUserVO vo : users) {
			userIds.add(vo.getId());
		}

		if (userIds.size() > 0) {
			devices = getActiveDevices(userIds);
		}

		return devices;
	}

	/**
	 * Wraps a single user id in a one-element list so all lookups go through the same search
	 * criteria.
	 */
	private List<GoDriveDeviceVO> getActiveDevices(final Integer userId) throws Exception {
		final List<Integer> userIds = new ArrayList<Integer>(1);
		userIds.add(userId);
		return getActiveDevices(userIds);
	}

	/**
	 * Searches for devices whose user is in the given list, that have GoDrive enabled, and whose
	 * status is ACTIVATED only. Results are copied into a new list, so the return value is never
	 * null.
	 */
	private List<GoDriveDeviceVO> getActiveDevices(final List<Integer> userIds) throws Exception {
		final List<GoDriveDeviceVO> devices = new ArrayList<GoDriveDeviceVO>(3);

		final DeviceSearchRequest request = new DeviceSearchRequest();
		request.setUserIds(userIds);
		request.setGoDriveEnabled(true);
		final List<DeviceClientStatus> status = new ArrayList<DeviceClientStatus>(1);
		status.add(DeviceClientStatus.ACTIVATED);
		request.setStatuses(status);
		final DeviceSearchResults results = DeviceAPI.search(request);

		// Devices are copied only when the total record count is positive; with zero records the
		// result list is not touched and the empty list is returned.
		if (results.getTotalRecords() > 0) {
			for (GoDriveDeviceVO device : results.getDevices()) {
				devices.add(device);
			}
		}

		return devices;
	}

	/**
	 * Builds a template entirely from the event's file fields, with no user or device id; those
	 * are set on each clone. The event's last-modified time must be non-null because its
	 * millisecond value is read unconditionally.
	 */
	private DeviceNotification createFileEventNotification() {
		final DeviceNotification notification = new DeviceNotification();
		notification.setId(this.event.getFileItemId());
		notification.setParentId(this.event.getParentFolderId());
		notification.setFileSize(this.event.getFileSize());
		notification.setName(this.event.getFileName());
		notification.setRevisionId(this.event.getFileRevisionId());
		notification.setLastModifiedInMillies(this.event.getLastModified().getTime());
		notification.setLocked(this.event.getLocked());
		notification.setReadLock(this.event.getReadLock());
		notification.setLockedBy(this.event.getLockedBy());
		notification.setShared(this.event.isFileShared());
		notification.setSharedItemId(this.event.getShareItemId());
		notification.setRoleId(this.event.getRoleId());
		return notification;
	}

	/**
	 * Folder counterpart of the file template: it uses the folder id, name and shared flag and
	 * leaves file size, revision and locked-by unset.
	 */
	private DeviceNotification createFolderEventNotification() {
		final DeviceNotification notification = new DeviceNotification();
		notification.setId(this.event.getFolderItemId());
		notification.setParentId(this.event.getParentFolderId());
		notification.setName(this.event.getFolderName());
		notification.setLastModifiedInMillies(this.event.getLastModified().getTime());
		notification.setLocked(this.event.getLocked());
		notification.setReadLock(this.event.getReadLock());
		notification.setShared(this.event.isFolderShared());
		notification.setSharedItemId(this.event.getShareItemId());
		notification.setRoleId(this.event.getRoleId());
		return notification;
	}

	/**
	 * Builds a template from one item rather than the event. The user id set here is the item
	 * owner's, and clones overwrite it with the device's user id. Size and revision are copied
	 * only for files, and the item's modified time must be non-null.
	 */
	private DeviceNotification createNotification(final GoDriveItemVO item) {
		final DeviceNotification notification = new DeviceNotification();
		notification.setId(item.getItemId());
		notification.setUserId(item.getUserId());
		notification.setParentId(item.getParentItemId());
		notification.setShared(item.isShared());
		notification.setSharedItemId(item.getShareItemId());
		notification.setRoleId(item.getRoleId());
		notification.setName(item.getName());
		notification.setLocked(item.isLocked());
		notification.setReadLock(item.isLockRead());
		notification.setLockedBy(item.getLockedBy());
		notification.setLastModifiedInMillies(item.getModifiedOn().getTime());
		if (item.isFile()) {
			notification.setFileSize(item.getCurrentFileSize());
			notification.setRevisionId(item.getCurrentRevId());
		}

		return notification;
	}

	/**
	 * Adds the sharer's display name to the file template. The share time is set only when
	 * present, so a null timestamp leaves it unset rather than failing.
	 */
	private DeviceNotification createFileShareNotification(final int sharedBy, final Timestamp sharedOn) {
		final DeviceNotification notification = createFileEventNotification();
		notification.setSharedByName(createSharedbyName(sharedBy));
		if (sharedOn != null) {
			notification.setSharedOnInMillis(sharedOn.getTime());	
		}
		return notification;
	}

	/**
	 * Same as the file share template, but built on the folder template.
	 */
	private DeviceNotification createFolderShareNotification(final int sharedBy, final Timestamp sharedOn) {
		final DeviceNotification notification = createFolderEventNotification();
		notification.setSharedByName(createSharedbyName(sharedBy));
		if (sharedOn != null) {
			notification.setSharedOnInMillis(sharedOn.getTime());	
		}
		return notification;
	}

	/**
	 * Looks the sharer up in the profile cache by user id and returns the profile's display name.
	 */
	private String createSharedbyName(final int sharedBy) {
		return WebUserProfileCache.getInstance().getProfile(sharedBy).getDisplayName();
	}
}
