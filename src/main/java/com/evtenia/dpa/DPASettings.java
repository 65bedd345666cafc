package com.evtenia.dpa;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.email.ConnectionType;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.sms.SMSProvider;
import com.evtenia.ga.core.sms.SMSSettings;

import java.io.File;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's global settings, read from the settings table (the rows the global settings, IP
 * filter, database backup and tuning pages write). One shared instance is kept; refresh() reloads
 * it after the settings change.
 */
public class DPASettings
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DPASettings.class);

	private static final String CHARACTER_ENCODING = "UTF-8";

	/**
	 * Created and loaded under the class lock by getCurrentSettings.
	 */
	private static DPASettings instance = null;

	private Map<String, String> settings = new HashMap<String, String>();

	private Locale locale = Locale.getDefault();
	private SimpleDateFormat dateFormat = null;
	private SimpleDateFormat timeFormat = null;
	private SimpleDateFormat timestampFormat = null;
	private SMSSettings smsSettings = null;

	private DPASettings()
	{
	}

	/**
	 * The shared settings, loaded on first use. A failed load is logged and leaves the defaults.
	 */
	public static synchronized DPASettings getCurrentSettings()
	{
		// The instance is set before load, so a failed load is not retried here; only refresh
		// reads again.
		if (instance == null)
		{
			instance = new DPASettings();
			try
			{
				instance.load();
			}
			catch (DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
		return instance;
	}

	/**
	 * Reloads every setting from the database.
	 */
	public synchronized void refresh() throws DAOException
	{
		load();
	}

	/**
	 * Also called from refresh; both hold this object's lock, so two loads never run at once.
	 */
	private synchronized void load() throws DAOException
	{
		// Stays null when the read throws, so the finally block keeps the previous map.
		Map<String, String> map = null;
		try
		{
			map = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().getSettingsAsMap();
		}
		finally
		{
			// The formats and the locale are set even when the read fails, so callers always get
			// usable values.
			if (map != null)
				settings = map;
			// Any exception from the read reaches the caller only after this has run.
			apply();
		}
	}

	private void apply()
	{
		// The locale is set first, because the style patterns, the formats and the SMS settings
		// are all built with it.
		Locale parsed = parseLocale(get("general.locale"));
		locale = parsed != null ? parsed : Locale.getDefault();
		int dateStyle = parseDateStyle(get("general.dateStyle"));
		int timeStyle = parseTimeStyle(get("general.timeStyle"));
		// A pattern from the settings wins; otherwise the style's format is used, and the fixed
		// pattern only when that is not a SimpleDateFormat.
		dateFormat = createFormat(get("general.datePattern"), DateFormat.getDateInstance(dateStyle, locale), "yyyy-MM-dd");
		timeFormat = createFormat(get("general.timePattern"), DateFormat.getTimeInstance(timeStyle, locale), "HH:mm:ss");
		timestampFormat = createFormat(get("general.timestampPattern"),
				DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale), "yyyy-MM-dd HH:mm:ss.SSS");
		// A failure here is logged and leaves the SMS settings null, so the other settings still
		// load and SMS reads as disabled.
		try
		{
			smsSettings = SMSSettings.create(settings, locale);
		}
		catch (RuntimeException e)
		{
			LOGGER.error(e.getMessage(), e);
			smsSettings = null;
		}
	}

	/**
	 * A pattern that a style gives (the one Global settings fills in for an empty pattern) leaves
	 * the format to the chosen style; any other pattern sets the format.
	 */
	private SimpleDateFormat createFormat(String pattern, DateFormat styled, String fallback)
	{
		// A bad pattern is logged and falls through to the style's format.
		if (!StringUtilities.isEmpty(pattern) && !isStylePattern(pattern))
		{
			try
			{
				return new SimpleDateFormat(pattern, locale);
			}
			catch (IllegalArgumentException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Returned as is; the getters hand out clones of it.
		if (styled instanceof SimpleDateFormat)
			return (SimpleDateFormat) styled;
		return new SimpleDateFormat(fallback, locale);
	}

	private boolean isStylePattern(String pattern)
	{
		// Tries every style pair from FULL to SHORT, 16 pairs with three formats each, in the
		// current locale, so the locale must be set before this runs.
		for (int date = DateFormat.FULL; date <= DateFormat.SHORT; date++)
			for (int time = DateFormat.FULL; time <= DateFormat.SHORT; time++)
				for (DateFormat format : new DateFormat[] { DateFormat.getDateInstance(date, locale),
						DateFormat.getTimeInstance(time, locale), DateFormat.getDateTimeInstance(date, time, locale) })
					if (format instanceof SimpleDateFormat && pattern.equals(((SimpleDateFormat) format).toPattern()))
						return true;
		return false;
	}

	private static int parseDateStyle(String style)
	{
		// Only "medium" and "long" are read, ignoring case; anything else, "full" included, gives
		// SHORT.
		if ("medium".equalsIgnoreCase(style))
			return DateFormat.MEDIUM;
		if ("long".equalsIgnoreCase(style))
			return DateFormat.LONG;
		return DateFormat.SHORT;
	}

	private static int parseTimeStyle(String style)
	{
		// Here the default is MEDIUM; "full" and unknown values give it too.
		if ("short".equalsIgnoreCase(style))
			return DateFormat.SHORT;
		if ("long".equalsIgnoreCase(style))
			return DateFormat.LONG;
		return DateFormat.MEDIUM;
	}

	/**
	 * Turns a locale string of the form language[_country[_variant]] into a Locale; null when the
	 * string is empty.
	 */
	public static Locale parseLocale(String value)
	{
		if (StringUtilities.isEmpty(value))
			return null;
		// At most three parts: "de_CH" gives language de and country CH, and with "en_US_POSIX_x"
		// the variant is "POSIX_x".
		String[] parts = value.trim().split("_", 3);
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}

	private String get(String name)
	{
		String value = settings.get(name);
		// Values are trimmed; an absent setting stays null.
		return value == null ? null : value.trim();
	}

	private String get(String name, String defaultValue)
	{
		String value = get(name);
		return StringUtilities.isEmpty(value) ? defaultValue : value;
	}

	private boolean getBoolean(String name, boolean defaultValue)
	{
		String value = get(name);
		// Only "true", ignoring case, gives true; any other non-empty value gives false, not the
		// default.
		return StringUtilities.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
	}

	private int getInt(String name, int defaultValue)
	{
		String value = get(name);
		if (StringUtilities.isEmpty(value))
			return defaultValue;
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			LOGGER.error("Invalid number for setting " + name + ": " + value);
			return defaultValue;
		}
	}

	private long getLong(String name, long defaultValue)
	{
		String value = get(name);
		if (StringUtilities.isEmpty(value))
			return defaultValue;
		try
		{
			return Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			LOGGER.error("Invalid number for setting " + name + ": " + value);
			return defaultValue;
		}
	}

	private String getDecrypted(String name)
	{
		String value = get(name);
		// Null or empty values are returned unchanged; a value that cannot be decrypted is logged
		// and gives null, not the stored text.
		if (StringUtilities.isEmpty(value))
			return value;
		try
		{
			return EncryptionTool.decryptPassword(value);
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	// ------------------------------------------------------------------ general

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * The locale of messages written to the system logs: the server's locale.
	 */
	public Locale getSystemLogLocale()
	{
		return locale;
	}

	public String getCharacterEncoding()
	{
		return CHARACTER_ENCODING;
	}

	public Charset getCharacterEncodingCharset()
	{
		return StandardCharsets.UTF_8;
	}

	public String getEnvironmentName()
	{
		return get("general.instanceName");
	}

	public String getAdminSiteURL()
	{
		return get("general.adminSiteURL");
	}

	public boolean isAdminUserCreated()
	{
		return getBoolean("admin.user.created", false);
	}

	/**
	 * A copy of the display date format, so that callers on other threads do not share it.
	 */
	public DateFormat getDateFormat()
	{
		// SimpleDateFormat keeps state while formatting, so one shared instance would give wrong
		// results across threads.
		return (DateFormat) dateFormat.clone();
	}

	public DateFormat getTimeFormat()
	{
		return (DateFormat) timeFormat.clone();
	}

	public DateFormat getTimestampFormat()
	{
		return (DateFormat) timestampFormat.clone();
	}

	/**
	 * The pattern that date input fields use: the display date pattern.
	 */
	public String getInputDatePattern()
	{
		// Follows the display pattern, so input fields accept what the date format shows.
		return dateFormat.toPattern();
	}

	public String getInputTimePattern()
	{
		return "HH:mm";
	}

	public String getInputTime12HrPattern()
	{
		return "hh:mm a";
	}

	public String getInputDateTimePattern()
	{
		// Example: a date pattern of yyyy-MM-dd gives "yyyy-MM-dd HH:mm".
		return getInputDatePattern() + " " + getInputTimePattern();
	}

	// ------------------------------------------------------------------ directories

	public String getDocumentsDirectorySetting()
	{
		// The default is used when the setting is absent or empty.
		return get("data.documentsDirectory", "userdata/documents");
	}

	public File getDocumentsDirectory()
	{
		return GAFileUtilities.resolveFile(getDocumentsDirectorySetting());
	}

	public String getIndexDirectorySetting()
	{
		return get("data.indexDirectory", "userdata/index");
	}

	public File getIndexDirectory()
	{
		return GAFileUtilities.resolveFile(getIndexDirectorySetting());
	}

	public String getPackagesDirectorySetting()
	{
		return get("services.packagesDir", "userdata/packages");
	}

	public ServiceFile getPackagesDirectory()
	{
		return new ServiceLocalFile(GAFileUtilities.resolveFile(getPackagesDirectorySetting()));
	}

	public String getMonitorsDirectorySetting()
	{
		return get("data.monitorsDirectory", "userdata/monitors");
	}

	public File getMonitorsDirectory()
	{
		return GAFileUtilities.resolveFile(getMonitorsDirectorySetting());
	}

	public String getAddonWorkspaceDirectorySetting()
	{
		return get("data.addonWorkspaceDir", "userdata/addonWorkspace");
	}

	public File getAddonWorkspaceDirectory()
	{
		return GAFileUtilities.resolveFile(getAddonWorkspaceDirectorySetting());
	}

	// ------------------------------------------------------------------ thread pools

	public int getRuntimeMaxPoolSize()
	{
		// Defaults of 10 threads and a 60-second keep-alive also apply when a stored value is not
		// a whole number.
		return getInt("runtime.maxPoolSize", 10);
	}

	/**
	 * Seconds an idle job thread is kept.
	 */
	public long getRuntimeThreadKeepAliveTime()
	{
		return getLong("runtime.threadKeepAliveTime", 60);
	}

	public int getMonitorRuntimeMaxPoolSize()
	{
		return getInt("monitorRuntime.maxPoolSize", 10);
	}

	public long getMonitorRuntimeThreadKeepAliveTime()
	{
		return getLong("monitorRuntime.threadKeepAliveTime", 60);
	}

	/**
	 * Size of the service level agreement engine's thread pool.
	 */
	public int getEngineMaxPoolSize()
	{
		return getInt("serviceLevelAgreementEngine.maxPoolSize", 10);
	}

	public long getEngineThreadKeepAliveTime()
	{
		return getLong("serviceLevelAgreementEngine.threadKeepAliveTime", 60);
	}

	// ------------------------------------------------------------------ file locks

	public boolean isFileLockEnabled()
	{
		return getBoolean("fileLock.enabled", false);
	}

	/**
	 * Seconds to wait for a file lock.
	 */
	public int getFileLockTimeout()
	{
		return getInt("fileLock.timeout", 60);
	}

	// ------------------------------------------------------------------ e-mail

	public String getSmtpHost()
	{
		return get("smtp.host");
	}

	public int getSmtpPort()
	{
		return getInt("smtp.port", 25);
	}

	public String getSmtpUser()
	{
		return get("smtp.user");
	}

	public String getSmtpPassword()
	{
		// Stored encrypted; see getDecrypted for when this is null.
		return getDecrypted("smtp.password");
	}

	public String getSmtpFromName()
	{
		return get("smtp.fromName");
	}

	public String getSmtpFromEmail()
	{
		return get("smtp.fromEmail");
	}

	public ConnectionType getSmtpConnectionType()
	{
		String value = get("smtp.connectionType");
		// An empty value, or one that parse returns null for, gives NORMAL.
		ConnectionType type = StringUtilities.isEmpty(value) ? null : ConnectionType.parse(value);
		return type == null ? ConnectionType.NORMAL : type;
	}

	public String getSmtpSSLContextProtocol()
	{
		return get("smtp.sslContextProtocol");
	}

	public String getSmtpEnabledSSLProtocols()
	{
		return get("smtp.enabledSSLProtocols");
	}

	public int getSmtpMaxConnections()
	{
		return getInt("smtp.maxConnections", 1);
	}

	/**
	 * The SMTP timeout in seconds, as stored; null when none is set.
	 */
	public String getSmtpTimeout()
	{
		return get("smtp.timeout");
	}

	// ------------------------------------------------------------------ SMS

	public SMSSettings getSMSSettings()
	{
		return smsSettings;
	}

	public boolean isSmsEnabled()
	{
		// False also when the SMS settings could not be built.
		return smsSettings != null && smsSettings.isEnabled();
	}

	public String getSmsDefaultCountry()
	{
		return smsSettings == null ? null : smsSettings.getDefaultCountry();
	}

	public SMSProvider getSMSProvider()
	{
		return smsSettings == null ? null : smsSettings.getSMSProvider();
	}

	// ------------------------------------------------------------------ proxy

	public boolean isResolveHostAtProxy()
	{
		return getBoolean("global.proxy.resolveAtProxy", false);
	}

	public Proxy.Type getHttpProxyType()
	{
		String value = get("http.proxy.type");
		if (StringUtilities.isEmpty(value))
			return Proxy.Type.DIRECT;
		try
		{
			// Upper-cased in English so "http" gives HTTP whatever the default locale; an unknown
			// name falls back to DIRECT.
			return Proxy.Type.valueOf(value.toUpperCase(Locale.ENGLISH));
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.error("Invalid proxy type: " + value);
			return Proxy.Type.DIRECT;
		}
	}

	public String getHttpProxyHost()
	{
		// An empty string rather than null when no host is set.
		return get("http.proxy.host", "");
	}

	public int getHttpProxyPort()
	{
		return getInt("http.proxy.port", 80);
	}

	public String getHttpProxyUsername()
	{
		return get("http.proxy.username", "");
	}

	public String getHttpProxyPassword()
	{
		return getDecrypted("http.proxy.password");
	}

	// ------------------------------------------------------------------ IP filter

	public boolean isIpFilterEnabled()
	{
		return getBoolean("ipFilter.enabled", false);
	}

	public IPAddressFilterType getIpFilterType()
	{
		String value = get("ipFilter.type");
		// No type set means DENY.
		return StringUtilities.isEmpty(value) ? IPAddressFilterType.DENY : IPAddressFilterType.parse(value);
	}

	// ------------------------------------------------------------------ bandwidth

	public boolean isBandwidthInboundEnabled()
	{
		return getBoolean("bandwidth.inbound.enabled", false);
	}

	public int getBandwidthInboundMaxBytes()
	{
		// 0 when not set; the unit comes separately from maxBytesUnit.
		return getInt("bandwidth.inbound.maxBytes", 0);
	}

	public String getBandwidthInboundMaxBytesUnit()
	{
		return get("bandwidth.inbound.maxBytesUnit");
	}

	public boolean isBandwidthInboundLimitTime()
	{
		return getBoolean("bandwidth.inbound.limitTime", false);
	}

	public String getBandwidthInboundLimitTimeStart()
	{
		return get("bandwidth.inbound.limitTimeStart");
	}

	public String getBandwidthInboundLimitTimeEnd()
	{
		return get("bandwidth.inbound.limitTimeEnd");
	}

	public boolean isBandwidthInboundLimitDays()
	{
		return getBoolean("bandwidth.inbound.limitDays", false);
	}

	public int getBandwidthInboundLimitDaysOfWeek()
	{
		// 0 when not set, which is also what an invalid number gives.
		return getInt("bandwidth.inbound.limitDaysOfWeek", 0);
	}

	public boolean isBandwidthOutboundEnabled()
	{
		return getBoolean("bandwidth.outbound.enabled", false);
	}

	public int getBandwidthOutboundMaxBytes()
	{
		return getInt("bandwidth.outbound.maxBytes", 0);
	}

	public String getBandwidthOutboundMaxBytesUnit()
	{
		return get("bandwidth.outbound.maxBytesUnit");
	}

	public boolean isBandwidthOutboundLimitTime()
	{
		return getBoolean("bandwidth.outbound.limitTime", false);
	}

	public String getBandwidthOutboundLimitTimeStart()
	{
		return get("bandwidth.outbound.limitTimeStart");
	}

	public String getBandwidthOutboundLimitTimeEnd()
	{
		return get("bandwidth.outbound.limitTimeEnd");
	}

	public boolean isBandwidthOutboundLimitDays()
	{
		return getBoolean("bandwidth.outbound.limitDays", false);
	}

	public int getBandwidthOutboundLimitDaysOfWeek()
	{
		return getInt("bandwidth.outbound.limitDaysOfWeek", 0);
	}

	// ------------------------------------------------------------------ database maintenance

	public boolean isDbBackupEnabled()
	{
		return getBoolean("db.backup.enabled", false);
	}

	public String getDbBackupSchedule()
	{
		return get("db.backup.schedule");
	}

	public File getDbBackupDirectory()
	{
		return GAFileUtilities.resolveFile(get("db.backup.directory", "userdata/database/backups"));
	}

	public String getDbDaysToKeepBackups()
	{
		// Returned unparsed, so callers must handle a value that is not a number.
		return get("db.backup.daysToKeepBackups", "7");
	}

	/**
	 * When the last backup ran, in milliseconds; -1 when none has run.
	 */
	public long getDbLastBackupTime()
	{
		// An invalid stored number also gives -1.
		return getLong("db.backup.lastBackupTime", -1L);
	}

	public boolean isDbTuningEnabled()
	{
		return getBoolean("db.tuning.enabled", false);
	}

	public String getDbTuningSchedule()
	{
		return get("db.tuning.schedule");
	}

	/**
	 * When the database was last tuned, in milliseconds; -1 when it never was.
	 */
	public long getDbLastTunedTime()
	{
		return getLong("db.tuning.lastTunedTime", -1L);
	}
}
