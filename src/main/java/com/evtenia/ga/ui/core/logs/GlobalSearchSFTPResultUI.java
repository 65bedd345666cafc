/*
 * Builds the title for SFTP audit entries by choosing a bundle message for each event and filling
 * it with the username, the remote IP or the destination name, then adding the module label.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchSFTPResultUI extends GlobalSearchResultUI
{
	private static final long serialVersionUID = 3695294134359806310L;

	public GlobalSearchSFTPResultUI(GlobalLogIndexVO vo, Locale locale)
	{
		super("com.evtenia.ga.ui.admin.logs.GlobalSearchSFTPResult", vo, locale);
	}

	@Override
	public String getTitle()
	{
		String titlevo = "";
		String format = "";
		String temp = "";
		// Each case formats its message with one argument and adds a trailing space so that the
		// module label added later is separated. For example, an UPLOAD of a.txt gives the upload
		// message for a.txt, a space, then the module label. Events without a case leave titlevo
		// empty.
		switch (vo.getIndexEvent())
		{
			case CHANGE_PASSWORD:
				format = getBundleString("info.password.change");
				temp = MessageFormat.format(format, vo.getUsername());
				titlevo = temp + " ";
				break;
			case CHMOD:
				format = getBundleString("info.chmod");
				temp = MessageFormat.format(format, vo.getDestinationName());
				titlevo = temp + " ";
				break;
			case CONNECT:
				format = getBundleString("info.connect");
				temp = MessageFormat.format(format, vo.getRemoteIP());
				titlevo = temp + " ";
				break;
			case DOWNLOAD:
				format = getBundleString("info.download");
				temp = MessageFormat.format(format, vo.getDestinationName());
				titlevo = temp + " ";
				break;
			case UPLOAD:
				format = getBundleString("info.upload");
				temp = MessageFormat.format(format, vo.getDestinationName());
				titlevo = temp + " ";
				break;
			case LOGIN:
				format = getBundleString("info.login");
				temp = MessageFormat.format(format, vo.getUsername());
				titlevo = temp + " ";
				break;
			case DISCONNECT:
				format = getBundleString("info.disconnect");
				temp = MessageFormat.format(format, vo.getRemoteIP());
				titlevo = temp + " ";
				break;
			case LOGOUT:
				format = getBundleString("info.logout");
				temp = MessageFormat.format(format, vo.getUsername());
				titlevo = temp + " ";
				break;
			case DELETE:
					format = getBundleString("info.delete");
					temp = MessageFormat.format(format, vo.getDestinationName());
					titlevo = temp + " ";
					break;
			case RENAME:
				format = getBundleString("info.rename");
				temp = MessageFormat.format(format, vo.getDestinationName());
				titlevo = temp + " ";
				break;
			case CREATE_DIRECTORY:
				format = getBundleString("info.create.directory");
				temp = MessageFormat.format(format, vo.getDestinationName());
				titlevo = temp + " ";
				break;
		}
		// Unhandled events return the shared error.unhandled message filled with the enum
		// constant's name, with no module suffix.
		if (StringUtilities.isEmpty(titlevo))
		{
			return MessageFormat.format(getGlobalSearchBundleString("error.unhandled", this.getLocale()), vo.getIndexEvent().name());
		}
		titlevo = titlevo + getModule();
		return titlevo;
	}
}
