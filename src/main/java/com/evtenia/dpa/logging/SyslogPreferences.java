/*
 * Holds the syslog settings as one lazily created shared instance. The private constructor sets
 * the defaults, then loadPreferences overlays every stored setting whose key matches "syslog%".
 * getSettings turns the current fields back into SettingVO rows. save writes those rows and then
 * reloads the shared instance. clone gives a separate copy that can be edited and saved without
 * touching the shared instance until save runs.
 */
package com.evtenia.dpa.logging;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyslogPreferences implements Cloneable {
	public static final String SYSLOG_ENABLED = "syslog.enabled";	
	public static final String SYSLOG_HOST = "syslog.host";
	public static final String SYSLOG_PORT = "syslog.port";
	public static final String SYSLOG_PROTOCOL = "syslog.protocol";
	public static final String SYSLOG_FACILITY = "syslog.facility";
	public static final String SYSLOG_APPLICATION_SEVERITY = "syslog.applicationSeverity";
	public static final String SYSLOG_AUDIT_SEVERITY = "syslog.auditSeverity";
	public static final String SYSLOG_ADMIN_SEVERITY = "syslog.adminSeverity";
	public static final String SYSLOG_INDENT = "syslog.indent";
	
	//Structured data settings
	public static final String SYSLOG_STRUCTURED_DATA_ENABLED = "syslog.structuredData.enabled";
	public static final String SYSLOG_HTTPS_STRUCTURED_DATA = "syslog.structuredData.https";
	public static final String SYSLOG_FTP_STRUCTURED_DATA = "syslog.structuredData.ftp";
	public static final String SYSLOG_FTPS_STRUCTURED_DATA = "syslog.structuredData.ftps";
	public static final String SYSLOG_SFTP_STRUCTURED_DATA = "syslog.structuredData.sftp";
	public static final String SYSLOG_AS2_STRUCTURED_DATA = "syslog.structuredData.as2";
	public static final String SYSLOG_GODRIVE_STRUCTURED_DATA = "syslog.structuredData.godrive";
	public static final String SYSLOG_GOFAST_STRUCTURED_DATA = "syslog.structuredData.gofast";
	public static final String SYSLOG_ADMIN_STRUCTURED_DATA = "syslog.structuredData.admin";
				
	private boolean enabled = false;
	private String host = null;
	private String port = null;
	private String protocol = null;
	private String facility = null;
	private String applicationSeverity = null;
	private String auditSeverity = null;
	private String adminSeverity = null;
	private String ident = null;
	
	private boolean structuredDataEnabled = false;
	private String httpsStructuredData = null;
	private String ftpStructuredData = null;
	private String ftpsStructuredData = null;
	private String sftpStructuredData = null;
	private String as2StructuredData = null;
	private String goDriveStructuredData = null;
	private String goFastStructuredData = null;
	private String adminStructuredData = null;
	
	/**
	 * Shared instance, created and loaded on the first getCurrentPreferences call; save relies on
	 * it already existing.
	 */
	private static SyslogPreferences instance = null;
	
	/**
	 * Raw key/value map from the last successful load; it stays null until a load succeeds, and
	 * clone never copies it.
	 */
	private Map<String, String> preferencesMap = null;
			
	/**
	 * Defaults that apply when no stored value overrides them. host and the eight structured-data
	 * strings stay null, and both enabled flags stay false.
	 */
	private SyslogPreferences() {
		super();
		this.enabled = false;
		this.port = "514";
		this.protocol = "UDP";
		this.facility = "USER";
		this.applicationSeverity = "ERROR";
		this.auditSeverity = "ERROR";
		this.adminSeverity = "INFO";
		this.ident = "goanywhere";
	}

	/**
	 * The whole method is synchronized, so when threads race on the first call, only one creates
	 * and loads the instance and the others then get that same loaded object.
	 */
	public static synchronized SyslogPreferences getCurrentPreferences() {
		if (instance == null) {
			if (instance == null) {
				instance = new SyslogPreferences();
				instance.loadPreferences();
			}
		}
		return instance;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public String getFacility() {
		return facility;
	}
	public void setFacility(String facility) {
		this.facility = facility;
	}
	
	public String getAuditSeverity() {
		return auditSeverity;
	}
	public void setAuditSeverity(String auditSeverity) {
		this.auditSeverity = auditSeverity;
	}
	
	public String getApplicationSeverity() {
		return applicationSeverity;
	}
	public void setApplicationSeverity(String applicationSeverity) {
		this.applicationSeverity = applicationSeverity;
	}
	
	public String getIdent() {
		return ident;
	}
	public void setIdent(String ident) {
		this.ident = ident;
	}

	/**
	 * Overlays stored values onto the current fields rather than resetting them first, so a key
	 * missing from the store keeps its current or default value. If the DAO throws DAOException,
	 * the stack trace is printed and every field, including preferencesMap, keeps its prior value.
	 */
	public void loadPreferences() {
		SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		try {
			this.preferencesMap = dao.getSettingsAsMap("syslog%");
			String enabledString = this.preferencesMap.get(SYSLOG_ENABLED);
			String host = this.preferencesMap.get(SYSLOG_HOST);
			String port = this.preferencesMap.get(SYSLOG_PORT);
			String protocol = this.preferencesMap.get(SYSLOG_PROTOCOL);
			String facility = this.preferencesMap.get(SYSLOG_FACILITY);
			String auditSeverity = this.preferencesMap.get(SYSLOG_AUDIT_SEVERITY);
			String adminSeverity = this.preferencesMap.get(SYSLOG_ADMIN_SEVERITY);
			String applicationSeverity = this.preferencesMap.get(SYSLOG_APPLICATION_SEVERITY);
			String indent = this.preferencesMap.get(SYSLOG_INDENT);
			String structuredDataEnabledString = this.preferencesMap.get(SYSLOG_STRUCTURED_DATA_ENABLED);
			String httpsStructuredDataString = this.preferencesMap.get(SYSLOG_HTTPS_STRUCTURED_DATA);
			String ftpStructuredDataString = this.preferencesMap.get(SYSLOG_FTP_STRUCTURED_DATA);
			String ftpsStructuredDataString = this.preferencesMap.get(SYSLOG_FTPS_STRUCTURED_DATA);
			String sftpStructuredDataString = this.preferencesMap.get(SYSLOG_SFTP_STRUCTURED_DATA);
			String as2StructuredDataString = this.preferencesMap.get(SYSLOG_AS2_STRUCTURED_DATA);
			String goDriveStructuredDataString = this.preferencesMap.get(SYSLOG_GODRIVE_STRUCTURED_DATA);
			String goFastStructuredDataString = this.preferencesMap.get(SYSLOG_GOFAST_STRUCTURED_DATA);
			String adminStructuredDataString = this.preferencesMap.get(SYSLOG_ADMIN_STRUCTURED_DATA);

			// The flag and the text settings below change only when StringUtilities.isEmpty
			// reports the stored value as not empty, so a stored empty string keeps the current
			// value; for example, an empty syslog.port leaves "514".
			if (!StringUtilities.isEmpty(enabledString)) {
				this.enabled = StringUtilities.parseBoolean(enabledString);
			}
			// host uses a plain null check instead of an emptiness check, so a stored empty host
			// replaces the current one.
			if (host != null) {
				this.host = host;
			}
			if (!StringUtilities.isEmpty(port)) {
				this.port = port;
			}
			if (!StringUtilities.isEmpty(protocol)) {
				this.protocol = protocol;
			}
			
			if (!StringUtilities.isEmpty(facility)) {
				this.facility = facility;
			}
			
			if (!StringUtilities.isEmpty(adminSeverity)) {
				this.adminSeverity = adminSeverity;
			}
			
			if (!StringUtilities.isEmpty(auditSeverity)) {
				this.auditSeverity = auditSeverity;
			}

			if (!StringUtilities.isEmpty(applicationSeverity)) {
				this.applicationSeverity = applicationSeverity;
			}
			
			// The value stored under "syslog.indent" is written to the ident field.
			if (!StringUtilities.isEmpty(indent)) {
				this.ident = indent;
			}	
			
			if (!StringUtilities.isEmpty(structuredDataEnabledString)) {
				this.structuredDataEnabled = StringUtilities.parseBoolean(structuredDataEnabledString);
			}
			
			// Like host, the structured-data strings are checked only for null, so a stored empty
			// string is copied as it is.
			if (httpsStructuredDataString != null) {
				this.httpsStructuredData = httpsStructuredDataString;
			}
			
			if (ftpStructuredDataString != null) {
				this.ftpStructuredData = ftpStructuredDataString;
			}
			
			if (ftpsStructuredDataString != null) {
				this.ftpsStructuredData = ftpsStructuredDataString;
			}
			
			if (sftpStructuredDataString != null) {
				this.sftpStructuredData = sftpStructuredDataString;
			}
			
			if (as2StructuredDataString != null) {
				this.as2StructuredData = as2StructuredDataString;
			}			
			
			if (goDriveStructuredDataString != null) {
				this.goDriveStructuredData = goDriveStructuredDataString;
			}	
			
			if (goFastStructuredDataString != null) {
				this.goFastStructuredData = goFastStructuredDataString;
			}	
			
			if (adminStructuredDataString != null) {
				this.adminStructuredData = adminStructuredDataString;
			}	
		}
		catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes this object's rows, then reloads the shared instance rather than this object. A clone
	 * saved this way therefore shows up in the shared instance. If getCurrentPreferences has never
	 * run, instance is null and the refresh call throws NullPointerException.
	 */
	public void save() throws DAOException {
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(getSettings());
		
		SyslogPreferences.instance.refresh();
	}
	
	/**
	 * When syslog is disabled, only the enabled row is produced. When it is enabled with
	 * structured data off, there are 10 rows; with both on, there are 18. The capacity of 8 is
	 * only an initial size, and ArrayList grows past it.
	 */
	public List<SettingVO> getSettings() {
		List<SettingVO> settings = new ArrayList<SettingVO>(8);
		settings.add(new SettingVO(SYSLOG_ENABLED, String.valueOf(this.enabled)));
		if (this.enabled) {
			settings.add(new SettingVO(SYSLOG_HOST, this.host));
			settings.add(new SettingVO(SYSLOG_PORT, this.port));
			settings.add(new SettingVO(SYSLOG_PROTOCOL, this.protocol));
			settings.add(new SettingVO(SYSLOG_FACILITY, this.facility));
			settings.add(new SettingVO(SYSLOG_AUDIT_SEVERITY, this.auditSeverity));
			settings.add(new SettingVO(SYSLOG_ADMIN_SEVERITY, this.adminSeverity));
			settings.add(new SettingVO(SYSLOG_APPLICATION_SEVERITY, this.applicationSeverity));
			settings.add(new SettingVO(SYSLOG_INDENT, this.ident));
			// This row passes a boolean, while the rows above pass Strings, so a different
			// SettingVO constructor overload is used.
			settings.add(new SettingVO(SYSLOG_STRUCTURED_DATA_ENABLED, this.structuredDataEnabled));
			if (this.structuredDataEnabled) {
				settings.add(new SettingVO(SYSLOG_HTTPS_STRUCTURED_DATA, this.httpsStructuredData));
				settings.add(new SettingVO(SYSLOG_FTP_STRUCTURED_DATA, this.ftpStructuredData));
				settings.add(new SettingVO(SYSLOG_FTPS_STRUCTURED_DATA, this.ftpsStructuredData));
				settings.add(new SettingVO(SYSLOG_SFTP_STRUCTURED_DATA, this.sftpStructuredData));
				settings.add(new SettingVO(SYSLOG_AS2_STRUCTURED_DATA, this.as2StructuredData));	
				settings.add(new SettingVO(SYSLOG_GODRIVE_STRUCTURED_DATA, this.goDriveStructuredData));	
				settings.add(new SettingVO(SYSLOG_GOFAST_STRUCTURED_DATA, this.goFastStructuredData));	
				settings.add(new SettingVO(SYSLOG_ADMIN_STRUCTURED_DATA, this.adminStructuredData));
			}
		}

		return settings;
	}

	/**
	 * Reloads into this same object, so values missing from the store keep whatever the fields
	 * hold now.
	 */
	public void refresh() {
		loadPreferences();
	}
	
	/**
	 * Builds the copy through the private constructor, so it starts from the defaults and then
	 * every setting field is overwritten. preferencesMap is not copied, so getPreferencesMap on a
	 * clone returns null.
	 */
	@Override
	public Object clone() {
		SyslogPreferences clon = new SyslogPreferences();
		clon.enabled = enabled;
		clon.host = host;
		clon.port = port;
		clon.protocol = protocol;
		clon.facility = facility;
		clon.auditSeverity = auditSeverity;
		clon.adminSeverity = adminSeverity;
		clon.applicationSeverity = applicationSeverity;
		clon.ident = ident;
		clon.structuredDataEnabled = structuredDataEnabled;
		clon.httpsStructuredData = httpsStructuredData;
		clon.ftpStructuredData = ftpStructuredData;
		clon.ftpsStructuredData = ftpsStructuredData;
		clon.sftpStructuredData = sftpStructuredData;
		clon.as2StructuredData = as2StructuredData;
		clon.goDriveStructuredData = goDriveStructuredData;
		clon.goFastStructuredData = goFastStructuredData;
		clon.adminStructuredData = adminStructuredData;
		return clon;
	}

	public boolean isStructuredDataEnabled() {
		return structuredDataEnabled;
	}

	public void setStructuredDataEnabled(boolean structredDataEnabled) {
		this.structuredDataEnabled = structredDataEnabled;
	}

	public String getHttpsStructuredData() {
		return httpsStructuredData;
	}

	public void setHttpsStructuredData(String httpsStructuredData) {
		this.httpsStructuredData = httpsStructuredData;
	}

	public String getFtpStructuredData() {
		return ftpStructuredData;
	}

	public void setFtpStructuredData(String ftpStructuredData) {
		this.ftpStructuredData = ftpStructuredData;
	}

	public String getFtpsStructuredData() {
		return ftpsStructuredData;
	}

	public void setFtpsStructuredData(String ftpsStructuredData) {
		this.ftpsStructuredData = ftpsStructuredData;
	}

	public String getSftpStructuredData() {
		return sftpStructuredData;
	}

	public void setSftpStructuredData(String sftpStructuredData) {
		this.sftpStructuredData = sftpStructuredData;
	}

	public String getAs2StructuredData() {
		return as2StructuredData;
	}

	public void setAs2StructuredData(String as2StructuredData) {
		this.as2StructuredData = as2StructuredData;
	}

	public String getGoDriveStructuredData() {
		return goDriveStructuredData;
	}

	public void setGoDriveStructuredData(String goDriveStructuredData) {
		this.goDriveStructuredData = goDriveStructuredData;
	}

	public String getGoFastStructuredData() {
		return goFastStructuredData;
	}

	public void setGoFastStructuredData(String goFastStructuredData) {
		this.goFastStructuredData = goFastStructuredData;
	}

	/**
	 * Returns the map object itself from the last load, not a copy.
	 */
	public Map<String, String> getPreferencesMap() {
		return preferencesMap;
	}
	
	public String getAdminStructuredData() {
		return adminStructuredData;
	}

	public void setAdminStructuredData(String adminStructuredData) {
		this.adminStructuredData = adminStructuredData;
	}

	public String getAdminSeverity() {
		return adminSeverity;
	}

	public void setAdminSeverity(String adminSeverity) {
		this.adminSeverity = adminSeverity;
	}
}
