/*
 * Backs the global settings page. The constructor reads the stored settings into plain fields, JSF
 * binds the page to those fields through getters and setters, and update() validates them, turns
 * them into a list of SettingVO records and saves that list together with the edited country
 * codes. The settings map and country list loaded at construction (originalSettings,
 * originalCountryCodes) are only read after loading, and they are passed to the save as the
 * before-state. Validation adds page errors and counts failures, so one submit reports every
 * problem it finds, except a bad admin site URL, which stops the checks. The SMTP and SMS test
 * actions build their requests from the unsaved field values, and the SaveHandler methods let
 * navigating away save first.
 */
package com.evtenia.ga.ui.admin.globalsettings;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.email.ConnectionType;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.sms.SMSProvider;
import com.evtenia.ga.core.sms.SMSSettings;
import com.evtenia.ga.core.sms.SMSTester;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.AuditLogIndexManager;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.resources.ResourceTester;
import com.evtenia.ga.projects.resources.SMTPResource;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.ga.ui.admin.tools.Location;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;
import com.evtenia.ga.ui.core.forms.GlobalPreferencesForm;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Proxy;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.jgroups.Address;
import org.primefaces.component.selectbooleancheckbox.SelectBooleanCheckbox;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing object for the Update Global Settings page.
 */
