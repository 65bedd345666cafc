package com.evtenia.dpa.j2ee.forms.securemail;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.j2ee.forms.AddressFilter;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Secure Mail settings: what packages and request-files packages may be (protection levels,
 * password generation and notification, expiration and download ranges, file limits, replies),
 * the Outlook add-in's options, and the address rules that say which senders may mail which
 * recipients. They are kept in the settings table under the "securemail." keys (lists of codes
 * as comma separated values) and the address rule table.
 */
public class SecureMailSettings implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureMailSettings.class);

	private static final String PREFIX = "securemail.";
	private static final String ENABLED = "securemail.enabled";
	private static final String USE_SENDER_FROM_ADDRESS = "securemail.useSenderFromAddress";
	private static final String FILE_LIMIT_PER_PACKAGE = "securemail.fileLimitPerPackage";
	private static final String DEFAULT_SUBJECT = "securemail.defaultSubject";
	private static final String ENABLED_PROTECTION_LEVELS = "securemail.enabledProtectionLevels";
	private static final String DEFAULT_PROTECTION_LEVEL = "securemail.defaultProtectionLevel";
	private static final String ENABLED_PASSWORD_GENERATION = "securemail.enabledPasswordGeneration";
	private static final String DEFAULT_PASSWORD_GENERATION = "securemail.defaultPasswordGeneration";
	private static final String ENABLED_PASSWORD_NOTIFICATION_OPTIONS = "securemail.enabledPasswordNotificationOptions";
	private static final String DEFAULT_PASSWORD_NOTIFICATION_OPTION = "securemail.defaultNotificationPasswordOptions";
	private static final String SEND_PASSWORD_IN_SEPARATE_EMAIL = "securemail.sendPasswordInSeparateEmail";
	private static final String SMS_TEXT_MESSAGE_FORMAT = "securemail.smsTextMessageFormat";
	private static final String ENFORCE_EXPIRATION_RANGE = "securemail.enforceExpirationRange";
	private static final String PACKAGE_EXPIRATION_MIN = "securemail.packageExpirationMin";
	private static final String PACKAGE_EXPIRATION_MAX = "securemail.packageExpirationMax";
	private static final String DEFAULT_PACKAGE_EXPIRATION = "securemail.defaultPackageExpiration";
	private static final String ENFORCE_DOWNLOAD_RANGE = "securemail.enforceDownloadRange";
	private static final String MAX_DOWNLOADS_MIN = "securemail.maxDownloadsMin";
	private static final String MAX_DOWNLOADS_MAX = "securemail.maxDownloadsMax";
	private static final String DEFAULT_MAX_DOWNLOADS = "securemail.defaultMaxDownloads";
	private static final String REPLY_ALLOWED = "securemail.replyAllowed";
	private static final String DEFAULT_REPLY_ALLOWED = "securemail.defaultReplyAllowed";
	private static final String DEFAULT_REQUEST_FILES_SUBJECT = "securemail.requestFiles.defaultSubject";
	private static final String ENABLED_PROTECTION_LEVELS_REQUEST_FILES = "securemail.requestFiles.enabledProtectionLevels";
	private static final String DEFAULT_REQUEST_FILES_PROTECTION_LEVEL = "securemail.requestFiles.defaultProtectionLevel";
	private static final String ENFORCE_EXPIRATION_RANGE_REQUEST_FILES = "securemail.requestFiles.enforceExpirationRange";
	private static final String REQUEST_FILES_EXPIRATION_MIN = "securemail.requestFiles.expirationMin";
	private static final String REQUEST_FILES_EXPIRATION_MAX = "securemail.requestFiles.expirationMax";
	private static final String DEFAULT_REQUEST_FILES_EXPIRATION = "securemail.requestFiles.defaultExpiration";
	private static final String OUTLOOK_MAX_FILE_SIZE = "securemail.outlook.maxFileSize";
	private static final String OUTLOOK_ENFORCE_SETTINGS = "securemail.outlook.enforceSettings";
	private static final String OUTLOOK_ASK_BEFORE_SENDING = "securemail.outlook.askBeforeSending";

	private boolean enabled;
	private boolean useSenderEmailAddress;
	private int fileLimitPerPackage;
	private String defaultSubject;
	private List<String> enabledProtectionLevels;
	private String defaultProtectionLevel;
	private List<String> enabledPasswordGenerations;
	private String defaultPasswordGeneration;
	private List<String> enabledPasswordNotificationOptions;
	private String defaultPasswordNotificationOption;
	private boolean passwordNotificationsAllowedEmail;
	private boolean passwordNotificationsAllowedSMS;
	private boolean sendPasswordInSeparateEmail;
	private String smsTextMessageFormat;
	private boolean enforceExpirationRange;
	private int packageExpirationMin;
	private int packageExpirationMax;
	private String defaultPackageExpiration;
	private boolean enforceDownloadRange;
	private int maxDownloadsMin;
	private int maxDownloadsMax;
	private String defaultMaxDownloads;
	private boolean replyAllowed;
	private boolean defaultReplyAllowed;
	private String defaultRequestFilesSubject;
	private List<String> enabledProtectionLevelsRequestFiles;
	private String defaultRequestFilesProtectionLevel;
	private boolean enforceExpirationRangeRequestFiles;
	private int requestFilesExpirationMin;
	private int requestFilesExpirationMax;
	private String defaultRequestFilesExpiration;
	private int outlookMaxFileSize;
	private boolean outlookEnforceSettings;
	private boolean outlookAskBeforeSending;

	private List<AddressRuleVO> addressRules = new ArrayList<AddressRuleVO>();
	private AddressFilter addressFilter = null;

	private SecureMailSettings()
	{
		try
		{
			load();
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			setDefaults();
		}
	}

	private static class SecureMailSettingsHolder
	{
		public static final SecureMailSettings INSTANCE = new SecureMailSettings();
	}

	public static SecureMailSettings getInstance()
	{
		return SecureMailSettingsHolder.INSTANCE;
	}

	private void setDefaults()
	{
		enabled = true;
		useSenderEmailAddress = false;
		fileLimitPerPackage = 0;
		defaultSubject = "";
		enabledProtectionLevels = codes(ProtectionLevel.URL.getCode(), ProtectionLevel.PASSWORD.getCode(),
			ProtectionLevel.CERTIFIED_DELIVERY.getCode());
		defaultProtectionLevel = ProtectionLevel.PASSWORD.getCode();
		enabledPasswordGenerations = codes(PasswordGeneration.SYSTEM.getCode(), PasswordGeneration.MANUAL.getCode());
		defaultPasswordGeneration = PasswordGeneration.SYSTEM.getCode();
		enabledPasswordNotificationOptions = codes(PasswordNotificationOptions.EMAIL.getCode(),
			PasswordNotificationOptions.NONE.getCode());
		defaultPasswordNotificationOption = PasswordNotificationOptions.EMAIL.getCode();
		sendPasswordInSeparateEmail = true;
		smsTextMessageFormat = "${password}";
		enforceExpirationRange = false;
		packageExpirationMin = 1;
		packageExpirationMax = 30;
		defaultPackageExpiration = "";
		enforceDownloadRange = false;
		maxDownloadsMin = 1;
		maxDownloadsMax = 10;
		defaultMaxDownloads = "";
		replyAllowed = true;
		defaultReplyAllowed = true;
		defaultRequestFilesSubject = "";
		enabledProtectionLevelsRequestFiles = codes(ProtectionLevel.URL.getCode(), ProtectionLevel.CERTIFIED_DELIVERY.getCode());
		defaultRequestFilesProtectionLevel = ProtectionLevel.URL.getCode();
		enforceExpirationRangeRequestFiles = false;
		requestFilesExpirationMin = 1;
		requestFilesExpirationMax = 30;
		defaultRequestFilesExpiration = "";
		outlookMaxFileSize = 0;
		outlookEnforceSettings = false;
		outlookAskBeforeSending = false;
	}

	/**
	 * Defaults first, then every stored "securemail." setting over them, then the address rules.
	 */
	private synchronized void load() throws DAOException
	{
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		Map<String, String> map = factory.getSettingDAO().getSettingsAsMap(PREFIX + "%");
		List<AddressRuleVO> rules = factory.getAddressRuleDAO().getAddressRules();
		setDefaults();

		enabled = getBoolean(map, ENABLED, enabled);
		useSenderEmailAddress = getBoolean(map, USE_SENDER_FROM_ADDRESS, useSenderEmailAddress);
		fileLimitPerPackage = getInt(map, FILE_LIMIT_PER_PACKAGE, fileLimitPerPackage);
		defaultSubject = getText(map, DEFAULT_SUBJECT, defaultSubject);
		enabledProtectionLevels = getList(map, ENABLED_PROTECTION_LEVELS, enabledProtectionLevels);
		defaultProtectionLevel = getText(map, DEFAULT_PROTECTION_LEVEL, defaultProtectionLevel);
		enabledPasswordGenerations = getList(map, ENABLED_PASSWORD_GENERATION, enabledPasswordGenerations);
		defaultPasswordGeneration = getText(map, DEFAULT_PASSWORD_GENERATION, defaultPasswordGeneration);
		enabledPasswordNotificationOptions = getList(map, ENABLED_PASSWORD_NOTIFICATION_OPTIONS, enabledPasswordNotificationOptions);
		defaultPasswordNotificationOption = getText(map, DEFAULT_PASSWORD_NOTIFICATION_OPTION, defaultPasswordNotificationOption);
		sendPasswordInSeparateEmail = getBoolean(map, SEND_PASSWORD_IN_SEPARATE_EMAIL, sendPasswordInSeparateEmail);
		smsTextMessageFormat = getText(map, SMS_TEXT_MESSAGE_FORMAT, smsTextMessageFormat);
		enforceExpirationRange = getBoolean(map, ENFORCE_EXPIRATION_RANGE, enforceExpirationRange);
		packageExpirationMin = getInt(map, PACKAGE_EXPIRATION_MIN, packageExpirationMin);
		packageExpirationMax = getInt(map, PACKAGE_EXPIRATION_MAX, packageExpirationMax);
		defaultPackageExpiration = getText(map, DEFAULT_PACKAGE_EXPIRATION, defaultPackageExpiration);
		enforceDownloadRange = getBoolean(map, ENFORCE_DOWNLOAD_RANGE, enforceDownloadRange);
		maxDownloadsMin = getInt(map, MAX_DOWNLOADS_MIN, maxDownloadsMin);
		maxDownloadsMax = getInt(map, MAX_DOWNLOADS_MAX, maxDownloadsMax);
		defaultMaxDownloads = getText(map, DEFAULT_MAX_DOWNLOADS, defaultMaxDownloads);
		replyAllowed = getBoolean(map, REPLY_ALLOWED, replyAllowed);
		defaultReplyAllowed = getBoolean(map, DEFAULT_REPLY_ALLOWED, defaultReplyAllowed);
		defaultRequestFilesSubject = getText(map, DEFAULT_REQUEST_FILES_SUBJECT, defaultRequestFilesSubject);
		enabledProtectionLevelsRequestFiles = getList(map, ENABLED_PROTECTION_LEVELS_REQUEST_FILES, enabledProtectionLevelsRequestFiles);
		defaultRequestFilesProtectionLevel = getText(map, DEFAULT_REQUEST_FILES_PROTECTION_LEVEL, defaultRequestFilesProtectionLevel);
		enforceExpirationRangeRequestFiles = getBoolean(map, ENFORCE_EXPIRATION_RANGE_REQUEST_FILES, enforceExpirationRangeRequestFiles);
		requestFilesExpirationMin = getInt(map, REQUEST_FILES_EXPIRATION_MIN, requestFilesExpirationMin);
		requestFilesExpirationMax = getInt(map, REQUEST_FILES_EXPIRATION_MAX, requestFilesExpirationMax);
		defaultRequestFilesExpiration = getText(map, DEFAULT_REQUEST_FILES_EXPIRATION, defaultRequestFilesExpiration);
		outlookMaxFileSize = getInt(map, OUTLOOK_MAX_FILE_SIZE, outlookMaxFileSize);
		outlookEnforceSettings = getBoolean(map, OUTLOOK_ENFORCE_SETTINGS, outlookEnforceSettings);
		outlookAskBeforeSending = getBoolean(map, OUTLOOK_ASK_BEFORE_SENDING, outlookAskBeforeSending);
		loadPasswordNotificationOptions();

		setAddressRules(rules);
	}

	public synchronized void refresh() throws DAOException
	{
		load();
	}

	/**
	 * Stores these settings and address rules through the settings API, which writes the admin
	 * log of what changed (whether the ignored attachments changed comes from the caller).
	 */
	public synchronized void save(boolean ignoredAttachmentsChanged, UserSession adminSession) throws DAOException
	{
		List<SettingVO> settings = getSettings();
		SecureMailSettings current = getInstance();
		Map<String, String> previous = SettingsAPI.getSettingsAsMap(current.getSettings());
		List<AddressRuleVO> previousRules = new ArrayList<AddressRuleVO>(current.getAddressRules());
		SettingsAPI.saveSecureMailSettings(AdminClientUIUtilities.getCurrentUserVO(), settings, previous,
			SettingsAPI.getSettingsAsMap(settings), previousRules, addressRules, ignoredAttachmentsChanged, adminSession);
	}

	/**
	 * The settings for clients (the Outlook add-in, the desktop clients), named by their setting
	 * key without the "securemail." prefix; lists as comma separated codes.
	 */
	public Properties toProperties()
	{
		Properties properties = new Properties();
		for (SettingVO setting : getSettings())
			properties.setProperty(setting.getName().substring(PREFIX.length()), setting.getValue() == null ? "" : setting.getValue());
		return properties;
	}

	private List<SettingVO> getSettings()
	{
		List<SettingVO> list = new ArrayList<SettingVO>(40);
		list.add(new SettingVO(ENABLED, String.valueOf(enabled)));
		list.add(new SettingVO(USE_SENDER_FROM_ADDRESS, String.valueOf(useSenderEmailAddress)));
		list.add(new SettingVO(FILE_LIMIT_PER_PACKAGE, String.valueOf(fileLimitPerPackage)));
		list.add(new SettingVO(DEFAULT_SUBJECT, defaultSubject));
		list.add(new SettingVO(ENABLED_PROTECTION_LEVELS, CollectionsUtilities.listToCSV(enabledProtectionLevels)));
		list.add(new SettingVO(DEFAULT_PROTECTION_LEVEL, defaultProtectionLevel));
		list.add(new SettingVO(ENABLED_PASSWORD_GENERATION, CollectionsUtilities.listToCSV(enabledPasswordGenerations)));
		list.add(new SettingVO(DEFAULT_PASSWORD_GENERATION, defaultPasswordGeneration));
		list.add(new SettingVO(ENABLED_PASSWORD_NOTIFICATION_OPTIONS, CollectionsUtilities.listToCSV(enabledPasswordNotificationOptions)));
		list.add(new SettingVO(DEFAULT_PASSWORD_NOTIFICATION_OPTION, defaultPasswordNotificationOption));
		list.add(new SettingVO(SEND_PASSWORD_IN_SEPARATE_EMAIL, String.valueOf(sendPasswordInSeparateEmail)));
		list.add(new SettingVO(SMS_TEXT_MESSAGE_FORMAT, smsTextMessageFormat));
		list.add(new SettingVO(ENFORCE_EXPIRATION_RANGE, String.valueOf(enforceExpirationRange)));
		list.add(new SettingVO(PACKAGE_EXPIRATION_MIN, String.valueOf(packageExpirationMin)));
		list.add(new SettingVO(PACKAGE_EXPIRATION_MAX, String.valueOf(packageExpirationMax)));
		list.add(new SettingVO(DEFAULT_PACKAGE_EXPIRATION, defaultPackageExpiration));
		list.add(new SettingVO(ENFORCE_DOWNLOAD_RANGE, String.valueOf(enforceDownloadRange)));
		list.add(new SettingVO(MAX_DOWNLOADS_MIN, String.valueOf(maxDownloadsMin)));
		list.add(new SettingVO(MAX_DOWNLOADS_MAX, String.valueOf(maxDownloadsMax)));
		list.add(new SettingVO(DEFAULT_MAX_DOWNLOADS, defaultMaxDownloads));
		list.add(new SettingVO(REPLY_ALLOWED, String.valueOf(replyAllowed)));
		list.add(new SettingVO(DEFAULT_REPLY_ALLOWED, String.valueOf(defaultReplyAllowed)));
		list.add(new SettingVO(DEFAULT_REQUEST_FILES_SUBJECT, defaultRequestFilesSubject));
		list.add(new SettingVO(ENABLED_PROTECTION_LEVELS_REQUEST_FILES, CollectionsUtilities.listToCSV(enabledProtectionLevelsRequestFiles)));
		list.add(new SettingVO(DEFAULT_REQUEST_FILES_PROTECTION_LEVEL, defaultRequestFilesProtectionLevel));
		list.add(new SettingVO(ENFORCE_EXPIRATION_RANGE_REQUEST_FILES, String.valueOf(enforceExpirationRangeRequestFiles)));
		list.add(new SettingVO(REQUEST_FILES_EXPIRATION_MIN, String.valueOf(requestFilesExpirationMin)));
		list.add(new SettingVO(REQUEST_FILES_EXPIRATION_MAX, String.valueOf(requestFilesExpirationMax)));
		list.add(new SettingVO(DEFAULT_REQUEST_FILES_EXPIRATION, defaultRequestFilesExpiration));
		list.add(new SettingVO(OUTLOOK_MAX_FILE_SIZE, String.valueOf(outlookMaxFileSize)));
		list.add(new SettingVO(OUTLOOK_ENFORCE_SETTINGS, String.valueOf(outlookEnforceSettings)));
		list.add(new SettingVO(OUTLOOK_ASK_BEFORE_SENDING, String.valueOf(outlookAskBeforeSending)));
		return list;
	}

	/**
	 * Works out from the enabled password notification options whether e-mail and SMS
	 * notifications are allowed.
	 */
	public void loadPasswordNotificationOptions()
	{
		passwordNotificationsAllowedEmail = enabledPasswordNotificationOptions.contains(PasswordNotificationOptions.EMAIL.getCode());
		passwordNotificationsAllowedSMS = enabledPasswordNotificationOptions.contains(PasswordNotificationOptions.SMS.getCode());
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isUseSenderEmailAddress()
	{
		return useSenderEmailAddress;
	}

	public void setUseSenderEmailAddress(boolean useSenderEmailAddress)
	{
		this.useSenderEmailAddress = useSenderEmailAddress;
	}

	/**
	 * The most files a package may hold; 0 for no limit.
	 */
	public int getFileLimitPerPackage()
	{
		return fileLimitPerPackage;
	}

	public void setFileLimitPerPackage(int fileLimitPerPackage)
	{
		this.fileLimitPerPackage = fileLimitPerPackage;
	}

	public String getDefaultSubject()
	{
		return defaultSubject;
	}

	public void setDefaultSubject(String defaultSubject)
	{
		this.defaultSubject = defaultSubject;
	}

	public List<String> getEnabledProtectionLevels()
	{
		return enabledProtectionLevels;
	}

	public void setEnabledProtectionLevels(List<String> enabledProtectionLevels)
	{
		this.enabledProtectionLevels = enabledProtectionLevels;
	}

	public String getDefaultProtectionLevel()
	{
		return defaultProtectionLevel;
	}

	public void setDefaultProtectionLevel(String defaultProtectionLevel)
	{
		this.defaultProtectionLevel = defaultProtectionLevel;
	}

	public boolean isPasswordProtectedAllowed()
	{
		return enabledProtectionLevels.contains(ProtectionLevel.PASSWORD.getCode());
	}

	public boolean isUrlProtectedAllowed()
	{
		return enabledProtectionLevels.contains(ProtectionLevel.URL.getCode());
	}

	public boolean isCertifiedDeliveryAllowed()
	{
		return enabledProtectionLevels.contains(ProtectionLevel.CERTIFIED_DELIVERY.getCode());
	}

	public List<String> getEnabledPasswordGenerations()
	{
		return enabledPasswordGenerations;
	}

	public void setEnabledPasswordGenerations(List<String> enabledPasswordGenerations)
	{
		this.enabledPasswordGenerations = enabledPasswordGenerations;
	}

	public String getDefaultPasswordGeneration()
	{
		return defaultPasswordGeneration;
	}

	public void setDefaultPasswordGeneration(String defaultPasswordGeneration)
	{
		this.defaultPasswordGeneration = defaultPasswordGeneration;
	}

	public boolean isPasswordGeneratedAutomaticallyOnly()
	{
		return enabledPasswordGenerations.size() == 1 && enabledPasswordGenerations.contains(PasswordGeneration.SYSTEM.getCode());
	}

	public boolean isPasswordGeneratedManuallyOnly()
	{
		return enabledPasswordGenerations.size() == 1 && enabledPasswordGenerations.contains(PasswordGeneration.MANUAL.getCode());
	}

	public List<String> getEnabledPasswordNotificationOptions()
	{
		return enabledPasswordNotificationOptions;
	}

	public void setEnabledPasswordNotificationOptions(List<String> enabledPasswordNotificationOptions)
	{
		this.enabledPasswordNotificationOptions = enabledPasswordNotificationOptions;
	}

	public String getDefaultPasswordNotificationOption()
	{
		return defaultPasswordNotificationOption;
	}

	public void setDefaultPasswordNotificationOption(String defaultPasswordNotificationOption)
	{
		this.defaultPasswordNotificationOption = defaultPasswordNotificationOption;
	}

	public boolean isPasswordNotificationsAllowedEmail()
	{
		return passwordNotificationsAllowedEmail;
	}

	public boolean isEmailPasswordNotificationAllowed()
	{
		return passwordNotificationsAllowedEmail;
	}

	public boolean isPasswordNotificationsAllowedSMS()
	{
		return passwordNotificationsAllowedSMS;
	}

	public boolean isSendPasswordInSeparateEmail()
	{
		return sendPasswordInSeparateEmail;
	}

	public void setSendPasswordInSeparateEmail(boolean sendPasswordInSeparateEmail)
	{
		this.sendPasswordInSeparateEmail = sendPasswordInSeparateEmail;
	}

	/**
	 * The text of the SMS that carries a package password; ${password} stands for it.
	 */
	public String getSmsTextMessageFormat()
	{
		return smsTextMessageFormat;
	}

	public void setSmsTextMessageFormat(String smsTextMessageFormat)
	{
		this.smsTextMessageFormat = smsTextMessageFormat;
	}

	public boolean isEnforceExpirationRange()
	{
		return enforceExpirationRange;
	}

	public void setEnforceExpirationRange(boolean enforceExpirationRange)
	{
		this.enforceExpirationRange = enforceExpirationRange;
	}

	public int getPackageExpirationMin()
	{
		return packageExpirationMin;
	}

	public void setPackageExpirationMin(int packageExpirationMin)
	{
		this.packageExpirationMin = packageExpirationMin;
	}

	public int getPackageExpirationMax()
	{
		return packageExpirationMax;
	}

	public void setPackageExpirationMax(int packageExpirationMax)
	{
		this.packageExpirationMax = packageExpirationMax;
	}

	/**
	 * Days, as text; empty for no default.
	 */
	public String getDefaultPackageExpiration()
	{
		return defaultPackageExpiration;
	}

	public void setDefaultPackageExpiration(String defaultPackageExpiration)
	{
		this.defaultPackageExpiration = defaultPackageExpiration;
	}

	public boolean isEnforceDownloadRange()
	{
		return enforceDownloadRange;
	}

	public void setEnforceDownloadRange(boolean enforceDownloadRange)
	{
		this.enforceDownloadRange = enforceDownloadRange;
	}

	public int getMaxDownloadsMin()
	{
		return maxDownloadsMin;
	}

	public void setMaxDownloadsMin(int maxDownloadsMin)
	{
		this.maxDownloadsMin = maxDownloadsMin;
	}

	public int getMaxDownloadsMax()
	{
		return maxDownloadsMax;
	}

	public void setMaxDownloadsMax(int maxDownloadsMax)
	{
		this.maxDownloadsMax = maxDownloadsMax;
	}

	/**
	 * A count, as text; empty for no default.
	 */
	public String getDefaultMaxDownloads()
	{
		return defaultMaxDownloads;
	}

	public void setDefaultMaxDownloads(String defaultMaxDownloads)
	{
		this.defaultMaxDownloads = defaultMaxDownloads;
	}

	public boolean isReplyAllowed()
	{
		return replyAllowed;
	}

	public void setReplyAllowed(boolean replyAllowed)
	{
		this.replyAllowed = replyAllowed;
	}

	public boolean getDefaultReplyAllowed()
	{
		return defaultReplyAllowed;
	}

	public void setDefaultReplyAllowed(boolean defaultReplyAllowed)
	{
		this.defaultReplyAllowed = defaultReplyAllowed;
	}

	public String getDefaultRequestFilesSubject()
	{
		return defaultRequestFilesSubject;
	}

	public void setDefaultRequestFilesSubject(String defaultRequestFilesSubject)
	{
		this.defaultRequestFilesSubject = defaultRequestFilesSubject;
	}

	public List<String> getEnabledProtectionLevelsRequestFiles()
	{
		return enabledProtectionLevelsRequestFiles;
	}

	public void setEnabledProtectionLevelsRequestFiles(List<String> enabledProtectionLevelsRequestFiles)
	{
		this.enabledProtectionLevelsRequestFiles = enabledProtectionLevelsRequestFiles;
	}

	public String getDefaultRequestFilesProtectionLevel()
	{
		return defaultRequestFilesProtectionLevel;
	}

	public void setDefaultRequestFilesProtectionLevel(String defaultRequestFilesProtectionLevel)
	{
		this.defaultRequestFilesProtectionLevel = defaultRequestFilesProtectionLevel;
	}

	public boolean isRequestFilesUrlProtectedAllowed()
	{
		return enabledProtectionLevelsRequestFiles.contains(ProtectionLevel.URL.getCode());
	}

	public boolean isRequestFilesCertifiedDeliveryAllowed()
	{
		return enabledProtectionLevelsRequestFiles.contains(ProtectionLevel.CERTIFIED_DELIVERY.getCode());
	}

	public boolean isEnforceExpirationRangeRequestFiles()
	{
		return enforceExpirationRangeRequestFiles;
	}

	public void setEnforceExpirationRangeRequestFiles(boolean enforceExpirationRangeRequestFiles)
	{
		this.enforceExpirationRangeRequestFiles = enforceExpirationRangeRequestFiles;
	}

	public int getRequestFilesExpirationMin()
	{
		return requestFilesExpirationMin;
	}

	public void setRequestFilesExpirationMin(int requestFilesExpirationMin)
	{
		this.requestFilesExpirationMin = requestFilesExpirationMin;
	}

	public int getRequestFilesExpirationMax()
	{
		return requestFilesExpirationMax;
	}

	public void setRequestFilesExpirationMax(int requestFilesExpirationMax)
	{
		this.requestFilesExpirationMax = requestFilesExpirationMax;
	}

	public String getDefaultRequestFilesExpiration()
	{
		return defaultRequestFilesExpiration;
	}

	public void setDefaultRequestFilesExpiration(String defaultRequestFilesExpiration)
	{
		this.defaultRequestFilesExpiration = defaultRequestFilesExpiration;
	}

	/**
	 * Above 0, the add-in offers Secure Mail for attachments larger than this many MB; 0 for all
	 * attachments, -1 never.
	 */
	public int getOutlookMaxFileSize()
	{
		return outlookMaxFileSize;
	}

	public void setOutlookMaxFileSize(int outlookMaxFileSize)
	{
		this.outlookMaxFileSize = outlookMaxFileSize;
	}

	public boolean isOutlookEnforceSettings()
	{
		return outlookEnforceSettings;
	}

	public void setOutlookEnforceSettings(boolean outlookEnforceSettings)
	{
		this.outlookEnforceSettings = outlookEnforceSettings;
	}

	public boolean isOutlookAskBeforeSending()
	{
		return outlookAskBeforeSending;
	}

	public void setOutlookAskBeforeSending(boolean outlookAskBeforeSending)
	{
		this.outlookAskBeforeSending = outlookAskBeforeSending;
	}

	public List<AddressRuleVO> getAddressRules()
	{
		return addressRules;
	}

	public void setAddressRules(List<AddressRuleVO> addressRules)
	{
		this.addressRules = addressRules == null ? new ArrayList<AddressRuleVO>() : addressRules;
		this.addressFilter = new AddressFilter(this.addressRules);
	}

	/**
	 * Decides by the address rules whether a sender may mail a recipient.
	 */
	public AddressFilter getAddressFilter()
	{
		return addressFilter;
	}

	/**
	 * A copy with its own lists, so changes to it leave these settings alone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		SecureMailSettings copy = (SecureMailSettings) super.clone();
		copy.enabledProtectionLevels = new ArrayList<String>(enabledProtectionLevels);
		copy.enabledPasswordGenerations = new ArrayList<String>(enabledPasswordGenerations);
		copy.enabledPasswordNotificationOptions = new ArrayList<String>(enabledPasswordNotificationOptions);
		copy.enabledProtectionLevelsRequestFiles = new ArrayList<String>(enabledProtectionLevelsRequestFiles);
		copy.setAddressRules(new ArrayList<AddressRuleVO>(addressRules));
		return copy;
	}

	private static List<String> codes(String... codes)
	{
		List<String> list = new ArrayList<String>(codes.length);
		for (String code : codes)
			list.add(code);
		return list;
	}

	private static boolean getBoolean(Map<String, String> map, String key, boolean value)
	{
		String text = map.get(key);
		return StringUtilities.isEmpty(text) ? value : Boolean.parseBoolean(text.trim());
	}

	private static int getInt(Map<String, String> map, String key, int value)
	{
		String text = map.get(key);
		if (StringUtilities.isEmpty(text))
			return value;
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			LOGGER.warn(e.getMessage());
			return value;
		}
	}

	/**
	 * A stored value, an empty one included (blank subjects are settings too); the default only
	 * when the key is missing.
	 */
	private static String getText(Map<String, String> map, String key, String value)
	{
		return map.containsKey(key) ? (map.get(key) == null ? "" : map.get(key).trim()) : value;
	}

	private static List<String> getList(Map<String, String> map, String key, List<String> value)
	{
		String text = map.get(key);
		return text == null ? value : CollectionsUtilities.csvToList(text, true);
	}
}
