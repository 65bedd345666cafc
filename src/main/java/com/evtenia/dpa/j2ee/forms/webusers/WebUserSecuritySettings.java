package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.security.DevicePolicy;
import com.evtenia.dpa.security.UsernamePolicy;
import com.evtenia.dpa.security.WebUserPasswordPolicy;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The web user security settings: the password, user name and device policies, failed login and
 * inactivity limits, password expiration notices and which profile fields are required. They are
 * kept in the settings table under "wusr." names; the anonymous login method's own settings say
 * whether anonymous access is on.
 */
public class WebUserSecuritySettings implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(WebUserSecuritySettings.class);

	/**
	 * With "%" appended this is the pattern load passes to read every setting whose name starts
	 * with "wusr.".
	 */
	private static final String PREFIX = "wusr.";
	private static final String MAX_LOGIN_ATTEMPTS = "wusr.maxLoginAttempts";
	private static final String MAX_INACTIVE_DAYS = "wusr.maxInactiveDays";
	private static final String EXPIRATION_NOTIFICATIONS = "wusr.expirationNotifications";
	private static final String EMAIL_REQUIRED = "wusr.emailRequired";
	private static final String EMAIL_UNIQUE = "wusr.emailUnique";
	private static final String FIRST_AND_LAST_NAME = "wusr.firstAndLastName";
	private static final String ORGANIZATION = "wusr.organization";
	private static final String PHONE = "wusr.phone";
	private static final String CONSOLIDATE_SUBFOLDERS = "wusr.consolidateSubfolders";
	private static final String SHOW_ANONYMOUS_PASSWORD = "wusr.showAnonymousPasswordInRemarks";
	/**
	 * These prefixes end with a dot and the policy field name is appended, e.g. "wusr.password." +
	 * "minimumLength".
	 */
	private static final String PASSWORD = "wusr.password.";
	private static final String USERNAME = "wusr.username.";
	private static final String DEVICE = "wusr.device.";

	/**
	 * Where a profile field is asked for: required, on the self-registration form and on the
	 * profile update form.
	 */
	private static final String REQUIRED = ".required";
	/**
	 * Appended to a field prefix, e.g. "wusr.phone" + ".update" gives "wusr.phone.update".
	 */
	private static final String SELF_REGISTRATION = ".selfRegistration";
	private static final String UPDATE = ".update";

	/**
	 * The one shared object; it is created and loaded only inside getCurrentSettings, under the
	 * class lock.
	 */
	private static WebUserSecuritySettings instance = null;

	private int maxLoginAttempts = 0;
	private int maxInactiveDays = 0;
	/**
	 * Always three entries: save writes indexes 0 to 2 and load fills at most three.
	 */
	private int[] expirationNotifications = new int[] { 0, 0, 0 };
	private boolean emailRequired = false;
	private boolean emailUnique = false;
	private boolean firstAndLastNameRequired = false;
	private boolean firstAndLastNameSelfRegistration = false;
	private boolean firstAndLastNameUpdate = false;
	private boolean organizationRequired = false;
	private boolean organizationSelfRegistration = false;
	private boolean organizationUpdate = false;
	private boolean phoneRequired = false;
	private boolean phoneSelfRegistration = false;
	private boolean phoneUpdate = false;
	private boolean consolidateSubfolders = false;
	private boolean showAnonymousPasswordInRemarks = false;
	private boolean anonymousLoginMethodEnabled = false;
	private WebUserPasswordPolicy passwordPolicy = null;
	private UsernamePolicy usernamePolicy = null;
	private DevicePolicy devicePolicy = null;

	/**
	 * The settings as last read or saved, to tell what a save changes.
	 */
	private Map<String, String> storedSettings = null;

	private WebUserSecuritySettings()
	{
	}

	/**
	 * The shared settings, loaded on first use; a failed load is logged and leaves the defaults.
	 */
	public static synchronized WebUserSecuritySettings getCurrentSettings()
	{
		// The instance is stored before it loads, so a failed load still leaves it in place with
		// the defaults, and later calls do not retry; only refresh loads again.
		if (instance == null)
		{
			instance = new WebUserSecuritySettings();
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
	 * A failed refresh leaves the defaults, not the previous values, since load resets everything
	 * before reading.
	 */
	public synchronized void refresh() throws DAOException
	{
		load();
	}

	/**
	 * The self-registration and update flags default to true here while the field initializers say
	 * false. New policy objects replace the old ones, so references taken earlier from the getters
	 * no longer belong to these settings. anonymousLoginMethodEnabled is not reset here.
	 */
	private void setDefaults()
	{
		maxLoginAttempts = 0;
		maxInactiveDays = 0;
		expirationNotifications = new int[] { 0, 0, 0 };
		emailRequired = false;
		emailUnique = false;
		firstAndLastNameRequired = false;
		firstAndLastNameSelfRegistration = true;
		firstAndLastNameUpdate = true;
		organizationRequired = false;
		organizationSelfRegistration = true;
		organizationUpdate = true;
		phoneRequired = false;
		phoneSelfRegistration = true;
		phoneUpdate = true;
		consolidateSubfolders = false;
		showAnonymousPasswordInRemarks = false;
		passwordPolicy = new WebUserPasswordPolicy();
		usernamePolicy = new UsernamePolicy();
		devicePolicy = new DevicePolicy();
	}

	private synchronized void load() throws DAOException
	{
		// Defaults come first so that a key missing from the table keeps its default, and so the
		// policies exist even if the read below throws.
		setDefaults();
		Map<String, String> map = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
				.getSettingsAsMap(PREFIX + "%");
		// The baseline save compares against to tell what changed.
		storedSettings = map;

		maxLoginAttempts = getInt(map, MAX_LOGIN_ATTEMPTS, maxLoginAttempts);
		maxInactiveDays = getInt(map, MAX_INACTIVE_DAYS, maxInactiveDays);
		String notifications = map.get(EXPIRATION_NOTIFICATIONS);
		// E.g. "30,7,1" gives {30,7,1}; "14" sets only the first and leaves the others at 0; parts
		// past the third are ignored; a part that is not a number is logged and its entry stays 0.
		if (!StringUtilities.isEmpty(notifications))
		{
			String[] parts = notifications.split(",");
			for (int i = 0; i < parts.length && i < expirationNotifications.length; i++)
			{
				try
				{
					expirationNotifications[i] = Integer.parseInt(parts[i].trim());
				}
				catch (NumberFormatException e)
				{
					LOGGER.error("Invalid password expiration notification: " + parts[i]);
				}
			}
		}
		emailRequired = getBoolean(map, EMAIL_REQUIRED, emailRequired);
		emailUnique = getBoolean(map, EMAIL_UNIQUE, emailUnique);
		firstAndLastNameRequired = getBoolean(map, FIRST_AND_LAST_NAME + REQUIRED, firstAndLastNameRequired);
		firstAndLastNameSelfRegistration = getBoolean(map, FIRST_AND_LAST_NAME + SELF_REGISTRATION, firstAndLastNameSelfRegistration);
		firstAndLastNameUpdate = getBoolean(map, FIRST_AND_LAST_NAME + UPDATE, firstAndLastNameUpdate);
		organizationRequired = getBoolean(map, ORGANIZATION + REQUIRED, organizationRequired);
		organizationSelfRegistration = getBoolean(map, ORGANIZATION + SELF_REGISTRATION, organizationSelfRegistration);
		organizationUpdate = getBoolean(map, ORGANIZATION + UPDATE, organizationUpdate);
		phoneRequired = getBoolean(map, PHONE + REQUIRED, phoneRequired);
		phoneSelfRegistration = getBoolean(map, PHONE + SELF_REGISTRATION, phoneSelfRegistration);
		phoneUpdate = getBoolean(map, PHONE + UPDATE, phoneUpdate);
		consolidateSubfolders = getBoolean(map, CONSOLIDATE_SUBFOLDERS, consolidateSubfolders);
		showAnonymousPasswordInRemarks = getBoolean(map, SHOW_ANONYMOUS_PASSWORD, showAnonymousPasswordInRemarks);

		// Each policy value falls back to what the fresh policy holds, so absent, empty or
		// malformed entries keep the policy defaults.
		WebUserPasswordPolicy p = passwordPolicy;
		p.setMinimumLength(getInt(map, PASSWORD + "minimumLength", p.getMinimumLength()));
		p.setMinimumUpperCaseLetters(getInt(map, PASSWORD + "minimumUpperCaseLetters", p.getMinimumUpperCaseLetters()));
		p.setMinimumLowerCaseLetters(getInt(map, PASSWORD + "minimumLowerCaseLetters", p.getMinimumLowerCaseLetters()));
		p.setMinimumDigits(getInt(map, PASSWORD + "minimumDigits", p.getMinimumDigits()));
		p.setMinimumSpecialCharacters(getInt(map, PASSWORD + "minimumSpecialCharacters", p.getMinimumSpecialCharacters()));
		p.setAllowableSpecialCharacters(getString(map, PASSWORD + "allowableSpecialCharacters", p.getAllowableSpecialCharacters()));
		p.setProhibitedCharacters(getString(map, PASSWORD + "prohibitedCharacters", p.getProhibitedCharacters()));
		p.setPasswordExpirationInterval(getInt(map, PASSWORD + "expirationInterval", p.getPasswordExpirationInterval()));
		p.setMinimumPasswordAge(getInt(map, PASSWORD + "minimumAge", p.getMinimumPasswordAge()));
		p.setPasswordHistoryThreshold(getInt(map, PASSWORD + "historyThreshold", p.getPasswordHistoryThreshold()));
		p.setStrengthEnforced(getBoolean(map, PASSWORD + "strengthEnforced", p.isStrengthEnforced()));
		p.setHistoryEnforced(getBoolean(map, PASSWORD + "historyEnforced", p.isHistoryEnforced()));

		UsernamePolicy u = usernamePolicy;
		u.setEnforceSettings(getBoolean(map, USERNAME + "enforceSettings", u.isEnforceSettings()));
		u.setMinimumLength(getInt(map, USERNAME + "minimumLength", u.getMinimumLength()));
		u.setMaximumLength(getInt(map, USERNAME + "maximumLength", u.getMaximumLength()));
		u.setProhibitedSpecialCharacters(getString(map, USERNAME + "prohibitedSpecialCharacters", u.getProhibitedSpecialCharacters()));

		DevicePolicy d = devicePolicy;
		d.setRequireRegistrationPIN(getBoolean(map, DEVICE + "requireRegistrationPIN", d.isRequireRegistrationPIN()));
		d.setRegistrationPINLength(getInt(map, DEVICE + "registrationPINLength", d.getRegistrationPINLength()));
		d.setApprovalRequired(getBoolean(map, DEVICE + "approvalRequired", d.isApprovalRequired()));
		d.setManagersNotified(getBoolean(map, DEVICE + "managersNotified", d.isManagersNotified()));
		d.setOthersNotified(getBoolean(map, DEVICE + "othersNotified", d.isOthersNotified()));
		d.setNotifyOtherEmails(getString(map, DEVICE + "notifyOtherEmails", d.getNotifyOtherEmails()));
		d.setReauthenticateDays(getInt(map, DEVICE + "reauthenticateDays", d.getReauthenticateDays()));

		// Read from the anonymous login method's own settings, not from the "wusr." table.
		anonymousLoginMethodEnabled = loadAnonymousLoginMethodEnabled();
	}

	private static boolean loadAnonymousLoginMethodEnabled()
	{
		try
		{
			LoginMethodVO vo = LoginMethodAPI.getAnonymousLoginMethod();
			if (vo != null && vo.getLoginMethodSetting() != null)
			{
				for (LoginMethodSettingVO setting : vo.getLoginMethodSetting())
				{
					// The first setting named "enabled" decides; parseBoolean gives true only for
					// "true" in any case, so null or "yes" count as off.
					if ("enabled".equals(setting.getAttributeName()))
						return Boolean.parseBoolean(setting.getAttributeValue());
				}
			}
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		// No method, no settings, no "enabled" entry or a DAO error all read as disabled.
		return false;
	}

	/**
	 * Stores the settings, logs what changed and makes every server of the cluster reload them.
	 */
	public synchronized void save() throws DAOException
	{
		// Every setting is written each time, under the same names load reads; a new field needs
		// its key in load, save and, for the password policy, copyPasswordPolicy.
		List<SettingVO> list = new ArrayList<SettingVO>();
		list.add(new SettingVO(MAX_LOGIN_ATTEMPTS, maxLoginAttempts));
		list.add(new SettingVO(MAX_INACTIVE_DAYS, maxInactiveDays));
		// E.g. {30,7,0} is stored as "30,7,0", the form load splits on commas.
		list.add(new SettingVO(EXPIRATION_NOTIFICATIONS,
				expirationNotifications[0] + "," + expirationNotifications[1] + "," + expirationNotifications[2]));
		list.add(new SettingVO(EMAIL_REQUIRED, emailRequired));
		list.add(new SettingVO(EMAIL_UNIQUE, emailUnique));
		list.add(new SettingVO(FIRST_AND_LAST_NAME + REQUIRED, firstAndLastNameRequired));
		list.add(new SettingVO(FIRST_AND_LAST_NAME + SELF_REGISTRATION, firstAndLastNameSelfRegistration));
		list.add(new SettingVO(FIRST_AND_LAST_NAME + UPDATE, firstAndLastNameUpdate));
		list.add(new SettingVO(ORGANIZATION + REQUIRED, organizationRequired));
		list.add(new SettingVO(ORGANIZATION + SELF_REGISTRATION, organizationSelfRegistration));
		list.add(new SettingVO(ORGANIZATION + UPDATE, organizationUpdate));
		list.add(new SettingVO(PHONE + REQUIRED, phoneRequired));
		list.add(new SettingVO(PHONE + SELF_REGISTRATION, phoneSelfRegistration));
		list.add(new SettingVO(PHONE + UPDATE, phoneUpdate));
		list.add(new SettingVO(CONSOLIDATE_SUBFOLDERS, consolidateSubfolders));
		list.add(new SettingVO(SHOW_ANONYMOUS_PASSWORD, showAnonymousPasswordInRemarks));

		WebUserPasswordPolicy p = passwordPolicy;
		list.add(new SettingVO(PASSWORD + "minimumLength", p.getMinimumLength()));
		list.add(new SettingVO(PASSWORD + "minimumUpperCaseLetters", p.getMinimumUpperCaseLetters()));
		list.add(new SettingVO(PASSWORD + "minimumLowerCaseLetters", p.getMinimumLowerCaseLetters()));
		list.add(new SettingVO(PASSWORD + "minimumDigits", p.getMinimumDigits()));
		list.add(new SettingVO(PASSWORD + "minimumSpecialCharacters", p.getMinimumSpecialCharacters()));
		list.add(new SettingVO(PASSWORD + "allowableSpecialCharacters", p.getAllowableSpecialCharacters()));
		list.add(new SettingVO(PASSWORD + "prohibitedCharacters", p.getProhibitedCharacters()));
		list.add(new SettingVO(PASSWORD + "expirationInterval", p.getPasswordExpirationInterval()));
		list.add(new SettingVO(PASSWORD + "minimumAge", p.getMinimumPasswordAge()));
		list.add(new SettingVO(PASSWORD + "historyThreshold", p.getPasswordHistoryThreshold()));
		list.add(new SettingVO(PASSWORD + "strengthEnforced", p.isStrengthEnforced()));
		list.add(new SettingVO(PASSWORD + "historyEnforced", p.isHistoryEnforced()));

		UsernamePolicy u = usernamePolicy;
		list.add(new SettingVO(USERNAME + "enforceSettings", u.isEnforceSettings()));
		list.add(new SettingVO(USERNAME + "minimumLength", u.getMinimumLength()));
		list.add(new SettingVO(USERNAME + "maximumLength", u.getMaximumLength()));
		list.add(new SettingVO(USERNAME + "prohibitedSpecialCharacters", u.getProhibitedSpecialCharacters()));

		DevicePolicy d = devicePolicy;
		list.add(new SettingVO(DEVICE + "requireRegistrationPIN", d.isRequireRegistrationPIN()));
		list.add(new SettingVO(DEVICE + "registrationPINLength", d.getRegistrationPINLength()));
		list.add(new SettingVO(DEVICE + "approvalRequired", d.isApprovalRequired()));
		list.add(new SettingVO(DEVICE + "managersNotified", d.isManagersNotified()));
		list.add(new SettingVO(DEVICE + "othersNotified", d.isOthersNotified()));
		list.add(new SettingVO(DEVICE + "notifyOtherEmails", d.getNotifyOtherEmails()));
		list.add(new SettingVO(DEVICE + "reauthenticateDays", d.getReauthenticateDays()));

		Map<String, String> newSettings = SettingsAPI.getSettingsAsMap(list);
		// The old and new maps go together so the change log can compare them; the current admin
		// user and session are recorded with it.
		SettingsAPI.saveWebUserSettings(AdminClientUIUtilities.getCurrentUserVO(), list, storedSettings, newSettings,
				AdminClientUIUtilities.getAdminUserSession());
		// The baseline moves only after the store returns; if it throws, the old baseline stays
		// and no cluster reload is sent.
		storedSettings = newSettings;
		// Sent after the store so the servers that reload read the new values.
		SystemWorkerDispatcher.refreshCache(CacheType.WEB_USER_SECURITY_SETTINGS);
	}

	/**
	 * Unlike the int and boolean readers, an empty string is kept as the value; only a missing key
	 * falls back.
	 */
	private static String getString(Map<String, String> map, String name, String defaultValue)
	{
		String value = map.get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * Null or empty gives the default; any other text but "true" in any case gives false, e.g.
	 * "yes" or "1".
	 */
	private static boolean getBoolean(Map<String, String> map, String name, boolean defaultValue)
	{
		String value = map.get(name);
		return StringUtilities.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * Null or empty gives the default; " 5 " gives 5 after trimming; "abc" is logged and gives the
	 * default.
	 */
	private static int getInt(Map<String, String> map, String name, int defaultValue)
	{
		String value = map.get(name);
		if (StringUtilities.isEmpty(value))
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			LOGGER.error("Invalid number for setting " + name + ": " + value);
			return defaultValue;
		}
	}

	/**
	 * A copy whose policies can be changed without changing the shared settings.
	 */
	@Override
	public Object clone()
	{
		// super.clone copies fields shallowly, so the array and the policies are copied here; the
		// storedSettings map remains the same object in both.
		try
		{
			WebUserSecuritySettings clone = (WebUserSecuritySettings) super.clone();
			clone.expirationNotifications = expirationNotifications.clone();
			// Copied field by field, so a field added to WebUserPasswordPolicy must be added to
			// copyPasswordPolicy or the copy gets its default.
			clone.passwordPolicy = copyPasswordPolicy(passwordPolicy);
			clone.usernamePolicy = (UsernamePolicy) usernamePolicy.clone();
			clone.devicePolicy = (DevicePolicy) devicePolicy.clone();
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so super.clone does not throw here.
			throw new IllegalStateException(e);
		}
	}

	private static WebUserPasswordPolicy copyPasswordPolicy(WebUserPasswordPolicy p)
	{
		WebUserPasswordPolicy c = new WebUserPasswordPolicy();
		c.setMinimumLength(p.getMinimumLength());
		c.setMinimumUpperCaseLetters(p.getMinimumUpperCaseLetters());
		c.setMinimumLowerCaseLetters(p.getMinimumLowerCaseLetters());
		c.setMinimumDigits(p.getMinimumDigits());
		c.setMinimumSpecialCharacters(p.getMinimumSpecialCharacters());
		c.setAllowableSpecialCharacters(p.getAllowableSpecialCharacters());
		c.setProhibitedCharacters(p.getProhibitedCharacters());
		c.setPasswordExpirationInterval(p.getPasswordExpirationInterval());
		c.setMinimumPasswordAge(p.getMinimumPasswordAge());
		c.setPasswordHistoryThreshold(p.getPasswordHistoryThreshold());
		c.setStrengthEnforced(p.isStrengthEnforced());
		c.setHistoryEnforced(p.isHistoryEnforced());
		return c;
	}

	/**
	 * Failed logins after which an account is disabled; 0 for no limit.
	 */
	public int getMaxLoginAttempts()
	{
		return maxLoginAttempts;
	}

	public void setMaxLoginAttempts(int maxLoginAttempts)
	{
		this.maxLoginAttempts = maxLoginAttempts;
	}

	/**
	 * Days without a login after which an account is disabled; 0 for no limit.
	 */
	public int getMaxInactiveDays()
	{
		return maxInactiveDays;
	}

	public void setMaxInactiveDays(int maxInactiveDays)
	{
		this.maxInactiveDays = maxInactiveDays;
	}

	/**
	 * How many days before a password expires its owner is told, up to three times; 0 is an unused
	 * notice.
	 */
	public void setExpirationNotifications(int first, int second, int third)
	{
		// A new array each call; the values are stored as given without any range check.
		expirationNotifications = new int[] { first, second, third };
	}

	/**
	 * The notice days, with the unused ones when includeUnused is true.
	 */
	public List<Integer> getExpirationNotificationsAsList(boolean includeUnused)
	{
		// Keeps the stored order, e.g. {30,0,7} gives [30,7], or [30,0,7] with includeUnused.
		List<Integer> list = new ArrayList<Integer>(3);
		for (int days : expirationNotifications)
		{
			if (includeUnused || days > 0)
				list.add(Integer.valueOf(days));
		}
		return list;
	}

	public boolean isEmailRequired()
	{
		return emailRequired;
	}

	public void setEmailRequired(boolean emailRequired)
	{
		this.emailRequired = emailRequired;
	}

	/**
	 * Whether no two web users may have the same e-mail address.
	 */
	public boolean isEmailUnique()
	{
		return emailUnique;
	}

	public void setEmailUnique(boolean emailUnique)
	{
		this.emailUnique = emailUnique;
	}

	public boolean isFirstAndLastNameRequired()
	{
		return firstAndLastNameRequired;
	}

	public void setFirstAndLastNameRequired(boolean firstAndLastNameRequired)
	{
		this.firstAndLastNameRequired = firstAndLastNameRequired;
	}

	public boolean isFirstAndLastNameSelfRegistration()
	{
		return firstAndLastNameSelfRegistration;
	}

	public void setFirstAndLastNameSelfRegistration(boolean firstAndLastNameSelfRegistration)
	{
		this.firstAndLastNameSelfRegistration = firstAndLastNameSelfRegistration;
	}

	public boolean isFirstAndLastNameUpdate()
	{
		return firstAndLastNameUpdate;
	}

	public void setFirstAndLastNameUpdate(boolean firstAndLastNameUpdate)
	{
		this.firstAndLastNameUpdate = firstAndLastNameUpdate;
	}

	public boolean isOrganizationRequired()
	{
		return organizationRequired;
	}

	public void setOrganizationRequired(boolean organizationRequired)
	{
		this.organizationRequired = organizationRequired;
	}

	public boolean isOrganizationSelfRegistration()
	{
		return organizationSelfRegistration;
	}

	public void setOrganizationSelfRegistration(boolean organizationSelfRegistration)
	{
		this.organizationSelfRegistration = organizationSelfRegistration;
	}

	public boolean isOrganizationUpdate()
	{
		return organizationUpdate;
	}

	public void setOrganizationUpdate(boolean organizationUpdate)
	{
		this.organizationUpdate = organizationUpdate;
	}

	public boolean isPhoneRequired()
	{
		return phoneRequired;
	}

	public void setPhoneRequired(boolean phoneRequired)
	{
		this.phoneRequired = phoneRequired;
	}

	public boolean isPhoneSelfRegistration()
	{
		return phoneSelfRegistration;
	}

	public void setPhoneSelfRegistration(boolean phoneSelfRegistration)
	{
		this.phoneSelfRegistration = phoneSelfRegistration;
	}

	public boolean isPhoneUpdate()
	{
		return phoneUpdate;
	}

	public void setPhoneUpdate(boolean phoneUpdate)
	{
		this.phoneUpdate = phoneUpdate;
	}

	/**
	 * Whether a user's virtual subfolders from several groups with the same path are shown as one.
	 */
	public boolean isConsolidateSubfolders()
	{
		return consolidateSubfolders;
	}

	public void setConsolidateSubfolders(boolean consolidateSubfolders)
	{
		this.consolidateSubfolders = consolidateSubfolders;
	}

	/**
	 * Whether the password an anonymous user gives is written to the audit log remarks.
	 */
	public boolean isShowAnonymousPasswordInRemarks()
	{
		return showAnonymousPasswordInRemarks;
	}

	public void setShowAnonymousPasswordInRemarks(boolean showAnonymousPasswordInRemarks)
	{
		this.showAnonymousPasswordInRemarks = showAnonymousPasswordInRemarks;
	}

	/**
	 * Whether the anonymous login method is enabled, as when the settings were last loaded.
	 */
	public boolean isAnonymousLoginMethodEnabled()
	{
		// Only load sets this; save leaves it as it was.
		return anonymousLoginMethodEnabled;
	}

	/**
	 * The shared policy object itself: changes apply to these settings at once. Edit a clone to
	 * keep them apart.
	 */
	public WebUserPasswordPolicy getPasswordPolicy()
	{
		return passwordPolicy;
	}

	public UsernamePolicy getUsernamePolicy()
	{
		return usernamePolicy;
	}

	public DevicePolicy getDevicePolicy()
	{
		return devicePolicy;
	}
}
