/*
 * Builds the title for records of file steps inside a project run. The event decides which of the
 * source and destination names go into the pattern. A transfer uses whichever name is present, and
 * an unlisted event gets the shared unhandled message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchProjectFileResultUI extends GlobalSearchResultUI {	
	private static final long serialVersionUID = -1816582812509523438L;

	public GlobalSearchProjectFileResultUI(final GlobalLogIndexVO vo,final Locale locale) {
		super("com.evtenia.ga.ui.admin.logs.GlobalSearchProjectFileResult",vo,locale);
	}

	@Override
	public String getTitle() {
		String message="",srcType="";
		switch (vo.getIndexEvent()) {
		case READFILE:
			// Read, read-write and delete report the source name, and write reports the
			// destination. Rename fills {0} with the source and {1} with the destination.
			message=MessageFormat.format(getBundleString("info.file.read"),vo.getSourceName());
			break;
		case WRITEFILE:
			message=MessageFormat.format(getBundleString("info.file.write"),vo.getDestinationName());
			break;
		case READWRITEFILE:
			message=MessageFormat.format(getBundleString("info.file.processed"),vo.getSourceName());
			break;
		case DELETEFILE:
			message=MessageFormat.format(getBundleString("info.file.delete"),vo.getSourceName());
			break;
		case RENAMEFILE:
			message=MessageFormat.format(getBundleString("info.file.rename"),vo.getSourceName(),vo.getDestinationName());
			break;
		case TRANSFERFILE:
			// prefer the source name, fall back to the destination name
			final String msg=getBundleString("info.file.transfer");
			if (!StringUtilities.isEmpty(vo.getSourceName()))
				message=MessageFormat.format(msg,vo.getSourceName());
			else if (!StringUtilities.isEmpty(vo.getDestinationName()))
				message=MessageFormat.format(msg,vo.getDestinationName());
			else message=getBundleString("info.file.transfer.noName");
			break;
		}
		if (StringUtilities.isEmpty(message)) return MessageFormat.format(getGlobalSearchBundleString("error.unhandled",getLocale()),vo.getIndexEvent().name());
		// Unlike most result types, the title is returned without a trailing space or module text.
		return message;
	}
}
