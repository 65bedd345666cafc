package com.evtenia.dpa;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.logging.SysLoggerController;
import com.evtenia.dpa.logging.SyslogConstants;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.system.SystemUtilities;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.HtmlLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Protocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the log output from the log manager settings (log4j 2, which the slf4j loggers of the
 * code also write to): the global log, a size-limited file in the logs directory at the level the
 * settings name, and, when syslog is enabled, the syslog server of the syslog preferences, which
 * gets the application messages from the configured severity up and every audit message that
 * SysLoggerController writes (those go to syslog only).
 */
public class Log4jInitializer
{
	private static final Logger LOGGER = LoggerFactory.getLogger(Log4jInitializer.class);

	/**
	 * replaceAppender finds the previous file appender by this name, so it must stay the same
	 * across reloads or the old appender keeps writing.
	 */
	private static final String APPENDER_NAME = "globalLog";
	private static final String SYSLOG_APPENDER_NAME = "syslog";
	/**
	 * Audit messages are logged under SysLoggerController's class name, so a logger config of that
	 * name catches all of them.
	 */
	private static final String SYSLOG_LOGGER = SysLoggerController.class.getName();
	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %c - %m%n";

	/**
	 * The file the global log is written to now; null until the appender is first set up.
	 */
	private static String currentLogPath = null;

	private Log4jInitializer()
	{
	}

	/**
	 * The global log file of the node with the given name (null for the server that is not
	 * clustered), in the configured logs directory, named as SystemUtilities names it.
	 */
	public static File getGlobalLogFile(String name)
	{
		return new File(LogManagerSettings.getInstance().getLogsDirectory(), SystemUtilities.getSystemLogFileName(name));
	}

	/**
	 * Sets the log output up again from the current settings, writing the global log to the same
	 * file as before (at the first call, the file of the server that is not clustered).
	 */
	public static synchronized void reloadFileSystemLogger()
	{
		// Reloading keeps a file chosen through reloadFileSystemAppender instead of going back to
		// the default one.
		String path = currentLogPath;
		if (path == null)
			path = getGlobalLogFile(null).getPath();
		reloadFileSystemAppender(path);
	}

	/**
	 * Points the global log at the given file, replacing the previous file appender, and sets the
	 * syslog output up again.
	 */
	public static synchronized void reloadFileSystemAppender(String path)
	{
		LogManagerSettings settings = LogManagerSettings.getInstance();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();
		Charset charset = Charset.forName(DPASettings.getCurrentSettings().getCharacterEncoding());
		String extension = settings.getGlobalLogExtension();
		// Only an extension ending in .htm or .html gets HTML; null or any other extension gets
		// the text pattern.
		Layout<? extends Serializable> layout = extension != null && (extension.endsWith(".htm") || extension.endsWith(".html"))
				? HtmlLayout.newBuilder().withCharset(charset).build()
				: PatternLayout.newBuilder().withPattern(PATTERN).withCharset(charset).withConfiguration(config).build();
		// Math.max turns a size of 0 or less into "1MB". Up to 10 rolled files path.1 to path.10
		// are kept; with the min index, path.1 is the newest.
		RollingFileAppender appender = RollingFileAppender.newBuilder()
				.withFileName(path)
				.withFilePattern(path + ".%i")
				.withPolicy(SizeBasedTriggeringPolicy.createPolicy(Math.max(1, settings.getMaxGlobalLogSize()) + "MB"))
				.withStrategy(DefaultRolloverStrategy.newBuilder().withMax("10").withFileIndex("min").withConfig(config).build())
				.setName(APPENDER_NAME)
				.setLayout(layout)
				.setConfiguration(config)
				.build();
		LoggerConfig root = config.getRootLogger();
		// The builder returns null when it cannot build the appender. The previous file appender
		// and currentLogPath then stay as they were, while the level and syslog are still
		// reloaded.
		if (appender == null)
		{
			LOGGER.error("Unable to open the global log file " + path);
		}
		else
		{
			// The appender is started before it is attached, so it never gets events while
			// stopped.
			appender.start();
			replaceAppender(config, root, appender, null);
			currentLogPath = path;
		}
		// A null or unknown level name falls back to INFO.
		root.setLevel(Level.toLevel(settings.getGlobalLogLevel(), Level.INFO));
		reloadSyslogAppender(config, root);
		// LoggerConfig changes reach the loggers already handed out only after updateLoggers.
		context.updateLoggers();
	}

