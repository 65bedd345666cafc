/*
 * Builds the search-result title for a small set of events. Connection events show the remote IP,
 * session events show the username, and file events show the destination name. Each is followed by
 * a space and the module text, and any other event returns the shared unhandled-event message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchGoFastResultUI extends GlobalSearchResultUI {
	private static final long serialVersionUID = -78385300961430991L;

public GlobalSearchGoFastResultUI(final GlobalLogIndexVO vo,final Locale locale) {
	super("com.evtenia.ga.ui.admin.logs.GlobalSearchGoFastResult",vo,locale);
}

public String getTitle() {
	String message="",srcType="",dstType="";
	// A null event throws NullPointerException at this switch. Unlisted events leave message
	// empty, so they reach the fallback.
	switch (vo.getIndexEvent()) {
	case CONNECT:
		message=MessageFormat.format(getBundleString("info.connect"),vo.getRemoteIP())+" ";
		break;
	case CREATE_DIRECTORY:
		// message is still empty at this point, so += gives the same text as the plain assignment
		// used in the other cases.
		message += MessageFormat.format(getBundleString("info.create.directory"),vo.getDestinationName())+" ";
		break;
	case DELETE:
		message=MessageFormat.format(getBundleString("info.delete"),vo.getDestinationName())+" ";
		break;
	case DISCONNECT:
		message=MessageFormat.format(getBundleString("info.disconnect"),vo.getRemoteIP())+" ";
		break;
	case DOWNLOAD:
		message=MessageFormat.format(getBundleString("info.download"),vo.getDestinationName())+" ";
		break;
	case LOGIN:
		message=MessageFormat.format(getBundleString("info.login"),vo.getUsername())+" ";
		break;
	case LOGOUT:
		message=MessageFormat.format(getBundleString("info.logout"),vo.getUsername())+" ";
		break;
	case RENAME:
		message=MessageFormat.format(getBundleString("info.rename"),vo.getDestinationName())+" ";
		break;
	case UPLOAD:
		message=MessageFormat.format(getBundleString("info.upload"),vo.getDestinationName())+" ";
		break;
	}
	if (StringUtilities.isEmpty(message)) return MessageFormat.format(getGlobalSearchBundleString("error.unhandled",getLocale()),vo.getIndexEvent().name());
	return message+getModule();
}
}
