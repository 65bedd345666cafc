/*
 * Builds the search-result title for a transfer protocol's events. Connect and disconnect show the
 * remote IP, login shows the username, and send and receive show the destination name. Each is
 * followed by a space and the module text, and any other event returns the shared unhandled
 * message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchPesitResultUI extends GlobalSearchResultUI {
	private static final long serialVersionUID = 5465856427789416792L;

/**
 * The constructor is protected, so only subclasses and classes in this package can create it.
 */
protected GlobalSearchPesitResultUI(final GlobalLogIndexVO vo,final Locale locale) {
	super("com.evtenia.ga.ui.admin.logs.GlobalSearchPesitResult",vo,locale);
}

public String getTitle() {
	String message="",srcType="",dstType="";
	// There is no default branch: unlisted events leave message empty and take the fallback, and a
	// null event throws NullPointerException.
	switch (vo.getIndexEvent()) {
	case CONNECT:
		message=MessageFormat.format(getBundleString("info.connect"),vo.getRemoteIP())+" ";
		break;
	case LOGIN:
		message=MessageFormat.format(getBundleString("info.login"),vo.getUsername())+" ";
		break;
	case SEND:
		message=MessageFormat.format(getBundleString("info.send"),vo.getDestinationName())+" ";
		break;
	case RECEIVE:
		message=MessageFormat.format(getBundleString("info.receive"),vo.getDestinationName())+" ";
		break;
	case DISCONNECT:
		message=MessageFormat.format(getBundleString("info.disconnect"),vo.getRemoteIP())+" ";
		break;
	} 
	if (StringUtilities.isEmpty(message)) return MessageFormat.format(getGlobalSearchBundleString("error.unhandled",getLocale()),vo.getIndexEvent().name());
	return message+getModule();
}
}
