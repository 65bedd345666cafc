/*
 * Builds the search-result title for records with a wide range of events. These cover sessions,
 * passwords, attachments, packages, forms, invitations and plain file operations. Each case
 * formats one localized pattern with the one record value it needs, adds a trailing space, and
 * then the module text is appended. Events that no case lists return the shared unhandled-event
 * message, filled with the event's name.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchHTTPSResultUI extends GlobalSearchResultUI {
	private static final long serialVersionUID = -4886893910806737651L;

public GlobalSearchHTTPSResultUI(final GlobalLogIndexVO vo,final Locale locale) {
	super("com.evtenia.ga.ui.admin.logs.GlobalSearchHTTPSResult",vo,locale);
}

/**
 * message starts empty and each case sets it to text ending in a space. An empty message after the
 * switch therefore means the event had no case, and a null event throws NullPointerException at
 * the switch itself.
 */
public String getTitle() {
	String message="",srcType="",dstType="";
	switch (vo.getIndexEvent()) {
	case ADD_ATTACHMENT:
		message = MessageFormat.format(getBundleString("info.attachment.add"),vo.getDestinationName())+" ";
		break;
	// Account events (password change, forgot password, registration, partial and full login,
	// logout) fill {0} with the record's username.
	case CHANGE_PASSWORD:
		message = MessageFormat.format(getBundleString("info.password.change"),vo.getUsername())+" ";
		break;	
	case CHECKSUM:
		message = MessageFormat.format(getBundleString("info.checksum.validated"),vo.getDestinationName())+" ";
		break;
	case CHMOD:
		message = MessageFormat.format(getBundleString("info.chmod"),vo.getDestinationName())+" ";
		break;
	case CONNECT:
		message=MessageFormat.format(getBundleString("info.connect"),vo.getRemoteIP())+" ";
		break;
	case CREATE_DIRECTORY:
		message += MessageFormat.format(getBundleString("info.create.directory"),vo.getDestinationName())+" ";
		break;
	// Create, delete and revoke package events name the username, while read and submit package
	// events below name the target instead.
	case CREATE_PACKAGE:
		message=MessageFormat.format(getBundleString("info.package.create"),vo.getUsername())+" ";
		break;
	case DELETE:
		message=MessageFormat.format(getBundleString("info.delete"),vo.getDestinationName())+" ";
		break;	
	case DELETE_ATTACHMENT:
		message = MessageFormat.format(getBundleString("info.attachment.delete"),vo.getDestinationName())+" ";
		break;	
	case DELETE_PACKAGE:
		message=MessageFormat.format(getBundleString("info.package.delete"),vo.getUsername())+" ";
		break;	
	case DISCONNECT:
		message=MessageFormat.format(getBundleString("info.disconnect"),vo.getRemoteIP())+" ";
		break;
	case DOWNLOAD:
		message=MessageFormat.format(getBundleString("info.download"),vo.getDestinationName())+" ";
		break;
	case DOWNLOAD_ATTACHMENT:
		// This is the only case here with two arguments: the destination name fills {0} and the
		// target fills {1}.
		message=MessageFormat.format(getBundleString("info.attachment.download"),vo.getDestinationName(),vo.getTarget())+" ";
		break;
	case FORGOT_PASSWORD:
		message = MessageFormat.format(getBundleString("info.password.forgot"),vo.getUsername())+" ";
		break;	
		
	// Form file events name the destination. The submit, create and delete form events below use
	// their pattern text verbatim, with no arguments.
	case UPLOAD_FORM_FILE:
		message = MessageFormat.format(getBundleString("info.form.upload"),vo.getDestinationName())+" ";
		break;	
	case DOWNLOAD_FORM_FILE:
		message = MessageFormat.format(getBundleString("info.form.download"),vo.getDestinationName())+" ";
		break;	
	case DELETE_FORM_FILE:
		message = MessageFormat.format(getBundleString("info.form.delete.file"),vo.getDestinationName())+" ";
		break;
	case SUBMIT_FORM:
		message = getBundleString("info.form.submit")+" ";
		break;
	case CREATE_FORM:
		message = getBundleString("info.form.create")+" ";
		break;
	case DELETE_FORM:
		message = getBundleString("info.form.delete")+" ";
		break;
	// Invitation and recipient-email events fill {0} with the record's target rather than a file
	// name.
	case INVITATION:
		message = MessageFormat.format(getBundleString("info.invitation"),vo.getTarget())+" ";
		break;	
	case PARTIAL_LOGIN:
		message = MessageFormat.format(getBundleString("info.partial.login"),vo.getUsername())+" ";
		break;	
	case LOGIN:
		message = MessageFormat.format(getBundleString("info.login"),vo.getUsername())+" ";
		break;	
	case LOGOUT:
		message = MessageFormat.format(getBundleString("info.logout"),vo.getUsername())+" ";
		break;	
	case READ_PACKAGE:
		message = MessageFormat.format(getBundleString("info.package.read"),vo.getTarget())+" ";
		break;	
	case RECIPIENT_EMAIL:
		message = MessageFormat.format(getBundleString("info.recipient.email"),vo.getTarget())+" ";
		break;	
	case REGISTRATION:
		message = MessageFormat.format(getBundleString("info.registered"),vo.getUsername())+" ";
		break;	
	case RENAME:
		message = MessageFormat.format(getBundleString("info.rename"),vo.getDestinationName())+" ";
		break;	
	case REVOKE_PACKAGE:
		message = MessageFormat.format(getBundleString("info.package.revoke"),vo.getUsername())+" ";
		break;	
	case SUBMIT_PACKAGE:
		message = MessageFormat.format(getBundleString("info.package.submit"),vo.getTarget())+" ";
		break;	
	case UPLOAD:
		message = MessageFormat.format(getBundleString("info.upload"),vo.getDestinationName())+" ";
		break;
	}
	// Unmatched events get the shared pattern, looked up with the explicit locale, with the event
	// constant's name as {0}. Matched events get the module text appended after their trailing
	// space.
	if (StringUtilities.isEmpty(message)) return MessageFormat.format(getGlobalSearchBundleString("error.unhandled",getLocale()),vo.getIndexEvent().name());
	return message+getModule();
}
}
