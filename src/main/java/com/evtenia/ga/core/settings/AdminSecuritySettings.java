package com.evtenia.ga.core.settings;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.ga.core.user.AdminUserPasswordPolicy;
import com.evtenia.ga.ui.core.ContentSecurityPolicyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The security settings of the admin interface, held as a lazily loaded singleton: session
 * timeout, what admin users may do (save credentials, see resource passwords, API key age), the
 * password policy of admin users and when they are told that their password expires, and the
 * HTTP security headers (HSTS, content security policy, framing). Stored under the "adminsec."
 * keys.
 */
public class AdminSecuritySettings implements Cloneable {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdminSecuritySettings.class);

	private static final String PREFIX = "adminsec.";
	private static final String PASSWORD = PREFIX + "password.";
	private static final String EXPIRATION_NOTIFICATIONS = PREFIX + "expirationNotifications";
	private static final String CONTENT_SECURITY_POLICY_TYPE = PREFIX + "csp.type";

	private static AdminSecuritySettings instance = null;

	private int sessionTimeout = 1800;
	private boolean allowSavingCredentials = false;
	private boolean viewResourcePasswords = false;
	private boolean allowApiKeysNeverExpire = false;
	private int maximumApiKeyAge = 365;
	private int defaultResourcePermissions = 0;
	private boolean allowInterfaceEmbeddedInIFrame = false;
	private boolean allowSessionIdInURL = false;
	private int fileManagerMaxUploadSize = 100;
	private boolean hstsIncludeHeader = false;
	/**
	 * 31536000 seconds is 365 days.
	 */
	private long hstsMaxAge = 31536000L;
	private boolean hstsIncludeSubdomains = false;
	private boolean hstsIncludePreload = false;
	private String contentSecurityPolicyValue = "";
	private ContentSecurityPolicyType contentSecurityPolicyType = ContentSecurityPolicyType.DEFAULT;
	/** Days before a password expires that its owner is told; 0 is an unused notice. */
	private int[] expirationNotifications = new int[] { 0, 0, 0 };
	private AdminUserPasswordPolicy passwordPolicy = new AdminUserPasswordPolicy();

	private AdminSecuritySettings() {
	}

	/**
	 * The shared settings, loaded on first use; a failed load is logged and leaves the defaults.
	 */
	public static synchronized AdminSecuritySettings getInstance() {
		if (instance == null) {
			// The instance is kept even if its first load fails, so later calls never retry the
			// load; only refresh does.
			instance = new AdminSecuritySettings();
			instance.refresh();
		}
		return instance;
	}

	/**
	 * Reloads from the store; missing or unreadable values keep their defaults. A failure is
	 * logged.
	 */
	public synchronized void refresh() {
		// Every field goes back to its default first, so a key removed from the store does not
		// keep its old value. The array and the policy are new objects, so references handed out
		// earlier keep the values they had.
		sessionTimeout = 1800;
		allowSavingCredentials = false;
		viewResourcePasswords = false;
		allowApiKeysNeverExpire = false;
		maximumApiKeyAge = 365;
		defaultResourcePermissions = 0;
		allowInterfaceEmbeddedInIFrame = false;
		allowSessionIdInURL = false;
		fileManagerMaxUploadSize = 100;
		hstsIncludeHeader = false;
		hstsMaxAge = 31536000L;
		hstsIncludeSubdomains = false;
		hstsIncludePreload = false;
		contentSecurityPolicyValue = "";
		contentSecurityPolicyType = ContentSecurityPolicyType.DEFAULT;
		expirationNotifications = new int[] { 0, 0, 0 };
		passwordPolicy = new AdminUserPasswordPolicy();
		try {
			// Only keys that start with "adminsec." are read. The "%" wildcard covers the password
			// keys too.
			Map<String, String> map = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
					.getSettingsAsMap(PREFIX + "%");
		// These key names must match the ones getSettings writes, or a saved value is never read
		// back.
		sessionTimeout = getInt(map, PREFIX + "sessionTimeout", sessionTimeout);
		allowSavingCredentials = getBoolean(map, PREFIX + "allowSavingCredentials", allowSavingCredentials);
		viewResourcePasswords = getBoolean(map, PREFIX + "viewResourcePasswords", viewResourcePasswords);
		allowApiKeysNeverExpire = getBoolean(map, PREFIX + "allowApiKeysNeverExpire", allowApiKeysNeverExpire);
		maximumApiKeyAge = getInt(map, PREFIX + "maximumApiKeyAge", maximumApiKeyAge);
		defaultResourcePermissions = getInt(map, PREFIX + "defaultResourcePermissions", defaultResourcePermissions);
		allowInterfaceEmbeddedInIFrame = getBoolean(map, PREFIX + "allowInterfaceEmbeddedInIFrame", allowInterfaceEmbeddedInIFrame);
		allowSessionIdInURL = getBoolean(map, PREFIX + "allowSessionIdInURL", allowSessionIdInURL);
		fileManagerMaxUploadSize = getInt(map, PREFIX + "fileManagerMaxUploadSize", fileManagerMaxUploadSize);
		hstsIncludeHeader = getBoolean(map, PREFIX + "hsts.includeHeader", hstsIncludeHeader);
		hstsMaxAge = getLong(map, PREFIX + "hsts.maxAge", hstsMaxAge);
		hstsIncludeSubdomains = getBoolean(map, PREFIX + "hsts.includeSubdomains", hstsIncludeSubdomains);
		hstsIncludePreload = getBoolean(map, PREFIX + "hsts.includePreload", hstsIncludePreload);
		contentSecurityPolicyValue = getString(map, PREFIX + "csp.value", contentSecurityPolicyValue);
			// A missing or empty type keeps DEFAULT.
			String value = map.get(CONTENT_SECURITY_POLICY_TYPE);
			if (!StringUtilities.isEmpty(value))
				contentSecurityPolicyType = ContentSecurityPolicyType.parse(value);
			value = map.get(EXPIRATION_NOTIFICATIONS);
			if (!StringUtilities.isEmpty(value)) {
				// For example, "30,7" gives {30, 7, 0}. Parts past the third are dropped, and a
				// missing part stays 0.
				String[] parts = value.split(",");
				for (int i = 0; i < parts.length && i < expirationNotifications.length; i++)
					expirationNotifications[i] = Integer.parseInt(parts[i].trim());
			}
			// This writes into the fresh policy made above, not into one a caller may still hold.
			AdminUserPasswordPolicy p = passwordPolicy;
		p.setEnforced(getBoolean(map, PASSWORD + "enforced", p.isEnforced()));
		p.setMinimumLength(getInt(map, PASSWORD + "minimumLength", p.getMinimumLength()));
		p.setMinimumUpperCaseLetters(getInt(map, PASSWORD + "minimumUpperCaseLetters", p.getMinimumUpperCaseLetters()));
		p.setMinimumLowerCaseLetters(getInt(map, PASSWORD + "minimumLowerCaseLetters", p.getMinimumLowerCaseLetters()));
		p.setMinimumDigits(getInt(map, PASSWORD + "minimumDigits", p.getMinimumDigits()));
		p.setMinimumSpecialCharacters(getInt(map, PASSWORD + "minimumSpecialCharacters", p.getMinimumSpecialCharacters()));
		p.setAllowableSpecialCharacters(getString(map, PASSWORD + "allowableSpecialCharacters", p.getAllowableSpecialCharacters()));
		p.setMinimumPasswordAge(getInt(map, PASSWORD + "minimumAge", p.getMinimumPasswordAge()));
		p.setPasswordExpirationInterval(getInt(map, PASSWORD + "expirationInterval", p.getPasswordExpirationInterval()));
		p.setHistoryEnforced(getBoolean(map, PASSWORD + "historyEnforced", p.isHistoryEnforced()));
		p.setPasswordHistoryThreshold(getInt(map, PASSWORD + "historyThreshold", p.getPasswordHistoryThreshold()));
		} catch (DAOException | IllegalArgumentException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	private static int getInt(Map<String, String> map, String key, int defaultValue) {
		String value = map.get(key);
		// Blank values fall back to the default and surrounding spaces are trimmed, so " 30 "
		// gives 30. Text that is not a number throws.
		return StringUtilities.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
	}

	private static long getLong(Map<String, String> map, String key, long defaultValue) {
		String value = map.get(key);
		return StringUtilities.isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
	}

	private static boolean getBoolean(Map<String, String> map, String key, boolean defaultValue) {
		String value = map.get(key);
		return StringUtilities.isEmpty(value) ? defaultValue : StringUtilities.parseBoolean(value);
	}

	private static String getString(Map<String, String> map, String key, String defaultValue) {
		String value = map.get(key);
		// Unlike the other readers, an empty string is kept; only a missing key falls back to the
		// default.
		return (value == null) ? defaultValue : value;
	}

	/**
	 * @return the settings to store, which refresh reads back
	 */
	public List<SettingVO> getSettings() {
		// Every key here must be one that refresh reads, or the value is saved but lost on the
		// next load.
		List<SettingVO> list = new ArrayList<SettingVO>();
		list.add(new SettingVO(PREFIX + "sessionTimeout", String.valueOf(sessionTimeout)));
		list.add(new SettingVO(PREFIX + "allowSavingCredentials", String.valueOf(allowSavingCredentials)));
		list.add(new SettingVO(PREFIX + "viewResourcePasswords", String.valueOf(viewResourcePasswords)));
		list.add(new SettingVO(PREFIX + "allowApiKeysNeverExpire", String.valueOf(allowApiKeysNeverExpire)));
		list.add(new SettingVO(PREFIX + "maximumApiKeyAge", String.valueOf(maximumApiKeyAge)));
		list.add(new SettingVO(PREFIX + "defaultResourcePermissions", String.valueOf(defaultResourcePermissions)));
		list.add(new SettingVO(PREFIX + "allowInterfaceEmbeddedInIFrame", String.valueOf(allowInterfaceEmbeddedInIFrame)));
		list.add(new SettingVO(PREFIX + "allowSessionIdInURL", String.valueOf(allowSessionIdInURL)));
		list.add(new SettingVO(PREFIX + "fileManagerMaxUploadSize", String.valueOf(fileManagerMaxUploadSize)));
		list.add(new SettingVO(PREFIX + "hsts.includeHeader", String.valueOf(hstsIncludeHeader)));
		list.add(new SettingVO(PREFIX + "hsts.maxAge", String.valueOf(hstsMaxAge)));
		list.add(new SettingVO(PREFIX + "hsts.includeSubdomains", String.valueOf(hstsIncludeSubdomains)));
		list.add(new SettingVO(PREFIX + "hsts.includePreload", String.valueOf(hstsIncludePreload)));
		list.add(new SettingVO(PREFIX + "csp.value", String.valueOf(contentSecurityPolicyValue)));
		list.add(new SettingVO(CONTENT_SECURITY_POLICY_TYPE, contentSecurityPolicyType.getValue()));
		// This is always three comma-separated numbers, with 0 for an unused notice, as refresh
		// parses it.
		list.add(new SettingVO(EXPIRATION_NOTIFICATIONS, getExpirationNotifications()));
		list.add(new SettingVO(PASSWORD + "enforced", String.valueOf(passwordPolicy.isEnforced())));
		list.add(new SettingVO(PASSWORD + "minimumLength", String.valueOf(passwordPolicy.getMinimumLength())));
		list.add(new SettingVO(PASSWORD + "minimumUpperCaseLetters", String.valueOf(passwordPolicy.getMinimumUpperCaseLetters())));
		list.add(new SettingVO(PASSWORD + "minimumLowerCaseLetters", String.valueOf(passwordPolicy.getMinimumLowerCaseLetters())));
		list.add(new SettingVO(PASSWORD + "minimumDigits", String.valueOf(passwordPolicy.getMinimumDigits())));
		list.add(new SettingVO(PASSWORD + "minimumSpecialCharacters", String.valueOf(passwordPolicy.getMinimumSpecialCharacters())));
		list.add(new SettingVO(PASSWORD + "allowableSpecialCharacters", String.valueOf(passwordPolicy.getAllowableSpecialCharacters())));
		list.add(new SettingVO(PASSWORD + "minimumAge", String.valueOf(passwordPolicy.getMinimumPasswordAge())));
		list.add(new SettingVO(PASSWORD + "expirationInterval", String.valueOf(passwordPolicy.getPasswordExpirationInterval())));
		list.add(new SettingVO(PASSWORD + "historyEnforced", String.valueOf(passwordPolicy.isHistoryEnforced())));
		list.add(new SettingVO(PASSWORD + "historyThreshold", String.valueOf(passwordPolicy.getPasswordHistoryThreshold())));
		return list;
	}

	/**
	 * A copy to edit; it is stored with SettingsAPI.saveAdminSecuritySettings.
	 */
	@Override
	public Object clone() {
		AdminSecuritySettings copy = new AdminSecuritySettings();
		copy.sessionTimeout = sessionTimeout;
		copy.allowSavingCredentials = allowSavingCredentials;
		copy.viewResourcePasswords = viewResourcePasswords;
		copy.allowApiKeysNeverExpire = allowApiKeysNeverExpire;
		copy.maximumApiKeyAge = maximumApiKeyAge;
		copy.defaultResourcePermissions = defaultResourcePermissions;
		copy.allowInterfaceEmbeddedInIFrame = allowInterfaceEmbeddedInIFrame;
		copy.allowSessionIdInURL = allowSessionIdInURL;
		copy.fileManagerMaxUploadSize = fileManagerMaxUploadSize;
		copy.hstsIncludeHeader = hstsIncludeHeader;
		copy.hstsMaxAge = hstsMaxAge;
		copy.hstsIncludeSubdomains = hstsIncludeSubdomains;
		copy.hstsIncludePreload = hstsIncludePreload;
		copy.contentSecurityPolicyValue = contentSecurityPolicyValue;
		copy.contentSecurityPolicyType = contentSecurityPolicyType;
		// The array and the policy are copied so that edits to the copy leave the shared instance
		// unchanged.
		copy.expirationNotifications = expirationNotifications.clone();
		copy.passwordPolicy = (AdminUserPasswordPolicy) passwordPolicy.clone();
		return copy;
	}

	public AdminUserPasswordPolicy getPasswordPolicy() {
		// This is the live policy; changing it changes the shared settings at once.
		return passwordPolicy;
	}

	public ContentSecurityPolicyType getContentSecurityPolicyType() {
		return contentSecurityPolicyType;
	}

	public void setContentSecurityPolicyType(ContentSecurityPolicyType contentSecurityPolicyType) {
		this.contentSecurityPolicyType = contentSecurityPolicyType;
	}

	public long getFileManagerMaxUploadSizeInBytes() {
		// The long literals keep the product from overflowing int. For example, 100 MB is
		// 104857600 bytes, and 4096 MB is 4294967296, which is past the int range.
		return fileManagerMaxUploadSize * 1024L * 1024L;
	}

	/**
	 * @return the notice days as text, for example "30,7,1"
	 */
	public String getExpirationNotifications() {
		return expirationNotifications[0] + "," + expirationNotifications[1] + "," + expirationNotifications[2];
	}

	public void setExpirationNotifications(int first, int second, int third) {
		// A new array is made, so a clone taken earlier keeps its own values.
		expirationNotifications = new int[] { first, second, third };
	}

	/**
	 * The notice days, with the unused ones when includeUnused is true.
	 */
	public List<Integer> getExpirationNotificationsAsList(boolean includeUnused) {
		List<Integer> list = new ArrayList<Integer>(3);
		for (int days : expirationNotifications) {
			// With includeUnused false, zero and negative days are left out, so {30, 0, 7} gives
			// [30, 7].
			if (includeUnused || days > 0)
				list.add(Integer.valueOf(days));
		}
		return list;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public boolean isAllowSavingCredentials() {
		return allowSavingCredentials;
	}

	public void setAllowSavingCredentials(boolean allowSavingCredentials) {
		this.allowSavingCredentials = allowSavingCredentials;
	}

	public boolean isViewResourcePasswords() {
		return viewResourcePasswords;
	}

	public void setViewResourcePasswords(boolean viewResourcePasswords) {
		this.viewResourcePasswords = viewResourcePasswords;
	}

	public boolean isAllowApiKeysNeverExpire() {
		return allowApiKeysNeverExpire;
	}

	public void setAllowApiKeysNeverExpire(boolean allowApiKeysNeverExpire) {
		this.allowApiKeysNeverExpire = allowApiKeysNeverExpire;
	}

	public int getMaximumApiKeyAge() {
		return maximumApiKeyAge;
	}

	public void setMaximumApiKeyAge(int maximumApiKeyAge) {
		this.maximumApiKeyAge = maximumApiKeyAge;
	}

	public int getDefaultResourcePermissions() {
		return defaultResourcePermissions;
	}

	public void setDefaultResourcePermissions(int defaultResourcePermissions) {
		this.defaultResourcePermissions = defaultResourcePermissions;
	}

	public boolean isAllowInterfaceEmbeddedInIFrame() {
		return allowInterfaceEmbeddedInIFrame;
	}

	public void setAllowInterfaceEmbeddedInIFrame(boolean allowInterfaceEmbeddedInIFrame) {
		this.allowInterfaceEmbeddedInIFrame = allowInterfaceEmbeddedInIFrame;
	}

	public boolean isAllowSessionIdInURL() {
		return allowSessionIdInURL;
	}

	public void setAllowSessionIdInURL(boolean allowSessionIdInURL) {
		this.allowSessionIdInURL = allowSessionIdInURL;
	}

	public int getFileManagerMaxUploadSize() {
		return fileManagerMaxUploadSize;
	}

	public void setFileManagerMaxUploadSize(int fileManagerMaxUploadSize) {
		this.fileManagerMaxUploadSize = fileManagerMaxUploadSize;
	}

	public boolean isHstsIncludeHeader() {
		return hstsIncludeHeader;
	}

	public void setHstsIncludeHeader(boolean hstsIncludeHeader) {
		this.hstsIncludeHeader = hstsIncludeHeader;
	}

	public long getHstsMaxAge() {
		return hstsMaxAge;
	}

	public void setHstsMaxAge(long hstsMaxAge) {
		this.hstsMaxAge = hstsMaxAge;
	}

	public boolean isHstsIncludeSubdomains() {
		return hstsIncludeSubdomains;
	}

	public void setHstsIncludeSubdomains(boolean hstsIncludeSubdomains) {
		this.hstsIncludeSubdomains = hstsIncludeSubdomains;
	}

	public boolean isHstsIncludePreload() {
		return hstsIncludePreload;
	}

	public void setHstsIncludePreload(boolean hstsIncludePreload) {
		this.hstsIncludePreload = hstsIncludePreload;
	}

	public String getContentSecurityPolicyValue() {
		return contentSecurityPolicyValue;
	}

	public void setContentSecurityPolicyValue(String contentSecurityPolicyValue) {
		this.contentSecurityPolicyValue = contentSecurityPolicyValue;
	}
}
