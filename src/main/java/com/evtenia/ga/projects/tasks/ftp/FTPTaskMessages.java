package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.projects.context.ProjectContext;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the FTP, FTPS and SFTP tasks, in the system log locale.
 */
public class FTPTaskMessages
{
	public static String getString(String key)
	{
		// The bundle is looked up on every call, so a change of the system log locale applies at
		// once. A missing key throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.dpa.tasks.ftp.FTPTaskMessages", ProjectContext.getInstance().getSystemLogLocale())
				.getString(key);
	}

	public static String format(String key, Object... args)
	{
		// Callers pass counts as strings because MessageFormat would print the number 1234 as
		// "1,234" in an English locale.
		return MessageFormat.format(getString(key), args);
	}
}
