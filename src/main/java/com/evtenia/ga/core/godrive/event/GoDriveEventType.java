/*
 * Lists every GoDrive event type, each constant pairing a code string with a flag that says
 * whether the event is audited. parse turns a stored code back into its constant, and getLabel
 * turns a constant into display text by looking up a key built from the code in a locale's
 * resource bundle.
 */
package com.evtenia.ga.core.godrive.event;

import java.util.Locale;
import java.util.ResourceBundle;

/** 
 * An enumeration of events that may occur 
 * while managing or accessing files and folders via GoDrive
 */
public enum GoDriveEventType {

	// Audited events

	DEVICELOGIN ("deviceLogin", true),
	DEVICELOGOUT ("deviceLogout", true),
	DEVICEREGISTER ("deviceRegister", true),
	DEVICEPINNOTIFICATION ("devicePinNotification", true),
	DEVICEPINSUBMIT ("devicePinSubmit", true),
	DEVICESTATUSCHANGED ("deviceStatusChanged", true),
	DEVICEREGISTRATIONAPPROVED ("deviceRegistrationApproved", true),
	DEVICEREGISTRATIONDENIED ("deviceRegistrationDenied", true),
	FILEUPLOADED ("fileUploaded", true),
	FILEDOWNLOADED ("fileDownloaded", true),
	FILEDELETED ("fileDeleted", true),
	FILETRASHED ("fileTrashed", true),
	FILEMOVED ("fileMoved", true),
	FILERENAMED ("fileRenamed", true),
	FILERESTORED ("fileRestored", true),
	FILEREVISIONRESTORED ("fileRevisionRestored", true),
	FILELOCKED ("fileLocked", true),
	FILEUNLOCKED ("fileUnlocked", true),
	FILESHAREINVITE ("fileShareInvite", true),
	FILESHAREINVITEREVOKED ("fileShareInviteRevoked", true),
	FILESHAREACCEPTED ("fileShareAccepted", true),
	FILESHAREDENIED ("fileShareDenied", true),
	FILESHAREREVOKED ("fileShareRevoked", true),
	FILECOMMENTADDED ("fileCommentAdded", true),
	FILECOMMENTDELETED ("fileCommentDeleted", true),
	FOLDERCOMMENTADDED ("folderCommentAdded", true),
	FOLDERCOMMENTDELETED ("folderCommentDeleted", true),
	FOLDERCREATED ("folderCreated", true),
	FOLDERDELETED ("folderDeleted", true),
	FOLDERTRASHED ("folderTrashed", true),
	FOLDERMOVED ("folderMoved", true),
	FOLDERRENAMED ("folderRenamed", true),
	FOLDERRESTORED ("folderRestored", true),
	FOLDERSHAREINVITE ("folderShareInvite", true),
	FOLDERSHAREINVITEREVOKED ("folderShareInviteRevoked", true),
	FOLDERSHAREACCEPTED ("folderShareAccepted", true),
	FOLDERSHAREDENIED ("folderShareDenied", true),
	FOLDERSHAREREVOKED ("folderShareRevoked", true),
	FILELINKADDED ("fileLinkAdded", true), 
	FILELINKREMOVED ("fileLinkRemoved", true), 
	FOLDERLINKADDED ("folderLinkAdded", true), 
	FOLDERLINKREMOVED ("folderLinkRemoved", true), 
	
	// Events that are not audited
	FOLDERUPDATED ("folderUpdated", false),
	/**
	 * The constants from FOLDERUPDATED to FILEEXPIRED pass false, so isAudit returns false for
	 * them; every constant above them passes true.
	 */
	FILEUPDATED ("fileUpdated", false),
	FILESTRANSFERED ("filesTransfered", false),
	FILEEXPIRED ("fileExpired", false);
	
	private String code = null;
	/**
	 * Never set by the constructor; each getLabel call overwrites it with the text for the locale
	 * it was given, and the enum constant is one shared instance.
	 */
	private String label = null;
	private boolean audit = false;
	
	GoDriveEventType(String code, boolean audit) {
		this.code = code;
		this.audit = audit;
	}
	
    // Indicates if event needs to be audited
	public boolean isAudit() {
		return audit;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * For FILEUPLOADED the key is "label.event.fileUploaded"; a missing bundle or key makes
	 * ResourceBundle throw MissingResourceException.
	 */
	public String getLabel(Locale locale) {
		ResourceBundle resBundle = ResourceBundle.
				getBundle("com.evtenia.ga.ui.admin.auditlogs.AuditLog", 
						  locale);
		label = resBundle.getString("label.event." + code);
		return label;
	}

	/**
	 * Matches codes without regard to case, so "FILEUPLOADED" and "fileuploaded" both return
	 * FILEUPLOADED; null matches nothing, because equalsIgnoreCase(null) is false.
	 */
	public static GoDriveEventType parse(String value) 
	{
		for ( GoDriveEventType et : values() ) 
		{
			if ( et.getCode().equalsIgnoreCase(value) )
				return et;
		}
		
		// Reached when no code matched, including null input, which yields the message "Invalid
		// event type: null".
		throw new IllegalArgumentException("Invalid event type: " + value);
	}
	
}
