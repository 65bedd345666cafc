/*
 * Translates three source-specific event enums into the shared GlobalIndexEvent values, with one
 * overload each for Command, GoDriveEventType and JobEventType. Each overload is a stateless
 * switch that returns a fixed constant per listed case. Any constant it does not list gives
 * UNKNOWN, so a non-null input always yields a non-null event. Several source values can share one
 * global event, and the index then cannot tell them apart.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.dpa.services.Command;
import com.evtenia.ga.core.event.JobEventType;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;

/**
 * Map protocol specific events to generalized global index events.
 */
public class GlobalIndexEventFactory
{
	/**
	 * Maps a command to a global event type.
	 * 
	 * @param command command
	 * @return event type
	 */
	public static GlobalIndexEvent getGlobalIndexEvent(Command command)
	{
		// Switching on a null Command throws NullPointerException before any case is checked, so
		// callers must supply a parsed, non-null command.
		switch (command)
		{
			case ADD_ATTACHMENT:
				return GlobalIndexEvent.ADD_ATTACHMENT;
			case CHANGE_PASSWORD:
				return GlobalIndexEvent.CHANGE_PASSWORD;
			case CHECKSUM:
				return GlobalIndexEvent.CHECKSUM;
			case CHMOD:
				return GlobalIndexEvent.CHMOD;
			case CONNECT:
				return GlobalIndexEvent.CONNECT;
			case CREATE_PACKAGE:
				return GlobalIndexEvent.CREATE_PACKAGE;
			case DELETE:
				return GlobalIndexEvent.DELETE;
			case DELETE_ATTACHMENT:
				return GlobalIndexEvent.DELETE_ATTACHMENT;
			case DELETE_PACKAGE:
				return GlobalIndexEvent.DELETE_PACKAGE;
			case DISCONNECT:
				return GlobalIndexEvent.DISCONNECT;
			case DOWNLOAD:
				return GlobalIndexEvent.DOWNLOAD;
			case DOWNLOAD_ATTACHMENT:
				return GlobalIndexEvent.DOWNLOAD_ATTACHMENT;
			case FORGOT_PASSWORD:
				return GlobalIndexEvent.FORGOT_PASSWORD;
			case INBOX_REMOVAL:
				return GlobalIndexEvent.INBOX_REMOVAL;
			case INVITATION:
				return GlobalIndexEvent.INVITATION;
			case PARTIAL_LOGIN:
				return GlobalIndexEvent.PARTIAL_LOGIN;
			case LOGIN:
				return GlobalIndexEvent.LOGIN;
			case LOGOUT:
				return GlobalIndexEvent.LOGOUT;
			// Command names do not always match event names: MKD maps to CREATE_DIRECTORY (code
			// "6"), and MDN_RECEIVED below maps to MDNRECEIVED.
			case MKD:
				return GlobalIndexEvent.CREATE_DIRECTORY;
			case READ_PACKAGE:
				return GlobalIndexEvent.READ_PACKAGE;
			case RECIPIENT_EMAIL:
				return GlobalIndexEvent.RECIPIENT_EMAIL;
			case REGISTRATION:
				return GlobalIndexEvent.REGISTRATION;
			case RENAME:
				return GlobalIndexEvent.RENAME;
			case REVOKE_PACKAGE:
				return GlobalIndexEvent.REVOKE_PACKAGE;
			case SERVICE:
				return GlobalIndexEvent.SERVICE;
			case SHARE:
				return GlobalIndexEvent.SHARE;
			case SUBMIT_PACKAGE:
				return GlobalIndexEvent.SUBMIT_PACKAGE;
			case UPLOAD:
				return GlobalIndexEvent.UPLOAD;
			case USER:
				return GlobalIndexEvent.USER;
			case UPLOAD_FORM_FILE:
				return GlobalIndexEvent.UPLOAD_FORM_FILE;
			case DOWNLOAD_FORM_FILE:
				return GlobalIndexEvent.DOWNLOAD_FORM_FILE;
			case DELETE_FORM_FILE:
				return GlobalIndexEvent.DELETE_FORM_FILE;
			case SUBMIT_FORM:
				return GlobalIndexEvent.SUBMIT_FORM;
			case CREATE_FORM:
				return GlobalIndexEvent.CREATE_FORM;
			case DELETE_FORM:
				return GlobalIndexEvent.DELETE_FORM;
			case ERROR_RECEIVED:
				return GlobalIndexEvent.ERROR_RECEIVED;
			case PULL:
				return GlobalIndexEvent.PULL;
			case PUSH:
				return GlobalIndexEvent.PUSH;
			case RECEIPT_RECEIVED:
				return GlobalIndexEvent.RECEIPT_RECEIVED;
			case MDN_RECEIVED:
				return GlobalIndexEvent.MDNRECEIVED;
			case SEND:
				return GlobalIndexEvent.SEND;
			case RECEIVE:
				return GlobalIndexEvent.RECEIVE;
			case ANTIVIRUS_SCAN:
				return GlobalIndexEvent.ANTIVIRUS_SCAN;
			// Any Command constant not listed lands here and yields UNKNOWN rather than an
			// exception.
			default:
				break;
		}
		
		return GlobalIndexEvent.UNKNOWN;
	}

