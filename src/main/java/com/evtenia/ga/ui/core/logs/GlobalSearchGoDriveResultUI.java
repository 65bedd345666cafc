/*
 * Turns one audit-log index record into the display text for a search result. getTitle switches on
 * the record's event and picks a localized pattern. For most item events there is a folder pattern
 * and a file pattern, and the record's folder flag chooses between them. The pattern is filled
 * with names from the record and the module text is appended; events the switch does not list get
 * the shared unhandled-event message. getUsername puts a job label in place of the user for
 * records created by a job, and both path display flags are fixed to false.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalCreationSource;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchGoDriveResultUI extends GlobalSearchResultUI {
	private static final long serialVersionUID = -2694519809940751516L;

/**
 * Passes a fixed qualified name, the record and the locale to the superclass, whose
 * getBundleString supplies every pattern used below.
 */
public GlobalSearchGoDriveResultUI(final GlobalLogIndexVO vo,final Locale locale) {
	super("com.evtenia.ga.ui.admin.logs.GlobalSearchGoDriveResult",vo,locale);
}

/**
 * The title has two parts: an event sentence that ends in a space, then getModule(). Each case
 * appends that space, so message is empty after the switch only when no case matched.
 */
public String getTitle() {
	String message="",srcType="",dstType="";
	// The event must not be null, because a switch on a null enum throws NullPointerException
	// before any text is built. There is no default branch, so unlisted events leave message
	// empty.
	switch (vo.getIndexEvent()) {
	case ACCEPT_SHARE:
		// For item events the folder flag selects the .folder or the .file key, and the
		// destination name fills {0} in either one.
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.share.accept.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.share.accept.file"),vo.getDestinationName())+" ";
		break;
	case ADD_COMMENT:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.comment.add.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.comment.add.file"),vo.getDestinationName())+" ";
		break;	
	case APPROVE_REGISTRATION:
		// Registration, device-status and PIN events use the pattern text as it is, with no
		// MessageFormat pass and no record values.
		message = getBundleString("info.registration.approve")+" ";
		break;		
	case CREATE_DIRECTORY:
		message = MessageFormat.format(getBundleString("info.createfolder"),vo.getDestinationName())+" ";
		break;
	case DELETE:
		// Worked example: a folder named reports with the pattern 'Folder {0} deleted' gives
		// 'Folder reports deleted ', and the module text is added later.
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.delete.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.delete.file"),vo.getDestinationName())+" ";
		break;
	case DELETE_COMMENT:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.comment.delete.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.comment.delete.file"),vo.getDestinationName())+" ";
		break;

	case DENY_REGISTRATION:
		message = getBundleString("info.registration.deny")+" ";
		break;		
	case DENY_SHARE:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.share.deny.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.share.deny.file"),vo.getDestinationName())+" ";
		break;

	case DEVICE_STATUS:
		message = getBundleString("info.device.status")+" ";
		break;		
	case DOWNLOAD:
		message = MessageFormat.format(getBundleString("info.download"),vo.getDestinationName())+" ";
		break;
	case LOCK:
		message = MessageFormat.format(getBundleString("info.lock"),vo.getDestinationName())+" ";
		break;
	case LOGIN:
		// Session events read the raw username from the record, not this class's getUsername, so a
		// job-created record still shows the stored name here.
		message = MessageFormat.format(getBundleString("info.login"),vo.getUsername())+" ";
		break;
	case LOGOUT:
		message = MessageFormat.format(getBundleString("info.logout"),vo.getUsername())+" ";
		break;
	case PIN_NOTIFICATION:
		message = getBundleString("info.pin.notify")+" ";
		break;		
	case PIN_SUBMIT:
		message = getBundleString("info.pin.submit")+" ";
		break;		
	case REGISTRATION:
		message = getBundleString("info.device.registered")+" ";
		break;		
	case RENAME:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.rename.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.rename.file"),vo.getDestinationName())+" ";
		break;
		
	case RESTORE:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.restore.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.restore.file"),vo.getDestinationName())+" ";
		break;
		
	case RESTORE_REVISION:
		// Two arguments: the destination name fills {0} and the record's username fills {1}.
		message = MessageFormat.format(getBundleString("info.restore.revision"),vo.getDestinationName(),vo.getUsername())+" ";
		break;

	case REVOKE_SHARE:
		// The share target is passed as {1}, after the item name.
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.share.revoke.folder"),vo.getDestinationName(),vo.getTarget())+" ";
		else message = MessageFormat.format(getBundleString("info.share.revoke.file"),vo.getDestinationName(),vo.getTarget())+" ";
		break;		
	case REVOKE_SHARE_INVITE:
		// Only the target is passed here, as {0}; the item name is not part of this message.
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.share.invite.revoke.folder"),vo.getTarget())+" ";
		else message = MessageFormat.format(getBundleString("info.share.invite.revoke.file"),vo.getTarget())+" ";
		break;		
	case SHARE_INVITE:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.share.invite.folder"),vo.getDestinationName(),vo.getTarget())+" ";
		else message = MessageFormat.format(getBundleString("info.share.invite.file"),vo.getDestinationName(),vo.getTarget())+" ";
		break;		
	case TRASH:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.trash.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.trash.file"),vo.getDestinationName())+" ";
		break;
	case UNLOCK:
		message = MessageFormat.format(getBundleString("info.unlock"),vo.getDestinationName())+" ";
		break;
	case UPDATE:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.update.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.update.file"),vo.getDestinationName())+" ";
		break;
	case MOVE:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.move.folder"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.move.file"),vo.getDestinationName())+" ";
		break;
		
	case UPLOAD:
		message = MessageFormat.format(getBundleString("info.upload"),vo.getDestinationName())+" ";
		break;	
		
	case CREATE_LINK:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.link.folder.created"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.link.file.created"),vo.getDestinationName())+" ";
		break;
	case DELETE_LINK:
		if (vo.getFolderFlag()) message = MessageFormat.format(getBundleString("info.link.folder.deleted"),vo.getDestinationName())+" ";
		else message = MessageFormat.format(getBundleString("info.link.file.deleted"),vo.getDestinationName())+" ";
		break;
	}
	// Fallback for unmatched events: the shared search pattern is looked up with the explicit
	// locale and filled with the event constant's name. For example, a CONNECT record shows
	// 'CONNECT' inside the unhandled message.
	if (StringUtilities.isEmpty(message)) return MessageFormat.format(getGlobalSearchBundleString("error.unhandled",getLocale()),vo.getIndexEvent().name());
	// The trailing space of each message separates it from the module text. For example, 'Uploaded
	// a.txt ' plus module text M gives 'Uploaded a.txt M'.
	return message+getModule();
}

@Override
public String getUsername() {
	// Records whose creation source is JOB show a job label built from the creation name. Every
	// other source, null included, returns the record's username unchanged.
	if (vo.getCreationSource()==GlobalCreationSource.JOB) 
		return MessageFormat.format(getBundleString("info.creation.job"),vo.getCreationName());
	return vo.getUsername();
}

/**
 * Returns false for every record of this type, whatever paths the record holds.
 */
public boolean isDisplayDestinationPath() {
	return false;
}

/**
 * Also false for every record, so neither path is flagged for display.
 */
public boolean isDisplaySourcePath() {
	return false;
}
}
