/*
 * Builds the title for job-run records. Only the UNKNOWN event is handled, by formatting the
 * project name into a pattern, and every other event gets the shared unhandled-event message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchJobResultUI extends GlobalSearchResultUI {
	private static final long serialVersionUID = 1273285580547137244L;

public GlobalSearchJobResultUI(final GlobalLogIndexVO vo,final Locale locale) {
	super("com.evtenia.ga.ui.admin.logs.GlobalSearchJobResult",vo,locale);
}

public String getTitle() {
	String message="",srcType="";
	switch (vo.getIndexEvent()) {
	case UNKNOWN:
		message=MessageFormat.format(getBundleString("info.project.executed"),vo.getProjectName());
		break;
	}
	if (StringUtilities.isEmpty(message)) return MessageFormat.format(getGlobalSearchBundleString("error.unhandled",getLocale()),vo.getIndexEvent().name());
	// Nothing is appended here: there is no trailing space and no module text.
	return message;
}
}
