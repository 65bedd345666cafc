package com.evtenia.ga.core.loginmethod;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.security.OneTimePasswordNotificationOptions;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The login settings of the server, held as a lazily loaded singleton: the default login method
 * of admin and web users, login routing, and the RADIUS, TOTP, one-time password (GOTP) and
 * Kerberos sign-in options. Stored under the "login." keys; the RADIUS secret and the Kerberos
 * password are held encrypted, and the routing rules are stored as setting objects.
 */
public class LoginSettings implements Cloneable {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoginSettings.class);

	private static final String ADMINUSERDEFAULTLOGINMETHODID = "login.defaultAdminUserLoginMethodId";
	private static final String WEBUSERDEFAULTLOGINMETHODID = "login.defaultWebUserLoginMethodId";
	private static final String TWOFACTORRADIUSAUTHENABLED = "login.2faRadius.enabled";
	private static final String TWOFACTORRADIUSHOST = "login.2faRadius.host";
	private static final String TWOFACTORRADIUSALTERNATEHOST = "login.2faRadius.althost";
	private static final String TWOFACTORRADIUSSECRETENCRYPTED = "login.2faRadius.secret";
	private static final String TWOFACTORRADIUSPORT = "login.2faRadius.port";
	private static final String TWOFACTORRADIUSTIMEOUT = "login.2faRadius.timeout";
	private static final String TWOFACTORRADIUSRETRYATTEMPTS = "login.2faRadius.retryAttempts";
	private static final String TWOFACTORRADIUSINITIALREQUESTBYPASSED = "login.2faRadius.bypass";
	private static final String TWOFACTORRADIUSNASIPADDRESS = "login.2faRadius.nasIpAddress";
	private static final String TWOFACTORRADIUSNASIDENTIFIER = "login.2faRadius.nasIdentifier";
	private static final String TWOFACTORRADIUSNASPORT = "login.2faRadius.nasPort";
	private static final String TWOFACTORTOTPAUTHENABLED = "login.2faTOTP.enabled";
	private static final String TWOFACTORTOTPDISPLAYNAMEFORADMIN = "login.2faTOTP.displayNameForAdmin";
	private static final String TWOFACTORTOTPDISPLAYNAMEFORWEBCLIENT = "login.2faTOTP.displayNameForWebClient";
	private static final String KERBEROSENABLED = "login.kerberos.enabled";
	private static final String KERBEROSDEBUGENABLED = "login.kerberos.debugEnabled";
	private static final String KERBEROSHOST = "login.kerberos.host";
	private static final String KERBEROSREALM = "login.kerberos.realm";
	private static final String KERBEROSSERVICEPRINCIPALNAMETYPECODE = "login.kerberos.spnType";
	private static final String KERBEROSSERVICEPRINCIPALNAME = "login.kerberos.spnName";
	private static final String KERBEROSSERVICEPRINCIPALPASSWORDENCRYPTED = "login.kerberos.spnPassword";
	private static final String KERBEROSPARSEUSERNAME = "login.kerberos.parseUsername";
	private static final String KERBEROSPARSEUSERNAMEPATTERN = "login.kerberos.parseUsernamePattern";
	private static final String TWOFACTORGOTPAUTHENABLED = "login.2faGOTP.enabled";
	private static final String ENABLEDTWOFACTORGOTPOPTIONSSETTING = "login.enabled2faGOTPNotificationOptions";
	private static final String DEFAULTTWOFACTORGOTPOPTION = "login.default2faGOTPNotificationOption";
	private static final String GOTPTEXTMESSAGEFORMAT = "login.2faGOTP.textMessageFormat";
	private static final String WEB_ROUTING = "login.routing.web";
	private static final String ADMIN_ROUTING = "login.routing.admin";

	private int adminUserDefaultLoginMethodId = LoginMethodVO.GOANYWHERE_LOGIN_METHOD;
	private int webUserDefaultLoginMethodId = LoginMethodVO.GOANYWHERE_LOGIN_METHOD;
	private boolean twoFactorRadiusAuthEnabled = false;
	private String twoFactorRadiusHost = "";
	private String twoFactorRadiusAlternateHost = "";
	private String twoFactorRadiusSecretEncrypted = "";
	private String twoFactorRadiusPort = "1812";
	private String twoFactorRadiusTimeout = "30";
	private String twoFactorRadiusRetryAttempts = "2";
	private boolean twoFactorRadiusInitialRequestBypassed = false;
	private String twoFactorRadiusNasIpAddress = "";
	private String twoFactorRadiusNasIdentifier = "";
	private String twoFactorRadiusNasPort = "";
	private boolean twoFactorTOTPAuthEnabled = false;
	private String twoFactorTOTPDisplayNameForAdmin = "";
	private String twoFactorTOTPDisplayNameForWebClient = "";
	private boolean kerberosEnabled = false;
	private boolean kerberosDebugEnabled = false;
	private String kerberosHost = "";
	private String kerberosRealm = "";
	private String kerberosServicePrincipalNameTypeCode = "1";
	private String kerberosServicePrincipalName = "";
	private String kerberosServicePrincipalPasswordEncrypted = "";
	private boolean kerberosParseUsername = false;
	private String kerberosParseUsernamePattern = "";
	private boolean twoFactorGOTPAuthEnabled = false;
	private String enabledTwoFactorGOTPOptionsSetting = "E";
	private String defaultTwoFactorGOTPOption = "E";
	private String gotpTextMessageFormat = "${code}";
	private LoginMethodRoutingSettings webClientRouting = new LoginMethodRoutingSettings();
	private LoginMethodRoutingSettings adminClientRouting = new LoginMethodRoutingSettings();
	private transient LoginMethodRoutingFilter webClientRoutingFilter = null;
	private transient LoginMethodRoutingFilter adminClientRoutingFilter = null;

	/** The login methods by id, used to name the default methods in the admin log. */
	private Map<Integer, String> adminUserLoginMethodsMap = new HashMap<Integer, String>();
	private Map<Integer, String> webUserLoginMethodsMap = new HashMap<Integer, String>();

	/** The values as loaded (or defaulted), logged beside the new values on save. */
	private Map<String, String> loadedSettings = new HashMap<String, String>();

	private static class LoginSettingsHolder {
		public static final LoginSettings INSTANCE = new LoginSettings(true);
	}

	private LoginSettings(boolean load) {
		if (load) {
			refresh(true);
		}
	}

	public static LoginSettings getInstance() {
		return LoginSettingsHolder.INSTANCE;
	}

	private void setDefaults() {
		adminUserDefaultLoginMethodId = LoginMethodVO.GOANYWHERE_LOGIN_METHOD;
		webUserDefaultLoginMethodId = LoginMethodVO.GOANYWHERE_LOGIN_METHOD;
		twoFactorRadiusAuthEnabled = false;
		twoFactorRadiusHost = "";
		twoFactorRadiusAlternateHost = "";
		twoFactorRadiusSecretEncrypted = "";
		twoFactorRadiusPort = "1812";
		twoFactorRadiusTimeout = "30";
		twoFactorRadiusRetryAttempts = "2";
		twoFactorRadiusInitialRequestBypassed = false;
		twoFactorRadiusNasIpAddress = "";
		twoFactorRadiusNasIdentifier = "";
		twoFactorRadiusNasPort = "";
		twoFactorTOTPAuthEnabled = false;
		twoFactorTOTPDisplayNameForAdmin = "";
		twoFactorTOTPDisplayNameForWebClient = "";
		kerberosEnabled = false;
		kerberosDebugEnabled = false;
		kerberosHost = "";
		kerberosRealm = "";
		kerberosServicePrincipalNameTypeCode = "1";
		kerberosServicePrincipalName = "";
		kerberosServicePrincipalPasswordEncrypted = "";
		kerberosParseUsername = false;
		kerberosParseUsernamePattern = "";
		twoFactorGOTPAuthEnabled = false;
		enabledTwoFactorGOTPOptionsSetting = "E";
		defaultTwoFactorGOTPOption = "E";
		gotpTextMessageFormat = "${code}";
	}

	/**
	 * Reloads from the store; missing or empty keys keep their defaults. A failure is logged and
	 * leaves the defaults.
	 *
	 * @param reloadRouting true to read the routing rules again too
	 */
	public synchronized void refresh(boolean reloadRouting) {
		setDefaults();
		try {
			Map<String, String> settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
					.getSettingsAsMap("login.%");
			String value = null;
		value = settings.get(ADMINUSERDEFAULTLOGINMETHODID);
		if (!StringUtilities.isEmpty(value))
			adminUserDefaultLoginMethodId = Integer.parseInt(value);
		value = settings.get(WEBUSERDEFAULTLOGINMETHODID);
		if (!StringUtilities.isEmpty(value))
			webUserDefaultLoginMethodId = Integer.parseInt(value);
		value = settings.get(TWOFACTORRADIUSAUTHENABLED);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusAuthEnabled = StringUtilities.parseBoolean(value);
		value = settings.get(TWOFACTORRADIUSHOST);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusHost = value;
		value = settings.get(TWOFACTORRADIUSALTERNATEHOST);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusAlternateHost = value;
		value = settings.get(TWOFACTORRADIUSSECRETENCRYPTED);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusSecretEncrypted = value;
		value = settings.get(TWOFACTORRADIUSPORT);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusPort = value;
		value = settings.get(TWOFACTORRADIUSTIMEOUT);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusTimeout = value;
		value = settings.get(TWOFACTORRADIUSRETRYATTEMPTS);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusRetryAttempts = value;
		value = settings.get(TWOFACTORRADIUSINITIALREQUESTBYPASSED);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusInitialRequestBypassed = StringUtilities.parseBoolean(value);
		value = settings.get(TWOFACTORRADIUSNASIPADDRESS);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusNasIpAddress = value;
		value = settings.get(TWOFACTORRADIUSNASIDENTIFIER);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusNasIdentifier = value;
		value = settings.get(TWOFACTORRADIUSNASPORT);
		if (!StringUtilities.isEmpty(value))
			twoFactorRadiusNasPort = value;
		value = settings.get(TWOFACTORTOTPAUTHENABLED);
		if (!StringUtilities.isEmpty(value))
			twoFactorTOTPAuthEnabled = StringUtilities.parseBoolean(value);
		value = settings.get(TWOFACTORTOTPDISPLAYNAMEFORADMIN);
		if (!StringUtilities.isEmpty(value))
			twoFactorTOTPDisplayNameForAdmin = value;
		value = settings.get(TWOFACTORTOTPDISPLAYNAMEFORWEBCLIENT);
		if (!StringUtilities.isEmpty(value))
			twoFactorTOTPDisplayNameForWebClient = value;
		value = settings.get(KERBEROSENABLED);
		if (!StringUtilities.isEmpty(value))
			kerberosEnabled = StringUtilities.parseBoolean(value);
		value = settings.get(KERBEROSDEBUGENABLED);
		if (!StringUtilities.isEmpty(value))
			kerberosDebugEnabled = StringUtilities.parseBoolean(value);
		value = settings.get(KERBEROSHOST);
		if (!StringUtilities.isEmpty(value))
			kerberosHost = value;
		value = settings.get(KERBEROSREALM);
		if (!StringUtilities.isEmpty(value))
			kerberosRealm = value;
		value = settings.get(KERBEROSSERVICEPRINCIPALNAMETYPECODE);
		if (!StringUtilities.isEmpty(value))
			kerberosServicePrincipalNameTypeCode = value;
		value = settings.get(KERBEROSSERVICEPRINCIPALNAME);
		if (!StringUtilities.isEmpty(value))
			kerberosServicePrincipalName = value;
		value = settings.get(KERBEROSSERVICEPRINCIPALPASSWORDENCRYPTED);
		if (!StringUtilities.isEmpty(value))
			kerberosServicePrincipalPasswordEncrypted = value;
		value = settings.get(KERBEROSPARSEUSERNAME);
		if (!StringUtilities.isEmpty(value))
			kerberosParseUsername = StringUtilities.parseBoolean(value);
		value = settings.get(KERBEROSPARSEUSERNAMEPATTERN);
		if (!StringUtilities.isEmpty(value))
			kerberosParseUsernamePattern = value;
		value = settings.get(TWOFACTORGOTPAUTHENABLED);
		if (!StringUtilities.isEmpty(value))
			twoFactorGOTPAuthEnabled = StringUtilities.parseBoolean(value);
		value = settings.get(ENABLEDTWOFACTORGOTPOPTIONSSETTING);
		if (!StringUtilities.isEmpty(value))
			enabledTwoFactorGOTPOptionsSetting = value;
		value = settings.get(DEFAULTTWOFACTORGOTPOPTION);
		if (!StringUtilities.isEmpty(value))
			defaultTwoFactorGOTPOption = value;
		value = settings.get(GOTPTEXTMESSAGEFORMAT);
		if (!StringUtilities.isEmpty(value))
			gotpTextMessageFormat = value;
			if (reloadRouting) {
				webClientRouting = SettingsAPI.getSettingsObject(WEB_ROUTING, LoginMethodRoutingSettings.class,
						new LoginMethodRoutingSettings(), false);
				adminClientRouting = SettingsAPI.getSettingsObject(ADMIN_ROUTING, LoginMethodRoutingSettings.class,
						new LoginMethodRoutingSettings(), false);
			}
		} catch (DAOException | NumberFormatException e) {
			LOGGER.error(e.getMessage(), e);
		}
		loadedSettings = SettingsAPI.getSettingsAsMap(currentSettings());
		webClientRoutingFilter = null;
		adminClientRoutingFilter = null;
	}

	/**
	 * Stores these settings and the routing rules with an admin log entry, then reloads the shared
	 * instance.
	 */
	public synchronized void save() throws DAOException {
		List<SettingVO> settings = currentSettings();
		SettingsAPI.saveLoginSettings(AdminClientUIUtilities.getCurrentUserVO(), settings, loadedSettings,
				adminUserLoginMethodsMap, webUserLoginMethodsMap, AdminClientUIUtilities.getAdminUserSession(),
				webClientRouting, adminClientRouting);
		getInstance().refresh(true);
	}

	private List<SettingVO> currentSettings() {
		List<SettingVO> settings = new ArrayList<SettingVO>();
		settings.add(new SettingVO(ADMINUSERDEFAULTLOGINMETHODID, String.valueOf(adminUserDefaultLoginMethodId)));
		settings.add(new SettingVO(WEBUSERDEFAULTLOGINMETHODID, String.valueOf(webUserDefaultLoginMethodId)));
		settings.add(new SettingVO(TWOFACTORRADIUSAUTHENABLED, String.valueOf(twoFactorRadiusAuthEnabled)));
		settings.add(new SettingVO(TWOFACTORRADIUSHOST, String.valueOf(twoFactorRadiusHost)));
		settings.add(new SettingVO(TWOFACTORRADIUSALTERNATEHOST, String.valueOf(twoFactorRadiusAlternateHost)));
		settings.add(new SettingVO(TWOFACTORRADIUSSECRETENCRYPTED, String.valueOf(twoFactorRadiusSecretEncrypted)));
		settings.add(new SettingVO(TWOFACTORRADIUSPORT, String.valueOf(twoFactorRadiusPort)));
		settings.add(new SettingVO(TWOFACTORRADIUSTIMEOUT, String.valueOf(twoFactorRadiusTimeout)));
		settings.add(new SettingVO(TWOFACTORRADIUSRETRYATTEMPTS, String.valueOf(twoFactorRadiusRetryAttempts)));
		settings.add(new SettingVO(TWOFACTORRADIUSINITIALREQUESTBYPASSED, String.valueOf(twoFactorRadiusInitialRequestBypassed)));
		settings.add(new SettingVO(TWOFACTORRADIUSNASIPADDRESS, String.valueOf(twoFactorRadiusNasIpAddress)));
		settings.add(new SettingVO(TWOFACTORRADIUSNASIDENTIFIER, String.valueOf(twoFactorRadiusNasIdentifier)));
		settings.add(new SettingVO(TWOFACTORRADIUSNASPORT, String.valueOf(twoFactorRadiusNasPort)));
		settings.add(new SettingVO(TWOFACTORTOTPAUTHENABLED, String.valueOf(twoFactorTOTPAuthEnabled)));
		settings.add(new SettingVO(TWOFACTORTOTPDISPLAYNAMEFORADMIN, String.valueOf(twoFactorTOTPDisplayNameForAdmin)));
		settings.add(new SettingVO(TWOFACTORTOTPDISPLAYNAMEFORWEBCLIENT, String.valueOf(twoFactorTOTPDisplayNameForWebClient)));
		settings.add(new SettingVO(KERBEROSENABLED, String.valueOf(kerberosEnabled)));
		settings.add(new SettingVO(KERBEROSDEBUGENABLED, String.valueOf(kerberosDebugEnabled)));
		settings.add(new SettingVO(KERBEROSHOST, String.valueOf(kerberosHost)));
		settings.add(new SettingVO(KERBEROSREALM, String.valueOf(kerberosRealm)));
		settings.add(new SettingVO(KERBEROSSERVICEPRINCIPALNAMETYPECODE, String.valueOf(kerberosServicePrincipalNameTypeCode)));
		settings.add(new SettingVO(KERBEROSSERVICEPRINCIPALNAME, String.valueOf(kerberosServicePrincipalName)));
		settings.add(new SettingVO(KERBEROSSERVICEPRINCIPALPASSWORDENCRYPTED, String.valueOf(kerberosServicePrincipalPasswordEncrypted)));
		settings.add(new SettingVO(KERBEROSPARSEUSERNAME, String.valueOf(kerberosParseUsername)));
		settings.add(new SettingVO(KERBEROSPARSEUSERNAMEPATTERN, String.valueOf(kerberosParseUsernamePattern)));
		settings.add(new SettingVO(TWOFACTORGOTPAUTHENABLED, String.valueOf(twoFactorGOTPAuthEnabled)));
		settings.add(new SettingVO(ENABLEDTWOFACTORGOTPOPTIONSSETTING, String.valueOf(enabledTwoFactorGOTPOptionsSetting)));
		settings.add(new SettingVO(DEFAULTTWOFACTORGOTPOPTION, String.valueOf(defaultTwoFactorGOTPOption)));
		settings.add(new SettingVO(GOTPTEXTMESSAGEFORMAT, String.valueOf(gotpTextMessageFormat)));
		return settings;
	}

	/**
	 * A copy to edit; it is stored with save.
	 */
	@Override
	public synchronized Object clone() {
		LoginSettings copy = new LoginSettings(false);
		copy.adminUserDefaultLoginMethodId = adminUserDefaultLoginMethodId;
		copy.webUserDefaultLoginMethodId = webUserDefaultLoginMethodId;
		copy.twoFactorRadiusAuthEnabled = twoFactorRadiusAuthEnabled;
		copy.twoFactorRadiusHost = twoFactorRadiusHost;
		copy.twoFactorRadiusAlternateHost = twoFactorRadiusAlternateHost;
		copy.twoFactorRadiusSecretEncrypted = twoFactorRadiusSecretEncrypted;
		copy.twoFactorRadiusPort = twoFactorRadiusPort;
		copy.twoFactorRadiusTimeout = twoFactorRadiusTimeout;
		copy.twoFactorRadiusRetryAttempts = twoFactorRadiusRetryAttempts;
		copy.twoFactorRadiusInitialRequestBypassed = twoFactorRadiusInitialRequestBypassed;
		copy.twoFactorRadiusNasIpAddress = twoFactorRadiusNasIpAddress;
		copy.twoFactorRadiusNasIdentifier = twoFactorRadiusNasIdentifier;
		copy.twoFactorRadiusNasPort = twoFactorRadiusNasPort;
		copy.twoFactorTOTPAuthEnabled = twoFactorTOTPAuthEnabled;
		copy.twoFactorTOTPDisplayNameForAdmin = twoFactorTOTPDisplayNameForAdmin;
		copy.twoFactorTOTPDisplayNameForWebClient = twoFactorTOTPDisplayNameForWebClient;
		copy.kerberosEnabled = kerberosEnabled;
		copy.kerberosDebugEnabled = kerberosDebugEnabled;
		copy.kerberosHost = kerberosHost;
		copy.kerberosRealm = kerberosRealm;
		copy.kerberosServicePrincipalNameTypeCode = kerberosServicePrincipalNameTypeCode;
		copy.kerberosServicePrincipalName = kerberosServicePrincipalName;
		copy.kerberosServicePrincipalPasswordEncrypted = kerberosServicePrincipalPasswordEncrypted;
		copy.kerberosParseUsername = kerberosParseUsername;
		copy.kerberosParseUsernamePattern = kerberosParseUsernamePattern;
		copy.twoFactorGOTPAuthEnabled = twoFactorGOTPAuthEnabled;
		copy.enabledTwoFactorGOTPOptionsSetting = enabledTwoFactorGOTPOptionsSetting;
		copy.defaultTwoFactorGOTPOption = defaultTwoFactorGOTPOption;
		copy.gotpTextMessageFormat = gotpTextMessageFormat;
		copy.webClientRouting = webClientRouting;
		copy.adminClientRouting = adminClientRouting;
		copy.adminUserLoginMethodsMap = adminUserLoginMethodsMap;
		copy.webUserLoginMethodsMap = webUserLoginMethodsMap;
		copy.loadedSettings = loadedSettings;
		return copy;
	}

	/**
	 * @return the RADIUS shared secret, decrypted
	 */
	public synchronized String getTwoFactorRadiusSecret() throws CryptoException {
		return decrypt(twoFactorRadiusSecretEncrypted);
	}

	public void setTwoFactorRadiusSecret(String secret) throws CryptoException {
		this.twoFactorRadiusSecretEncrypted = encrypt(secret);
	}

	public synchronized String getTwoFactorRadiusSecretEncrypted() {
		return twoFactorRadiusSecretEncrypted;
	}

	/**
	 * @return the Kerberos service principal's password, decrypted
	 */
	public synchronized String getKerberosServicePrincipalPassword() throws CryptoException {
		return decrypt(kerberosServicePrincipalPasswordEncrypted);
	}

	public void setKerberosServicePrincipalPassword(String password) throws CryptoException {
		this.kerberosServicePrincipalPasswordEncrypted = encrypt(password);
	}

	private static String decrypt(String value) throws CryptoException {
		return StringUtilities.isEmpty(value) ? value : AESEncryptor.getInstance().decrypt(value);
	}

	private static String encrypt(String value) throws CryptoException {
		return StringUtilities.isEmpty(value) ? "" : AESEncryptor.getInstance().encrypt(value);
	}

	/**
	 * @return the codes of the one-time password delivery options users may choose
	 */
	public synchronized List<String> getEnabledTwoFactorGOTPOptions() {
		return CollectionsUtilities.csvToList(enabledTwoFactorGOTPOptionsSetting, true);
	}

	public void setEnabledTwoFactorGOTPOptions(List<String> options) {
		enabledTwoFactorGOTPOptionsSetting = CollectionsUtilities.listToCSV(options);
	}

	/**
	 * @return whether one-time passwords are on at all
	 */
	public synchronized boolean isGotpAllowed() {
		return twoFactorGOTPAuthEnabled;
	}

	/**
	 * @return whether one-time passwords are on and may be sent by email
	 */
	public synchronized boolean isGotpAllowedEmail() {
		return twoFactorGOTPAuthEnabled
				&& getEnabledTwoFactorGOTPOptions().contains(OneTimePasswordNotificationOptions.EMAIL.getCode());
	}

	/**
	 * @return whether one-time passwords are on and may be sent by text message
	 */
	public synchronized boolean isGotpAllowedSMS() {
		return twoFactorGOTPAuthEnabled
				&& getEnabledTwoFactorGOTPOptions().contains(OneTimePasswordNotificationOptions.SMS.getCode());
	}

	public boolean isEmailGOTPNotificationAllowed() {
		return isGotpAllowedEmail();
	}

	public boolean isSMSGOTPNotificationAllowed() {
		return isGotpAllowedSMS();
	}

	public LoginMethodRoutingSettings getWebClientRouting() {
		return webClientRouting;
	}

	public LoginMethodRoutingSettings getAdminClientRouting() {
		return adminClientRouting;
	}

	public boolean isWebClientRoutingEnabled() {
		return webClientRouting.isEnabled();
	}

	public boolean isAdminClientRoutingEnabled() {
		return adminClientRouting.isEnabled();
	}

	/**
	 * @return the filter that picks the login method of a web user by the routing rules
	 */
	public synchronized LoginMethodRoutingFilter getWebClientRoutingFilter() {
		if (webClientRoutingFilter == null) {
			webClientRoutingFilter = new LoginMethodRoutingFilter(webClientRouting.getRoutingRules());
		}
		return webClientRoutingFilter;
	}

	/**
	 * @return the filter that picks the login method of an admin user by the routing rules
	 */
	public synchronized LoginMethodRoutingFilter getAdminClientRoutingFilter() {
		if (adminClientRoutingFilter == null) {
			adminClientRoutingFilter = new LoginMethodRoutingFilter(adminClientRouting.getRoutingRules());
		}
		return adminClientRoutingFilter;
	}

	public void setAdminUserLoginMethodsMap(Map<Integer, String> adminUserLoginMethodsMap) {
		this.adminUserLoginMethodsMap = adminUserLoginMethodsMap;
	}

	public void setWebUserLoginMethodsMap(Map<Integer, String> webUserLoginMethodsMap) {
		this.webUserLoginMethodsMap = webUserLoginMethodsMap;
	}

	public synchronized int getAdminUserDefaultLoginMethodId() {
		return adminUserDefaultLoginMethodId;
	}

	public void setAdminUserDefaultLoginMethodId(int adminUserDefaultLoginMethodId) {
		this.adminUserDefaultLoginMethodId = adminUserDefaultLoginMethodId;
	}

	public synchronized int getWebUserDefaultLoginMethodId() {
		return webUserDefaultLoginMethodId;
	}

	public void setWebUserDefaultLoginMethodId(int webUserDefaultLoginMethodId) {
		this.webUserDefaultLoginMethodId = webUserDefaultLoginMethodId;
	}

	public synchronized boolean isTwoFactorRadiusAuthEnabled() {
		return twoFactorRadiusAuthEnabled;
	}

	public void setTwoFactorRadiusAuthEnabled(boolean twoFactorRadiusAuthEnabled) {
		this.twoFactorRadiusAuthEnabled = twoFactorRadiusAuthEnabled;
	}

	public synchronized String getTwoFactorRadiusHost() {
		return twoFactorRadiusHost;
	}

	public void setTwoFactorRadiusHost(String twoFactorRadiusHost) {
		this.twoFactorRadiusHost = twoFactorRadiusHost;
	}

	public synchronized String getTwoFactorRadiusAlternateHost() {
		return twoFactorRadiusAlternateHost;
	}

	public void setTwoFactorRadiusAlternateHost(String twoFactorRadiusAlternateHost) {
		this.twoFactorRadiusAlternateHost = twoFactorRadiusAlternateHost;
	}

	public synchronized String getTwoFactorRadiusPort() {
		return twoFactorRadiusPort;
	}

	public void setTwoFactorRadiusPort(String twoFactorRadiusPort) {
		this.twoFactorRadiusPort = twoFactorRadiusPort;
	}

	public synchronized String getTwoFactorRadiusTimeout() {
		return twoFactorRadiusTimeout;
	}

	public void setTwoFactorRadiusTimeout(String twoFactorRadiusTimeout) {
		this.twoFactorRadiusTimeout = twoFactorRadiusTimeout;
	}

	public synchronized String getTwoFactorRadiusRetryAttempts() {
		return twoFactorRadiusRetryAttempts;
	}

	public void setTwoFactorRadiusRetryAttempts(String twoFactorRadiusRetryAttempts) {
		this.twoFactorRadiusRetryAttempts = twoFactorRadiusRetryAttempts;
	}

	public synchronized boolean isTwoFactorRadiusInitialRequestBypassed() {
		return twoFactorRadiusInitialRequestBypassed;
	}

	public void setTwoFactorRadiusInitialRequestBypassed(boolean twoFactorRadiusInitialRequestBypassed) {
		this.twoFactorRadiusInitialRequestBypassed = twoFactorRadiusInitialRequestBypassed;
	}

	public synchronized String getTwoFactorRadiusNasIpAddress() {
		return twoFactorRadiusNasIpAddress;
	}

	public void setTwoFactorRadiusNasIpAddress(String twoFactorRadiusNasIpAddress) {
		this.twoFactorRadiusNasIpAddress = twoFactorRadiusNasIpAddress;
	}

	public synchronized String getTwoFactorRadiusNasIdentifier() {
		return twoFactorRadiusNasIdentifier;
	}

	public void setTwoFactorRadiusNasIdentifier(String twoFactorRadiusNasIdentifier) {
		this.twoFactorRadiusNasIdentifier = twoFactorRadiusNasIdentifier;
	}

	public synchronized String getTwoFactorRadiusNasPort() {
		return twoFactorRadiusNasPort;
	}

	public void setTwoFactorRadiusNasPort(String twoFactorRadiusNasPort) {
		this.twoFactorRadiusNasPort = twoFactorRadiusNasPort;
	}

	public synchronized boolean isTwoFactorTOTPAuthEnabled() {
		return twoFactorTOTPAuthEnabled;
	}

	public void setTwoFactorTOTPAuthEnabled(boolean twoFactorTOTPAuthEnabled) {
		this.twoFactorTOTPAuthEnabled = twoFactorTOTPAuthEnabled;
	}

	public synchronized String getTwoFactorTOTPDisplayNameForAdmin() {
		return twoFactorTOTPDisplayNameForAdmin;
	}

	public void setTwoFactorTOTPDisplayNameForAdmin(String twoFactorTOTPDisplayNameForAdmin) {
		this.twoFactorTOTPDisplayNameForAdmin = twoFactorTOTPDisplayNameForAdmin;
	}

	public synchronized String getTwoFactorTOTPDisplayNameForWebClient() {
		return twoFactorTOTPDisplayNameForWebClient;
	}

	public void setTwoFactorTOTPDisplayNameForWebClient(String twoFactorTOTPDisplayNameForWebClient) {
		this.twoFactorTOTPDisplayNameForWebClient = twoFactorTOTPDisplayNameForWebClient;
	}

	public synchronized boolean isKerberosEnabled() {
		return kerberosEnabled;
	}

	public void setKerberosEnabled(boolean kerberosEnabled) {
		this.kerberosEnabled = kerberosEnabled;
	}

	public synchronized boolean isKerberosDebugEnabled() {
		return kerberosDebugEnabled;
	}

	public void setKerberosDebugEnabled(boolean kerberosDebugEnabled) {
		this.kerberosDebugEnabled = kerberosDebugEnabled;
	}

	public synchronized String getKerberosHost() {
		return kerberosHost;
	}

	public void setKerberosHost(String kerberosHost) {
		this.kerberosHost = kerberosHost;
	}

	public synchronized String getKerberosRealm() {
		return kerberosRealm;
	}

	public void setKerberosRealm(String kerberosRealm) {
		this.kerberosRealm = kerberosRealm;
	}

	public synchronized String getKerberosServicePrincipalNameTypeCode() {
		return kerberosServicePrincipalNameTypeCode;
	}

	public void setKerberosServicePrincipalNameTypeCode(String kerberosServicePrincipalNameTypeCode) {
		this.kerberosServicePrincipalNameTypeCode = kerberosServicePrincipalNameTypeCode;
	}

	public synchronized String getKerberosServicePrincipalName() {
		return kerberosServicePrincipalName;
	}

	public void setKerberosServicePrincipalName(String kerberosServicePrincipalName) {
		this.kerberosServicePrincipalName = kerberosServicePrincipalName;
	}

	public synchronized boolean isKerberosParseUsername() {
		return kerberosParseUsername;
	}

	public void setKerberosParseUsername(boolean kerberosParseUsername) {
		this.kerberosParseUsername = kerberosParseUsername;
	}

	public synchronized String getKerberosParseUsernamePattern() {
		return kerberosParseUsernamePattern;
	}

	public void setKerberosParseUsernamePattern(String kerberosParseUsernamePattern) {
		this.kerberosParseUsernamePattern = kerberosParseUsernamePattern;
	}

	public synchronized boolean isTwoFactorGOTPAuthEnabled() {
		return twoFactorGOTPAuthEnabled;
	}

	public void setTwoFactorGOTPAuthEnabled(boolean twoFactorGOTPAuthEnabled) {
		this.twoFactorGOTPAuthEnabled = twoFactorGOTPAuthEnabled;
	}

	public synchronized String getDefaultTwoFactorGOTPOption() {
		return defaultTwoFactorGOTPOption;
	}

	public void setDefaultTwoFactorGOTPOption(String defaultTwoFactorGOTPOption) {
		this.defaultTwoFactorGOTPOption = defaultTwoFactorGOTPOption;
	}

	public synchronized String getGotpTextMessageFormat() {
		return gotpTextMessageFormat;
	}

	public void setGotpTextMessageFormat(String gotpTextMessageFormat) {
		this.gotpTextMessageFormat = gotpTextMessageFormat;
	}
}
