package com.evtenia.dpa.filesystem;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import com.evtenia.dpa.DPASettings;

/**
 * The texts of the errors of the resource file systems (bundle
 * com.evtenia.dpa.filesystem.FileSystemMessages, in the system log locale).
 */
final class FileSystemMessages
{
	private static final String BUNDLE = "com.evtenia.dpa.filesystem.FileSystemMessages";

	private FileSystemMessages()
	{
	}

	static String get(String key, Object... args)
	{
		// The bundle is looked up on every call, so a change of the system log locale applies to
		// the next message.
		String pattern = ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
		return MessageFormat.format(pattern, args);
	}
}
