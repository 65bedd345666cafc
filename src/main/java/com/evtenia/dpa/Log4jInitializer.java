package com.evtenia.dpa;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Sets up the global log: a size-limited file in the logs directory of the log manager settings,
 * at the level those settings name.
 */
public class Log4jInitializer
{
	private static final String APPENDER_NAME = "globalLog";
	private static final String DEFAULT_LOG_NAME = "server";
	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %c - %m%n";

	/**
	 * The file the global log is written to now; null until the appender is first set up.
	 */
	private static String currentLogPath = null;

	private Log4jInitializer()
	{
	}

	/**
	 * The global log file of the node with the given name, in the configured logs directory and
	 * with the configured extension.
	 */
	public static File getGlobalLogFile(String name)
	{
		LogManagerSettings settings = LogManagerSettings.getInstance();
		return new File(settings.getLogsDirectory(), name + settings.getGlobalLogExtension());
	}

	/**
	 * Sets the global log up again from the current log manager settings, writing to the same
	 * file as before (the default file when none was set up yet).
	 */
	public static synchronized void reloadFileSystemLogger()
	{
		String path = currentLogPath;
		if (path == null)
			path = getGlobalLogFile(DEFAULT_LOG_NAME).getPath();
		reloadFileSystemAppender(path);
	}

	/**
	 * Points the global log at the given file, replacing the previous file appender.
	 */
	public static synchronized void reloadFileSystemAppender(String path)
	{
		LogManagerSettings settings = LogManagerSettings.getInstance();
		Logger root = Logger.getRootLogger();
		String extension = settings.getGlobalLogExtension();
		Layout layout = extension != null && (extension.endsWith(".htm") || extension.endsWith(".html"))
				? new HTMLLayout() : new PatternLayout(PATTERN);
		try
		{
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			RollingFileAppender appender = new RollingFileAppender(layout, path, true);
			appender.setName(APPENDER_NAME);
			appender.setMaxFileSize(Math.max(1, settings.getMaxGlobalLogSize()) + "MB");
			appender.setMaxBackupIndex(10);
			appender.setEncoding(DPASettings.getCurrentSettings().getCharacterEncoding());
			appender.activateOptions();
			root.removeAppender(APPENDER_NAME);
			root.addAppender(appender);
			root.setLevel(Level.toLevel(settings.getGlobalLogLevel(), Level.INFO));
			currentLogPath = path;
		}
		catch (IOException e)
		{
			root.error("Unable to open the global log file " + path, e);
		}
	}
}