public class UpdateSettingsForm implements SaveHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(UpdateSettingsForm.class);

	/**
	 * Outcome that back() returns. When it is null the page falls back to the "home" outcome. It
	 * is set only through the one-argument constructor.
	 */
	private String lastPage = null;
	private ResourceTester resourceTester = null;
	/**
	 * Locale stored as language_country, the value form getAvailableLocales offers.
	 * loadCurrentSettings turns it into a Locale with parseLocale to derive default patterns.
	 */
	private String locale = null;
	/**
	 * Holds "short" or "medium" after loading. parseDateStyle maps any other value to
	 * DateFormat.SHORT, while parseTimeStyle maps unknown time styles to MEDIUM.
	 */
	private String dateStyle = null;
	private String timeStyle = null;
	private String datePattern = null;
	private String timePattern = null;
	private String timestampPattern = null;
	private String environmentName = null;
	private String adminSiteURL = null;
	private String monitorsDirectory = null;
	private String documentsDirectory = null;
	private String addonWorkspaceDirectory = null;
	private String indexDirectory = null;
	private String packagesDirectory = null;
	private String jobLogFormat = null;
	private String jobLogExtension = null;
	private String daysToKeepJobLogs = null;
	private String smtpHost = null;
	private String smtpPort = null;
	private String smtpUser = null;
	/**
	 * Holds the decrypted SMTP password while the page is open. update() encrypts it again before
	 * saving, stores an empty string when it is empty, and resets the model after a successful
	 * save.
	 */
	private ManagePasswordModel smtpPasswordModel = null;
	private String smtpFromName = null;
	private String smtpFromEmail = null;
	private ConnectionType smtpConnectionType = null;
	private String smtpSSLContextProtocol = null;
	private String smtpEnabledSSLProtocols = null;
	private String smtpMaxConnections = null;
	private String smtpTimeout = null;
	private String runtimeMaxPoolSize = null;
	private String runtimeThreadKeepAliveTime = null;
	private boolean resolveAtProxy = false;
	/**
	 * Name of a java.net.Proxy.Type such as "DIRECT" or "HTTP". "DIRECT", the value loaded when
	 * nothing is stored, makes isHttpProxyEnabled false.
	 */
	private String httpProxyType = null;
	private String httpProxyHost = null;
	private String httpProxyPort = null;
	private String httpProxyUsername = null;
	private ManagePasswordModel httpProxyPasswordModel = null;
	private boolean outboundLimitEnabled = false;
	/**
	 * Amount counted in outboundMaxBytesUnit, e.g. 10 with MB. It and the other outbound limit
	 * fields are written only while outboundLimitEnabled is true.
	 */
	private int outboundMaxBytes = 0;
	private MaxBytesUnit outboundMaxBytesUnit = null;
	private boolean outboundLimitTime = false;
	private Date outboundLimitTimeStartTime = null;
	private Date outboundLimitTimeEndTime = null;
	private boolean outboundLimitDays = false;
	/**
	 * Day values produced by DayOfWeekUtilities.decode from the stored integer, and packed back
	 * into one integer with encode when saving.
	 */
	private List<String> outboundLimitDaysToLimit = null;
	private boolean inboundLimitEnabled = false;
	private int inboundMaxBytes = 0;
	private MaxBytesUnit inboundMaxBytesUnit = null;
	private boolean inboundLimitTime = false;
	private Date inboundLimitTimeStartTime = null;
	private Date inboundLimitTimeEndTime = null;
	private boolean inboundLimitDays = false;
	private List<String> inboundLimitDaysToLimit = null;
	private List<SelectItem> weekDays = null;
	private boolean fileLockEnabled = false;
	private String fileLockTimeout = null;
	private String monitorRuntimeMaxPoolSize = null;
	private String monitorRuntimeThreadKeepAliveTime = null;
	/**
	 * SMS configuration for the selected provider. changeProvider swaps in a fresh instance, and
	 * update() sets its default country before adding its settings to the save list.
	 */
	private SMSSettingsConfig smsSettings = null;
	private SMSTester smsTester = null;
	/**
	 * Set through the SaveHandler flow. When it is non-empty, finishUpdate returns the path built
	 * from it instead of the settings page outcome.
	 */
	private String navigateTo = null;
	/**
	 * Unsaved-change marker reported through isChangesMade. It is set by changesMade() and
	 * locationVerified, and cleared after a successful save.
	 */
	private boolean changesMade = false;
	/**
	 * When true, saveRedirect skips validation and saving and only calls finishUpdate. The
	 * non-navigating branch of finishUpdate sets it back to false.
	 */
	private boolean redirecting = false;
	/**
	 * Snapshot of the stored settings taken at construction. Fields are read from it once, and it
	 * is passed unchanged to saveGlobalSettings as the before-state for the change log.
	 */
	private Map<String, String> originalSettings = null;
	private boolean goFastEnabled = false;
	private String goFastOverflowDirectory = null;
	private int goFastMemoryLimit = 0;
	private String goFastMemoryUnit = null;
	private boolean goFastDebugMode = false;
	private boolean mapsEnabled = false;
	private String mapKey = null;
	/**
	 * Map key that the current location was chosen under. setMapKey clears latitude, longitude and
	 * address whenever the entered key differs from it, ignoring case.
	 */
	private String originalMapKey = null;
	private String primaryLatitude = null;
	private String primaryLongitude = null;
	private String primaryAddress = null;
	/**
	 * Country row last clicked in the table. deleteCountryCode removes this wrapper.
	 */
	private CountryCodeVOWrapper selectedRow = null;
	/**
	 * Wrapper flagged as the SMS default country, or null. update() writes its name into
	 * smsSettings, or a single space when it is null.
	 */
	private CountryCodeVOWrapper defaultCountryCode = null;
	/**
	 * Editable wrappers shown in the country table. validateCountries checks them and
	 * getCountryCodeVOList unwraps them for saving.
	 */
	private List<CountryCodeVOWrapper> countryCodes = null;
	/**
	 * Country codes as loaded from the database. They are kept as the before-state and passed to
	 * saveGlobalSettings next to the edited list.
	 */
	private List<CountryCodeVO> originalCountryCodes = null;
	private String serviceLevelAgreementEngineMaxPoolSize = null;
	private String serviceLevelAgreementEngineThreadKeepAliveTime = null;
	/**
	 * Provider options built on first access and cached for the life of the form, so add-ons
	 * enabled later appear only in a newly created form.
	 */
	private List<SelectItem> smsProviders = null;

	public UpdateSettingsForm() {
		// Fields are filled from the stored settings as soon as the form is created. Database and
		// decryption failures are reported as page errors, and fields not yet reached keep their
		// initial values.
		loadCurrentSettings();
	}

	public UpdateSettingsForm(String lastPage) {
		// Loads settings through the no-argument constructor first, then remembers the page to
		// return to.
		this();
		this.lastPage = lastPage;
	}

	public String back() {
		// Example: a form built with the no-argument constructor has no lastPage, so back() yields
		// "home".
		if (lastPage == null) {
			return "home";
		}
		return lastPage;
	}

	public String getDateStyle() {
		return dateStyle;
	}

	public void setDateStyle(String dateStyle) {
		this.dateStyle = dateStyle;
	}

	public String getJobLogExtension() {
		return jobLogExtension;
	}

	public void setJobLogExtension(String jobLogExtension) {
		this.jobLogExtension = jobLogExtension;
	}

	public String getJobLogFormat() {
		return jobLogFormat;
	}

	public void setJobLogFormat(String jobLogFormat) {
		this.jobLogFormat = jobLogFormat;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimeStyle() {
		return timeStyle;
	}

	public void setTimeStyle(String timeStyle) {
		this.timeStyle = timeStyle;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getTimePattern() {
		return timePattern;
	}

	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
	}

	public String getTimestampPattern() {
		return timestampPattern;
	}

	public void setTimestampPattern(String timestampPattern) {
		this.timestampPattern = timestampPattern;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public void setEnvironmentName(String environmentName) {
		this.environmentName = environmentName;
	}

	public String getAdminSiteURL() {
		return adminSiteURL;
	}

	public void setAdminSiteURL(String adminSiteURL) {
		this.adminSiteURL = adminSiteURL;
	}

	public String getMonitorsDirectory() {
		return monitorsDirectory;
	}

	public void setMonitorsDirectory(String monitorsDirectory) {
		this.monitorsDirectory = monitorsDirectory;
	}

	public void setPackagesDirectory(String packagesDirectory) {
		this.packagesDirectory = packagesDirectory;
	}

	public String getPackagesDirectory() {
		return packagesDirectory;
	}

	public String getDocumentsDirectory() {
		return documentsDirectory;
	}

	public void setDocumentsDirectory(String documentsDirectory) {
		this.documentsDirectory = documentsDirectory;
	}

	public String getIndexDirectory() {
		return indexDirectory;
	}

	public void setIndexDirectory(String indexDirectory) {
		this.indexDirectory = indexDirectory;
	}

	public String getRuntimeMaxPoolSize() {
		return runtimeMaxPoolSize;
	}

	public void setRuntimeMaxPoolSize(String max) {
		this.runtimeMaxPoolSize = max;
	}

	public String getRuntimeThreadKeepAliveTime() {
		return runtimeThreadKeepAliveTime;
	}

	public void setRuntimeThreadKeepAliveTime(String keepAliveTime) {
		this.runtimeThreadKeepAliveTime = keepAliveTime;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public ManagePasswordModel getSmtpPasswordModel() {
		return smtpPasswordModel;
	}

	public void setSmtpPasswordModel(ManagePasswordModel smtpPasswordModel) {
		this.smtpPasswordModel = smtpPasswordModel;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpFromEmail() {
		return smtpFromEmail;
	}

	public void setSmtpFromEmail(String smtpFromEmail) {
		this.smtpFromEmail = smtpFromEmail;
	}

	public String getSmtpFromName() {
		return smtpFromName;
	}

	public void setSmtpFromName(String smtpFromName) {
		this.smtpFromName = smtpFromName;
	}

	public String getSmtpConnectionType() {
		// The page and SMTPResource work with the label. The setter parses a label back with
		// ConnectionType.parse, and loading falls back to ConnectionType.NORMAL when nothing is
		// stored.
		return smtpConnectionType.getLabel();
	}

	public void setSmtpConnectionType(String smtpConnectionType) {
		this.smtpConnectionType = ConnectionType.parse(smtpConnectionType);
	}

	public String getSmtpSSLContextProtocol() {
		return smtpSSLContextProtocol;
	}

	public void setSmtpSSLContextProtocol(String smtpSSLContextProtocol) {
		this.smtpSSLContextProtocol = smtpSSLContextProtocol;
	}

	public String getSmtpEnabledSSLProtocols() {
		return smtpEnabledSSLProtocols;
	}

	public void setSmtpEnabledSSLProtocols(String smtpEnabledSSLProtocols) {
		this.smtpEnabledSSLProtocols = smtpEnabledSSLProtocols;
	}

	public String getSmtpMaxConnections() {
		return smtpMaxConnections;
	}

	public void setSmtpMaxConnections(String smtpMaxConnections) {
		this.smtpMaxConnections = smtpMaxConnections;
	}

	public String getSmtpTimeout() {
		return smtpTimeout;
	}

	public void setSmtpTimeout(String smtpTimeout) {
		this.smtpTimeout = smtpTimeout;
	}

	public String getDaysToKeepJobLogs() {
		return daysToKeepJobLogs;
	}

	public void setDaysToKeepJobLogs(String daysToKeepJobLogs) {
		this.daysToKeepJobLogs = daysToKeepJobLogs;
	}

	public boolean isResolveAtProxy() {
		return resolveAtProxy;
	}

	public void setResolveAtProxy(boolean resolveAtProxy) {
		this.resolveAtProxy = resolveAtProxy;
	}

	public String getHttpProxyType() {
		return httpProxyType;
	}

	public void setHttpProxyType(String httpProxyType) {
		this.httpProxyType = httpProxyType;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	public String getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(String httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}

	public String getHttpProxyUsername() {
		return httpProxyUsername;
	}

	public void setHttpProxyUsername(String httpProxyUsername) {
		this.httpProxyUsername = httpProxyUsername;
	}

	public ManagePasswordModel getHttpProxyPasswordModel() {
		return httpProxyPasswordModel;
	}

	public void setHttpProxyPasswordModel(ManagePasswordModel httpProxyPasswordModel) {
		this.httpProxyPasswordModel = httpProxyPasswordModel;
	}

	public boolean isHttpProxyEnabled() {
		// Compares with the name of Proxy.Type.DIRECT, ignoring case. So "direct" and "DIRECT"
		// both mean no proxy, and any other type, such as "HTTP" or "SOCKS", counts as enabled.
		return !httpProxyType.equalsIgnoreCase(Proxy.Type.DIRECT.toString());
	}

	public boolean isOutboundLimitEnabled() {
		return outboundLimitEnabled;
	}

	public void setOutboundLimitEnabled(boolean outboundLimitEnabled) {
		this.outboundLimitEnabled = outboundLimitEnabled;
	}

	public void setOutboundMaxBytes(int outboundMaxBytes) {
		this.outboundMaxBytes = outboundMaxBytes;
	}

	public int getOutboundMaxBytes() {
		return outboundMaxBytes;
	}

	public void setOutboundMaxBytesUnit(MaxBytesUnit outboundMaxBytesUnit) {
		this.outboundMaxBytesUnit = outboundMaxBytesUnit;
	}

	public MaxBytesUnit getOutboundMaxBytesUnit() {
		return outboundMaxBytesUnit;
	}

	public boolean isOutboundLimitTime() {
		return outboundLimitTime;
	}

	public void setOutboundLimitTime(boolean outboundLimitTime) {
		this.outboundLimitTime = outboundLimitTime;
	}

	public Date getOutboundLimitTimeStartTime() {
		return outboundLimitTimeStartTime;
	}

	public void setOutboundLimitTimeStartTime(Date outboundLimitTimeStartTime) {
		this.outboundLimitTimeStartTime = outboundLimitTimeStartTime;
	}

	public Date getOutboundLimitTimeEndTime() {
		return outboundLimitTimeEndTime;
	}

	public void setOutboundLimitTimeEndTime(Date outboundLimitTimeEndTime) {
		this.outboundLimitTimeEndTime = outboundLimitTimeEndTime;
	}

	public boolean isOutboundLimitDays() {
		return outboundLimitDays;
	}

	public void setOutboundLimitDays(boolean outboundLimitDays) {
		this.outboundLimitDays = outboundLimitDays;
	}

	public List<String> getOutboundLimitDaysToLimit() {
		return outboundLimitDaysToLimit;
	}

	public void setOutboundLimitDaysToLimit(List<String> outboundLimitDaysToLimit) {
		this.outboundLimitDaysToLimit = outboundLimitDaysToLimit;
	}

	public boolean isInboundLimitEnabled() {
		return inboundLimitEnabled;
	}

	public void setInboundLimitEnabled(boolean inboundLimitEnabled) {
		this.inboundLimitEnabled = inboundLimitEnabled;
	}

	public boolean isInboundLimitTime() {
		return inboundLimitTime;
	}

	public int getInboundMaxBytes() {
		return inboundMaxBytes;
	}

	public void setInboundMaxBytes(int inboundMaxBytes) {
		this.inboundMaxBytes = inboundMaxBytes;
	}

	public MaxBytesUnit getInboundMaxBytesUnit() {
		return inboundMaxBytesUnit;
	}

	public void setInboundMaxBytesUnit(MaxBytesUnit inboundMaxBytesUnit) {
		this.inboundMaxBytesUnit = inboundMaxBytesUnit;
	}

	public void setInboundLimitTime(boolean inboundLimitTime) {
		this.inboundLimitTime = inboundLimitTime;
	}

	public Date getInboundLimitTimeStartTime() {
		return inboundLimitTimeStartTime;
	}

	public void setInboundLimitTimeStartTime(Date inboundLimitTimeStartTime) {
		this.inboundLimitTimeStartTime = inboundLimitTimeStartTime;
	}

	public Date getInboundLimitTimeEndTime() {
		return inboundLimitTimeEndTime;
	}

	public void setInboundLimitTimeEndTime(Date inboundLimitTimeEndTime) {
		this.inboundLimitTimeEndTime = inboundLimitTimeEndTime;
	}

	public boolean isInboundLimitDays() {
		return inboundLimitDays;
	}

	public void setInboundLimitDays(boolean inboundLimitDays) {
		this.inboundLimitDays = inboundLimitDays;
	}

	public List<String> getInboundLimitDaysToLimit() {
		return inboundLimitDaysToLimit;
	}

	public void setInboundLimitDaysToLimit(List<String> inboundLimitDaysToLimit) {
		this.inboundLimitDaysToLimit = inboundLimitDaysToLimit;
	}

	public List<SelectItem> getWeekDays() {
		if (weekDays == null) {
			// Assigned on first read, so the page gets the day list from DayOfWeekUtilities. The
			// same list object is returned on every call.
			weekDays = DayOfWeekUtilities.AVAILABLE_DAYS;
		}

		return weekDays;
	}

	public void setWeekDays(List<SelectItem> weekDays) {
		this.weekDays = weekDays;
	}

	public boolean isFileLockEnabled() {
		return fileLockEnabled;
	}

	public void setFileLockEnabled(boolean fileLockEnabled) {
		this.fileLockEnabled = fileLockEnabled;
	}

	public String getFileLockTimeout() {
		return fileLockTimeout;
	}

	public void setFileLockTimeout(String fileLockTimeout) {
		this.fileLockTimeout = fileLockTimeout;
	}

	public String getMonitorRuntimeMaxPoolSize() {
		return monitorRuntimeMaxPoolSize;
	}

	public void setMonitorRuntimeMaxPoolSize(String max) {
		this.monitorRuntimeMaxPoolSize = max;
	}

	public String getMonitorRuntimeThreadKeepAliveTime() {
		return monitorRuntimeThreadKeepAliveTime;
	}

	public void setMonitorRuntimeThreadKeepAliveTime(String keepAliveTime) {
		this.monitorRuntimeThreadKeepAliveTime = keepAliveTime;
	}

	public String getServiceLevelAgreementEngineMaxPoolSize() {
		return serviceLevelAgreementEngineMaxPoolSize;
	}

	public void setServiceLevelAgreementEngineMaxPoolSize(String serviceLevelAgreementEngineMaxPoolSize) {
		this.serviceLevelAgreementEngineMaxPoolSize = serviceLevelAgreementEngineMaxPoolSize;
	}

	public String getServiceLevelAgreementEngineThreadKeepAliveTime() {
		return serviceLevelAgreementEngineThreadKeepAliveTime;
	}

	public void setServiceLevelAgreementEngineThreadKeepAliveTime(String serviceLevelAgreementEngineThreadKeepAliveTime) {
		this.serviceLevelAgreementEngineThreadKeepAliveTime = serviceLevelAgreementEngineThreadKeepAliveTime;
	}

	public boolean isGoFastEnabled() {
		return goFastEnabled;
	}

	public void setGoFastEnabled(boolean goFastEnabled) {
		this.goFastEnabled = goFastEnabled;
	}

	public String getGoFastOverflowDirectory() {
		return goFastOverflowDirectory;
	}

	public void setGoFastOverflowDirectory(String goFastOverflowDirectory) {
		this.goFastOverflowDirectory = goFastOverflowDirectory;
	}

	public int getGoFastMemoryLimit() {
		return goFastMemoryLimit;
	}

	public void setGoFastMemoryLimit(int goFastMemoryLimit) {
		this.goFastMemoryLimit = goFastMemoryLimit;
	}

	public String getGoFastMemoryUnit() {
		return goFastMemoryUnit;
	}

	public void setGoFastMemoryUnit(String goFastMemoryUnit) {
		this.goFastMemoryUnit = goFastMemoryUnit;
	}

	public boolean isGoFastDebugMode() {
		return goFastDebugMode;
	}

	public void setGoFastDebugMode(boolean goFastDebugMode) {
		this.goFastDebugMode = goFastDebugMode;
	}

	public SMSTester getSMSTester() {
		if (smsTester == null) {
			// Created lazily. submitSMSParameters and testSmsSendMessage use the smsTester field
			// directly, so this getter must have been called before them.
			smsTester = new SMSTester();
		}

		return smsTester;
	}

	/**
	 * Callback used to submit the sms parameters from the test dialog.
	 * 
	 */
	public void submitSMSParameters() {
		// An empty message stops here with a required-field error that names the message label,
		// and no provider call is made.
		if (StringUtilities.isEmpty(smsTester.getSmsMessage())) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.smsValueRequired"),
					getBundleString("modal.sms.tester.message")), true);
		} else {
			// The provider comes from the current, unsaved smsSettings, so a test can run before
			// the settings are saved.
			SMSProvider selectedSMSProvider = getSelectedSMSProvider();
			smsTester.test(selectedSMSProvider, AdminClientUIUtilities.getCurrentLanguage());
			// The callback parameter tells the page script whether to show the results panel after
			// the test.
			UIUtilities.addCallbackParam("showTestResults", smsTester.isShowTestResults());
		}
	}

	public SMSProvider getSelectedSMSProvider() {
		return smsSettings.getProvider();
	}

	private boolean validateSettings() {
		// Runs the checks in sequence and counts failures instead of stopping at the first, so one
		// submit shows every message. The admin site URL check is the exception and returns at
		// once. Directory checks may create missing folders as a side effect, even when a later
		// check fails and nothing is saved. Returns true only when errCount ends at zero.
		int errCount = 0;

		// check the format of the date and time patterns
		if (!validateSimpleDatePattern("datePattern", datePattern)) {
			errCount++;
		}

		if (!validateSimpleDatePattern("timePattern", timePattern)) {
			errCount++;
		}

		if (!validateSimpleDatePattern("timestampPattern", timestampPattern)) {
			errCount++;
		}

		// verify the document directory
		boolean validDocDir = false;
		// An empty documents directory skips both checks and leaves validDocDir false without a
		// message of its own. It still counts in the combined directory error below.
		if (!StringUtilities.isEmpty(documentsDirectory)) {
			if (!ResourcePathUtilities.validateFilePath("documentsDirectory", documentsDirectory)) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
						AdminClientUIUtilities.getCurrentLanguage()), documentsDirectory));
			} else {
				// The shared-folder check runs only after the path format passes. Here
				// allowRelative is false; the packages directory is the only folder that passes
				// true.
				validDocDir = validateSharedFolder(false, false, false, false, false, getBundleString("labDocumentsDirectory"),
						documentsDirectory);
			}
		}

		// Creating the folder is attempted only for a path that passed both checks. A connection
		// failure while resolving it is shown with the exception text and logged, and the folder
		// counts as invalid.
		if (validDocDir) {
			try {
				ServiceFile file = ServiceFileSystemUtilities.resolveFile(documentsDirectory, null);
				if (!file.exists()) {
					// try to make the folder
					if (!file.mkdirs()) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDocDir"), documentsDirectory));
						validDocDir = false;
					}
				}
			} catch (FileSystemException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDocDirConnection"), documentsDirectory,
						e.getMessage()));
				LOGGER.error(e.getMessage(), e);
				validDocDir = false;
			}
		}

		// verify the packages directory
		boolean validPackagesDir = true;
		// The packages directory is checked only while secure mail is enabled. Otherwise
		// validPackagesDir stays true and the value is saved unchecked. While the check applies,
		// an empty path counts as invalid.
		if (SecureMailSettings.getInstance().isEnabled()) {
			if (!StringUtilities.isEmpty(packagesDirectory)) {
				if (!ResourcePathUtilities.validateFilePath("packagesDirectory", packagesDirectory)) {
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
							AdminClientUIUtilities.getCurrentLanguage()), packagesDirectory));
					validPackagesDir = false;
				} else {
					validPackagesDir = validateSharedFolder(true, false, false, false, false, getBundleString("labPackagesDirectory"),
							packagesDirectory);
				}
			} else {
				validPackagesDir = false;
			}

			if (validPackagesDir) {
				try {
					ServiceFile file = ServiceFileSystemUtilities.resolveFile(packagesDirectory, null);
					if (!file.exists()) {
						// try to make the folder
						if (!file.mkdirs()) {
							UIUtilities.addError(MessageFormat.format(getBundleString("error.failedPackagesDir"), packagesDirectory));
							validPackagesDir = false;
						}
					}
				} catch (FileSystemException e) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedPackagesDirConnection"),
							packagesDirectory, e.getMessage()));
					LOGGER.error(e.getMessage(), e);
					validPackagesDir = false;
				}
			}
		}

		// verify the index directory
		boolean validIndexDir = false;
		// The index directory follows the same steps as the documents directory: an empty value is
		// invalid without a message, then come the path format, the shared-folder check and folder
		// creation.
		if (!StringUtilities.isEmpty(indexDirectory)) {
			if (!ResourcePathUtilities.validateFilePath("indexDirectory", indexDirectory)) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
						AdminClientUIUtilities.getCurrentLanguage()), indexDirectory));
			} else {
				validIndexDir = validateSharedFolder(false, false, false, false, false, getBundleString("labIndexDirectory"), indexDirectory);
			}
		}

		if (validIndexDir) {
			try {
				ServiceFile file = ServiceFileSystemUtilities.resolveFile(indexDirectory, null);
				if (!file.exists()) {
					// try to make the folder
					if (!file.mkdirs()) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.failedIndexDir"), indexDirectory));
						validIndexDir = false;
					}
				}
			} catch (FileSystemException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedIndexDirConnection"), indexDirectory,
						e.getMessage()));
				LOGGER.error(e.getMessage(), e);
				validIndexDir = false;
			}
		}

		// verify the monitors directory
		boolean validMonitorsDir = true;
		// An empty monitors directory is set invalid explicitly. Loading gives it no default, so
		// an unset value blocks saving until one is entered.
		if (!StringUtilities.isEmpty(monitorsDirectory)) {
			if (!ResourcePathUtilities.validateFilePath("monitorsDirectory", monitorsDirectory)) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
						AdminClientUIUtilities.getCurrentLanguage()), monitorsDirectory));
				validMonitorsDir = false;
			} else {
				validMonitorsDir = validateSharedFolder(false, false, false, false, false, getBundleString("labMonitorsDirectory"),
						monitorsDirectory);
			}
		} else {
			validMonitorsDir = false;
		}

		if (validMonitorsDir) {
			try {
				ServiceFile file = ServiceFileSystemUtilities.resolveFile(monitorsDirectory, null);
				if (!file.exists()) {
					// try to make the folder
					if (!file.mkdirs()) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.failedMonitorsDir"), monitorsDirectory));
						validMonitorsDir = false;
					}
				}
			} catch (FileSystemException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedMonitorsDirConnection"), monitorsDirectory,
						e.getMessage()));
				LOGGER.error(e.getMessage(), e);
				validMonitorsDir = false;
			}
		}

		// verify the add-on workspace directory
		boolean validAddonWorkspaceDir = true;
		// The add-on workspace gets only the path-format check, not the shared-folder check, and
		// an empty value is invalid. Creation failures are reported with the documents-directory
		// message keys.
		if (!StringUtilities.isEmpty(addonWorkspaceDirectory)) {
			// check the file path
			if (!ResourcePathUtilities.validateFilePath("addonWorkspace", addonWorkspaceDirectory)) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
						AdminClientUIUtilities.getCurrentLanguage()), addonWorkspaceDirectory));
				validAddonWorkspaceDir = false;
			}
		} else {
			validAddonWorkspaceDir = false;
		}
		
		if (validAddonWorkspaceDir) {
			try {
				ServiceFile file = ServiceFileSystemUtilities.resolveFile(addonWorkspaceDirectory, null);
				if (!file.exists()) {
					// try to make the folder
					if (!file.mkdirs()) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDocDir"), addonWorkspaceDirectory));
						validAddonWorkspaceDir = false;
					}
				}
			} catch (FileSystemException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDocDirConnection"), addonWorkspaceDirectory,
						e.getMessage()));
				LOGGER.error(e.getMessage(), e);
				validAddonWorkspaceDir = false;
			}
		}

		// All five directory results count as a single error, so two bad folders add 1 to
		// errCount, not 2.
		if (!(validDocDir && validPackagesDir && validIndexDir && validMonitorsDir && validAddonWorkspaceDir)) {
			errCount++;
		}

		// verify admin site URL
		if (adminSiteURL == null) {
			// Null becomes an empty string and other values are trimmed, so the value saved later
			// carries no surrounding spaces.
			adminSiteURL = "";
		} else {
			adminSiteURL = adminSiteURL.trim();
		}
		if (adminSiteURL.length() > 0) {
			if (!(adminSiteURL.startsWith("http://") || adminSiteURL.startsWith("https://"))
					|| StringUtilities.isEmpty(adminSiteURL.substring(adminSiteURL.indexOf("://") + "://".length()))) {
				UIUtilities.addError(getBundleString("error.adminSiteUrl"));
				// no other validation should be done if this fails
				return false;
			}
			// clean up the URL - remove trailing slash
			if (adminSiteURL.endsWith("/")) {
				adminSiteURL = adminSiteURL.substring(0, adminSiteURL.length() - 1);
			}
		}

		if (!validateSMTPSettings()) {
			errCount++;
		}

		// SMS settings are validated only while SMS is enabled. This is the non-test path
		// (testOnly false); testSmsSendMessage calls the same validation with testOnly true.
		if (smsSettings.isEnabled()) {
			if (!validateSMSSettings(false)) {
				errCount++;
			}
		}

		// When goFast is enabled, the overflow directory and memory limit are checked. When it is
		// disabled, saving is refused while the service still runs on this node or on another
		// cluster member.
		if (goFastEnabled) {
			// make sure the overflow directory is valid
			boolean skipValidation = false;

			// An empty overflow directory skips the format check but still goes on to the
			// existence check below.
			if (!StringUtilities.isEmpty(goFastOverflowDirectory)) {
				if (!ResourcePathUtilities.validateFilePath("overflowDirectory", goFastOverflowDirectory)) {
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
							AdminClientUIUtilities.getCurrentLanguage()), goFastOverflowDirectory));
					skipValidation = true;
					errCount++;
				}
			}

			// Any exception from resolving or creating the overflow directory becomes one error
			// message that includes the exception text.
			try {
				if (!skipValidation) {
					// Make sure overflow directory exists
					LocalFile overflow = FileSystemUtilities.resolveLocalFile(-1, goFastOverflowDirectory);
					if (!overflow.exists()) {
						// try to make it
						if (!overflow.mkdirs()) {
							UIUtilities.addMessage(new Message(Message.Severity.ERROR, MessageFormat.format(
									getBundleString("error.gofast.failedOverflowDir"), goFastOverflowDirectory)));
							errCount++;
						}
					}
				}
			} catch (Exception e) {
				UIUtilities.addMessage(new Message(Message.Severity.ERROR, MessageFormat.format(
						getBundleString("error.gofast.failedOverflowDirConnection"), goFastOverflowDirectory, e.getMessage())));
				errCount++;
			}

			// Now make sure the Go Fast memory limit is valid
			long max = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
			// 512 MB is held back from the maximum heap. Example: with a 2 GB maximum heap
			// (2147483648 bytes) the allowed limit is 1610612736 bytes, so 1 GB passes and 2 GB
			// fails.
			long goMin = 512 * 1024 * 1024; // 512MB saved for the currently
			// running GoAnywhere server
			max = max - goMin;

			// convertToBytes returns 0 for an unknown unit, so such a value never exceeds the
			// limit. When the heap maximum is undefined, MemoryUsage reports -1 and max goes
			// negative. Any positive limit then fails with the generic message, because the
			// detailed one needs max > 0.
			if (convertToBytes(goFastMemoryLimit, goFastMemoryUnit) > max) {
				String msg = getBundleString("error.gofast.memory");
				// The detailed message shows the requested size, e.g. "2 GB", and the computed
				// maximum formatted for the current language.
				if (max > 0) {
					msg = MessageFormat.format(getBundleString("error.gofast.memory.max"),
							goFastMemoryLimit + " " + goFastMemoryUnit,
							FileSizeFormatter.format(AdminClientUIUtilities.getCurrentLanguage(), max, false, true, false, true));
				}

				UIUtilities.addError(msg);
				errCount++;
			}
		} else {
			try {
				// An exception while asking another node also counts as an error. So a disabled
				// setting is saved only when each queried member answers without error and none
				// reports the service running.
				if (isGoFastRunningAnywhere()) {
					UIUtilities.addMessage(new Message(Message.Severity.ERROR, getBundleString("error.gofast.disable")));
					errCount++;
				}
			} catch (Exception e1) {
				UIUtilities.addError(e1.getCause());
				errCount++;
			}

		}

		if (!validateMapSettings()) {
			errCount++;
		}

		if (!validateCountries()) {
			errCount++;
		}

		return errCount == 0;
	}

	private boolean validateSMTPSettings() {
		// Collects both problems before returning, so a missing host and a bad port show two
		// messages. Returns true when neither is found.
		boolean hasErrors = false;

		// make sure host is set
		if (StringUtilities.isEmpty(smtpHost)) {
			UIUtilities.addError(getBundleString("error.smtp.hostrequired"), true);
			hasErrors = true;
		}

		// make sure port is set
		if (StringUtilities.isEmpty(smtpPort)) {
			UIUtilities.addError(getBundleString("error.smtp.portrequired"), true);
			hasErrors = true;
		} else {
			// make sure port is a valid number
			boolean valid = false;
			try {
				int port = Integer.parseInt(smtpPort);
				// The port must parse as an int from 1 to 65535. "0" and "70000" fail the range
				// test, and "25a" fails through the swallowed NumberFormatException; all three
				// give the same range error.
				if (port > 0 && port <= 65535) {
					valid = true;
				}
			} catch (NumberFormatException e) {
				// do nothing
			}

			if (!valid) {
				UIUtilities.addError(getBundleString("error.smtp.portrange"), true);
				hasErrors = true;
			}
		}

		return !hasErrors;
	}

	private boolean validateMapSettings() {
		// These checks apply only while maps are enabled. The first failure returns, so a missing
		// key hides a missing-location message.
		if (mapsEnabled) {
			if (StringUtilities.isEmpty(mapKey)) {
				UIUtilities.addError(getBundleString("error.mapkeyrequired"));
				return false;
			}

			if (StringUtilities.isEmpty(primaryLatitude) || StringUtilities.isEmpty(primaryLongitude)) {
				UIUtilities.addError(getBundleString("error.mapverification"));
				return false;
			}
		}
		return true;
	}

	private boolean validateCountries() {
		boolean isValid = true;
		if (countryCodes != null) {
			// Names are compared in lower case, so "France" and "france" count as duplicates. The
			// first empty or duplicate name reports one error and stops. A null list passes.
			List<String> processed = new ArrayList<String>(countryCodes.size());
			for (CountryCodeVOWrapper vo : countryCodes) {
				String countryName = vo.getCountryName();
				if (StringUtilities.isEmpty(countryName)) {
					UIUtilities.addError(getBundleString("error.sms.country.emptyName"));
					return false;
				}
				if (!processed.contains(countryName.toLowerCase())) {
					processed.add(countryName.toLowerCase());
				} else {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.sms.country.duplicateName"),
							vo.getCountryName()));
					return false;
				}
			}
		}
		return isValid;
	}

	public String getPrimaryLocationDisplay() {
		// Fills the bundle pattern with address, latitude and longitude, in that order, as
		// arguments 0, 1 and 2.
		return MessageFormat.format(getBundleString("label.maps.addressValue"), primaryAddress, primaryLatitude, primaryLongitude);
	}

	public String getLocationLinkLabel() {
		if (isPrimaryLocationSet()) {
			return getBundleString("link.maps.change");
		}

		return getBundleString("link.maps.set");
	}

	public boolean isPrimaryLocationSet() {
		// Both coordinates must be non-empty. The address is not required.
		if (StringUtilities.isEmpty(primaryLatitude) || StringUtilities.isEmpty(primaryLongitude)) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isGoFastRunningAnywhere() throws Exception {
		// Checks the local service first. Only when it is stopped and clustering is on does it
		// query the other members one by one, returning at the first that is not stopped. A member
		// whose service list has no matching entry counts as not running.
		GoFastService goService = GoFastService.getInstance();
		if (!goService.isStopped()) {
			return true;
		} else {
			// check other nodes
			if (SystemInfo.isClusterEnabled()) {
				List<Address> memberList = ClusterManager.getInstance().getChannel().getView().getMembers();
				for (Iterator<Address> iterator = memberList.iterator(); iterator.hasNext();) {
					Address address = iterator.next();
					// Skips this node's own address, which the local check already covered.
					if (address.compareTo(ClusterManager.getInstance().getMyAddress()) != 0) {
						SystemService svc = getGoFastSystemService(address);
						if (svc != null && !svc.isStopped()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Asks the remote node for its service list through the worker dispatcher. An error response
	 * becomes an Exception carrying the message summary or, failing that, the exception text; an
	 * error response with neither falls through to null. Otherwise it returns the service whose
	 * label equals the local service's label, ignoring case.
	 */
	private SystemService getGoFastSystemService(Address remoteAddress) throws Exception {
		WorkerResponse response = SystemWorkerDispatcher.getSystemServices(remoteAddress);

		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (response.getMessage() != null) {
				throw new Exception(response.getMessage().getSummary());
			} else if (response.getException() != null) {
				throw new Exception(response.getException().getMessage());
			}
		} else {
			SystemServices systemServices = (SystemServices) response.getValue();
			for (Iterator<SystemService> iterator = systemServices.getServices().iterator(); iterator.hasNext();) {
				SystemService svc = iterator.next();
				if (svc.getLabel().equalsIgnoreCase(GoFastService.getInstance().getLabel())) {
					return svc;
				}
			}
		}

		return null;
	}

	public long convertToBytes(long size, String sizeUnit) {
		// Units are matched ignoring case. Example: convertToBytes(3, "mb") = 3 * 1024 * 1024 =
		// 3145728. size is a long, so each product is computed in long arithmetic, and 4 GB gives
		// 4294967296 without int overflow.
		if (sizeUnit.equalsIgnoreCase("KB")) {
			return size * 1024;
		}

		if (sizeUnit.equalsIgnoreCase("MB")) {
			return size * 1024 * 1024;
		}

		if (sizeUnit.equalsIgnoreCase("GB")) {
			return size * 1024 * 1024 * 1024;
		}

		// Any other unit, including "TB" or an empty string, yields 0.
		return 0l;
	}

	/**
	 * Validates whether a folder is accessible on all cluster nodes that have the folder configured.
	 * 
	 * @param folderDescription
	 *            The description of the folder used in the error message.
	 * @param folderPath
	 *            The folder to validate.
	 */
	private boolean validateSharedFolder(boolean allowRelative, boolean forWebServer, boolean mustBeWritable, boolean mustExist,
			boolean defaultToUserDir, String folderDescription, String folderPath) {
		// Passes every flag through unchanged. On failure, the single "folderNotAbsolute" message
		// names the folder description and path, whichever flag caused the failure.
		if (SystemUtilities.validateSharedFolder(allowRelative, forWebServer, mustBeWritable, mustExist, defaultToUserDir, folderPath)) {
			return true;
		} else {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.folderNotAbsolute"), folderDescription, folderPath));
			return false;
		}
	}

	private boolean validateSimpleDatePattern(String fieldId, String pattern) {
		// SimpleDateFormat rejects an unknown pattern letter with IllegalArgumentException, e.g.
		// "yyyy-MM-dd q", and a null pattern with NullPointerException. Both are
		// RuntimeExceptions, and the message is attached to the field with the given id.
		try {
			new SimpleDateFormat(pattern);
			return true;
		} catch (RuntimeException e) {
			UIUtilities.addError(fieldId, e.getMessage());
		}
		return false;
	}

	private boolean validateSMSSettings(boolean testOnly) {
		// The first argument is always true here. testOnly separates a send test (true) from
		// validation before saving (false).
		return smsSettings.applySettings(true, testOnly);
	}

	/**
	 * Validates, builds the setting list in memory, then saves it in one call with the country
	 * codes and the before-state snapshots. Only after a successful save does it create folders,
	 * copy index files, refresh the window title and reset the change marker and password models.
	 * A null return leaves the user on the page with the added messages.
	 */
	public String update() {
		// validate all of our settings before performing the update
		if (!validateSettings()) {
			return null;
		}

		// now save the settings to the database
		List<SettingVO> list = new ArrayList<SettingVO>(10);

		// These setting keys must match the keys loadCurrentSettings reads, or a saved value would
		// not show up the next time the page opens.
		SettingVO setting = new SettingVO("general.locale", locale);
		list.add(setting);

		setting = new SettingVO("general.dateStyle", dateStyle);
		list.add(setting);

		setting = new SettingVO("general.timeStyle", timeStyle);
		list.add(setting);

		setting = new SettingVO("general.datePattern", datePattern);
		list.add(setting);

		setting = new SettingVO("general.timePattern", timePattern);
		list.add(setting);

		setting = new SettingVO("general.timestampPattern", timestampPattern);
		list.add(setting);

		setting = new SettingVO("general.instanceName", environmentName);
		list.add(setting);

		setting = new SettingVO("general.adminSiteURL", adminSiteURL);
		list.add(setting);

		setting = new SettingVO("services.packagesDir", packagesDirectory);
		list.add(setting);

		setting = new SettingVO("data.documentsDirectory", documentsDirectory);
		list.add(setting);

		setting = new SettingVO("data.indexDirectory", indexDirectory);
		list.add(setting);

		setting = new SettingVO("data.addonWorkspaceDir", addonWorkspaceDirectory);
		list.add(setting);

		setting = new SettingVO("data.monitorsDirectory", monitorsDirectory);
		list.add(setting);

		setting = new SettingVO("monitorRuntime.maxPoolSize", monitorRuntimeMaxPoolSize);
		list.add(setting);

		setting = new SettingVO("monitorRuntime.threadKeepAliveTime", monitorRuntimeThreadKeepAliveTime);
		list.add(setting);

		setting = new SettingVO("runtime.maxPoolSize", runtimeMaxPoolSize);
		list.add(setting);

		setting = new SettingVO("runtime.threadKeepAliveTime", runtimeThreadKeepAliveTime);
		list.add(setting);

		setting = new SettingVO("serviceLevelAgreementEngine.maxPoolSize", serviceLevelAgreementEngineMaxPoolSize);
		list.add(setting);

		setting = new SettingVO("serviceLevelAgreementEngine.threadKeepAliveTime", serviceLevelAgreementEngineThreadKeepAliveTime);
		list.add(setting);

		setting = new SettingVO("smtp.host", smtpHost);
		list.add(setting);

		setting = new SettingVO("smtp.port", smtpPort);
		list.add(setting);

		setting = new SettingVO("smtp.user", smtpUser);
		list.add(setting);

		// Booleans are stored as "true" or "false" through String.valueOf here. The bandwidth
		// flags below use the SettingVO constructors that take the value directly.
		setting = new SettingVO("fileLock.enabled", String.valueOf(fileLockEnabled));
		list.add(setting);

		setting = new SettingVO("fileLock.timeout", fileLockTimeout);
		list.add(setting);

		// encrypt the SMTP password if specified
		if (!StringUtilities.isEmpty(smtpPasswordModel.getPassword())) {
			try {
				// An encryption failure aborts the whole save before anything reaches the
				// database.
				setting = new SettingVO("smtp.password", EncryptionTool.encryptPassword(smtpPasswordModel.getPassword()));
				list.add(setting);
			} catch (CryptoException e) {
				UIUtilities.addError(e);
				LOGGER.error("Error encrypting smtp password", e);
				return null;
			}
		} else {
			// An empty password is written as an empty string, so clearing the field replaces the
			// stored SMTP password with nothing.
			setting = new SettingVO("smtp.password", "");
			list.add(setting);
		}

		setting = new SettingVO("smtp.fromName", smtpFromName);
		list.add(setting);

		setting = new SettingVO("smtp.fromEmail", smtpFromEmail);
		list.add(setting);

		setting = new SettingVO("smtp.connectionType", smtpConnectionType.getLabel());
		list.add(setting);

		// The optional SSL settings are added only when set. A null value adds no entry for that
		// key.
		if (smtpSSLContextProtocol != null) {
			setting = new SettingVO("smtp.sslContextProtocol", smtpSSLContextProtocol);
			list.add(setting);
		}

		if (smtpEnabledSSLProtocols != null) {
			setting = new SettingVO("smtp.enabledSSLProtocols", smtpEnabledSSLProtocols);
			list.add(setting);
		}

		setting = new SettingVO("smtp.maxConnections", smtpMaxConnections);
		list.add(setting);

		setting = new SettingVO("smtp.timeout", smtpTimeout);
		list.add(setting);

		setting = new SettingVO("global.proxy.resolveAtProxy", String.valueOf(resolveAtProxy));
		list.add(setting);

		setting = new SettingVO("http.proxy.type", httpProxyType);
		list.add(setting);

		setting = new SettingVO("http.proxy.host", httpProxyHost);
		list.add(setting);

		setting = new SettingVO("http.proxy.port", httpProxyPort);
		list.add(setting);

		setting = new SettingVO("http.proxy.username", httpProxyUsername);
		list.add(setting);

		// encrypt the http proxy password if specified
		if (!StringUtilities.isEmpty(httpProxyPasswordModel.getPassword())) {
			try {
				setting = new SettingVO("http.proxy.password", EncryptionTool.encryptPassword(httpProxyPasswordModel.getPassword()));
				list.add(setting);
			} catch (CryptoException e) {
				UIUtilities.addError(e);
				LOGGER.error("Error encrypting http proxy password", e);
				return null;
			}
		} else {
			setting = new SettingVO("http.proxy.password", "");
			list.add(setting);
		}

		// save the bandwidth limit settings
		setting = new SettingVO("bandwidth.outbound.enabled", outboundLimitEnabled);
		// When a limit is off, only its enabled flag is written. The amount, unit, times and days
		// are left out of the list.
		list.add(setting);

		if (outboundLimitEnabled) {
			setting = new SettingVO("bandwidth.outbound.maxBytes", outboundMaxBytes);
			list.add(setting);

			setting = new SettingVO("bandwidth.outbound.maxBytesUnit", outboundMaxBytesUnit.getCode());
			list.add(setting);

			setting = new SettingVO("bandwidth.outbound.limitTime", outboundLimitTime);
			list.add(setting);

			// Times are written as strings through TimeOfDayUtilities, the same helper that parses
			// them back on load.
			String startTime = TimeOfDayUtilities.convertDateToString(outboundLimitTimeStartTime);
			setting = new SettingVO("bandwidth.outbound.limitTimeStart", startTime);
			list.add(setting);

			String endTime = TimeOfDayUtilities.convertDateToString(outboundLimitTimeEndTime);
			setting = new SettingVO("bandwidth.outbound.limitTimeEnd", endTime);
			list.add(setting);

			setting = new SettingVO("bandwidth.outbound.limitDays", outboundLimitDays);
			list.add(setting);

			// The chosen days are packed into one integer with DayOfWeekUtilities.encode, and
			// decode reverses it when the page loads.
			int daysToLimit = DayOfWeekUtilities.encode(outboundLimitDaysToLimit);
			setting = new SettingVO("bandwidth.outbound.limitDaysOfWeek", daysToLimit);
			list.add(setting);
		}

		setting = new SettingVO("bandwidth.inbound.enabled", inboundLimitEnabled);
		list.add(setting);

		if (inboundLimitEnabled) {
			setting = new SettingVO("bandwidth.inbound.maxBytes", inboundMaxBytes);
			list.add(setting);

			setting = new SettingVO("bandwidth.inbound.maxBytesUnit", inboundMaxBytesUnit.getCode());
			list.add(setting);

			setting = new SettingVO("bandwidth.inbound.limitTime", inboundLimitTime);
			list.add(setting);

			String startTime = TimeOfDayUtilities.convertDateToString(inboundLimitTimeStartTime);
			setting = new SettingVO("bandwidth.inbound.limitTimeStart", startTime);
			list.add(setting);

			String endTime = TimeOfDayUtilities.convertDateToString(inboundLimitTimeEndTime);
			setting = new SettingVO("bandwidth.inbound.limitTimeEnd", endTime);
			list.add(setting);

			setting = new SettingVO("bandwidth.inbound.limitDays", inboundLimitDays);
			list.add(setting);

			int daysToLimit = DayOfWeekUtilities.encode(inboundLimitDaysToLimit);
			setting = new SettingVO("bandwidth.inbound.limitDaysOfWeek", daysToLimit);
			list.add(setting);
		}

		// Setup default country for SMS
		if (defaultCountryCode != null) {
			// The default country is set on smsSettings before smsSettings.getSettings() is read
			// below, so the list can carry the current choice.
			smsSettings.setDefaultCountry(defaultCountryCode.getCountryName());
		} else {
			// With no default country chosen, a single space is stored rather than an empty value.
			smsSettings.setDefaultCountry(" ");
		}

		list.addAll(smsSettings.getSettings());

		setting = new SettingVO("gofast.enabled", Boolean.toString(goFastEnabled));
		list.add(setting);

		// The overflow directory, memory limit and debug flag are written only while goFast is
		// enabled.
		if (goFastEnabled) {
			setting = new SettingVO("gofast.overflowDirectory", goFastOverflowDirectory);
			list.add(setting);

			setting = new SettingVO("gofast.memorylimit.size", Integer.toString(goFastMemoryLimit));
			list.add(setting);

			setting = new SettingVO("gofast.memorylimit.unit", goFastMemoryUnit);
			list.add(setting);

			setting = new SettingVO("gofast.debugmode", goFastDebugMode);
			list.add(setting);
		}

		setting = new SettingVO("maps.enabled", Boolean.toString(mapsEnabled));
		list.add(setting);

		if (mapsEnabled) {
			// A non-empty map key is encrypted with AESEncryptor before saving and decrypted the
			// same way on load. An empty key is saved as it is.
			String key = mapKey;
			try {
				if (!StringUtilities.isEmpty(mapKey)) {
					// encrypt map key
					key = AESEncryptor.getInstance().encrypt(mapKey);
				}

				setting = new SettingVO("maps.javascriptkey", key);
				list.add(setting);
			} catch (CryptoException e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
				return null;
			}
			setting = new SettingVO("maps.latitude", primaryLatitude);
			list.add(setting);

			setting = new SettingVO("maps.longitude", primaryLongitude);
			list.add(setting);

			setting = new SettingVO("maps.address", primaryAddress);
			list.add(setting);

		}

		// One call writes the settings and the country codes. The two original snapshots let it
		// compare the state before and after.
		try {
			// update the settings in the database and log the changes
			SettingsAPI.saveGlobalSettings(AdminClientUIUtilities.getCurrentUserVO(), // user that made the changes
					list, // list of settings to save
					originalSettings, // original settings map for determining
										// log entries
					getCountryCodeVOList(), // list of new country codes
					originalCountryCodes, // original list of country codes
					AdminClientUIUtilities.getAdminUserSession());

			// The documents folder is resolved again as a java.io.File after saving. A failure to
			// create it is reported but does not stop the remaining steps.
			File dir = GAFileUtilities.resolveFile(documentsDirectory);
			if (!dir.exists()) {
				// try to create the folder
				if (!dir.mkdirs()) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDocDir"), documentsDirectory));
				}
			}

			// Create home directories for each user if new Home directory
			if (!dir.equals(DPASettings.getCurrentSettings().getDocumentsDirectory())) {
				// Home folders are created only when the resolved folder differs from the one
				// DPASettings reports as current.
				makeUserDirectories(dir);
			}

			// try to copy the index files
			boolean copied = false;
			// When the index folder changes and the current one exists and is readable, the audit
			// log index is copied into a subfolder of the new location.
			File idxDir = GAFileUtilities.resolveFile(indexDirectory);
			if (!idxDir.equals(DPASettings.getCurrentSettings().getIndexDirectory())) {
				// attempt to copy the index directory
				if (DPASettings.getCurrentSettings().getIndexDirectory().exists()
						&& DPASettings.getCurrentSettings().getIndexDirectory().canRead()) {
					// copied is set before the copy attempt, so the global log index rebuild below
					// runs even when the copy throws.
					copied = true;
					try {
						copyGoDriveIndexDirectory(idxDir);
					} catch (Exception e) {
						String errMsg = MessageFormat.format(getBundleString("error.failedIndexCopy"), DPASettings.getCurrentSettings()
								.getIndexDirectory(), idxDir);
						LOGGER.error(errMsg, e);
						UIUtilities.addError(errMsg);
					}
				}
			}

			if (copied) {
				// rebuild indexes
				try {
					GlobalLogIndexManager.getInstance().rebuild();
				} catch (Exception e) {
					String errMsg = getBundleString("error.failedGlobalIndexRebuild");
					LOGGER.error(errMsg, e);
					UIUtilities.addError(errMsg);
				}
			}

			FacesContext facesContext = FacesContext.getCurrentInstance();
			GlobalPreferencesForm prefs = (GlobalPreferencesForm) facesContext.getExternalContext().getApplicationMap()
					.get("globalPreferencesForm");
			// The window title is recomputed only when the preferences form already exists in the
			// application map.
			if (prefs != null) {
				// refresh the window title
				prefs.computeWindowTitle();
			}

			// reset the changes marker
			changesMade = false;

			// Resetting the password models comes after the save succeeded, so a failed save keeps
			// the typed passwords on the page.
			if (httpProxyPasswordModel != null) {
				httpProxyPasswordModel.reset();
			}

			if (smtpPasswordModel != null) {
				smtpPasswordModel.reset();
			}
		} catch (DAOException e) {
			// A database failure returns null, skips finishUpdate and leaves changesMade as it
			// was.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		// finishUpdate adds the success message and picks the navigation outcome.
		return finishUpdate();
	}

	public String finishUpdate() {
		// The success message is formatted with a fixed name as its only argument.
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.settingsUpdated"), "GoAnywhere"));

		// With a pending navigation target, the user goes there directly.
		if (!StringUtilities.isEmpty(navigateTo)) {
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}

		redirecting = false;
		// Keeping the flash messages lets the success message survive the navigation back to the
		// settings page.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		// return to the global settings page
		return "globalSettings";
	}

	public boolean isMapsEnabled() {
		return mapsEnabled;
	}

	public void setMapsEnabled(boolean mapsEnabled) {
		this.mapsEnabled = mapsEnabled;
	}

	public boolean isLocationLinkDisabled() {
		// The link is disabled when maps are off or no key is set, since the chooser is opened
		// with the key.
		if (!mapsEnabled) {
			return true;
		}

		if (StringUtilities.isEmpty(mapKey)) {
			return true;
		}

		return false;
	}

	public void showLocationDialog() {
		// The location chooser receives the map key and the current link label. Without a key,
		// only an error is shown.
		if (StringUtilities.isEmpty(mapKey)) {
			UIUtilities.addError(getBundleString("error.mapkeyrequired"));
		} else {
			DialogUtils.showLocationChooser(getBundleString("label.maps.location"), null, mapKey, getLocationLinkLabel());
		}
	}

	public void locationVerified(SelectEvent event) {
		Object obj = event.getObject();
		// Other selection results are ignored. For a Location, the coordinates are stored as
		// strings and the current key becomes originalMapKey, so setMapKey keeps this location
		// while the key stays the same.
		if (obj instanceof Location) {
			Location loc = (Location) obj;
			primaryLatitude = loc.getLatitude().toString();
			primaryLongitude = loc.getLongitude().toString();
			primaryAddress = loc.getAddress();
			originalMapKey = mapKey;

			changesMade = true;
		}
	}

	public String getMapKey() {
		return mapKey;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
		// Example: with originalMapKey "abc", entering "ABC" keeps the location. Entering "abd"
		// clears latitude, longitude and address, and validateMapSettings then fails until a new
		// location is chosen.
		if (!mapKey.equalsIgnoreCase(originalMapKey)) {
			// Since the map key is used to display the map, we need to clear
			// the address values when a new key is entered
			primaryLatitude = null;
			primaryLongitude = null;
			primaryAddress = null;
		}
	}

	/**
	 * Copies the audit log index files from the current location to the new location.
	 * 
	 * @param targetDir
	 *            The new location for the index files.
	 * @throws DAOException
	 */
	private void copyGoDriveIndexDirectory(File targetDir) throws IOException, DAOException {
		// audit log indexes
		File goDriveDir = new File(targetDir, "auditlog");
		// Only the audit log index is copied, into targetDir/auditlog.
		AuditLogIndexManager.getInstance().copyTo(goDriveDir);
	}

	public SelectItem[] getAvailableLocales() {
		Locale[] locales = Locale.getAvailableLocales();
		// Capacity covers every locale; the extra empty entry makes the list grow once at most.
		List<SelectItem> list = new ArrayList<SelectItem>(locales.length);
		list.add(new SelectItem("", "")); // always add empty value
		for (int i = 0; i < locales.length; i++) {
			if (!StringUtilities.isEmpty(locales[i].getDisplayName())) {
				String label = locales[i].getDisplayName();
				// The value form is language_country. A locale without a country, such as French,
				// gives "fr_", which parseLocale reads back as Locale("fr") because String.split
				// drops the trailing empty part.
				String value = locales[i].getLanguage() + "_" + locales[i].getCountry();

				list.add(new SelectItem(value, label));
			}
		}

		// Sorted with SelectItemComparator, so the empty entry is placed by the comparator
		// together with the rest.
		Collections.sort(list, new SelectItemComparator());

		return list.toArray(new SelectItem[list.size()]);
	}

	/**
	 * Retrieves the current settings and stores them on this object.
	 */
	private void loadCurrentSettings() {
		// Get the reference to the settings DAO
		SettingDAO settingsDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		// Reads the whole settings table once into originalSettings, then derives each field,
		// filling in defaults where a stored value is missing. Order matters: the locale is parsed
		// before the patterns are derived, and the SMS settings are created before
		// loadCountryCodes, which reads their default country.
		try {
			originalSettings = settingsDAO.getSettingsAsMap();

			locale = originalSettings.get("general.locale");
			// A locale that parseLocale cannot read falls back to the JVM default locale for
			// building the default patterns.
			Locale currentLocale = parseLocale(locale);
			if (currentLocale == null) {
				currentLocale = Locale.getDefault();
			}
			// the styles in force: an unset style is the one parseDateStyle/parseTimeStyle fall back to
			dateStyle = parseDateStyle(originalSettings.get("general.dateStyle")) == DateFormat.MEDIUM ? "medium" : "short";
			// Example: a stored "Short" becomes "short". A null or unknown value becomes "medium"
			// for time, while for the date it becomes "short".
			timeStyle = parseTimeStyle(originalSettings.get("general.timeStyle")) == DateFormat.SHORT ? "short" : "medium";

			datePattern = originalSettings.get("general.datePattern");
			// A missing pattern is derived from the style and locale, e.g. the short date style
			// for Locale.US gives "M/d/yy".
			if (StringUtilities.isEmpty(datePattern)) {
				datePattern = getCurrentDatePattern(dateStyle, currentLocale);
			}

			timePattern = originalSettings.get("general.timePattern");
			if (StringUtilities.isEmpty(timePattern)) {
				timePattern = getCurrentTimePattern(timeStyle, currentLocale);
			}

			timestampPattern = originalSettings.get("general.timestampPattern");
			if (StringUtilities.isEmpty(timestampPattern)) {
				timestampPattern = getCurrentTimestampPattern(dateStyle, timeStyle, currentLocale);
			}

			environmentName = originalSettings.get("general.instanceName");
			adminSiteURL = originalSettings.get("general.adminSiteURL");
			packagesDirectory = originalSettings.get("services.packagesDir");
			if (StringUtilities.isEmpty(packagesDirectory)) {
				// Default folders are relative paths under "userdata".
				packagesDirectory = "userdata/packages";
			}
			documentsDirectory = originalSettings.get("data.documentsDirectory");
			if (StringUtilities.isEmpty(documentsDirectory)) {
				documentsDirectory = "userdata/documents";
			}
			indexDirectory = originalSettings.get("data.indexDirectory");
			if (StringUtilities.isEmpty(indexDirectory)) {
				indexDirectory = "userdata/index";
			}
			
			addonWorkspaceDirectory = originalSettings.get("data.addonWorkspaceDir");
			if (StringUtilities.isEmpty(addonWorkspaceDirectory)) {
				addonWorkspaceDirectory = "userdata/addonWorkspace";
			}
			
			monitorsDirectory = originalSettings.get("data.monitorsDirectory");

			runtimeMaxPoolSize = originalSettings.get("runtime.maxPoolSize");
			runtimeThreadKeepAliveTime = originalSettings.get("runtime.threadKeepAliveTime");

			monitorRuntimeMaxPoolSize = originalSettings.get("monitorRuntime.maxPoolSize");
			monitorRuntimeThreadKeepAliveTime = originalSettings.get("monitorRuntime.threadKeepAliveTime");

			serviceLevelAgreementEngineMaxPoolSize = originalSettings.get("serviceLevelAgreementEngine.maxPoolSize");
			serviceLevelAgreementEngineThreadKeepAliveTime = originalSettings.get("serviceLevelAgreementEngine.threadKeepAliveTime");

			smtpHost = originalSettings.get("smtp.host");
			smtpPort = originalSettings.get("smtp.port");
			smtpUser = originalSettings.get("smtp.user");

			String encryptedPassword = originalSettings.get("smtp.password");
			if (encryptedPassword == null) {
				smtpPasswordModel = new ManagePasswordModel();
			} else {
				// Stored passwords are decrypted with EncryptionTool. A CryptoException abandons
				// the rest of loading and is reported on the page.
				smtpPasswordModel = new ManagePasswordModel(EncryptionTool.decryptPassword(encryptedPassword));
			}

			smtpFromName = originalSettings.get("smtp.fromName");
			smtpFromEmail = originalSettings.get("smtp.fromEmail");
			String conType = originalSettings.get("smtp.connectionType");
			// Example: a missing or empty connection type loads as NORMAL.
			smtpConnectionType = !StringUtilities.isEmpty(conType) ? ConnectionType.parse(conType) : ConnectionType.NORMAL;
			smtpSSLContextProtocol = originalSettings.get("smtp.sslContextProtocol");
			smtpEnabledSSLProtocols = originalSettings.get("smtp.enabledSSLProtocols");
			smtpMaxConnections = originalSettings.get("smtp.maxConnections");
			if (StringUtilities.isEmpty(smtpMaxConnections)) {
				// Defaults to one connection when unset.
				smtpMaxConnections = "1";
			}
			smtpTimeout = originalSettings.get("smtp.timeout");

			String strResolveAtProxy = originalSettings.get("global.proxy.resolveAtProxy");
			// When the value is missing, the field keeps its false initializer.
			if (strResolveAtProxy != null) {
				resolveAtProxy = Boolean.parseBoolean(strResolveAtProxy);
			}

			httpProxyType = originalSettings.get("http.proxy.type");
			if (httpProxyType == null) {
				httpProxyType = String.valueOf(Proxy.Type.DIRECT);
			}

			httpProxyHost = originalSettings.get("http.proxy.host");
			if (httpProxyHost == null) {
				httpProxyHost = "";
			}

			httpProxyPort = originalSettings.get("http.proxy.port");
			if (httpProxyPort == null) {
				// The port defaults to "80", and host and username default to empty strings, when
				// unset.
				httpProxyPort = "80";
			}

			httpProxyUsername = originalSettings.get("http.proxy.username");
			if (httpProxyUsername == null) {
				httpProxyUsername = "";
			}

			encryptedPassword = originalSettings.get("http.proxy.password");
			if (encryptedPassword == null) {
				httpProxyPasswordModel = new ManagePasswordModel();
			} else {
				httpProxyPasswordModel = new ManagePasswordModel(EncryptionTool.decryptPassword(encryptedPassword));
			}

			// retrieve the bandwidth limit settings
			outboundLimitEnabled = Boolean.parseBoolean(originalSettings.get("bandwidth.outbound.enabled"));

			// Bandwidth values are parsed without defaults. Integer.parseInt throws
			// NumberFormatException for a missing or non-numeric value, and MaxBytesUnit.parse
			// throws IllegalArgumentException for an unknown code. The catch blocks below handle
			// neither, so these exceptions leave the constructor.
			outboundMaxBytes = Integer.parseInt(originalSettings.get("bandwidth.outbound.maxBytes"));

			outboundMaxBytesUnit = MaxBytesUnit.parse(originalSettings.get("bandwidth.outbound.maxBytesUnit"));

			outboundLimitTime = Boolean.parseBoolean(originalSettings.get("bandwidth.outbound.limitTime"));

			outboundLimitTimeStartTime = TimeOfDayUtilities.convertStringToDate(originalSettings.get("bandwidth.outbound.limitTimeStart"));

			outboundLimitTimeEndTime = TimeOfDayUtilities.convertStringToDate(originalSettings.get("bandwidth.outbound.limitTimeEnd"));

			outboundLimitDays = Boolean.parseBoolean(originalSettings.get("bandwidth.outbound.limitDays"));

			// The stored integer packs the selected weekdays. decode turns it into the list of
			// values used for the page's day selection.
			int daysToLimit = Integer.parseInt(originalSettings.get("bandwidth.outbound.limitDaysOfWeek"));
			outboundLimitDaysToLimit = DayOfWeekUtilities.decode(daysToLimit);

			inboundLimitEnabled = Boolean.parseBoolean(originalSettings.get("bandwidth.inbound.enabled"));

			inboundMaxBytes = Integer.parseInt(originalSettings.get("bandwidth.inbound.maxBytes"));

			inboundMaxBytesUnit = MaxBytesUnit.parse(originalSettings.get("bandwidth.inbound.maxBytesUnit"));

			inboundLimitTime = Boolean.parseBoolean(originalSettings.get("bandwidth.inbound.limitTime"));

			inboundLimitTimeStartTime = TimeOfDayUtilities.convertStringToDate(originalSettings.get("bandwidth.inbound.limitTimeStart"));

			inboundLimitTimeEndTime = TimeOfDayUtilities.convertStringToDate(originalSettings.get("bandwidth.inbound.limitTimeEnd"));

			inboundLimitDays = Boolean.parseBoolean(originalSettings.get("bandwidth.inbound.limitDays"));

			daysToLimit = Integer.parseInt(originalSettings.get("bandwidth.inbound.limitDaysOfWeek"));
			inboundLimitDaysToLimit = DayOfWeekUtilities.decode(daysToLimit);

			fileLockEnabled = Boolean.parseBoolean(originalSettings.get("fileLock.enabled"));
			fileLockTimeout = originalSettings.get("fileLock.timeout");
			if (fileLockTimeout == null) {
				// The lock timeout defaults to "60" when unset.
				fileLockTimeout = "60";
			}

			goFastEnabled = Boolean.parseBoolean(originalSettings.get("gofast.enabled"));
			goFastOverflowDirectory = originalSettings.get("gofast.overflowDirectory");

			// The memory limit is likewise parsed with no default.
			goFastMemoryLimit = Integer.parseInt(originalSettings.get("gofast.memorylimit.size"));
			goFastMemoryUnit = originalSettings.get("gofast.memorylimit.unit");
			goFastDebugMode = Boolean.parseBoolean(originalSettings.get("gofast.debugmode"));

			mapsEnabled = Boolean.parseBoolean(originalSettings.get("maps.enabled"));

			mapKey = originalSettings.get("maps.javascriptkey");
			// The key is stored encrypted and is decrypted only when non-empty. The result also
			// becomes originalMapKey, so the loaded location is kept.
			if (!StringUtilities.isEmpty(mapKey)) {
				mapKey = AESEncryptor.getInstance().decrypt(mapKey);
			}
			originalMapKey = mapKey;

			primaryLatitude = originalSettings.get("maps.latitude");
			primaryLongitude = originalSettings.get("maps.longitude");
			primaryAddress = originalSettings.get("maps.address");

			// load SMS settings
			smsSettings = new SMSSettingsConfig(SMSSettings.create(originalSettings, AdminClientUIUtilities.getCurrentLanguage()),
					AdminClientUIUtilities.getCurrentLanguage());

			// Load default country codes from database
			loadCountryCodes();
		} catch (DAOException e) {
			// Errors are shown on the page, and fields not yet reached keep their initial values.
			UIUtilities.addError(e);
		} catch (CryptoException e) {
			UIUtilities.addError(e);
		}
	}

	public List<CountryCodeVOWrapper> getCountryCodes() {
		return countryCodes;
	}

	public void setCountryCodes(List<CountryCodeVOWrapper> countryCodes) {
		this.countryCodes = countryCodes;
	}

	public void loadCountryCodes() throws DAOException {
		// Load default country codes from database
		originalCountryCodes = CountryCodeAPI.getCountryCodes();
		countryCodes = new ArrayList<CountryCodeVOWrapper>(originalCountryCodes.size());
		for (CountryCodeVO vo : originalCountryCodes) {
			boolean defaultCountry = false;
			// Name matching is exact and case-sensitive, and with no default country stored no row
			// is flagged. If several rows matched, the last one would become defaultCountryCode.
			if (!StringUtilities.isEmpty(smsSettings.getDefaultCountry())) {
				if (vo.getCountryName().equals(smsSettings.getDefaultCountry())) {
					defaultCountry = true;
				}
			}

			CountryCodeVOWrapper vWrapper = new CountryCodeVOWrapper(vo.clone(), defaultCountry);
			countryCodes.add(vWrapper);
			if (defaultCountry) {
				defaultCountryCode = vWrapper;
			}
		}
	}

	private List<CountryCodeVO> getCountryCodeVOList() {
		// A null list is saved as an empty list.
		if (countryCodes != null) {
			List<CountryCodeVO> list = new ArrayList<CountryCodeVO>(countryCodes.size());
			for (CountryCodeVOWrapper vo : countryCodes) {
				list.add(vo.getCountryCodeVO());
			}
			return list;
		}

		return new ArrayList<CountryCodeVO>();
	}

	/**
	 * Creates directories for each of the users for where their documents will be stored.
	 * 
	 * @param baseDir
	 *            The base directory where all user home directories should exist.
	 */
	private void makeUserDirectories(File baseDir) {
		// Creates one folder per user with mkdir, so the base folder must already exist. A failure
		// for one user is reported and the loop moves on to the next user.
		try {
			// Get a list of all configured users
			for (UserVO user : UserAPI.getUsers(AdminClientUIUtilities.getAdminUserSession(), true)) {
				File home = new File(baseDir, user.getName());
				if (!home.exists()) {
					if (!home.mkdir()) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.homeDirCreation"), user.getName(),
								home.getPath()));
					}
				}
			}
		} catch (DAOException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		}
	}

	/**
	 * Creates the display pattern for a date.
	 * 
	 * @param dateStyle
	 *            A style code used for displayed dates.
	 * @param locale
	 *            The locale that should be used.
	 * @return A pattern for displaying the date.
	 */
	private String getCurrentDatePattern(String dateStyle, Locale locale) {
		// Falls back to "yyyy-MM-dd" when the JDK returns a DateFormat that is not a
		// SimpleDateFormat and so has no pattern to read.
		DateFormat df = DateFormat.getDateInstance(parseDateStyle(dateStyle), locale);
		if (df instanceof SimpleDateFormat) {
			return ((SimpleDateFormat) df).toPattern();
		} else {
			return "yyyy-MM-dd";
		}
	}

	/**
	 * Creates the display pattern for a time.
	 * 
	 * @param timeStyle
	 *            A style code used for displayed time.
	 * @param locale
	 *            The locale that should be used.
	 * @return A pattern for displaying the time.
	 */
	private String getCurrentTimePattern(String timeStyle, Locale locale) {
		DateFormat tf = DateFormat.getTimeInstance(parseTimeStyle(timeStyle), locale);
		if (tf instanceof SimpleDateFormat) {
			return ((SimpleDateFormat) tf).toPattern();
		} else {
			return "HH:mm:ss";
		}
	}

	/**
	 * Creates the display pattern for a timestamp.
	 * 
	 * @param dateStyle
	 *            A style code used for displayed dates.
	 * @param timeStyle
	 *            A style code used for displayed time.
	 * @param locale
	 *            The locale that should be used.
	 * @return A pattern for displaying the timestamp.
	 */
	private String getCurrentTimestampPattern(String dateStyle, String timeStyle, Locale locale) {
		DateFormat dtf = DateFormat.getDateTimeInstance(parseDateStyle(dateStyle), parseTimeStyle(timeStyle), locale);

		if (dtf instanceof SimpleDateFormat) {
			return ((SimpleDateFormat) dtf).toPattern();
		} else {
			return "yyyy-MM-dd HH:mm:ss.SSS";
		}
	}

	/**
	 * Creates the DateFormat style code based on the stored style from the database.
	 * 
	 * @param dateStyle
	 *            The name of the date style to parse.
	 * @return An integer representing the style that should be used for date formatting.
	 */
	private int parseDateStyle(String dateStyle) {
		// Matching ignores case, and null and unknown names give SHORT. Example: "MEDIUM" yields
		// DateFormat.MEDIUM.
		if ("short".equalsIgnoreCase(dateStyle)) {
			return DateFormat.SHORT;
		}

		if ("medium".equalsIgnoreCase(dateStyle)) {
			return DateFormat.MEDIUM;
		}

		return DateFormat.SHORT;
	}

	/**
	 * Creates the DateFormat style code based on the stored style from the database.
	 * 
	 * @param timeStyle
	 *            The name of the time style to parse.
	 * @return An integer representing the style that should be used for time formatting.
	 */
	private int parseTimeStyle(String timeStyle) {
		if ("short".equalsIgnoreCase(timeStyle)) {
			return DateFormat.SHORT;
		}

		if ("medium".equalsIgnoreCase(timeStyle)) {
			return DateFormat.MEDIUM;
		}

		// Unknown or null names give MEDIUM for time, unlike dates.
		return DateFormat.MEDIUM;
	}

	/**
	 * Parses a locale of format language_country to return the value used by java.util.Locale objects.
	 * 
	 * @param locale
	 *            A language and country combination separated by an underscore.
	 * @return The matching Locale object.
	 */
	public static Locale parseLocale(String locale) {
		// Examples: "en_US" gives Locale("en", "US"), "de" gives Locale("de"), and a three-part
		// value such as "en_US_x" returns null, which loadCurrentSettings replaces with the
		// default locale.
		String[] parts = locale.split("_");
		// two parts means we have a language and a country
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		} else if (parts.length == 1) {
			// one part means just a language
			return new Locale(parts[0]);
		} else {
			return null; // can't determine the locale
		}
	}

	public ResourceTester getResourceTester() {
		// Created lazily with fixed constructor arguments. submitParameters reads the field
		// directly, so this getter must have run first.
		if (resourceTester == null) {
			resourceTester = new ResourceTester(false, null, false);
		}
		return resourceTester;
	}

	public void setResourceTester(ResourceTester resourceTester) {
		this.resourceTester = resourceTester;
	}

	public void testSmtpResource() {
		// Only host and port are checked before testing. The resource is built from the current
		// unsaved fields, including the plain-text password held in the model.
		if (validateSMTPSettings()) {

			SMTPResource resource = new SMTPResource();

			resource.setHost(smtpHost);
			resource.setUser(smtpUser);
			resource.setPassword(smtpPasswordModel.getPassword());
			resource.setPort(smtpPort);
			resource.setConType(getSmtpConnectionType());
			resource.setSslContextProtocol(smtpSSLContextProtocol);
			resource.setEnabledSSLProtocols(smtpEnabledSSLProtocols);
			resource.setFromEmail(smtpFromEmail);
			resource.setFromName(smtpFromName);
			resource.setTimeout(smtpTimeout);

			getResourceTester().test(resource, 0);
		}
	}

	public void testSmsSendMessage() {
		// The tester's earlier parameters are cleared only when the settings pass test-mode
		// validation.
		if (validateSMSSettings(true)) {
			smsTester.clearSMSTestParameters();
		}
	}

	/**
	 * Callback used to submit the parameters from the test dialog.
	 * 
	 */
	public void submitParameters() {
		// Requires getResourceTester to have run first. The result flag goes back to the page as a
		// callback parameter.
		resourceTester.submitParameters();
		UIUtilities.addCallbackParam("showTestResults", resourceTester.isShowTestResults());
	}

	public void defaultCountryRowClicked(AjaxBehaviorEvent event) {
		// The checkbox state decides the new default. The previous default's flag is cleared
		// first, and unchecking leaves defaultCountryCode null.
		boolean countryClicked = ((SelectBooleanCheckbox) event.getSource()).isSelected();
		// Clear last selected row
		if (defaultCountryCode != null) {
			defaultCountryCode.setDefaultCountry(false);
		}

		if (countryClicked) {
			defaultCountryCode = (CountryCodeVOWrapper) TableUtilities.getSelectedRowObject(event);
		} else {
			defaultCountryCode = null;
		}
	}

	public void countryRowClicked(ActionEvent event) {
		CountryCodeVOWrapper country = (CountryCodeVOWrapper) TableUtilities.getSelectedRowObject(event);
		// A click that resolves to no row keeps the earlier selection.
		if (country != null) {
			this.selectedRow = country;
		}
	}

	public void deleteCountryCode() {
		// The last remaining row cannot be deleted. Deleting the default row also clears
		// defaultCountryCode, so update() then stores a single space as the default.
		if (countryCodes.size() == 1) {
			UIUtilities.addError(getBundleString("error.sms.country.deleteAll"), true);
		} else {
			countryCodes.remove(selectedRow);
			if (selectedRow.isDefaultCountry()) {
				defaultCountryCode = null;
			}
		}
	}

	public void addCountryCode() {
		// New rows go to the top of the table. validateCountries rejects rows whose name is empty,
		// so a new row needs a name before saving.
		countryCodes.add(0, new CountryCodeVOWrapper());
	}

	public static enum MaxBytesUnit {
		/**
		 * Each unit has a one-letter code, and that code is what gets stored, e.g. MB is saved as
		 * "M".
		 */
		GB("G"), MB("M"), KB("K");

		private String code = null;

		private MaxBytesUnit(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Matching ignores case, so "m" and "M" both give MB. An unknown or null code matches
		 * nothing and ends in the exception below.
		 */
		public static MaxBytesUnit parse(String code) {
			for (MaxBytesUnit type : MaxBytesUnit.values()) {
				if (type.getCode().equalsIgnoreCase(code)) {
					return type;
				}
			}

			throw new IllegalArgumentException("Invalid max bytes unit code: " + code);
		}

		public long calculateBytes(int value) {
			long size = 0;

			// The value is widened to long before multiplying, so 4 with GB gives 4294967296
			// instead of overflowing int.
			if (this == GB) {
				size = ((long) value) * 1024 * 1024 * 1024;
			} else if (this == MB) {
				size = ((long) value) * 1024 * 1024;
			} else if (this == KB) {
				size = ((long) value) * 1024;
			}

			return size;
		}
	}

	// ***********************************
	// ---- Save Handler Functionality ----
	// ***********************************

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * Saves changes before navigating to the path specified by <code>navigateTo</code>.
	 * 
	 * @return Outcome String used for navigation
	 */
	@Override
	public String saveRedirect() {
		boolean success = false;

		// With redirecting set, only the success message and outcome are produced. Otherwise the
		// full validate-and-save runs first.
		if (redirecting) {
			success = (finishUpdate() != null);
		} else {
			success = (update() != null);
		}

		// A null outcome counts as failure, and the form is re-rendered with its errors. On
		// success the messages move to the session so they outlive the navigation. continueNav
		// tells the page script whether to go on.
		if (!success) {
			// if there was an error, update the form with the messages
			UIUtilities.update("UpdateSettingsForm");
		} else {
			SaveHandlerUtilities.addMessagesToSession();
		}
		UIUtilities.addCallbackParam("continueNav", success);
		return "globalSettings";
	}

	public boolean isDocumentsDirectoryDisabled() {
		// In restricted mode the directory fields are read-only on the page.
		return SystemInfo.isRestrictedMode();
	}

	public boolean isPackagesDirectoryDisabled() {
		return SystemInfo.isRestrictedMode();
	}

	public boolean isIndexDirectoryDisabled() {
		return SystemInfo.isRestrictedMode();
	}

	public boolean isMonitorsDirectoryDisabled() {
		return SystemInfo.isRestrictedMode();
	}
	
	public boolean isAddonWorkspaceDirectoryDisabled() {
		return SystemInfo.isRestrictedMode();
	}

	public boolean isGoFastOverflowDirectoryDisabled() {
		// The overflow field is also disabled while goFast is off.
		return SystemInfo.isRestrictedMode() || !isGoFastEnabled();
	}

	public boolean isAdminSiteURLDisabled() {
		return SystemInfo.isRestrictedMode();
	}

	public List<SelectItem> getSmsProviders() {
		// Built once: three fixed provider entries come first, then one entry for each enabled SMS
		// add-on, keyed by its UUID.
		if (smsProviders == null) {
			smsProviders = new ArrayList<SelectItem>();
			smsProviders.add(new SelectItem("clickatell", getBundleString("option.SMS.provider.Clickatell")));
			smsProviders.add(new SelectItem("twilio", getBundleString("option.SMS.provider.Twilio")));
			smsProviders.add(new SelectItem("plivo", getBundleString("option.SMS.provider.Plivo")));

			for (CachedAddon addon : AddonCache.getInstance().getEnabledAddons(AddonType.SMS)) {
				SelectItem item = new SelectItem(addon.getAddonUUID(), addon.getName());
				smsProviders.add(item);
			}
		}
		return smsProviders;
	}

	public SMSSettingsConfig getSmsSettings() {
		return smsSettings;
	}

	public String getSmsProvider() {
		return smsSettings.getProviderString();
	}

	public void setSmsProvider(String provider) {
		// use change listener
	}

	public void changeProvider(ValueChangeEvent event) {
		// A new config is created only on a real change. It is built from the provider name alone,
		// without the stored settings map, so the fields of the previous provider are not carried
		// over.
		if (!event.getOldValue().equals(event.getNewValue())) {
			// provider changed
			smsSettings = new SMSSettingsConfig(SMSSettings.create(event.getNewValue().toString()),
					AdminClientUIUtilities.getCurrentLanguage());
		}
	}

	public String getAddonWorkspaceDirectory() {
		return addonWorkspaceDirectory;
	}

	public void setAddonWorkspaceDirectory(String addonWorkspaceDirectory) {
		this.addonWorkspaceDirectory = addonWorkspaceDirectory;
	}

	private static String getBundleString(String key) {
		// Looks up the GlobalSettings bundle for the current language on each call. A missing key
		// throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.GlobalSettings", AdminClientUIUtilities.getCurrentLanguage()).getString(
				key);
	}
}
