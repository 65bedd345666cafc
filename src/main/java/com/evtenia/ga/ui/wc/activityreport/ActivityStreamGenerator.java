/*
 * Turns one stored audit-log record into a single localized sentence for a web activity stream.
 * generateStreamEntry wraps the record in an AuditLogUI, using the caller's time-zone offset and
 * the browser locale. It then switches on the event type and hands the entry to one private
 * handler per type. Most handlers choose an "info." or "error." pattern from the success flag, and
 * some also choose a "device.", "web." or "job." pattern. getBundleString looks each key up in the
 * ActivityStream bundle for the browser locale, and MessageFormat fills the pattern's numbered
 * placeholders from the entry's getters.
 */
package com.evtenia.ga.ui.wc.activityreport;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Holds no fields and has only static methods, so calls share nothing except the ResourceBundle
 * cache used by getBundleString.
 */
public class ActivityStreamGenerator {

	/**
	 * Fills the folder-comment pattern with {0} = display user and {1} = folder name; the success
	 * and failure keys receive the same two arguments.
	 */
	private static String handleFolderCommentAdded(AuditLogUI entry) {
		
		String streamEntry = "";
		
		// The success flag selects only the key prefix, so both bundle patterns must use the same
		// placeholder numbering.
		if (entry.isSuccessful()) {

			streamEntry = MessageFormat.format(getBundleString ("info.web.folderCommentAdded"),
					entry.getDisplayUser(),entry.getFolderName());
			
		} else {

			streamEntry = MessageFormat.format(getBundleString ("error.web.folderCommentAdded"),
					entry.getDisplayUser(),entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Mirrors handleFolderCommentAdded with the "folderCommentDeleted" keys: {0} = display user,
	 * {1} = folder name.
	 */
	private static String handleFolderCommentDeleted(AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {

			streamEntry = MessageFormat.format(getBundleString ("info.web.folderCommentDeleted"),
					entry.getDisplayUser(),entry.getFolderName());
			
		} else {

			streamEntry = MessageFormat.format(getBundleString ("error.web.folderCommentDeleted"),
					entry.getDisplayUser(),entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * File counterpart of the folder-comment handlers: {0} = display user, {1} = file name, and
	 * the success flag chooses the "info." or "error." key.
	 */
	private static String handleFileCommentAdded(AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {

			streamEntry = MessageFormat.format(getBundleString ("info.web.fileCommentAdded"),
					entry.getDisplayUser(),entry.getFileName());
			
		} else {

			streamEntry = MessageFormat.format(getBundleString ("error.web.fileCommentAdded"),
					entry.getDisplayUser(),entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Same argument layout as handleFileCommentAdded ({0} user, {1} file name), using the
	 * "fileCommentDeleted" keys.
	 */
	private static String handleFileCommentDeleted(AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {

			streamEntry = MessageFormat.format(getBundleString ("info.web.fileCommentDeleted"),
					entry.getDisplayUser(),entry.getFileName());
			
		} else {

			streamEntry = MessageFormat.format(getBundleString ("error.web.fileCommentDeleted"),
					entry.getDisplayUser(),entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Public entry point that builds the display wrapper once and passes it to the handler for its
	 * event type. Whatever that handler returns is passed straight back, including null from the
	 * handlers that produce it. A missing bundle key surfaces here as an unchecked
	 * MissingResourceException from getBundleString.
	 */
	public static String generateStreamEntry (GoDriveAuditLogVO auditLogVO, int timeZoneOffset) {
		
		// The same browser locale is read again by every getBundleString call, so the wrapper's
		// display values and the bundle text are meant to follow one locale.
		AuditLogUI entry = new AuditLogUI (auditLogVO,timeZoneOffset,WebClientUIUtilities.getBrowserLocale());
		
		String streamEntry = null;
		
		// The event type must be non-null, because a switch on a null enum reference throws
		// NullPointerException before any case is tried.
		switch (entry.getEventType()) {
		
			case DEVICELOGIN:
				streamEntry = handleDeviceLoginEvent (entry);
				break;
				
			case DEVICELOGOUT:
				streamEntry = handleDeviceLogoutEvent (entry);
				break;
				
			case DEVICEPINNOTIFICATION:
				streamEntry = handleDevicePinNotificationEvent (entry);
				break;
			
			case DEVICEPINSUBMIT:
				streamEntry = handleDevicePinSubmitEvent (entry);
				break;
				
			case DEVICEREGISTER:
				streamEntry = handleDeviceRegisterEvent (entry);
				break;
				
			case DEVICEREGISTRATIONAPPROVED:
				streamEntry = handleDeviceRegistrationApprovedEvent (entry);
				break;
				
			case DEVICEREGISTRATIONDENIED:
				streamEntry = handleDeviceRegistrationDeniedEvent (entry);
				break;
				
			case DEVICESTATUSCHANGED:
				streamEntry = handleDeviceStatusChangedEvent (entry);
				break;
				
			case FILEDELETED:
				streamEntry = handleFileDeletedEvent (entry);
				break;
				
			case FILEDOWNLOADED:
				streamEntry = handleFileDownloadedEvent (entry);
				break;
				
			case FILELOCKED:
				streamEntry = handleFileLockedEvent (entry);
				break;
			
			case FILEMOVED:
				streamEntry = handleFileMovedEvent (entry);
				break;
				
			case FILERENAMED:
				streamEntry = handleFileRenamedEvent (entry);
				break;
				
			case FILERESTORED:
				streamEntry = handleFileRestoredEvent (entry);
				break;
			
			case FILEREVISIONRESTORED:
				streamEntry = handleFileRevisionRestoredEvent (entry);
				break;
			
			case FILESHAREACCEPTED:
				streamEntry = handleFileShareAcceptedEvent (entry);
				break;

			case FILESHAREDENIED:
				streamEntry = handleFileShareDeniedEvent (entry);
				break;
				
			case FILESHAREINVITE:
				streamEntry = handleFileShareInviteEvent (entry);
				break;

			case FILESHAREINVITEREVOKED:
				streamEntry = handleFileShareInviteRevokedEvent (entry);
				break;

			case FILESHAREREVOKED:
				streamEntry = handleFileShareRevokedEvent (entry);
				break;

			case FILETRASHED:
				streamEntry = handleFileTrashedEvent (entry);
				break;
				
			case FILEUNLOCKED:
				streamEntry = handleFileUnlockedEvent (entry);
				break;
	
			case FILEUPLOADED:
				streamEntry = handleFileUploadedEvent (entry);
				break;
				
			case FOLDERCREATED:
				streamEntry = handleFolderCreatedEvent (entry);
				break;
				
			case FOLDERDELETED:
				streamEntry = handleFolderDeletedEvent (entry);
				break;

			case FOLDERMOVED:
				streamEntry = handleFolderMovedEvent (entry);
				break;

			case FOLDERRENAMED:
				streamEntry = handleFolderRenamedEvent (entry);
				break;
				
			case FOLDERRESTORED:
				streamEntry = handleFolderRestoredEvent (entry);
				break;
				
			case FOLDERSHAREACCEPTED:
				streamEntry = handleFolderShareAcceptedEvent (entry);
				break;

			case FOLDERSHAREDENIED:
				streamEntry = handleFolderShareDeniedEvent (entry);
				break;
				
			case FOLDERSHAREINVITE:
				streamEntry = handleFolderShareInviteEvent (entry);
				break;
				
			case FOLDERSHAREINVITEREVOKED:
				streamEntry = handleFolderShareInviteRevokedEvent (entry);
				break;
				
			case FOLDERSHAREREVOKED:
				streamEntry = handleFolderShareRevokedEvent (entry);
				break;
				
			case FOLDERTRASHED:
				streamEntry = handleFolderTrashedEvent (entry);
				break;
			// The order of case labels has no effect on matching, so these comment events can stay
			// at the end of the list.
			case FILECOMMENTADDED:
				streamEntry = handleFileCommentAdded (entry);
				break;
			case FOLDERCOMMENTADDED:
				streamEntry = handleFolderCommentAdded (entry);
				break;
			case FILECOMMENTDELETED:
				streamEntry = handleFileCommentDeleted (entry);
				break;
			case FOLDERCOMMENTDELETED:
				streamEntry = handleFolderCommentDeleted (entry);
				break;
	
		
			// Any event type without a case gets this fixed English text instead of a bundle
			// lookup, so it is not localized.
			default:
				streamEntry = "Unexpected event type: " + entry.getEventType();
		}
		
		return streamEntry;
	}

	/**
	 * Has four outcomes: the success flag selects info or error, and an empty device id selects
	 * the "NoId" key over the formatted one.
	 */
	private static String handleDeviceLoginEvent (AuditLogUI entry) {
		
		String streamEntry = null;
		
		if (entry.isSuccessful()) {
			// StringUtilities.isEmpty decides whether an id exists, so a device id that counts as
			// empty never reaches the {0} placeholder.
			if (StringUtilities.isEmpty(entry.getDeviceId())) {
				// Returned without going through MessageFormat, so this pattern's apostrophes and
				// braces appear literally; a doubled '' would stay doubled here but collapse to
				// one quote in the formatted variants.
				streamEntry = getBundleString ("info.device.loginNoId");
			} else {
				streamEntry = MessageFormat.format(getBundleString ("info.device.login"),
						entry.getDeviceId());
			}
		} else {
			// The failure branch repeats the same empty-id split, with the "error.device.login"
			// keys.
			if (StringUtilities.isEmpty(entry.getDeviceId())) {
				streamEntry = getBundleString ("error.device.loginNoId");
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.login"),
						entry.getDeviceId());
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * Same four-way split as handleDeviceLoginEvent, using the "logout" keys.
	 */
	private static String handleDeviceLogoutEvent (AuditLogUI entry) {
		
		String streamEntry = null;
		
		if (entry.isSuccessful()) {
			if (StringUtilities.isEmpty(entry.getDeviceId())) {
				streamEntry = getBundleString ("info.device.logoutNoId");
			} else {
				streamEntry = MessageFormat.format(getBundleString ("info.device.logout"),
						entry.getDeviceId());
			}
		} else {
			if (StringUtilities.isEmpty(entry.getDeviceId())) {
				streamEntry = getBundleString ("error.device.logoutNoId");
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.logout"),
						entry.getDeviceId());
			}
		}
		
		return streamEntry;
	}
	
	private static String handleDevicePinNotificationEvent (AuditLogUI entry) {
		return null;
	}
	
	/**
	 * Unlike the login and logout handlers, this one has no "NoId" variant; the device id is
	 * always formatted into {0}, whatever its value.
	 */
	private static String handleDevicePinSubmitEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.device.pinSubmit"),
					entry.getDeviceId());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.device.pinSubmit"),
					entry.getDeviceId());
		}
		
		return streamEntry;
	}

	/**
	 * A registration request is worded from the device's side only: {0} = device id, and the
	 * success flag chooses the info or error key.
	 */
	private static String handleDeviceRegisterEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.device.requestRegistration"),
					entry.getDeviceId());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.device.requestRegistration"),
					entry.getDeviceId());
		}
		
		return streamEntry;
	}
	
	/**
	 * Same layout as handleDeviceRegisterEvent, using the "registered" keys.
	 */
	private static String handleDeviceRegistrationApprovedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.device.registered"),
					entry.getDeviceId());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.device.registered"),
					entry.getDeviceId());
		}
		
		return streamEntry;
	}
	
	/**
	 * Only a successful denial produces text.
	 */
	private static String handleDeviceRegistrationDeniedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.device.registrationDenied"),
					entry.getDeviceId());
		} else {
			// On failure the result is null, and generateStreamEntry returns that null unchanged.
			streamEntry = null;
		}
		
		return streamEntry;
	}
	
	/**
	 * Formats two values, {0} = device id and {1} = the entry's display form of the device status.
	 * A failed status change yields null, as handleDeviceRegistrationDeniedEvent does.
	 */
	private static String handleDeviceStatusChangedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.device.statusChanged"),
					entry.getDeviceId(),
					entry.getDisplayDeviceStatus());
		} else {
			streamEntry = null;
		}
		
		return streamEntry;
	}
	
	/**
	 * Always uses the "web" keys with the display user, even when the entry carries a device id.
	 */
	private static String handleFileDeletedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileDeleted"),
					entry.getDisplayUser(),
					entry.getFileName());
					
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileDeleted"),
					entry.getDisplayUser(),
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * First picks device wording or web wording, then success or failure, which gives four keys.
	 * Device text names the device id in {0}, and web text names the display user. {1} is the file
	 * name in all four.
	 */
	private static String handleFileDownloadedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		// Read once into a local so that both branches below test the same value.
		boolean successful = entry.isSuccessful();
		
		if (isDeviceTriggered (entry)) {			
			if (successful) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.fileDownloaded"),
						entry.getDeviceId(),
						entry.getFileName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.fileDownloaded"),
						entry.getDeviceId(),
						entry.getFileName());
			}
		} else {
			if (successful) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.fileDownloaded"),
						entry.getDisplayUser(),
						entry.getFileName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.fileDownloaded"),
						entry.getDisplayUser(),
						entry.getFileName());
			}
		}
		
		return streamEntry;
	}
	
	private static String handleFileLockedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileLocked"),
					entry.getDisplayUser(),
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileLocked"),
					entry.getDisplayUser(),
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Device and web wording take the same four arguments in the same order: {0} actor (device id
	 * or display user), {1} file name, {2} origin folder, {3} destination folder.
	 */
	private static String handleFileMovedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (isDeviceTriggered (entry)) {
			
			// Taken after isDeviceTriggered has confirmed the id is non-empty, so {0} always has a
			// value in this branch.
			String deviceId = entry.getDeviceId();
			
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.fileMoved"),
						deviceId,
						entry.getFileName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.fileMoved"),
						deviceId,
						entry.getFileName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());
			}
		} else {		
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.fileMoved"),
						entry.getDisplayUser(),
						entry.getFileName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.fileMoved"),
						entry.getDisplayUser(),
						entry.getFileName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * {0} = actor (device id or display user), {1} = current file name from getFileName, {2} =
	 * getNewName, for both device and web keys.
	 */
	private static String handleFileRenamedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (isDeviceTriggered (entry)) {
			
			String deviceId = entry.getDeviceId();
			
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.fileRenamed"),
						deviceId,
						entry.getFileName(),
						entry.getNewName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.fileRenamed"),
						deviceId,
						entry.getFileName(),
						entry.getNewName());
			}
		} else {
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.fileRenamed"),
						entry.getDisplayUser(),
						entry.getFileName(),
						entry.getNewName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.fileRenamed"),
						entry.getDisplayUser(),
						entry.getFileName(),
						entry.getNewName());
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * Restoring a file always uses the web keys, with {0} = display user and {1} = file name.
	 */
	private static String handleFileRestoredEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileRestored"),
					entry.getDisplayUser(),
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileRestored"),
					entry.getDisplayUser(),
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Builds the sentence by string concatenation rather than from the bundle, so its wording does
	 * not change with the browser locale.
	 */
	private static String handleFileRevisionRestoredEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			// For example, a display user "U", revision 3 and file "a.txt" give: U restored
			// revision 3 of file 'a.txt'.
			streamEntry = entry.getDisplayUser() +
				" restored revision " + 
				entry.getRestoredFromRevision() + 
				" of file '" + 
				entry.getFileName() + "'";
		} else {
			streamEntry = entry.getDisplayUser() +
				" failed to restore revision " + 
				entry.getRestoredFromRevision() + 
				" of file '" + 
				entry.getFileName() + "'";
		}
		
		return streamEntry;
	}
	
	/**
	 * Adds the second party: {0} = display user, {1} = display associated user, {2} = file name.
	 */
	private static String handleFileShareAcceptedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileShareAccepted"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileShareAccepted"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Same three-argument layout as handleFileShareAcceptedEvent, using the "fileShareDenied"
	 * keys.
	 */
	private static String handleFileShareDeniedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileShareDenied"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileShareDenied"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * The invitee is shown by its email when one is recorded, otherwise by the display associated
	 * user; then {0} = user, {1} = invitee, {2} = file name.
	 */
	private static String handleFileShareInviteEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		String targetUser;
		
		// The email is tested first, so a non-empty email always wins over the display name.
		if (StringUtilities.isEmpty(entry.getAssociatedEmail()) ) {
			targetUser = entry.getDisplayAssociatedUser();
		} else {
			targetUser = entry.getAssociatedEmail();
		}
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileShareInvite"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileShareInvite"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Uses the same invitee choice and argument order as handleFileShareInviteEvent, with the
	 * "fileShareInviteRevoked" keys.
	 */
	private static String handleFileShareInviteRevokedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		String targetUser;
		
		if (StringUtilities.isEmpty(entry.getAssociatedEmail()) ) {
			targetUser = entry.getDisplayAssociatedUser();
		} else {
			targetUser = entry.getAssociatedEmail();
		}
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileShareInviteRevoked"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileShareInviteRevoked"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Uses the same email-or-display-name target rule, but puts the file name at {1} and the
	 * target at {2}.
	 */
	private static String handleFileShareRevokedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		String targetUser;
		
		if (StringUtilities.isEmpty(entry.getAssociatedEmail()) ) {
			targetUser = entry.getDisplayAssociatedUser();
		} else {
			targetUser = entry.getAssociatedEmail();
		}
		
		// Because of this order, the "fileShareRevoked" patterns must use {1} for the file and {2}
		// for the user, the reverse of the invite patterns.
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileShareRevoked"),
					entry.getDisplayUser(),
					entry.getFileName(),
					targetUser);
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileShareRevoked"),
					entry.getDisplayUser(),
					entry.getFileName(),					
					targetUser);
		}
		
		return streamEntry;
	}
	
	/**
	 * Same device-or-web, then success-or-failure split as handleFileDownloadedEvent, using the
	 * "fileTrashed" keys; {0} is the device id or display user, and {1} is the file name.
	 */
	private static String handleFileTrashedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		boolean successful = entry.isSuccessful();
		
		if (isDeviceTriggered (entry)) {
			if (successful) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.fileTrashed"),
						entry.getDeviceId(),
						entry.getFileName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.fileTrashed"),
						entry.getDeviceId(),
						entry.getFileName());
			}
		} else {
			if (successful) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.fileTrashed"),
						entry.getDisplayUser(),
						entry.getFileName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.fileTrashed"),
						entry.getDisplayUser(),
						entry.getFileName());
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * Like file locking, unlocking has only web wording: {0} = display user, {1} = file name.
	 */
	private static String handleFileUnlockedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.fileUnlocked"),
					entry.getDisplayUser(),
					entry.getFileName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.fileUnlocked"),
					entry.getDisplayUser(),
					entry.getFileName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Checks three sources in order: device, then job, then web. Job wording takes only the file
	 * name as {0}, because no user is shown.
	 */
	private static String handleFileUploadedEvent (AuditLogUI entry) {
	
		String streamEntry = "";
		
		boolean successful = entry.isSuccessful();
		
		if (isDeviceTriggered (entry)) {
			if (successful) {		
				streamEntry = MessageFormat.format(getBundleString ("info.device.fileUploaded"),
						entry.getDeviceId(),
						entry.getFileName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.fileUploaded"),
						entry.getDeviceId(),
						entry.getFileName());
			}			
		} else {			
			if (successful) {	
				// The source type is checked only after the device check fails, so a JOB entry
				// that has a device id still gets the device wording.
				if (entry.getSourceType() == GoDriveSourceType.JOB) {					
					streamEntry = MessageFormat.format(getBundleString ("info.job.fileUploaded"),
							entry.getFileName());
				} else {				
					streamEntry = MessageFormat.format(getBundleString ("info.web.fileUploaded"),
							entry.getDisplayUser(),
							entry.getFileName());
				}
			} else {		
				// The failure branch repeats the JOB test, so a failed job upload also omits the
				// user.
				if (entry.getSourceType() == GoDriveSourceType.JOB) {
					streamEntry = MessageFormat.format(getBundleString ("error.job.fileUploaded"),					
							entry.getFileName());
				} else {				
					streamEntry = MessageFormat.format(getBundleString ("error.web.fileUploaded"),
							entry.getDisplayUser(),
							entry.getFileName());
				}
			}
		}
		
		return streamEntry;	
	}
	
	/**
	 * Follows the same device, job, web order as handleFileUploadedEvent. The job patterns take
	 * only the folder name as {0}, while the other patterns take the actor at {0} and the folder
	 * name at {1}.
	 */
	private static String handleFolderCreatedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (isDeviceTriggered (entry)) {
			
			String deviceId = entry.getDeviceId();
			
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.folderCreated"),
						deviceId,
						entry.getFolderName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.folderCreated"),
						deviceId,
						entry.getFolderName());
			}
		} else {
			if (entry.isSuccessful()) {
				if (entry.getSourceType() == GoDriveSourceType.JOB) {
					streamEntry = MessageFormat.format(getBundleString ("info.job.folderCreated"),						
							entry.getFolderName());
				} else {
					streamEntry = MessageFormat.format(getBundleString ("info.web.folderCreated"),
							entry.getDisplayUser(),
							entry.getFolderName());
				}
			} else {
				if (entry.getSourceType() == GoDriveSourceType.JOB) {
					streamEntry = MessageFormat.format(getBundleString ("error.job.folderCreated"),						
							entry.getFolderName());
				} else {
					streamEntry = MessageFormat.format(getBundleString ("error.web.folderCreated"),
							entry.getDisplayUser(),
							entry.getFolderName());
				}
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * Always uses the web keys: {0} = display user, {1} = folder name.
	 */
	private static String handleFolderDeletedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderDeleted"),
					entry.getDisplayUser(),
					entry.getFolderName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderDeleted"),
					entry.getDisplayUser(),
					entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Folder version of handleFileMovedEvent: {0} actor, {1} folder name, {2} origin folder, {3}
	 * destination folder, for both device and web keys.
	 */
	private static String handleFolderMovedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (isDeviceTriggered (entry)) {
			
			String deviceId = entry.getDeviceId();
			
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.folderMoved"),
						deviceId,
						entry.getFolderName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.folderMoved"),
						deviceId,
						entry.getFolderName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());
			}
		} else {		
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.folderMoved"),
						entry.getDisplayUser(),
						entry.getFolderName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.folderMoved"),
						entry.getDisplayUser(),
						entry.getFolderName(),
						entry.getOriginFolderName(),
						entry.getDestinationFolderName());
			}
		}
		
		return streamEntry;
	}

	/**
	 * {0} = actor (device id or display user), {1} = current folder name, {2} = getNewName.
	 */
	private static String handleFolderRenamedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (isDeviceTriggered (entry)) {
			
			String deviceId = entry.getDeviceId();
			
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.folderRenamed"),
						deviceId,
						entry.getFolderName(),
						entry.getNewName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.folderRenamed"),
						deviceId,
						entry.getFolderName(),
						entry.getNewName());
			}
		} else {
			if (entry.isSuccessful()) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.folderRenamed"),
						entry.getDisplayUser(),
						entry.getFolderName(),
						entry.getNewName());			
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.folderRenamed"),
						entry.getDisplayUser(),
						entry.getFolderName(),
						entry.getNewName());
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * Web-only wording: {0} = display user, {1} = folder name.
	 */
	private static String handleFolderRestoredEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderRestored"),
					entry.getDisplayUser(),
					entry.getFolderName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderRestored"),
					entry.getDisplayUser(),
					entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * {0} = display user, {1} = display associated user, {2} = folder name.
	 */
	private static String handleFolderShareAcceptedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderShareAccepted"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFolderName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderShareAccepted"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Same three-argument layout as handleFolderShareAcceptedEvent, using the "folderShareDenied"
	 * keys.
	 */
	private static String handleFolderShareDeniedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderShareDenied"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFolderName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderShareDenied"),
					entry.getDisplayUser(),
					entry.getDisplayAssociatedUser(),
					entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * The invitee is the associated email when non-empty, else the display associated user; then
	 * {0} = user, {1} = invitee, {2} = folder name.
	 */
	private static String handleFolderShareInviteEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		String targetUser;
		
		if (StringUtilities.isEmpty(entry.getAssociatedEmail()) ) {
			targetUser = entry.getDisplayAssociatedUser();
		} else {
			targetUser = entry.getAssociatedEmail();
		}
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderShareInvite"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFolderName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderShareInvite"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Same target choice and argument order as handleFolderShareInviteEvent, using the
	 * "folderShareInviteRevoked" keys.
	 */
	private static String handleFolderShareInviteRevokedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		String targetUser;
		
		if (StringUtilities.isEmpty(entry.getAssociatedEmail()) ) {
			targetUser = entry.getDisplayAssociatedUser();
		} else {
			targetUser = entry.getAssociatedEmail();
		}
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderShareInviteRevoked"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFolderName());
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderShareInviteRevoked"),
					entry.getDisplayUser(),
					targetUser,
					entry.getFolderName());
		}
		
		return streamEntry;
	}
	
	/**
	 * Like handleFileShareRevokedEvent, puts the folder name at {1} and the target user at {2}, so
	 * the patterns must follow that order.
	 */
	private static String handleFolderShareRevokedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		String targetUser;
		
		if (StringUtilities.isEmpty(entry.getAssociatedEmail()) ) {
			targetUser = entry.getDisplayAssociatedUser();
		} else {
			targetUser = entry.getAssociatedEmail();
		}
		
		if (entry.isSuccessful()) {
			streamEntry = MessageFormat.format(getBundleString ("info.web.folderShareRevoked"),
					entry.getDisplayUser(),
					entry.getFolderName(),
					targetUser);
		} else {
			streamEntry = MessageFormat.format(getBundleString ("error.web.folderShareRevoked"),
					entry.getDisplayUser(),
					entry.getFolderName(),					
					targetUser);
		}
		
		return streamEntry;
	}
	
	/**
	 * Device id or display user at {0} and folder name at {1}; the device check comes before the
	 * success check.
	 */
	private static String handleFolderTrashedEvent (AuditLogUI entry) {
		
		String streamEntry = "";
		
		boolean successful = entry.isSuccessful();
		
		if (isDeviceTriggered (entry)) {
			if (successful) {
				streamEntry = MessageFormat.format(getBundleString ("info.device.folderTrashed"),
						entry.getDeviceId(),
						entry.getFolderName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.device.folderTrashed"),
						entry.getDeviceId(),
						entry.getFolderName());
			}
		} else {
			if (successful) {
				streamEntry = MessageFormat.format(getBundleString ("info.web.folderTrashed"),
						entry.getDisplayUser(),
						entry.getFolderName());
			} else {
				streamEntry = MessageFormat.format(getBundleString ("error.web.folderTrashed"),
						entry.getDisplayUser(),
						entry.getFolderName());
			}
		}
		
		return streamEntry;
	}
	
	/**
	 * Treats an entry as device-originated exactly when its device id is non-empty, so every
	 * device-versus-web choice in this class depends on that one field.
	 */
	private static boolean isDeviceTriggered (AuditLogUI entry) {
		return !StringUtilities.isEmpty(entry.getDeviceId());
	}
	
	/**
	 * Every handler that reads the bundle calls this method once per key, so the locale is read
	 * again on each lookup.
	 */
	private static String getBundleString (String key) {
		
		// ResourceBundle.getBundle caches loaded bundles by default and falls back through less
		// specific locales to the base bundle. It throws MissingResourceException if no bundle
		// with this base name is found.
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.webclient.ActivityStream",WebClientUIUtilities.getBrowserLocale());
		
		// getString throws MissingResourceException for an absent key. The result is a
		// MessageFormat pattern, where single quotes escape text, so a literal apostrophe must be
		// written as ''.
		return bundle.getString(key);
	}
}