	/**
	 * Maps a GoDrive event type to a global event type.
	 * 
	 * @param eventType event type
	 * @return event type
	 */
	public static GlobalIndexEvent getGlobalIndexEvent(
			GoDriveEventType eventType)
	{
		// There is no default branch; GoDrive types without a case leave the switch and return
		// UNKNOWN after it. A null event type throws NullPointerException here, as in the other
		// overloads.
		switch (eventType)
		{
			case DEVICELOGIN:	
				return GlobalIndexEvent.LOGIN;
			case DEVICELOGOUT:
				return GlobalIndexEvent.LOGOUT;
			case DEVICEPINNOTIFICATION:
				return GlobalIndexEvent.PIN_NOTIFICATION;
			case DEVICEPINSUBMIT:
				return GlobalIndexEvent.PIN_SUBMIT;
			// Device registration reuses the general REGISTRATION event, the same one the
			// REGISTRATION command produces.
			case DEVICEREGISTER:
				return GlobalIndexEvent.REGISTRATION;
			case DEVICEREGISTRATIONAPPROVED:
				return GlobalIndexEvent.APPROVE_REGISTRATION;
			case DEVICEREGISTRATIONDENIED:
				return GlobalIndexEvent.DENY_REGISTRATION;
			case DEVICESTATUSCHANGED:
				return GlobalIndexEvent.DEVICE_STATUS;
			// File and folder variants of one action collapse to a single global event, so the
			// index no longer records which kind of item was affected. For example, FILEDELETED
			// and FOLDERDELETED both become DELETE (code "7").
			case FILECOMMENTADDED:
			case FOLDERCOMMENTADDED:
				return GlobalIndexEvent.ADD_COMMENT;
			case FILECOMMENTDELETED:
			case FOLDERCOMMENTDELETED:
				return GlobalIndexEvent.DELETE_COMMENT;
			case FILEDELETED:
			case FOLDERDELETED:
				return GlobalIndexEvent.DELETE;
			case FILEDOWNLOADED:
				return GlobalIndexEvent.DOWNLOAD;
			case FILELOCKED:
				return GlobalIndexEvent.LOCK;
			case FILEMOVED:
			case FOLDERMOVED:
				return GlobalIndexEvent.MOVE;
			case FILERENAMED:
			case FOLDERRENAMED:
				return GlobalIndexEvent.RENAME;
			case FILERESTORED:	
			case FOLDERRESTORED:	
				return GlobalIndexEvent.RESTORE;
			case FILEREVISIONRESTORED:
				return GlobalIndexEvent.RESTORE_REVISION;
			case FILESHAREACCEPTED:
			case FOLDERSHAREACCEPTED:
				return GlobalIndexEvent.ACCEPT_SHARE;
			case FILESHAREDENIED:
			case FOLDERSHAREDENIED:
				return GlobalIndexEvent.DENY_SHARE;
			case FILESHAREINVITE:
			case FOLDERSHAREINVITE:
				return GlobalIndexEvent.SHARE_INVITE;
			case FILESHAREINVITEREVOKED:
			case FOLDERSHAREINVITEREVOKED:
				return GlobalIndexEvent.REVOKE_SHARE_INVITE;
			case FILESHAREREVOKED:
			case FOLDERSHAREREVOKED:
				return GlobalIndexEvent.REVOKE_SHARE;
			case FILETRASHED:
			case FOLDERTRASHED:
				return GlobalIndexEvent.TRASH;
			case FILEUNLOCKED:
				return GlobalIndexEvent.UNLOCK;
			case FILEUPDATED:
			case FOLDERUPDATED:
				return GlobalIndexEvent.UPDATE;
			case FILEUPLOADED:	
				return GlobalIndexEvent.UPLOAD;
			// FOLDERCREATED shares CREATE_DIRECTORY with the MKD command, so both appear as the
			// same event.
			case FOLDERCREATED:
				return GlobalIndexEvent.CREATE_DIRECTORY;
			case FILELINKADDED:
			case FOLDERLINKADDED:
				return GlobalIndexEvent.CREATE_LINK;
			case FILELINKREMOVED:
			case FOLDERLINKREMOVED:
				return GlobalIndexEvent.DELETE_LINK;
		}

		return GlobalIndexEvent.UNKNOWN;
	}

	/**
	 * Maps a job event type to a global event type.
	 * 
	 * @param eventType event type
	 * @return event type
	 */
	public static GlobalIndexEvent getGlobalIndexEvent(JobEventType eventType)
	{
		// Job events map to the separate file events, codes "49" to "54". A job delete therefore
		// becomes DELETEFILE, not the DELETE that commands and GoDrive produce, which keeps job
		// activity distinct in the index.
		switch (eventType)
		{
			case DELETE:
				return GlobalIndexEvent.DELETEFILE;
			case READ:
				return GlobalIndexEvent.READFILE;
			case READWRITE:
				return GlobalIndexEvent.READWRITEFILE;
			case RENAME:
				return GlobalIndexEvent.RENAMEFILE;
			case TRANSFER:
				return GlobalIndexEvent.TRANSFERFILE;
			case WRITE:
				return GlobalIndexEvent.WRITEFILE;
		}

		// Reached for any job event type without a case, just as in the other two overloads.
		return GlobalIndexEvent.UNKNOWN;
	}
}
