/*
 * Holds the system alert configuration as one lazily created shared instance whose fields mirror
 * stored settings under the "systemAlert." key prefix. loadSettings first resets every field to
 * its default and then overlays whatever values the store returns, keeping the raw map for later
 * use by save. Setters change only memory; save turns every field into a SettingVO list, hands it
 * to SettingsAPI together with the map from the last load, and then reloads. The shouldMonitor
 * methods combine the master switch, a per-alert threshold where one exists, and the two recipient
 * flags. refresh reloads and reschedules the SSL, license and PGP monitors on the master node when
 * their monitoring state flips.
 */
package com.evtenia.ga.core.alerts;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAlertsSettings implements Serializable {

	private static final long serialVersionUID = 64217258497880689L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemAlertsSettings.class);

	/**
	 * Each alert has a group of keys: a notify-managers flag, an extra-addresses flag and an
	 * address string, plus a threshold for some alerts. All keys share the "systemAlert." prefix,
	 * which is what the pattern in loadSettings selects, so a new key without that prefix would be
	 * saved but never loaded back.
	 */
	public static final String SYSTEM_ALERTS_ENABLED = "systemAlert.enabled";
	public static final String EMAIL_SUBJECT_PREFIX = "systemAlert.emailSubjectPrefix";

	public static final String NOTIFY_MANAGERS_TRIGGER_FAILED = "systemAlert.triggerFailed.notifyManagers";
	public static final String ADD_EMAIL_OPT_TRIGGER_FAILED = "systemAlert.triggerFailed.addEmailOpt";
	public static final String ADD_EMAILS_TRIGGER_FAILED = "systemAlert.triggerFailed.addEmails";

	public static final String NOTIFY_MANAGERS_GOANYWHERE_STARTED = "systemAlert.goanywhereStarted.notifyManagers";
	public static final String ADD_EMAIL_OPT_GOANYWHERE_STARTED = "systemAlert.goanywhereStarted.addEmailOpt";
	public static final String ADD_EMAILS_GOANYWHERE_STARTED = "systemAlert.goanywhereStarted.addEmails";

	public static final String NOTIFY_MANAGERS_GOANYWHERE_SHUTDOWN = "systemAlert.goanywhereShutdown.notifyManagers";
	public static final String ADD_EMAIL_OPT_GOANYWHERE_SHUTDOWN = "systemAlert.goanywhereShutdown.addEmailOpt";
	public static final String ADD_EMAILS_GOANYWHERE_SHUTDOWN = "systemAlert.goanywhereShutdown.addEmails";

	public static final String JVM_MEMORY_THRESHOLD = "systemAlert.jvmMemory.threshold";
	public static final String NOTIFY_MANAGERS_JVM_MEMORY = "systemAlert.jvmMemory.notifyManagers";
	public static final String ADD_EMAIL_OPT_JVM_MEMORY = "systemAlert.jvmMemory.addEmailOpt";
	public static final String ADD_EMAILS_JVM_MEMORY = "systemAlert.jvmMemory.addEmails";

	public static final String SSL_EXPIRES_WITHIN = "systemAlert.sslExpires.within";
	public static final String NOTIFY_MANAGERS_SSL_EXPIRE = "systemAlert.sslExpires.notifyManagers";
	public static final String ADD_EMAIL_OPT_SSL_EXPIRE = "systemAlert.sslExpires.addEmailOpt";
	public static final String ADD_EMAILS_SSL_EXPIRE = "systemAlert.sslExpires.addEmails";

	public static final String LICENSE_EXPIRES_WITHIN = "systemAlert.licenseExpires.within";
	public static final String NOTIFY_MANAGERS_LICENSE_EXPIRE = "systemAlert.licenseExpires.notifyManagers";
	public static final String ADD_EMAIL_OPT_LICENSE_EXPIRE = "systemAlert.licenseExpires.addEmailOpt";
	public static final String ADD_EMAILS_LICENSE_EXPIRE = "systemAlert.licenseExpires.addEmails";

	public static final String PGP_EXPIRES_WITHIN = "systemAlert.pgpExpires.within";
	public static final String NOTIFY_MANAGERS_PGP_EXPIRE = "systemAlert.pgpExpires.notifyManagers";
	public static final String ADD_EMAIL_OPT_PGP_EXPIRE = "systemAlert.pgpExpires.addEmailOpt";
	public static final String ADD_EMAILS_PGP_EXPIRE = "systemAlert.pgpExpires.addEmails";

	public static final String NOTIFY_MANAGERS_GATEWAY_CONNECT = "systemAlert.gatewayConnect.notifyManagers";
	public static final String ADD_EMAIL_OPT_GATEWAY_CONNECT = "systemAlert.gatewayConnect.addEmailOpt";
	public static final String ADD_EMAILS_GATEWAY_CONNECT = "systemAlert.gatewayConnect.addEmails";

	/**
	 * This stored key ends in "notifyManager" (singular), as do the web-user and cluster keys
	 * below, unlike the groups above; renaming it would leave values already stored under the old
	 * key unread.
	 */
	public static final String NOTIFY_MANAGERS_GATEWAY_DISCONNECT = "systemAlert.gatewayDisconnect.notifyManager";
	public static final String ADD_EMAIL_OPT_GATEWAY_DISCONNECT = "systemAlert.gatewayDisconnect.addEmailOpt";
	public static final String ADD_EMAILS_GATEWAY_DISCONNECT = "systemAlert.gatewayDisconnect.addEmails";

	public static final String NOTIFY_MANAGERS_WEBUSER_DEACTIVATED = "systemAlert.webUserDeactivated.notifyManager";
	public static final String ADD_EMAIL_OPT_WEBUSER_DEACTIVATED = "systemAlert.webUserDeactivated.addEmailOpt";
	public static final String ADD_EMAILS_WEBUSER_DEACTIVATED = "systemAlert.webUserDeactivated.addEmails";

	public static final String NOTIFY_MANAGERS_CLUSTER_CHANGED = "systemAlert.clusterChanged.notifyManager";
	public static final String ADD_EMAIL_OPT_CLUSTER_CHANGED = "systemAlert.clusterChanged.addEmailOpt";
	public static final String ADD_EMAILS_CLUSTER_CHANGED = "systemAlert.clusterChanged.addEmails";

	public static final String COMPONENT_NAME = "System Alerts";

	/**
	 * These initial values are short-lived: the constructor calls loadSettings, which first
	 * replaces them through setDefaults.
	 */
	private boolean systemAlertsEnabled = false;
	private String emailSubjectPrefix = null;

	private boolean notifyManagersTriggerFailed = false;
	private boolean addEmailOptTriggerFailed = false;
	private String addEmailsTriggerFailed = null;

	private boolean notifyManagersGoAnywhereStarted = false;
	private boolean addEmailOptGoAnywhereStarted = false;
	private String addEmailsGoAnywhereStarted = null;

	private boolean notifyManagersGoAnywhereShutdown = false;
	private boolean addEmailOptGoAnywhereShutdown = false;
	private String addEmailsGoAnywhereShutdown = null;

	/**
	 * Zero or a negative value makes shouldMonitorJVMMemory return false whatever the recipient
	 * flags say; the setter names its parameter thresholdInMB.
	 */
	private int jvmMemoryThreshold = 0;
	private boolean notifyManagersJVMMemory = false;
	private boolean addEmailOptJVMMemory = false;
	private String addEmailsJVMMemory = null;

	/**
	 * As with the license and PGP counts below, a value of zero or less turns the matching
	 * shouldMonitor check off.
	 */
	private int sslExpiresWithin = 0;
	private boolean notifyManagersSSLExpire = false;
	private boolean addEmailOptSSLExpire = false;
	private String addEmailsSSLExpire = null;

	private int licenseExpiresWithin = 0;
	private boolean notifyManagersLicenseExpire = false;
	private boolean addEmailOptLicenseExpire = false;
	private String addEmailsLicenseExpire = null;

	private int pgpExpiresWithin = 0;
	private boolean notifyManagersPGPExpire = false;
	private boolean addEmailOptPGPExpire = false;
	private String addEmailsPGPExpire = null;

	private boolean notifyManagersGatewayConnect = false;
	private boolean addEmailOptGatewayConnect = false;
	private String addEmailsGatewayConnect = null;

	private boolean notifyManagersGatewayDisconnect = false;
	private boolean addEmailOptGatewayDisconnect = false;
	private String addEmailsGatewayDisconnect = null;

	private boolean notifyManagersWebUserDeactivated = false;
	private boolean addEmailOptWebUserDeactivated = false;
	private String addEmailsWebUserDeactivated = null;

	private boolean notifyManagersClusterChanged = false;
	private boolean addEmailOptClusterChanged = false;
	private String addEmailsClusterChanged = null;

	/**
	 * The map returned by the most recent loadSettings. save passes it to SettingsAPI next to the
	 * new values and then replaces it by reloading. It stays null if the first fetch throws, and
	 * clone does not copy it.
	 */
	private Map<String, String> originalSettings = null;

	/**
	 * Private, so the holder below is the only way to get the shared object, apart from clone. A
	 * DAOException from the load is logged and swallowed. If the fetch itself fails, the fields
	 * keep the values setDefaults gave them and originalSettings stays null. Integer.parseInt can
	 * throw NumberFormatException, which is not a DAOException and is not caught here.
	 */
	private SystemAlertsSettings() {
		try {
			loadSettings();
		}
		catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * The JVM initializes this nested class once, on the first reference from getInstance. That
	 * builds INSTANCE exactly once, without explicit locking, and defers the database read until
	 * the settings are first needed.
	 */
	private static class SystemAlertsSettingsHolder {
		static public final SystemAlertsSettings INSTANCE = new SystemAlertsSettings();
	}

	/**
	 * Returns the same object on every call. Callers that want to edit without touching it can use
	 * clone.
	 */
	static public SystemAlertsSettings getInstance() {
		return SystemAlertsSettingsHolder.INSTANCE;
	}

	public boolean isSystemAlertsEnabled() {
		return systemAlertsEnabled;
	}

	/**
	 * Like every setter here, this changes only the in-memory value. Nothing reaches the store
	 * until save, and the setters are not synchronized with loadSettings or save.
	 */
	public void setSystemAlertsEnabled(boolean systemAlertsEnabled) {
		this.systemAlertsEnabled = systemAlertsEnabled;
	}

	public String getEmailSubjectPrefix() {
		return emailSubjectPrefix;
	}

	public void setEmailSubjectPrefix(String emailSubjectPrefix) {
		this.emailSubjectPrefix = emailSubjectPrefix;
	}

	public boolean isNotifyManagersTriggerFailed() {
		return notifyManagersTriggerFailed;
	}

	public void setNotifyManagersTriggerFailed(boolean notifyManagersTriggerFailed) {
		this.notifyManagersTriggerFailed = notifyManagersTriggerFailed;
	}

	public boolean isAddEmailOptTriggerFailed() {
		return addEmailOptTriggerFailed;
	}

	public void setAddEmailOptTriggerFailed(boolean addEmailOptTriggerFailed) {
		this.addEmailOptTriggerFailed = addEmailOptTriggerFailed;
	}

	public String getAddEmailsTriggerFailed() {
		return addEmailsTriggerFailed;
	}

	public void setAddEmailsTriggerFailed(String addEmailsTriggerFailed) {
		this.addEmailsTriggerFailed = addEmailsTriggerFailed;
	}

	public boolean isNotifyManagersGoAnywhereStarted() {
		return notifyManagersGoAnywhereStarted;
	}

	public void setNotifyManagersGoAnywhereStarted(boolean notifyManagersGoAnywhereStarted) {
		this.notifyManagersGoAnywhereStarted = notifyManagersGoAnywhereStarted;
	}

	public boolean isAddEmailOptGoAnywhereStarted() {
		return addEmailOptGoAnywhereStarted;
	}

	public void setAddEmailOptGoAnywhereStarted(boolean addEmailOptGoAnywhereStarted) {
		this.addEmailOptGoAnywhereStarted = addEmailOptGoAnywhereStarted;
	}

	public String getAddEmailsGoAnywhereStarted() {
		return addEmailsGoAnywhereStarted;
	}

	public void setAddEmailsGoAnywhereStarted(String addEmailsGoAnywhereStarted) {
		this.addEmailsGoAnywhereStarted = addEmailsGoAnywhereStarted;
	}

	public boolean isNotifyManagersGoAnywhereShutdown() {
		return notifyManagersGoAnywhereShutdown;
	}

	public void setNotifyManagersGoAnywhereShutdown(boolean notifyManagersGoAnywhereShutdown) {
		this.notifyManagersGoAnywhereShutdown = notifyManagersGoAnywhereShutdown;
	}

	public boolean isAddEmailOptGoAnywhereShutdown() {
		return addEmailOptGoAnywhereShutdown;
	}

	public void setAddEmailOptGoAnywhereShutdown(boolean addEmailOptGoAnywhereShutdown) {
		this.addEmailOptGoAnywhereShutdown = addEmailOptGoAnywhereShutdown;
	}

	public String getAddEmailsGoAnywhereShutdown() {
		return addEmailsGoAnywhereShutdown;
	}

	public void setAddEmailsGoAnywhereShutdown(String addEmailsGoAnywhereShutdown) {
		this.addEmailsGoAnywhereShutdown = addEmailsGoAnywhereShutdown;
	}

	public int getJVMMemoryThreshold() {
		return jvmMemoryThreshold;
	}

	/**
	 * The value is stored as given; no range check is made, so a negative value is accepted and
	 * simply disables JVM memory monitoring.
	 */
	public void setJVMMemoryThreshold(int thresholdInMB) {
		this.jvmMemoryThreshold = thresholdInMB;
	}

	public boolean isNotifyManagersJVMMemory() {
		return notifyManagersJVMMemory;
	}

	public void setNotifyManagersJVMMemory(boolean notifyManagersJVMMemory) {
		this.notifyManagersJVMMemory = notifyManagersJVMMemory;
	}

	public boolean isAddEmailOptJVMMemory() {
		return addEmailOptJVMMemory;
	}

	public void setAddEmailOptJVMMemory(boolean addEmailOptJVMMemory) {
		this.addEmailOptJVMMemory = addEmailOptJVMMemory;
	}

	public String getAddEmailsJVMMemory() {
		return addEmailsJVMMemory;
	}

	public void setAddEmailsJVMMemory(String addEmailsJVMMemory) {
		this.addEmailsJVMMemory = addEmailsJVMMemory;
	}

	public int getSSLExpiresWithin() {
		return sslExpiresWithin;
	}

	public void setSSLExpiresWithin(int sslExpiresWithin) {
		this.sslExpiresWithin = sslExpiresWithin;
	}

	public boolean isNotifyManagersSSLExpire() {
		return notifyManagersSSLExpire;
	}

	public void setNotifyManagersSSLExpire(boolean notifyManagersSSLExpire) {
		this.notifyManagersSSLExpire = notifyManagersSSLExpire;
	}

	public boolean isAddEmailOptSSLExpire() {
		return addEmailOptSSLExpire;
	}

	public void setAddEmailOptSSLExpire(boolean addEmailOptSSLExpire) {
		this.addEmailOptSSLExpire = addEmailOptSSLExpire;
	}

	public String getAddEmailsSSLExpire() {
		return addEmailsSSLExpire;
	}

	public void setAddEmailsSSLExpire(String addEmailsSSLExpire) {
		this.addEmailsSSLExpire = addEmailsSSLExpire;
	}

	public int getLicenseExpiresWithin() {
		return licenseExpiresWithin;
	}

	public void setLicenseExpiresWithin(int licenseExpiresWithin) {
		this.licenseExpiresWithin = licenseExpiresWithin;
	}

	public boolean isNotifyManagersLicenseExpire() {
		return notifyManagersLicenseExpire;
	}

	public void setNotifyManagersLicenseExpire(boolean notifyManagersLicenseExpire) {
		this.notifyManagersLicenseExpire = notifyManagersLicenseExpire;
	}

	public boolean isAddEmailOptLicenseExpire() {
		return addEmailOptLicenseExpire;
	}

	public void setAddEmailOptLicenseExpire(boolean addEmailOptLicenseExpire) {
		this.addEmailOptLicenseExpire = addEmailOptLicenseExpire;
	}

	public String getAddEmailsLicenseExpire() {
		return addEmailsLicenseExpire;
	}

	public void setAddEmailsLicenseExpire(String addEmailsLicenseExpire) {
		this.addEmailsLicenseExpire = addEmailsLicenseExpire;
	}

	public int getPGPExpiresWithin() {
		return pgpExpiresWithin;
	}

	public void setPGPExpiresWithin(int pgpExpiresWithin) {
		this.pgpExpiresWithin = pgpExpiresWithin;
	}

	public boolean isNotifyManagersPGPExpire() {
		return notifyManagersPGPExpire;
	}

	public void setNotifyManagersPGPExpire(boolean notifyManagersPGPExpire) {
		this.notifyManagersPGPExpire = notifyManagersPGPExpire;
	}

	public boolean isAddEmailOptPGPExpire() {
		return addEmailOptPGPExpire;
	}

	public void setAddEmailOptPGPExpire(boolean addEmailOptPGPExpire) {
		this.addEmailOptPGPExpire = addEmailOptPGPExpire;
	}

	public String getAddEmailsPGPExpire() {
		return addEmailsPGPExpire;
	}

	public void setAddEmailsPGPExpire(String addEmailsPGPExpire) {
		this.addEmailsPGPExpire = addEmailsPGPExpire;
	}

	public boolean isNotifyManagersGatewayConnect() {
		return notifyManagersGatewayConnect;
	}

	public void setNotifyManagersGatewayConnect(boolean notifyManagersGatewayConnect) {
		this.notifyManagersGatewayConnect = notifyManagersGatewayConnect;
	}

	public boolean isAddEmailOptGatewayConnect() {
		return addEmailOptGatewayConnect;
	}

	public void setAddEmailOptGatewayConnect(boolean addEmailOptGatewayConnect) {
		this.addEmailOptGatewayConnect = addEmailOptGatewayConnect;
	}

	public String getAddEmailsGatewayConnect() {
		return addEmailsGatewayConnect;
	}

	public void setAddEmailsGatewayConnect(String addEmailsGatewayConnect) {
		this.addEmailsGatewayConnect = addEmailsGatewayConnect;
	}

	public boolean isNotifyManagersGatewayDisconnect() {
		return notifyManagersGatewayDisconnect;
	}

	public void setNotifyManagersGatewayDisconnect(boolean notifyManagersGatewayDisconnect) {
		this.notifyManagersGatewayDisconnect = notifyManagersGatewayDisconnect;
	}

	public boolean isAddEmailOptGatewayDisconnect() {
		return addEmailOptGatewayDisconnect;
	}

	public void setAddEmailOptGatewayDisconnect(boolean addEmailOptGatewayDisconnect) {
		this.addEmailOptGatewayDisconnect = addEmailOptGatewayDisconnect;
	}

	public String getAddEmailsGatewayDisconnect() {
		return addEmailsGatewayDisconnect;
	}

	public void setAddEmailsGatewayDisconnect(String addEmailsGatewayDisconnect) {
		this.addEmailsGatewayDisconnect = addEmailsGatewayDisconnect;
	}

	public boolean isNotifyManagersWebUserDeactivated() {
		return notifyManagersWebUserDeactivated;
	}

	public void setNotifyManagersWebUserDeactivated(boolean notifyManagersWebUserDeactivated) {
		this.notifyManagersWebUserDeactivated = notifyManagersWebUserDeactivated;
	}

	public boolean isAddEmailOptWebUserDeactivated() {
		return addEmailOptWebUserDeactivated;
	}

	public void setAddEmailOptWebUserDeactivated(boolean addEmailOptWebUserDeactivated) {
		this.addEmailOptWebUserDeactivated = addEmailOptWebUserDeactivated;
	}

	public String getAddEmailsWebUserDeactivated() {
		return addEmailsWebUserDeactivated;
	}

	public void setAddEmailsWebUserDeactivated(String addEmailsWebUserDeactivated) {
		this.addEmailsWebUserDeactivated = addEmailsWebUserDeactivated;
	}

	public boolean isNotifyManagersClusterChanged() {
		return notifyManagersClusterChanged;
	}

	public void setNotifyManagersClusterChanged(boolean notifyManagersClusterChanged) {
		this.notifyManagersClusterChanged = notifyManagersClusterChanged;
	}

	public boolean isAddEmailOptClusterChanged() {
		return addEmailOptClusterChanged;
	}

	public void setAddEmailOptClusterChanged(boolean addEmailOptClusterChanged) {
		this.addEmailOptClusterChanged = addEmailOptClusterChanged;
	}

	public String getAddEmailsClusterChanged() {
		return addEmailsClusterChanged;
	}

	public void setAddEmailsClusterChanged(String addEmailsClusterChanged) {
		this.addEmailsClusterChanged = addEmailsClusterChanged;
	}

	/**
	 * Event alerts like this one have no threshold. They are active when the master switch is on
	 * and at least one recipient route is chosen. The address string is not consulted, so
	 * addEmailOpt true with an empty list still returns true.
	 */
	public boolean shouldMonitorGoAnywhereStarted() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersGoAnywhereStarted || addEmailOptGoAnywhereStarted);
	}

	public boolean shouldMonitorGoAnywhereShutdown() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersGoAnywhereShutdown || addEmailOptGoAnywhereShutdown);
	}

	/**
	 * Same rule as the started and shutdown checks: master switch, then either recipient flag.
	 */
	public boolean shouldMonitorTriggerFailed() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersTriggerFailed || addEmailOptTriggerFailed);
	}

	/**
	 * Threshold alerts add a check that the count is positive. Example: enabled, sslExpiresWithin
	 * 30, notify false, addEmailOpt true gives true; with sslExpiresWithin 0 the result is false
	 * regardless of the flags. refresh compares this result before and after a reload.
	 */
	public boolean shouldMonitorSSL() {
		if (!systemAlertsEnabled) {
			return false;
		}
		if (sslExpiresWithin <= 0) {
			return false;
		}
		return (notifyManagersSSLExpire || addEmailOptSSLExpire);
	}

	/**
	 * With the defaults (enabled, licenseExpiresWithin 5, notifyManagersLicenseExpire true) this
	 * returns true even when the store holds no license keys.
	 */
	public boolean shouldMonitorLicense() {
		if (!systemAlertsEnabled) {
			return false;
		}
		if (licenseExpiresWithin <= 0) {
			return false;
		}
		return (notifyManagersLicenseExpire || addEmailOptLicenseExpire);
	}

	/**
	 * With the defaults (threshold 100, notify true) this returns true. Setting the threshold to 0
	 * is enough to switch it off. refresh does not compare this result, so no monitor is
	 * rescheduled for it there.
	 */
	public boolean shouldMonitorJVMMemory() {
		if (!systemAlertsEnabled) {
			return false;
		}
		if (jvmMemoryThreshold <= 0) {
			return false;
		}
		return (notifyManagersJVMMemory || addEmailOptJVMMemory);
	}

	/**
	 * Mirrors shouldMonitorSSL using the PGP count and flags. It is one of the three states
	 * refresh compares to decide on rescheduling.
	 */
	public boolean shouldMonitorPGP() {
		if (!systemAlertsEnabled) {
			return false;
		}
		if (pgpExpiresWithin <= 0) {
			return false;
		}
		return (notifyManagersPGPExpire || addEmailOptPGPExpire);
	}

	/**
	 * Event alert with no threshold; the default leaves both flags false, so this is false until a
	 * recipient route is turned on.
	 */
	public boolean shouldMonitorGatewayConnect() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersGatewayConnect || addEmailOptGatewayConnect);
	}

	/**
	 * Same two-flag rule as the gateway connect check.
	 */
	public boolean shouldMonitorGatewayDisconnect() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersGatewayDisconnect || addEmailOptGatewayDisconnect);
	}

	/**
	 * Same two-flag rule; the stored keys for this group use the singular notifyManager form.
	 */
	public boolean shouldMonitorWebUserDeactivated() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersWebUserDeactivated || addEmailOptWebUserDeactivated);
	}

	/**
	 * Same two-flag rule; like the previous two groups, its notify key is singular.
	 */
	public boolean shouldMonitorClusterChanged() {
		if (!systemAlertsEnabled) {
			return false;
		}
		return (notifyManagersClusterChanged || addEmailOptClusterChanged);
	}

	/**
	 * Synchronized with save, so a reload and a save on the same object cannot interleave.
	 * Defaults are applied first, so any key missing from the store falls back to them. Boolean
	 * and int fields are overwritten only when the stored string is non-empty. String fields are
	 * assigned directly from the map. A missing address key therefore leaves null, not the empty
	 * string setDefaults set: an absent systemAlert.sslExpires.addEmails makes addEmailsSSLExpire
	 * null.
	 */
	public synchronized void loadSettings() throws DAOException {
		setDefaults();

		// One fetch covers every key under the systemAlert prefix. Each field below is then looked
		// up in this map by its constant.
		Map<String, String> settings = SettingsAPI.getSettingsAsMap("systemAlert.%");
		// Keeps the raw map so that save can pass the previous stored state along with the new
		// values.
		originalSettings = settings;

		String s = null;

		// The same pattern repeats for each flag below: an empty or missing string keeps the
		// default, and any other string is converted with StringUtilities.parseBoolean.
		s = settings.get(SYSTEM_ALERTS_ENABLED);
		if (!StringUtilities.isEmpty(s)) {
			systemAlertsEnabled = StringUtilities.parseBoolean(s);
		}

		// Assigned without the empty check, so a missing key leaves the prefix null rather than
		// its default.
		emailSubjectPrefix = settings.get(EMAIL_SUBJECT_PREFIX);

		s = settings.get(ADD_EMAIL_OPT_GOANYWHERE_SHUTDOWN);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptGoAnywhereShutdown = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_GOANYWHERE_SHUTDOWN);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersGoAnywhereShutdown = StringUtilities.parseBoolean(s);
		}

		// Taken as stored, without the empty check that the flags get. It can be null or an empty
		// string, independent of whether addEmailOptGoAnywhereShutdown is true.
		addEmailsGoAnywhereShutdown = settings.get(ADD_EMAILS_GOANYWHERE_SHUTDOWN);

		s = settings.get(ADD_EMAIL_OPT_GOANYWHERE_STARTED);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptGoAnywhereStarted = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_GOANYWHERE_STARTED);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersGoAnywhereStarted = StringUtilities.parseBoolean(s);
		}

		addEmailsGoAnywhereStarted = settings.get(ADD_EMAILS_GOANYWHERE_STARTED);

		s = settings.get(JVM_MEMORY_THRESHOLD);
		if (!StringUtilities.isEmpty(s)) {
			// Integer.parseInt throws NumberFormatException for a non-numeric stored value. That
			// escapes this method and, on first use, the constructor as well. Fields set earlier
			// in this method keep their loaded values, and later ones keep their defaults.
			jvmMemoryThreshold = Integer.parseInt(s);
		}

		s = settings.get(ADD_EMAIL_OPT_JVM_MEMORY);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptJVMMemory = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_JVM_MEMORY);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersJVMMemory = StringUtilities.parseBoolean(s);
		}

		addEmailsJVMMemory = settings.get(ADD_EMAILS_JVM_MEMORY);

		// Stored counts are parsed the same way for license, SSL and PGP, and zero or a negative
		// value disables the matching check.
		s = settings.get(LICENSE_EXPIRES_WITHIN);
		if (!StringUtilities.isEmpty(s)) {
			licenseExpiresWithin = Integer.parseInt(s);
		}

		s = settings.get(ADD_EMAIL_OPT_LICENSE_EXPIRE);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptLicenseExpire = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_LICENSE_EXPIRE);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersLicenseExpire = StringUtilities.parseBoolean(s);
		}

		addEmailsLicenseExpire = settings.get(ADD_EMAILS_LICENSE_EXPIRE);

		s = settings.get(SSL_EXPIRES_WITHIN);
		if (!StringUtilities.isEmpty(s)) {
			sslExpiresWithin = Integer.parseInt(s);
		}

		s = settings.get(ADD_EMAIL_OPT_SSL_EXPIRE);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptSSLExpire = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_SSL_EXPIRE);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersSSLExpire = StringUtilities.parseBoolean(s);
		}

		addEmailsSSLExpire = settings.get(ADD_EMAILS_SSL_EXPIRE);

		s = settings.get(ADD_EMAIL_OPT_TRIGGER_FAILED);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptTriggerFailed = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_TRIGGER_FAILED);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersTriggerFailed = StringUtilities.parseBoolean(s);
		}

		addEmailsTriggerFailed = settings.get(ADD_EMAILS_TRIGGER_FAILED);

		s = settings.get(PGP_EXPIRES_WITHIN);
		if (!StringUtilities.isEmpty(s)) {
			pgpExpiresWithin = Integer.parseInt(s);
		}

		s = settings.get(ADD_EMAIL_OPT_PGP_EXPIRE);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptPGPExpire = StringUtilities.parseBoolean(s);
		}

		s = settings.get(NOTIFY_MANAGERS_PGP_EXPIRE);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersPGPExpire = StringUtilities.parseBoolean(s);
		}

		addEmailsPGPExpire = settings.get(ADD_EMAILS_PGP_EXPIRE);

		// The gateway, web-user and cluster groups read the notify flag before the opt flag; the
		// order does not matter, since each field comes from its own key.
		s = settings.get(NOTIFY_MANAGERS_GATEWAY_CONNECT);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersGatewayConnect = StringUtilities.parseBoolean(s);
		}

		s = settings.get(ADD_EMAIL_OPT_GATEWAY_CONNECT);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptGatewayConnect = StringUtilities.parseBoolean(s);
		}
		addEmailsGatewayConnect = settings.get(ADD_EMAILS_GATEWAY_CONNECT);

		s = settings.get(NOTIFY_MANAGERS_GATEWAY_DISCONNECT);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersGatewayDisconnect = StringUtilities.parseBoolean(s);
		}

		s = settings.get(ADD_EMAIL_OPT_GATEWAY_DISCONNECT);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptGatewayDisconnect = StringUtilities.parseBoolean(s);
		}
		addEmailsGatewayDisconnect = settings.get(ADD_EMAILS_GATEWAY_DISCONNECT);

		s = settings.get(NOTIFY_MANAGERS_WEBUSER_DEACTIVATED);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersWebUserDeactivated = StringUtilities.parseBoolean(s);
		}
		s = settings.get(ADD_EMAIL_OPT_WEBUSER_DEACTIVATED);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptWebUserDeactivated = StringUtilities.parseBoolean(s);
		}
		addEmailsWebUserDeactivated = settings.get(ADD_EMAILS_WEBUSER_DEACTIVATED);

		s = settings.get(NOTIFY_MANAGERS_CLUSTER_CHANGED);
		if (!StringUtilities.isEmpty(s)) {
			notifyManagersClusterChanged = StringUtilities.parseBoolean(s);
		}
		s = settings.get(ADD_EMAIL_OPT_CLUSTER_CHANGED);
		if (!StringUtilities.isEmpty(s)) {
			addEmailOptClusterChanged = StringUtilities.parseBoolean(s);
		}
		addEmailsClusterChanged = settings.get(ADD_EMAILS_CLUSTER_CHANGED);
	}

	/**
	 * Builds the full list of values to store, writes it, then reloads. Every flag and threshold
	 * is always written. An address string is added only when its addEmailOpt flag is true, so
	 * addresses typed while that option is off are left out of the list. Because of the reload,
	 * fields afterwards hold whatever the store returns, and originalSettings becomes the new
	 * snapshot.
	 */
	public synchronized void save(UserSession session) throws DAOException {

		List<SettingVO> settings = new ArrayList<SettingVO>();

		settings.add(new SettingVO(SYSTEM_ALERTS_ENABLED, String.valueOf(systemAlertsEnabled)));

		// May be null if the prefix key was missing at load time and no setter ran since.
		settings.add(new SettingVO(EMAIL_SUBJECT_PREFIX, emailSubjectPrefix));

		settings.add(new SettingVO(NOTIFY_MANAGERS_GOANYWHERE_SHUTDOWN, String.valueOf(notifyManagersGoAnywhereShutdown)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_GOANYWHERE_SHUTDOWN, String.valueOf(addEmailOptGoAnywhereShutdown)));
		// Example: with addEmailOptGoAnywhereShutdown false, only the two flag entries for this
		// alert go into the list and addEmailsGoAnywhereShutdown is skipped.
		if (addEmailOptGoAnywhereShutdown) {
			settings.add(new SettingVO(ADD_EMAILS_GOANYWHERE_SHUTDOWN, addEmailsGoAnywhereShutdown));
		}

		settings.add(new SettingVO(NOTIFY_MANAGERS_GOANYWHERE_STARTED, String.valueOf(notifyManagersGoAnywhereStarted)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_GOANYWHERE_STARTED, String.valueOf(addEmailOptGoAnywhereStarted)));
		if (addEmailOptGoAnywhereStarted) {
			settings.add(new SettingVO(ADD_EMAILS_GOANYWHERE_STARTED, addEmailsGoAnywhereStarted));
		}

		// The int threshold is stored as its decimal string, the form Integer.parseInt reads back
		// in loadSettings.
		settings.add(new SettingVO(JVM_MEMORY_THRESHOLD, String.valueOf(jvmMemoryThreshold)));
		settings.add(new SettingVO(NOTIFY_MANAGERS_JVM_MEMORY, String.valueOf(notifyManagersJVMMemory)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_JVM_MEMORY, String.valueOf(addEmailOptJVMMemory)));
		if (addEmailOptJVMMemory) {
			settings.add(new SettingVO(ADD_EMAILS_JVM_MEMORY, addEmailsJVMMemory));
		}

		settings.add(new SettingVO(LICENSE_EXPIRES_WITHIN, String.valueOf(licenseExpiresWithin)));
		settings.add(new SettingVO(NOTIFY_MANAGERS_LICENSE_EXPIRE, String.valueOf(notifyManagersLicenseExpire)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_LICENSE_EXPIRE, String.valueOf(addEmailOptLicenseExpire)));
		if (addEmailOptLicenseExpire) {
			settings.add(new SettingVO(ADD_EMAILS_LICENSE_EXPIRE, addEmailsLicenseExpire));
		}

		settings.add(new SettingVO(SSL_EXPIRES_WITHIN, String.valueOf(sslExpiresWithin)));
		settings.add(new SettingVO(NOTIFY_MANAGERS_SSL_EXPIRE, String.valueOf(notifyManagersSSLExpire)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_SSL_EXPIRE, String.valueOf(addEmailOptSSLExpire)));
		if (addEmailOptSSLExpire) {
			settings.add(new SettingVO(ADD_EMAILS_SSL_EXPIRE, addEmailsSSLExpire));
		}

		settings.add(new SettingVO(NOTIFY_MANAGERS_TRIGGER_FAILED, String.valueOf(notifyManagersTriggerFailed)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_TRIGGER_FAILED, String.valueOf(addEmailOptTriggerFailed)));
		if (addEmailOptTriggerFailed) {
			settings.add(new SettingVO(ADD_EMAILS_TRIGGER_FAILED, addEmailsTriggerFailed));
		}

		settings.add(new SettingVO(PGP_EXPIRES_WITHIN, String.valueOf(pgpExpiresWithin)));
		settings.add(new SettingVO(NOTIFY_MANAGERS_PGP_EXPIRE, String.valueOf(notifyManagersPGPExpire)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_PGP_EXPIRE, String.valueOf(addEmailOptPGPExpire)));
		if (addEmailOptPGPExpire) {
			settings.add(new SettingVO(ADD_EMAILS_PGP_EXPIRE, addEmailsPGPExpire));
		}

		settings.add(new SettingVO(NOTIFY_MANAGERS_GATEWAY_CONNECT, String.valueOf(notifyManagersGatewayConnect)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_GATEWAY_CONNECT, String.valueOf(addEmailOptGatewayConnect)));
		if (addEmailOptGatewayConnect) {
			settings.add(new SettingVO(ADD_EMAILS_GATEWAY_CONNECT, addEmailsGatewayConnect));
		}

		settings.add(new SettingVO(NOTIFY_MANAGERS_GATEWAY_DISCONNECT, String.valueOf(notifyManagersGatewayDisconnect)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_GATEWAY_DISCONNECT, String.valueOf(addEmailOptGatewayDisconnect)));
		if (addEmailOptGatewayDisconnect) {
			settings.add(new SettingVO(ADD_EMAILS_GATEWAY_DISCONNECT, addEmailsGatewayDisconnect));
		}

		settings.add(new SettingVO(NOTIFY_MANAGERS_WEBUSER_DEACTIVATED, String.valueOf(notifyManagersWebUserDeactivated)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_WEBUSER_DEACTIVATED, String.valueOf(addEmailOptWebUserDeactivated)));
		if (addEmailOptWebUserDeactivated) {
			settings.add(new SettingVO(ADD_EMAILS_WEBUSER_DEACTIVATED, addEmailsWebUserDeactivated));
		}

		settings.add(new SettingVO(NOTIFY_MANAGERS_CLUSTER_CHANGED, String.valueOf(notifyManagersClusterChanged)));
		settings.add(new SettingVO(ADD_EMAIL_OPT_CLUSTER_CHANGED, String.valueOf(addEmailOptClusterChanged)));
		if (addEmailOptClusterChanged) {
			settings.add(new SettingVO(ADD_EMAILS_CLUSTER_CHANGED, addEmailsClusterChanged));
		}

		// The user comes from AdminClientUIUtilities rather than from the session argument. Both
		// the new list and the snapshot from the last load are handed over in one call.
		SettingsAPI.saveSystemAlertsSettings(AdminClientUIUtilities.getCurrentUserVO(), settings, originalSettings, session);

		// Re-reads the store so that in-memory values match what was saved. Because this reload
		// already brings in the new state, calling refresh afterwards on the same object finds
		// nothing to reschedule.
		loadSettings();
	}

	/**
	 * Baseline values applied before every load. The master switch is on. The four threshold
	 * alerts (JVM memory 100, license 5, SSL 30, PGP 30) notify managers by default, and every
	 * event alert starts with both routes off. So with an empty store, shouldMonitor is true only
	 * for JVM memory, license, SSL and PGP. Address strings start as empty strings.
	 */
	private void setDefaults() {
		systemAlertsEnabled = true;
		emailSubjectPrefix = "[GoAnywhere Alert]";

		notifyManagersGoAnywhereStarted = false;
		addEmailOptGoAnywhereStarted = false;
		addEmailsGoAnywhereStarted = "";

		notifyManagersGoAnywhereShutdown = false;
		addEmailOptGoAnywhereShutdown = false;
		addEmailsGoAnywhereShutdown = "";

		jvmMemoryThreshold = 100;
		notifyManagersJVMMemory = true;
		addEmailOptJVMMemory = false;
		addEmailsJVMMemory = "";

		licenseExpiresWithin = 5;
		notifyManagersLicenseExpire = true;
		addEmailOptLicenseExpire = false;
		addEmailsLicenseExpire = "";

		sslExpiresWithin = 30;
		notifyManagersSSLExpire = true;
		addEmailOptSSLExpire = false;
		addEmailsSSLExpire = "";

		notifyManagersTriggerFailed = false;
		addEmailOptTriggerFailed = false;
		addEmailsTriggerFailed = "";

		pgpExpiresWithin = 30;
		notifyManagersPGPExpire = true;
		addEmailOptPGPExpire = false;
		addEmailsPGPExpire = "";

		notifyManagersGatewayConnect = false;
		addEmailOptGatewayConnect = false;
		addEmailsGatewayConnect = "";

		notifyManagersGatewayDisconnect = false;
		addEmailOptGatewayDisconnect = false;
		addEmailsGatewayDisconnect = "";

		notifyManagersWebUserDeactivated = false;
		addEmailOptWebUserDeactivated = false;
		addEmailsWebUserDeactivated = "";

		notifyManagersClusterChanged = false;
		addEmailOptClusterChanged = false;
		addEmailsClusterChanged = "";
	}

	/**
	 * Builds the copy through the private constructor, which loads from the store, and then
	 * overwrites every field with this object's values. The copy therefore carries unsaved edits,
	 * while its originalSettings is the map its own constructor loaded. super.clone is never
	 * called, so the declared CloneNotSupportedException is not thrown here. Changes made to the
	 * copy leave this object unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SystemAlertsSettings obj = new SystemAlertsSettings();

		obj.systemAlertsEnabled = this.systemAlertsEnabled;
		obj.emailSubjectPrefix = this.emailSubjectPrefix;

		obj.notifyManagersGoAnywhereStarted = this.notifyManagersGoAnywhereStarted;
		obj.addEmailOptGoAnywhereStarted = this.addEmailOptGoAnywhereStarted;
		obj.addEmailsGoAnywhereStarted = this.addEmailsGoAnywhereStarted;

		obj.notifyManagersGoAnywhereShutdown = this.notifyManagersGoAnywhereShutdown;
		obj.addEmailOptGoAnywhereShutdown = this.addEmailOptGoAnywhereShutdown;
		obj.addEmailsGoAnywhereShutdown = this.addEmailsGoAnywhereShutdown;

		obj.jvmMemoryThreshold = this.jvmMemoryThreshold;
		obj.notifyManagersJVMMemory = this.notifyManagersJVMMemory;
		obj.addEmailOptJVMMemory = this.addEmailOptJVMMemory;
		obj.addEmailsJVMMemory = this.addEmailsJVMMemory;

		obj.licenseExpiresWithin = this.licenseExpiresWithin;
		obj.notifyManagersLicenseExpire = this.notifyManagersLicenseExpire;
		obj.addEmailOptLicenseExpire = this.addEmailOptLicenseExpire;
		obj.addEmailsLicenseExpire = this.addEmailsLicenseExpire;

		obj.sslExpiresWithin = this.sslExpiresWithin;
		obj.notifyManagersSSLExpire = this.notifyManagersSSLExpire;
		obj.addEmailOptSSLExpire = this.addEmailOptSSLExpire;
		obj.addEmailsSSLExpire = this.addEmailsSSLExpire;

		obj.notifyManagersTriggerFailed = this.notifyManagersTriggerFailed;
		obj.addEmailOptTriggerFailed = this.addEmailOptTriggerFailed;
		obj.addEmailsTriggerFailed = this.addEmailsTriggerFailed;

		obj.pgpExpiresWithin = this.pgpExpiresWithin;
		obj.notifyManagersPGPExpire = this.notifyManagersPGPExpire;
		obj.addEmailOptPGPExpire = this.addEmailOptPGPExpire;
		obj.addEmailsPGPExpire = this.addEmailsPGPExpire;

		obj.notifyManagersGatewayConnect = this.notifyManagersGatewayConnect;
		obj.addEmailOptGatewayConnect = this.addEmailOptGatewayConnect;
		obj.addEmailsGatewayConnect = this.addEmailsGatewayConnect;

		obj.notifyManagersGatewayDisconnect = this.notifyManagersGatewayDisconnect;
		obj.addEmailOptGatewayDisconnect = this.addEmailOptGatewayDisconnect;
		obj.addEmailsGatewayDisconnect = this.addEmailsGatewayDisconnect;

		obj.notifyManagersWebUserDeactivated = this.notifyManagersWebUserDeactivated;
		obj.addEmailOptWebUserDeactivated = this.addEmailOptWebUserDeactivated;
		obj.addEmailsWebUserDeactivated = this.addEmailsWebUserDeactivated;

		obj.notifyManagersClusterChanged = this.notifyManagersClusterChanged;
		obj.addEmailOptClusterChanged = this.addEmailOptClusterChanged;
		obj.addEmailsClusterChanged = this.addEmailsClusterChanged;

		return obj;
	}

	/**
	 * Reloads the stored settings and reschedules only the SSL, license and PGP expiration
	 * monitors. The "before" state must be taken before loadSettings, since that call overwrites
	 * the fields the checks read. JVM memory and the event alerts are reloaded but trigger no
	 * rescheduling here.
	 */
	public void refresh(Locale locale) throws DAOException {
		boolean shouldMonitorSSL = shouldMonitorSSL();
		boolean shouldMonitorLicense = shouldMonitorLicense();
		boolean shouldMonitorPGP = shouldMonitorPGP();

		loadSettings();

		boolean shouldMonitorSSLNew = shouldMonitorSSL();
		boolean shouldMonitorLicenseNew = shouldMonitorLicense();
		boolean shouldMonitorPGPNew = shouldMonitorPGP();

		// Reschedule a monitor only when its monitoring was switched on or off
		boolean onMaster = (!SystemInfo.isClusterEnabled() || ClusterManager.getInstance().isMaster());
		// On a single node the node always counts as master; in a cluster, only the master node
		// touches the scheduler, so the other nodes just reload.
		if (onMaster) {
			// This is a "changed" test. Example: SSL monitoring was on with sslExpiresWithin 30,
			// and the store now holds 0; before is true, after is false, so the monitor is
			// rescheduled. Changing 30 to 60 leaves both true, so nothing is rescheduled.
			if ((shouldMonitorSSL && !shouldMonitorSSLNew) || (!shouldMonitorSSL && shouldMonitorSSLNew)) {
				Scheduler.getInstance().rescheduleSSLExpirationMonitor(locale);
			}
			// Same flip test for the license monitor, for example when the master switch is turned
			// off while license monitoring was active.
			if ((shouldMonitorLicense && !shouldMonitorLicenseNew) || (!shouldMonitorLicense && shouldMonitorLicenseNew)) {
				Scheduler.getInstance().rescheduleLicenseExpirationMonitor(locale);
			}
			// Same flip test for the PGP monitor, using the locale passed in, as the other two
			// calls do.
			if ((shouldMonitorPGP && !shouldMonitorPGPNew) || (!shouldMonitorPGP && shouldMonitorPGPNew)) {
				Scheduler.getInstance().reschedulePGPExpirationMonitor(locale);
			}
		}
	}
}