	/**
	 * The audit messages of SysLoggerController go to syslog only: nowhere while syslog is off.
	 */
	private static void reloadSyslogAppender(Configuration config, LoggerConfig root)
	{
		LoggerConfig audit = config.getLoggers().get(SYSLOG_LOGGER);
		if (audit == null)
		{
			// Additivity false keeps audit messages out of the root's appenders (the global log
			// file). Level.ALL makes the logger itself filter nothing.
			audit = new LoggerConfig(SYSLOG_LOGGER, Level.ALL, false);
			config.addLogger(SYSLOG_LOGGER, audit);
		}
		// Removal happens before the enabled check, so turning syslog off detaches and stops the
		// previous appender.
		audit.removeAppender(SYSLOG_APPENDER_NAME);
		root.removeAppender(SYSLOG_APPENDER_NAME);
		Appender previous = config.getAppenders().remove(SYSLOG_APPENDER_NAME);
		if (previous != null)
			previous.stop();

		SyslogPreferences preferences = SyslogPreferences.getCurrentPreferences();
		if (!preferences.isEnabled())
			return;
		// UDP is used when no protocol is set.
		Protocol protocol = Protocol.UDP;
		int port;
		try
		{
			if (preferences.getProtocol() != null)
				protocol = Protocol.valueOf(preferences.getProtocol().toUpperCase(Locale.ENGLISH));
			// valueOf on an unknown protocol name and parseInt on a null or non-numeric port both
			// throw IllegalArgumentException (NumberFormatException is a subclass), so one catch
			// covers both.
			port = Integer.parseInt(preferences.getPort());
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.error("Invalid syslog protocol or port: " + preferences.getProtocol() + " " + preferences.getPort());
			return;
		}
		// An unknown facility name falls back to USER. Stream protocols get a newline after each
		// message to separate them; each UDP datagram already holds one message.
		SyslogAppender syslog = SyslogAppender.newSyslogAppenderBuilder()
				.setHost(preferences.getHost())
				.setPort(port)
				.setProtocol(protocol)
				.setFacility(Facility.toFacility(preferences.getFacility(), Facility.USER))
				.setAppName(preferences.getIdent())
				.setEnterpriseNumber(String.valueOf(SyslogConstants.ENTERPRISE_NUMBER))
				.setFormat("RFC5424")
				.setNewLine(protocol != Protocol.UDP)
				.setImmediateFail(false)
				.setName(SYSLOG_APPENDER_NAME)
				.setConfiguration(config)
				.build();
		if (syslog == null)
		{
			LOGGER.error("Unable to set up syslog to " + preferences.getHost() + ":" + port);
			return;
		}
		syslog.start();
		config.addAppender(syslog);
		// The root sends events to syslog only from the configured severity up (ERROR when unset
		// or unknown). The audit logger has no level filter, so every audit message goes out.
		root.addAppender(syslog, Level.toLevel(preferences.getApplicationSeverity(), Level.ERROR), null);
		audit.addAppender(syslog, null, null);
	}

	/**
	 * A null level attaches the appender without a level filter. Any appender of the same name is
	 * detached, taken out of the configuration and stopped before the new one is added.
	 */
	private static void replaceAppender(Configuration config, LoggerConfig logger, Appender appender, Level level)
	{
		logger.removeAppender(appender.getName());
		Appender previous = config.getAppenders().remove(appender.getName());
		if (previous != null)
			previous.stop();
		config.addAppender(appender);
		logger.addAppender(appender, level, null);
	}
}
