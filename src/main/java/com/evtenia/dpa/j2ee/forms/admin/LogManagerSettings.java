/*
 * Keeps the log and retention settings in one shared instance that is created on first use.
 * Defaults are set first. Then every key under the "logs." prefix is read from the relational
 * settings store and laid over them, with the shared syslog preferences merged on top of that raw
 * map. Administrators change values through the setters and persist them with save, which passes
 * both the previous and the new key-value maps to SettingsAPI and then keeps the new map as the
 * baseline for the next save. refresh re-reads the store and the syslog preferences, and it
 * rebuilds the file-system logger only when a logger-level key or a syslog value differs. Several
 * settings are kept twice, as the stored string and as a parsed int or File; only loading updates
 * the parsed copy.
 */
package com.evtenia.dpa.j2ee.forms.admin;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Log4jInitializer;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.logging.DefaultFormatter;
import com.evtenia.dpa.logging.Formatter;
import com.evtenia.dpa.logging.HTMLFormatter;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogManagerSettings 
{
	public static final String COMPONENT_NAME = "Log Manager Settings";	
	/**
	 * Every key constant starts with "logs.", which lets loadSettings fetch them all with the
	 * single "logs.%" pattern; a key added outside that prefix would never be read back.
	 */
	public static final String LOGS_DEFAULT_DATE_RANGE = "logs.defaultDateRange";
	public static final String LOGS_DIR = "logs.dir";
	public static final String LOGS_GLOBAL_LOG_EXTENSION = "logs.globalLogExtension" ;
	public static final String LOGS_GLOBAL_LOG_LEVEL = "logs.globalLogLevel" ;
	public static final String LOGS_MAX_GLOBAL_LOG_SIZE = "logs.maxGlobalLogSize" ;
	public static final String DAYS_TO_KEEP_INACTIVE_FILES = "logs.securemail.daysToKeepInactiveFiles" ;
	public static final String DAYS_TO_KEEP_INACTIVE_MESSAGES = "logs.securemail.daysToKeepInactiveMessages" ;
	public static final String DAYS_TO_KEEP_ACTIVE_MESSAGES = "logs.securemail.daysToKeepActiveMessages" ;
	public static final String DAYS_TO_KEEP_DRAFTS = "logs.securemail.daysToKeepDrafts" ;
	public static final String TRIGGERS_DAYS_TO_KEEP_LOGS = "logs.triggers.daysToKeepLogs" ;	
	public static final String SFTP_DAYS_TO_KEEP_AUDIT_LOGS = "logs.gsftp.daysToKeepAuditLogs";
	public static final String SFTP_ARCHIVE = "logs.gsftp.archive" ;
	public static final String FTPS_DAYS_TO_KEEP_AUDIT_LOGS = "logs.gftps.daysToKeepAuditLogs";
	public static final String FTPS_ARCHIVE = "logs.gftps.archive" ;
	public static final String FTP_DAYS_TO_KEEP_AUDIT_LOGS = "logs.gftp.daysToKeepAuditLogs";
	public static final String FTP_ARCHIVE = "logs.gftp.archive" ;
	public static final String HTTPS_DAYS_TO_KEEP_AUDIT_LOGS = "logs.ghttps.daysToKeepAuditLogs";
	public static final String HTTPS_ARCHIVE = "logs.ghttps.archive";
	/**
	 * The AS2 and AS4 keys sit under the "logs.ghttps." prefix beside the HTTPS keys, but each is
	 * read and saved as a separate setting.
	 */
	public static final String AS2_DAYS_TO_KEEP_AUDIT_LOGS = "logs.ghttps.as2DaysToKeepAuditLogs";
	public static final String AS2_ARCHIVE = "logs.ghttps.as2Archive";
	public static final String AS4_DAYS_TO_KEEP_AUDIT_LOGS = "logs.ghttps.as4DaysToKeepAuditLogs";
	public static final String AS4_ARCHIVE = "logs.ghttps.as4Archive";
	/**
	 * Agent audit retention is loaded and saved but has only a getter, so save always writes back
	 * the value last read from the store, or the default of 30.
	 */
	public static final String AGENT_DAYS_TO_KEEP_AUDIT_LOGS = "logs.agent.daysToKeepAuditLogs";	
	public static final String PESIT_DAYS_TO_KEEP_AUDIT_LOGS="logs.pesit.daysToKeepAuditLogs";	
	public static final String PESIT_ARCHIVE="logs.pesit.archive";	
	public static final String ANTIVIRUS_DAYS_TO_KEEP_AUDIT_LOGS = "logs.contentScan.daysToKeepAuditLogs";	
	public static final String ANTIVIRUS_ARCHIVE="logs.contentScan.archive";
	
	/**
	 * Stored as a plain level name; isGoDriveDeviceDebugEnabled compares it with DEBUG, ignoring
	 * case.
	 */
	public static final String GODRIVE_DEVICE_LOG_LEVEL = "logs.godrive.device.logLevel";
	public static final String GODRIVE_DAYS_TO_KEEP_AUDIT_LOGS = "logs.godrive.daysToKeepAuditLogs";
	public static final String GODRIVE_ARCHIVE = "logs.godrive.archive";
	public static final String JOBFILE_ARCHIVE = "logs.jobFile.archive";
	public static final String ADMIN_LOG_ARCHIVE = "logs.adminLog.archive";
	public static final String ADMIN_LOG_DAYS_TO_KEEP_AUDIT_LOGS = "logs.adminLog.daysToKeepAuditLogs";
	public static final String LOGS_JOB_LOG_FORMAT = "logs.jobLogFormat";
	public static final String LOGS_JOB_LOG_EXTENSION = "logs.jobLogExtension";
	public static final String LOGS_DAYS_TO_KEEP_JOB_LOGS = "logs.daysToKeepJobLogs";
	public static final String LOGS_DAYS_TO_KEEP_JOB_FILE_LOGS = "logs.jobFile.daysToKeepLogs";
	
	public static final String GOFAST_DAYS_TO_KEEP_AUDIT_LOGS="logs.gofast.daysToKeepAuditLogs";
	public static final String GOFAST_ARCHIVE="logs.gofast.archive";	
	public static final String DAYS_TO_KEEP_FORM_PAYLOADS = "logs.secureforms.daysToKeepFOrmPayloads";	
	public static final String LOGS_TAMPER_DETECTION ="logs.tamperDetection.enabled" ;
	
	public static final String SERVICE_LEVEL_AGREEMENT_LOG_ARCHIVE = "logs.serviceLevelAgreementLog.archive";	
	public static final String SERVICE_LEVEL_AGREEMENT_LOG_DAYS_TO_KEEP_LOGS = "logs.serviceLevelAgreementLog.daysToKeepLogs";
	
	public static final String EDI_DOCUMENT_LOGS_DAYS_TO_KEEP_DOCUMENTS = "logs.edi.daysToKeepDocs";
	
	/**
	 * Resolved form of logsDirectorySetting, assigned by setDefaults, loadSettings and clone but
	 * never by setLogsDirectorySetting, so it lags a setter call until the next load.
	 */
	private File logsDirectory = null;	
	/**
	 * Kept as text, for example "7"; getDefaultDateRange parses it on every call.
	 */
	private String defaultDateRangeSetting = null;	
	private String logsDirectorySetting = null;	
	private String globalLogExtension = null;	
	private String globalLogLevel = null;	
	/**
	 * Parsed copy of maxGlobalLogSizeSetting, updated only while loading; save writes the string,
	 * not this int.
	 */
	private int maxGlobalLogSize = 0;	
	private String maxGlobalLogSizeSetting = null;
	/**
	 * Clone taken from the shared syslog preferences at each load; save appends its settings to
	 * the persisted list.
	 */
	private SyslogPreferences syslogPreferences = null;
	private int daysToKeepInactiveFiles = 0;	
	private int daysToKeepInactiveMessages = 0;
	private int daysToKeepActiveMessages = 0;	
	private int daysToKeepDrafts = 0;

	private int triggerDaysToKeepLogs = 0;
	private int sftpDaysToKeepAuditLogs = 0;
	private boolean sftpArchive = false;
	
	private int ftpsDaysToKeepAuditLogs = 0;
	private boolean ftpsArchive = false;

	private int ftpDaysToKeepAuditLogs = 0;
	private boolean ftpArchive = false;
	
	private int httpsDaysToKeepAuditLogs = 0;
	private boolean httpsArchive = false;

	private int as2DaysToKeepAuditLogs = 0;
	private boolean as2Archive = false;

	private int as4DaysToKeepAuditLogs = 0;
	private boolean as4Archive = false;
	
	private int agentDaysToKeepAuditLogs = 0;
	
	private int pesitDaysToKeepAuditLogs = 0;	
	private boolean pesitArchive = false;	
	
	private int antivirusDaysToKeepAuditLogs = 0;	
	private boolean antivirusArchive = false;	
	
	private int daysToKeepGoDriveAuditLogs = 0;	
	private String godriveDeviceLogLevel = null;	
	private boolean godriveArchive = false;	
	private boolean jobFileArchive = false;	
	private int daysToKeepAdminAuditLogs = 0;	
	private boolean adminLogArchive = false;	
	
	private String jobLogFormat = null;
	private String jobLogExtension = null;
	private int daysToKeepJobLogs = 0;
	private int daysToKeepJobFileLogs = 0;
	/**
	 * Stored text of the job-log retention values. save writes these strings, while
	 * getDaysToKeepJobLogs and getDaysToKeepJobFileLogs return the ints parsed at load time.
	 */
	private String daysToKeepJobLogsSetting = null;
	private String daysToKeepJobFileLogsSetting = null;
	
	private int gofastDaysToKeepAuditLogs = 0;	
	private boolean gofastArchive = false;	
	private int daysToKeepFormPayloads = 0;
	private boolean logsTamperDetection= false;
	
	private int daysToKeepServiceLevelAgreementLogs = 0;	
	private boolean serviceLevelAgreementLogArchive = false;	
	
	/**
	 * Raw key-value map from the last load (store values overlaid by syslog preferences) or from
	 * the last save. save passes it to SettingsAPI as the previous state before replacing it.
	 * clone does not copy it, so a copy keeps the map from its own load.
	 */
	private Map<String, String> logManagerSettingsMap = null;
	
	/**
	 * EDI retention follows the same string and int split; only the string has a setter, so the
	 * int changes only on load.
	 */
	private String daysToKeepEDIDocumentsSetting = null;
	private int daysToKeepEDIDocuments = 0;	
	
	/**
	 * Defaults must come before loadSettings, because loading overwrites a field only when its key
	 * has a non-empty value; without them absent keys would leave nulls and zeros. Every
	 * construction, clone included, therefore queries the settings store.
	 */
	private LogManagerSettings()
	{
		setDefaults();
		loadSettings();
	}
	
	/**
	 * Holder idiom: the JVM initializes this nested class, and so builds the instance, on the
	 * first getInstance call and only once, with class-initialization locking across threads. If
	 * the constructor throws, for example on a non-numeric stored number, that initialization
	 * fails and later calls get an error instead of an instance.
	 */
	private static class LogManagerSettingsHolder
	{ 
		public static final LogManagerSettings INSTANCE = new LogManagerSettings();
	}

	public static LogManagerSettings getInstance() 
	{
		return LogManagerSettingsHolder.INSTANCE;
	}
	
	/**
	 * Collects every setting as a SettingVO. Ints and booleans are boxed, and the string-form
	 * fields are written exactly as held, so text given to setMaxGlobalLogSizeSetting or
	 * setDaysToKeepJobLogsSetting is saved without any numeric check. Synchronized on this, like
	 * loadSettings, so a save and a load cannot interleave on the same instance.
	 */
	public synchronized void save(UserSession session) throws DAOException
	{
		List<SettingVO> list = new ArrayList<SettingVO>();
		
		// The directory is saved as its unresolved string, not as the resolved File.
		list.add(new SettingVO(LOGS_DIR, logsDirectorySetting));
		list.add(new SettingVO(LOGS_GLOBAL_LOG_LEVEL, globalLogLevel));			
		list.add(new SettingVO(LOGS_DEFAULT_DATE_RANGE, defaultDateRangeSetting));
		list.add(new SettingVO(LOGS_GLOBAL_LOG_EXTENSION,globalLogExtension));
		list.add(new SettingVO(LOGS_MAX_GLOBAL_LOG_SIZE, maxGlobalLogSizeSetting));
		// Retention days and archive flags are written exactly as the fields hold them, with no
		// range check.
		list.add(new SettingVO(HTTPS_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(httpsDaysToKeepAuditLogs)));
		list.add(new SettingVO(HTTPS_ARCHIVE, Boolean.valueOf(httpsArchive)));
		list.add(new SettingVO(AS2_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(as2DaysToKeepAuditLogs)));
		list.add(new SettingVO(AS2_ARCHIVE, Boolean.valueOf(as2Archive)));
		list.add(new SettingVO(AS4_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(as4DaysToKeepAuditLogs)));
		list.add(new SettingVO(AS4_ARCHIVE, Boolean.valueOf(as4Archive)));
		list.add(new SettingVO(AGENT_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(agentDaysToKeepAuditLogs)));			
		list.add(new SettingVO(FTP_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(ftpDaysToKeepAuditLogs)));			
		list.add(new SettingVO(FTP_ARCHIVE, Boolean.valueOf(ftpArchive)));
		list.add(new SettingVO(FTPS_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(ftpsDaysToKeepAuditLogs)));			
		list.add(new SettingVO(FTPS_ARCHIVE, Boolean.valueOf(ftpsArchive)));
		list.add(new SettingVO(PESIT_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(pesitDaysToKeepAuditLogs)));
		list.add(new SettingVO(PESIT_ARCHIVE, Boolean.valueOf(pesitArchive)));
		list.add(new SettingVO(ANTIVIRUS_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(antivirusDaysToKeepAuditLogs)));
		list.add(new SettingVO(ANTIVIRUS_ARCHIVE, Boolean.valueOf(antivirusArchive)));
		list.add(new SettingVO(SFTP_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(sftpDaysToKeepAuditLogs)));			
		list.add(new SettingVO(SFTP_ARCHIVE, Boolean.valueOf(sftpArchive)));
		
		list.add(new SettingVO(DAYS_TO_KEEP_INACTIVE_FILES, Integer.valueOf(daysToKeepInactiveFiles)));
		list.add(new SettingVO(DAYS_TO_KEEP_INACTIVE_MESSAGES, Integer.valueOf(daysToKeepInactiveMessages)));
		list.add(new SettingVO(DAYS_TO_KEEP_ACTIVE_MESSAGES, Integer.valueOf(daysToKeepActiveMessages)));
		list.add(new SettingVO(DAYS_TO_KEEP_DRAFTS, Integer.valueOf(daysToKeepDrafts)));
		list.add(new SettingVO(TRIGGERS_DAYS_TO_KEEP_LOGS, Integer.valueOf(triggerDaysToKeepLogs)));
		
		list.add(new SettingVO(GODRIVE_DEVICE_LOG_LEVEL, godriveDeviceLogLevel));		
		list.add(new SettingVO(GODRIVE_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(daysToKeepGoDriveAuditLogs)));
		list.add(new SettingVO(GODRIVE_ARCHIVE, Boolean.valueOf(godriveArchive)));
		list.add(new SettingVO(JOBFILE_ARCHIVE, Boolean.valueOf(jobFileArchive)));		
		list.add(new SettingVO(ADMIN_LOG_DAYS_TO_KEEP_AUDIT_LOGS, Integer.valueOf(daysToKeepAdminAuditLogs)));		
		list.add(new SettingVO(ADMIN_LOG_ARCHIVE, Boolean.valueOf(adminLogArchive)));		
		list.add(new SettingVO(LOGS_JOB_LOG_FORMAT, jobLogFormat));		
		list.add(new SettingVO(LOGS_JOB_LOG_EXTENSION, jobLogExtension));
		list.add(new SettingVO(LOGS_DAYS_TO_KEEP_JOB_LOGS,daysToKeepJobLogsSetting));
		list.add(new SettingVO(LOGS_DAYS_TO_KEEP_JOB_FILE_LOGS,daysToKeepJobFileLogsSetting));
		
		list.add(new SettingVO(GOFAST_DAYS_TO_KEEP_AUDIT_LOGS,Integer.valueOf(gofastDaysToKeepAuditLogs)));
		list.add(new SettingVO(GOFAST_ARCHIVE,Boolean.valueOf(gofastArchive)));
		
		list.add(new SettingVO(DAYS_TO_KEEP_FORM_PAYLOADS, Integer.valueOf(daysToKeepFormPayloads)));	
		list.add(new SettingVO(LOGS_TAMPER_DETECTION,Boolean.valueOf(logsTamperDetection)));	
		
		list.add(new SettingVO(SERVICE_LEVEL_AGREEMENT_LOG_DAYS_TO_KEEP_LOGS, Integer.valueOf(daysToKeepServiceLevelAgreementLogs)));
		list.add(new SettingVO(SERVICE_LEVEL_AGREEMENT_LOG_ARCHIVE, Boolean.valueOf(serviceLevelAgreementLogArchive)));
		
		// Saved as its stored text, like the job-log retention values, not as the parsed int.
		list.add(new SettingVO(EDI_DOCUMENT_LOGS_DAYS_TO_KEEP_DOCUMENTS, daysToKeepEDIDocumentsSetting));
		
		// The syslog settings come after the log settings. A syslog key with the same name as a
		// log key therefore wins in the new map, as it does when loading. They are saved with the
		// log settings, so the cache refresh that follows the save reads them.
		list.addAll(syslogPreferences.getSettings());
		// Built from the full list, syslog entries included, so it becomes the baseline that the
		// next save passes as the previous state.
		Map<String,String> currentSettings = SettingsAPI.getSettingsAsMap(list);			
		
		SettingsAPI.saveLogManagerSettings(AdminClientUIUtilities.getCurrentUserVO(),list, logManagerSettingsMap, currentSettings, session);
		
		// Reached only when saveLogManagerSettings returns normally; if it throws DAOException,
		// the old baseline map stays in place.
		this.logManagerSettingsMap = currentSettings;
	}
	
	/**
	 * Refreshes the shared syslog preferences first, so loadSettings clones and merges the
	 * refreshed values. It then rebuilds the log output when a logger-level key or a syslog
	 * setting changed.
	 */
	public void refresh() 
	{
		// Snapshot taken before the shared preferences refresh, so the test below compares the old
		// syslog values with the new ones.
		Map<String, String> syslogSettings = SyslogPreferences.getCurrentPreferences().getPreferencesMap();
		SyslogPreferences.getCurrentPreferences().refresh();
		// loadSettings always runs first, and a true result skips the map comparison. It reports
		// true only for the directory, date range, extension, global level and maximum size keys,
		// so a changed retention count or archive flag updates its field without a logger reload.
		if(loadSettings() || !syslogSettings.equals(SyslogPreferences.getCurrentPreferences().getPreferencesMap()))
			Log4jInitializer.reloadFileSystemLogger();
	}
	
	/**
	 * Values used wherever the store has no non-empty entry. Each string and parsed pair gets
	 * matching values, for example "5" and 5 for the maximum global log size, so the two forms
	 * agree until a setter changes only the string.
	 */
	private void setDefaults()
	{
		logsDirectorySetting = "userdata/logs";
		// Relative path resolved through GAFileUtilities; loadSettings and clone repeat the same
		// call whenever they take the setting.
		logsDirectory = GAFileUtilities.resolveFile(logsDirectorySetting);
		defaultDateRangeSetting = "7";
		globalLogExtension = ".log";
		maxGlobalLogSizeSetting = "5";
		maxGlobalLogSize = 5;
		globalLogLevel = "INFO";
		
		// Most audit logs keep 90 days by default, and agent audit logs keep 30.
		as2DaysToKeepAuditLogs = 90;
		as4DaysToKeepAuditLogs = 90;
		agentDaysToKeepAuditLogs= 30;
		httpsDaysToKeepAuditLogs = 90;
		ftpDaysToKeepAuditLogs = 90;
		ftpsDaysToKeepAuditLogs = 90;			
		sftpDaysToKeepAuditLogs = 90;
		gofastDaysToKeepAuditLogs = 90;
		pesitDaysToKeepAuditLogs = 90;
		antivirusDaysToKeepAuditLogs = 90;

		// Archive flags start true. The admin and service-level-agreement archive flags are also
		// set true further down, while tamper detection starts false.
		as2Archive = true;
		as4Archive = true;
		httpsArchive = true;
		ftpArchive = true;
		ftpsArchive = true;			
		sftpArchive = true;
		godriveArchive = true;
		jobFileArchive = true;
		gofastArchive = true;
		pesitArchive = true;
		antivirusArchive = true;

		daysToKeepInactiveFiles = 7;
		daysToKeepInactiveMessages = 30;
		daysToKeepActiveMessages = 365;
		daysToKeepDrafts = 30;
		
		daysToKeepFormPayloads = 365;

		triggerDaysToKeepLogs = 365;
		godriveDeviceLogLevel = "INFO";

		daysToKeepGoDriveAuditLogs = 90;
		daysToKeepJobLogs = 90;
		daysToKeepJobFileLogs = 90;
		daysToKeepJobLogsSetting="90";
		daysToKeepJobFileLogsSetting="90";
		daysToKeepAdminAuditLogs = 90;
		adminLogArchive = true;			
		
		daysToKeepServiceLevelAgreementLogs = 90;
		serviceLevelAgreementLogArchive = true;
		
		jobLogFormat = "text";
		jobLogExtension = ".log";	
		
		daysToKeepEDIDocuments=30;
		daysToKeepEDIDocumentsSetting="30";
		logsTamperDetection=false;
	}
	
	/**
	 * Builds the copy through the private constructor, so it first loads defaults and the store
	 * afresh, then overwrites each setting field with this instance's values. The syslog
	 * preferences are cloned from the shared current preferences, not from this instance's
	 * syslogPreferences, so syslog edits on this object that were not saved are not carried over.
	 */
	public LogManagerSettings clone()
	{
		LogManagerSettings lms = new LogManagerSettings();
		lms.as2Archive = as2Archive;
		lms.as2DaysToKeepAuditLogs = as2DaysToKeepAuditLogs;			
		lms.as4Archive = as4Archive;
		lms.as4DaysToKeepAuditLogs = as4DaysToKeepAuditLogs;			
		lms.agentDaysToKeepAuditLogs = agentDaysToKeepAuditLogs;
		lms.daysToKeepInactiveFiles = daysToKeepInactiveFiles;
		lms.daysToKeepInactiveMessages = daysToKeepInactiveMessages;
		lms.daysToKeepActiveMessages = daysToKeepActiveMessages;
		lms.daysToKeepDrafts = daysToKeepDrafts;
		lms.defaultDateRangeSetting = defaultDateRangeSetting;
		lms.ftpArchive = ftpArchive;
		lms.ftpDaysToKeepAuditLogs = ftpDaysToKeepAuditLogs;
		lms.ftpsArchive = ftpsArchive;
		lms.ftpsDaysToKeepAuditLogs = ftpsDaysToKeepAuditLogs;
		lms.globalLogExtension = globalLogExtension;
		lms.globalLogLevel = globalLogLevel;			
		lms.httpsArchive = httpsArchive;
		lms.httpsDaysToKeepAuditLogs = httpsDaysToKeepAuditLogs;
		lms.logsDirectorySetting = logsDirectorySetting;			
		lms.maxGlobalLogSize = maxGlobalLogSize;
		lms.maxGlobalLogSizeSetting = maxGlobalLogSizeSetting;
		lms.sftpArchive = sftpArchive;
		lms.sftpDaysToKeepAuditLogs = sftpDaysToKeepAuditLogs;
		lms.triggerDaysToKeepLogs = triggerDaysToKeepLogs;
		lms.daysToKeepGoDriveAuditLogs = daysToKeepGoDriveAuditLogs;
		lms.godriveDeviceLogLevel = godriveDeviceLogLevel;
		lms.godriveArchive = godriveArchive;			
		lms.jobFileArchive = jobFileArchive;
		// Re-resolved from the string rather than copied, so a directory given to
		// setLogsDirectorySetting but not yet loaded takes effect in the copy.
		lms.logsDirectory = GAFileUtilities.resolveFile(logsDirectorySetting);
		lms.jobLogFormat = jobLogFormat;			
		lms.jobLogExtension = jobLogExtension;			
		lms.daysToKeepJobLogs = daysToKeepJobLogs;
		lms.daysToKeepJobFileLogs = daysToKeepJobFileLogs;
		lms.daysToKeepJobLogsSetting = daysToKeepJobLogsSetting;
		lms.daysToKeepJobFileLogsSetting = daysToKeepJobFileLogsSetting;
		lms.daysToKeepAdminAuditLogs = daysToKeepAdminAuditLogs;
		lms.adminLogArchive = adminLogArchive;
		lms.syslogPreferences = (SyslogPreferences) SyslogPreferences.getCurrentPreferences().clone();
		lms.gofastArchive = gofastArchive;
		lms.gofastDaysToKeepAuditLogs = gofastDaysToKeepAuditLogs;
		lms.daysToKeepFormPayloads = daysToKeepFormPayloads;
		lms.logsTamperDetection = logsTamperDetection;
		lms.daysToKeepServiceLevelAgreementLogs = daysToKeepServiceLevelAgreementLogs;
		lms.serviceLevelAgreementLogArchive = serviceLevelAgreementLogArchive;
		lms.pesitDaysToKeepAuditLogs = pesitDaysToKeepAuditLogs;
		lms.pesitArchive = pesitArchive;
		lms.antivirusDaysToKeepAuditLogs = antivirusDaysToKeepAuditLogs;
		lms.antivirusArchive = antivirusArchive;	
		lms.daysToKeepEDIDocuments=daysToKeepEDIDocuments;
		lms.daysToKeepEDIDocumentsSetting = daysToKeepEDIDocumentsSetting;
		return lms;
	}
	
	/**
	 * Lays non-empty stored values over the current fields and returns whether any of the first
	 * five keys differed from the value held before; empty or absent keys leave their field
	 * untouched. A non-numeric number throws NumberFormatException, which is not caught here, out
	 * of this method, and fields read before it stay updated.
	 */
	private synchronized boolean loadSettings()
	{
		// Cloned before the query, so this instance gets fresh syslog preferences even when the
		// store read fails.
		SyslogPreferences currentPreferences = SyslogPreferences.getCurrentPreferences();
		syslogPreferences = (SyslogPreferences) currentPreferences.clone();
		boolean settingsChanged = false;
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		SettingDAO settingDAO = factory.getSettingDAO();
		try
		{
			// One query returns every key under the prefix. The syslog map is then merged with
			// putAll, so a syslog key equal to a stored key replaces the stored value.
			logManagerSettingsMap = settingDAO.getSettingsAsMap("logs.%");
			logManagerSettingsMap.putAll(currentPreferences.getPreferencesMap());
			String settingVal = null;
			
			settingVal = logManagerSettingsMap.get(LOGS_DIR);
			if(!StringUtilities.isEmpty(settingVal))
			{
				// Compared before assigning, so a changed directory marks the load as changed. For
				// example, a stored "logs2" against the default "userdata/logs" makes the method
				// return true and refresh reload the logger.
				if(!settingVal.equals(logsDirectorySetting))
					settingsChanged = true;
				logsDirectorySetting = settingVal;
				logsDirectory = GAFileUtilities.resolveFile(settingVal);
			}			

			settingVal = logManagerSettingsMap.get(LOGS_DEFAULT_DATE_RANGE);
			if(!StringUtilities.isEmpty(settingVal))
			{
				if(!settingVal.equals(defaultDateRangeSetting))
					settingsChanged = true;
				defaultDateRangeSetting = settingVal;
			}			

			settingVal = logManagerSettingsMap.get(LOGS_GLOBAL_LOG_EXTENSION);
			if(!StringUtilities.isEmpty(settingVal))
			{
				if(!settingVal.equals(globalLogExtension))
					settingsChanged = true;
				globalLogExtension = settingVal;
			}			

			settingVal = logManagerSettingsMap.get(LOGS_GLOBAL_LOG_LEVEL);
			if(!StringUtilities.isEmpty(settingVal))
			{
				if(!settingVal.equals(globalLogLevel))
					settingsChanged = true;
				globalLogLevel = settingVal;
			}
			
			settingVal = logManagerSettingsMap.get(LOGS_MAX_GLOBAL_LOG_SIZE);
			if(!StringUtilities.isEmpty(settingVal))
			{
				if(!settingVal.equals(maxGlobalLogSizeSetting))
					settingsChanged = true;
				maxGlobalLogSizeSetting = settingVal;
				// Parsed only after the string is assigned, so a value such as "5MB" leaves
				// maxGlobalLogSizeSetting updated but maxGlobalLogSize at its old value when the
				// exception escapes.
				maxGlobalLogSize = Integer.parseInt(settingVal);
			}
			
			// From here on, keys update their fields without setting settingsChanged.
			settingVal = logManagerSettingsMap.get(AS2_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				as2DaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(AS4_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				as4DaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(AGENT_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				agentDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
				
			settingVal = logManagerSettingsMap.get(FTP_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				ftpDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(FTPS_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				ftpsDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(HTTPS_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				httpsDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(PESIT_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				pesitDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(ANTIVIRUS_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				antivirusDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(SFTP_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				sftpDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(GODRIVE_DEVICE_LOG_LEVEL);
			if(!StringUtilities.isEmpty(settingVal))
			{
				godriveDeviceLogLevel = settingVal;
			}
			
			settingVal = logManagerSettingsMap.get(GODRIVE_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepGoDriveAuditLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(GOFAST_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				gofastDaysToKeepAuditLogs = Integer.parseInt(settingVal);
			}
			
			// Boolean.parseBoolean is true only for "true" in any case, so a stored "1" or "yes"
			// turns archiving off rather than keeping the default.
			settingVal = logManagerSettingsMap.get(GODRIVE_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				godriveArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(JOBFILE_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				jobFileArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(AS2_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				as2Archive = Boolean.parseBoolean(settingVal);

			settingVal = logManagerSettingsMap.get(AS4_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				as4Archive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(HTTPS_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				httpsArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(FTP_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				ftpArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(FTPS_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				ftpsArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(PESIT_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				pesitArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(ANTIVIRUS_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				antivirusArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(SFTP_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				sftpArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(GOFAST_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				gofastArchive = Boolean.parseBoolean(settingVal);
		
			settingVal = logManagerSettingsMap.get(DAYS_TO_KEEP_INACTIVE_FILES);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepInactiveFiles = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(DAYS_TO_KEEP_INACTIVE_MESSAGES);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepInactiveMessages = Integer.parseInt(settingVal);
			}			

			settingVal = logManagerSettingsMap.get(DAYS_TO_KEEP_ACTIVE_MESSAGES);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepActiveMessages = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(DAYS_TO_KEEP_DRAFTS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepDrafts = Integer.parseInt(settingVal);
			}

			settingVal = logManagerSettingsMap.get(TRIGGERS_DAYS_TO_KEEP_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				triggerDaysToKeepLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(LOGS_JOB_LOG_FORMAT);
			if(!StringUtilities.isEmpty(settingVal))
				jobLogFormat = settingVal;
			
			settingVal = logManagerSettingsMap.get(LOGS_JOB_LOG_EXTENSION);
			if(!StringUtilities.isEmpty(settingVal))
				jobLogExtension = settingVal;
			
			// The string is assigned before parsing, so the text that save writes and the int
			// returned by the getter match whenever parsing succeeds.
			settingVal = logManagerSettingsMap.get(LOGS_DAYS_TO_KEEP_JOB_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
				{
					daysToKeepJobLogsSetting = settingVal;
					daysToKeepJobLogs = Integer.parseInt(daysToKeepJobLogsSetting);
				}
			settingVal = logManagerSettingsMap.get(LOGS_DAYS_TO_KEEP_JOB_FILE_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
				{
					daysToKeepJobFileLogsSetting = settingVal;
					daysToKeepJobFileLogs = Integer.parseInt(daysToKeepJobFileLogsSetting);
				}
			
			settingVal = logManagerSettingsMap.get(ADMIN_LOG_DAYS_TO_KEEP_AUDIT_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepAdminAuditLogs = Integer.parseInt(settingVal);
			}
			settingVal = logManagerSettingsMap.get(ADMIN_LOG_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				adminLogArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(DAYS_TO_KEEP_FORM_PAYLOADS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepFormPayloads = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(LOGS_TAMPER_DETECTION);
			if(!StringUtilities.isEmpty(settingVal))
				logsTamperDetection = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(SERVICE_LEVEL_AGREEMENT_LOG_DAYS_TO_KEEP_LOGS);
			if(!StringUtilities.isEmpty(settingVal))
			{
				daysToKeepServiceLevelAgreementLogs = Integer.parseInt(settingVal);
			}
			
			settingVal = logManagerSettingsMap.get(SERVICE_LEVEL_AGREEMENT_LOG_ARCHIVE);
			if(!StringUtilities.isEmpty(settingVal))
				serviceLevelAgreementLogArchive = Boolean.parseBoolean(settingVal);
			
			settingVal = logManagerSettingsMap.get(EDI_DOCUMENT_LOGS_DAYS_TO_KEEP_DOCUMENTS);
			if(!StringUtilities.isEmpty(settingVal))
				{
					daysToKeepEDIDocumentsSetting = settingVal;
					daysToKeepEDIDocuments = Integer.parseInt(daysToKeepEDIDocumentsSetting);
				}
		}
		catch(DAOException e)
		{
			e.printStackTrace();
		}		
		return settingsChanged;
	}

	public File getLogsDirectory() 
	{
		return logsDirectory;
	}

	public String getLogsDirectorySetting() 
	{
		return logsDirectorySetting;
	}

	/**
	 * Changes only the string that save persists; getLogsDirectory keeps returning the old
	 * resolved File until the next load or a clone.
	 */
	public void setLogsDirectorySetting(String logsDirectorySetting) 
	{
		this.logsDirectorySetting = logsDirectorySetting;
	}

	/**
	 * Parses the stored text on every call and negates values above 1: "7" gives -7, while "1",
	 * "0" and negative values come back unchanged. Non-numeric text, which the setter accepts,
	 * throws NumberFormatException here.
	 */
	public int getDefaultDateRange() 
	{
		int range = Integer.parseInt(defaultDateRangeSetting);
		if(range > 1)
			range = -1 * range;
		
		return range;
	}

	public String getDefaultDateRangeSetting() 
	{
		return defaultDateRangeSetting;
	}

	public void setDefaultDateRangeSetting(String defaultDateRangeSetting) 
	{
		this.defaultDateRangeSetting = defaultDateRangeSetting;
	}

	public String getGlobalLogExtension() 
	{
		return globalLogExtension;
	}

	public void setGlobalLogExtension(String globalLogExtension)
	{
		this.globalLogExtension = globalLogExtension;
	}

	public String getGlobalLogLevel() 
	{
		return globalLogLevel;
	}

	public void setGlobalLogLevel(String globalLogLevel)
	{
		this.globalLogLevel = globalLogLevel;
	}

	/**
	 * Returns the int parsed at the last load, not any value given to setMaxGlobalLogSizeSetting
	 * since then.
	 */
	public int getMaxGlobalLogSize() 
	{
		return maxGlobalLogSize;
	}

	public String getMaxGlobalLogSizeSetting()
	{
		return maxGlobalLogSizeSetting;
	}

	public void setMaxGlobalLogSizeSetting(String maxGlobalLogSizeSetting)
	{
		this.maxGlobalLogSizeSetting = maxGlobalLogSizeSetting;
	}

	/**
	 * Returns this instance's clone, whose settings save appends; each load replaces it.
	 */
	public SyslogPreferences getSyslogPreferences() 
	{
		return syslogPreferences;
	}

	/**
	 * The replacement is what save persists, but the next loadSettings overwrites it with a new
	 * clone of the shared preferences.
	 */
	public void setSyslogPreferences(SyslogPreferences syslogPreferences) 
	{
		this.syslogPreferences = syslogPreferences;
	}

	public int getDaysToKeepInactiveFiles() 
	{
		return daysToKeepInactiveFiles;
	}

	public void setDaysToKeepInactiveFiles(int daysToKeepInactiveFiles) 
	{
		this.daysToKeepInactiveFiles = daysToKeepInactiveFiles;
	}
	
	public int getDaysToKeepInactiveMessages() 
	{
		return daysToKeepInactiveMessages;
	}

	public void setDaysToKeepInactiveMessages(int daysToKeepInactiveMessages) 
	{
		this.daysToKeepInactiveMessages = daysToKeepInactiveMessages;
	}

	public int getTriggerDaysToKeepLogs() 
	{
		return triggerDaysToKeepLogs;
	}

	public void setTriggerDaysToKeepLogs(int triggerDaysToKeepLogs) 
	{
		this.triggerDaysToKeepLogs = triggerDaysToKeepLogs;
	}

	public int getSftpDaysToKeepAuditLogs() 
	{
		return sftpDaysToKeepAuditLogs;
	}

	public void setSftpDaysToKeepAuditLogs(int sftpDaysToKeepAuditLogs) 
	{
		this.sftpDaysToKeepAuditLogs = sftpDaysToKeepAuditLogs;
	}

	public int getFtpsDaysToKeepAuditLogs() 
	{
		return ftpsDaysToKeepAuditLogs;
	}

	public void setFtpsDaysToKeepAuditLogs(int ftpsDaysToKeepAuditLogs) 
	{
		this.ftpsDaysToKeepAuditLogs = ftpsDaysToKeepAuditLogs;
	}

	public int getFtpDaysToKeepAuditLogs()
	{
		return ftpDaysToKeepAuditLogs;
	}

	public void setFtpDaysToKeepAuditLogs(int ftpDaysToKeepAuditLogs) 
	{
		this.ftpDaysToKeepAuditLogs = ftpDaysToKeepAuditLogs;
	}

	public int getHttpsDaysToKeepAuditLogs() 
	{
		return httpsDaysToKeepAuditLogs;
	}

	public void setHttpsDaysToKeepAuditLogs(int httpsDaysToKeepAuditLogs) 
	{
		this.httpsDaysToKeepAuditLogs = httpsDaysToKeepAuditLogs;
	}

	public int getAs2DaysToKeepAuditLogs() 
	{
		return as2DaysToKeepAuditLogs;
	}

	public void setAs2DaysToKeepAuditLogs(int as2DaysToKeepAuditLogs)
	{
		this.as2DaysToKeepAuditLogs = as2DaysToKeepAuditLogs;
	}

	public int getAs4DaysToKeepAuditLogs() 
	{
		return as4DaysToKeepAuditLogs;
	}

	public void setAs4DaysToKeepAuditLogs(int as4DaysToKeepAuditLogs)
	{
		this.as4DaysToKeepAuditLogs = as4DaysToKeepAuditLogs;
	}

	public int getAgentDaysToKeepAuditLogs() 
	{
		return agentDaysToKeepAuditLogs;
	}

	public int getGoFastDaysToKeepAuditLogs()
	{
		return gofastDaysToKeepAuditLogs;
	}

	public void setGoFastDaysToKeepAuditLogs(int gofastDaysToKeepAuditLogs)
	{
		this.gofastDaysToKeepAuditLogs = gofastDaysToKeepAuditLogs;
	}

	public boolean isHttpsArchive() 
	{
		return httpsArchive;
	}

	public void setHttpsArchive(boolean httpsArchive) 
	{
		this.httpsArchive = httpsArchive;
	}

	public boolean isSftpArchive() 
	{
		return sftpArchive;
	}

	public void setSftpArchive(boolean sftpArchive) 
	{
		this.sftpArchive = sftpArchive;
	}

	public boolean isFtpsArchive() 
	{
		return ftpsArchive;
	}

	public void setFtpsArchive(boolean ftpsArchive) 
	{
		this.ftpsArchive = ftpsArchive;
	}

	public boolean isFtpArchive() 
	{
		return ftpArchive;
	}

	public void setFtpArchive(boolean ftpArchive)
	{
		this.ftpArchive = ftpArchive;
	}

	public boolean isAs2Archive()
	{
		return as2Archive;
	}

	public void setAs2Archive(boolean as2Archive)
	{
		this.as2Archive = as2Archive;
	}
	
	public boolean isAs4Archive()
	{
		return as4Archive;
	}

	public void setAs4Archive(boolean as4Archive)
	{
		this.as4Archive = as4Archive;
	}
	
	public boolean isGoFastArchive()
	{
		return gofastArchive;
	}

	public void setGoFastArchive(boolean gofastArchive)
	{
		this.gofastArchive = gofastArchive;
	}
	public int getDaysToKeepActiveMessages() 
	{
		return daysToKeepActiveMessages;
	}

	public void setDaysToKeepActiveMessages(int daysToKeepActiveMessages)
	{
		this.daysToKeepActiveMessages = daysToKeepActiveMessages;
	}

	public int getDaysToKeepDrafts() 
	{
		return daysToKeepDrafts;
	}

	public void setDaysToKeepDrafts(int daysToKeepDrafts) 
	{
		this.daysToKeepDrafts = daysToKeepDrafts;
	}
	
	public int getDaysToKeepGoDriveAuditLogs() 
	{
		return daysToKeepGoDriveAuditLogs;
	}

	public void setDaysToKeepGoDriveAuditLogs(int daysToKeepGoDriveAuditLogs)
	{
		this.daysToKeepGoDriveAuditLogs = daysToKeepGoDriveAuditLogs;
	}

	public String getGodriveDeviceLogLevel() 
	{
		return godriveDeviceLogLevel;
	}

	public void setGodriveDeviceLogLevel(String godriveDeviceLogLevel) 
	{
		this.godriveDeviceLogLevel = godriveDeviceLogLevel;
	}	
	
	/**
	 * Case-insensitive, so "debug" and "Debug" both count; a null level passed to the setter makes
	 * this throw NullPointerException.
	 */
	public boolean isGoDriveDeviceDebugEnabled()
	{
		return godriveDeviceLogLevel.equalsIgnoreCase("DEBUG");
	}
	
	public boolean isGodriveArchive() 
	{
		return godriveArchive;
	}

	public void setGodriveArchive(boolean godriveArchive)
	{
		this.godriveArchive = godriveArchive;
	}

	public boolean isJobFileArchive() 
	{
		return jobFileArchive;
	}

	public void setJobFileArchive(boolean jobFileArchive)
	{
		this.jobFileArchive = jobFileArchive;
	}

	/**
	 * Parsed at load time; setDaysToKeepJobLogsSetting does not update it.
	 */
	public int getDaysToKeepJobLogs()
	{
		return daysToKeepJobLogs;
	}
	
	/**
	 * Parsed at load time; setDaysToKeepJobFileLogsSetting does not update it.
	 */
	public int getDaysToKeepJobFileLogs()
	{
		return daysToKeepJobFileLogs;
	}
	
	public String getDaysToKeepJobLogsSetting()
	{
		return daysToKeepJobLogsSetting;
	}

	public void setDaysToKeepJobLogsSetting(String daysToKeepJobLogsSetting) 
	{
		this.daysToKeepJobLogsSetting = daysToKeepJobLogsSetting;
	}

	public String getDaysToKeepJobFileLogsSetting() 
	{
		return daysToKeepJobFileLogsSetting;
	}

	public void setDaysToKeepJobFileLogsSetting(String daysToKeepJobFileLogsSetting)
	{
		this.daysToKeepJobFileLogsSetting = daysToKeepJobFileLogsSetting;
	}

	public int getDaysToKeepAdminAuditLogs() 
	{
		return daysToKeepAdminAuditLogs;
	}

	public void setDaysToKeepAdminAuditLogs(int daysToKeepAdminAuditLogs)
	{
		this.daysToKeepAdminAuditLogs = daysToKeepAdminAuditLogs;
	}

	public boolean isAdminLogArchive() 
	{
		return adminLogArchive;
	}

	public void setAdminLogArchive(boolean adminLogArchive) 
	{
		this.adminLogArchive = adminLogArchive;
	}

	public String getJobLogExtension() 
	{
		return jobLogExtension;
	}

	public void setJobLogExtension(String jobLogExtension)
	{
		this.jobLogExtension = jobLogExtension;
	}

	public String getJobLogFormat() 
	{
		return jobLogFormat;
	}

	public void setJobLogFormat(String jobLogFormat) 
	{
		this.jobLogFormat = jobLogFormat;
	}

	public void setDaysToKeepFormPayloads(int daysToKeepFormPayloads) 
	{
		this.daysToKeepFormPayloads = daysToKeepFormPayloads;
	}
	
	public int getDaysToKeepFormPayloads() 
	{
		return daysToKeepFormPayloads;
	}
	
	public void setLogsTamperDetection(boolean logsTamperDetection) 
	{
		this.logsTamperDetection = logsTamperDetection;
	}
	
	public boolean getLogsTamperDetection()
	{
		return logsTamperDetection;
	}
	
	/**
	 * Returns a new formatter on each call, chosen from jobLogFormat. Its date format is read from
	 * the current DPASettings timestamp format at call time, so a later timestamp change affects
	 * only formatters created after it.
	 */
	public Formatter getJobLogFormatter()
	{
		Formatter formatter = parseLogFormatter();
		formatter.setDateFormat(DPASettings.getCurrentSettings().getTimestampFormat());
		return formatter;
	}
	
	public int getDaysToKeepServiceLevelAgreementLogs() 
	{
		return daysToKeepServiceLevelAgreementLogs;
	}

	public void setDaysToKeepServiceLevelAgreementLogs(int daysToKeepServiceLevelAgreementLogs) 
	{
		this.daysToKeepServiceLevelAgreementLogs = daysToKeepServiceLevelAgreementLogs;
	}

	public boolean isServiceLevelAgreementLogArchive() 
	{
		return serviceLevelAgreementLogArchive;
	}

	public void setServiceLevelAgreementLogArchive(boolean serviceLevelAgreementLogArchive)
	{
		this.serviceLevelAgreementLogArchive = serviceLevelAgreementLogArchive;
	}
	
	/**
	 * Exact, case-sensitive match: only "html" gives HTMLFormatter, while "text", "HTML", null or
	 * any other value falls back to DefaultFormatter.
	 */
	private Formatter parseLogFormatter()
	{
		if("text" .equals(jobLogFormat))		
			return new DefaultFormatter();
		
		if("html".equals(jobLogFormat))		
			return new HTMLFormatter();

		return new DefaultFormatter();
	}
	
	public int getPesitDaysToKeepAuditLogs()
	{
		return pesitDaysToKeepAuditLogs;
	}

	public void setPesitDaysToKeepAuditLogs(int pesitDaysToKeepAuditLogs)
	{
		this.pesitDaysToKeepAuditLogs = pesitDaysToKeepAuditLogs;
	}
	
	public boolean isPesitArchive()
	{
		return pesitArchive;
	}

	public void setPesitArchive(boolean pesitArchive)
	{
		this.pesitArchive = pesitArchive;
	}
	
	public int getAntivirusDaysToKeepAuditLogs()
	{
		return antivirusDaysToKeepAuditLogs;
	}

	public void setAntivirusDaysToKeepAuditLogs(int antivirusDaysToKeepAuditLogs)
	{
		this.antivirusDaysToKeepAuditLogs = antivirusDaysToKeepAuditLogs;
	}
	
	public boolean isAntivirusArchive()
	{
		return antivirusArchive;
	}

	public void setAntivirusArchive(boolean antivirusArchive)
	{
		this.antivirusArchive = antivirusArchive;
	}
	
	public String getDaysToKeepEDIDocumentsSetting()
	{
		return daysToKeepEDIDocumentsSetting;
	}

	public void setDaysToKeepEDIDocumentsSetting(String daysToKeepEDIDocumentsSetting)
	{
		this.daysToKeepEDIDocumentsSetting = daysToKeepEDIDocumentsSetting;
	}

	/**
	 * Returns the int parsed at the last load; setDaysToKeepEDIDocumentsSetting changes only the
	 * text that save writes.
	 */
	public int getDaysToKeepEDIDocuments() 
	{
		return daysToKeepEDIDocuments;
	}
}
