package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.OneTimePasswordNotificationOptions;
import com.evtenia.dpa.security.RadiusLoginMethod;
import com.evtenia.ga.core.auth.KerberosAuthenticator;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form for the global login settings. It edits a clone of the shared LoginSettings instance, so
 * nothing is visible elsewhere until save() succeeds.
 */
public class LoginSettingsForm  implements Serializable, SaveHandler {
	
	public static final String OUTCOME_NAME = "loginSettings";
	
	public static final String FORM_NAME = "loginSettingsForm";
	
	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = -3656213290677869684L;

	/**
	 * Logger.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(LoginSettingsForm.class);
	
	/**
	 * The navigation when action is complete.
	 */
	private String navigateTo = null;
	
	/**
	 * If changes have been made or not.
	 */
	private boolean changesMade = false;
		
	/**
	 * The form we came from.
	 */
	private BaseNavigationForm fromForm = null;
	
	/**
	 * The login settings to work with.
	 */
	private LoginSettings loginSettings = null;
	
	/**
	 * List of objects containing the login methods for admin users.
	 */
	private List<LoginMethodVO> adminUserLoginMethods = null;
	
	/**
	 * List of objects containing the login methods for web users.
	 */
	private List<LoginMethodVO> webUserLoginMethods = null;

	/**
	 * List of objects containing the login methods for admin users w/a wrapped object for user defined routing.
	 */
	private List<LoginMethodVO> adminUserLoginMethodsForRouting = null;
	
	/**
	 * List of objects containing the login methods for web users w/a wrapped object for user defined routing.
	 */
	private List<LoginMethodVO> webUserLoginMethodsForRouting = null;
	
	/**
	 * Username used to test Radius two factor authentication.
	 */
	private String username = null;
	
	/**
	 * Passcode used to test Radius two factor authentication.
	 */
	private String passcode = null;
	
	/**
	 * Text of the stack trace.
	 */
	private String stackTrace = null;
	
	/**
	 * Heading for results of tests.
	 */
	private String testResultsHeading = null;
	
	/**
	 * Model object used to manage the two factor radius secret.
	 */
	private ManagePasswordModel twoFactorRadiusSecretModel = null;
	
	/**
	 * Model object used to manage the kerberos service principal password.
	 */
	private ManagePasswordModel kerberosServicePrincipalPasswordModel = null;
	
	/**
	 * If a test has been run.
	 */
	private boolean testRan = false;
	
	/**
	 * Map of [id, name] values of different login methods for admin clients.
	 */
	private Map<Integer, String> adminUserLoginMethodsMap = null;
	
	/**
	 * Map of [id, name] values of different login methods for web clients.
	 */
	private Map<Integer, String> webUserLoginMethodsMap = null;

	/**
	 * The pre-Defined list of available GOTP options.
	 */
	private List<SelectItem> availableGotpOptions;
	
	/**
	 * The pre-defined list of default GOTP options.
	 */
	private List<SelectItem> defaultGotpOptions;
	
	public LoginSettingsForm() {
		loadSettings();
		initializeModels();
	}
	
	public LoginSettingsForm(BaseNavigationForm fromForm) {
		this();
		this.fromForm = fromForm;
	}

	/**
	 * Each secret is decrypted on its own, so a failure on one still builds the other model; a
	 * failed model starts empty, so the page can still be saved and a new secret entered.
	 */
	private void initializeModels() {
		try {
			twoFactorRadiusSecretModel = new ManagePasswordModel(loginSettings.getTwoFactorRadiusSecret());
		} catch (CryptoException cE) {
			LOGGER.error("Error decrypting two factor radius secret", cE);
			twoFactorRadiusSecretModel = new ManagePasswordModel();
		}
		try {
			kerberosServicePrincipalPasswordModel = new ManagePasswordModel(loginSettings.getKerberosServicePrincipalPassword());
		} catch (CryptoException cE) {
			LOGGER.error("Error decrypting kerberos service principal password", cE);
			kerberosServicePrincipalPasswordModel = new ManagePasswordModel();
		}		
	}
	
	/**
	 * Save the settings to the database.
	 * 
	 * @return the navigation outcome of the save operation.
	 */
	public String save() {
		// Validation runs before the password models are written back, so an invalid form leaves
		// the working copy's secrets as they were.
		try {
			if (!isValid()) {
				return null;
			}
			
			// The password models hold the edited secrets apart from the settings copy; they must
			// be copied in before save or the stored values would not change.
			loginSettings.setTwoFactorRadiusSecret(twoFactorRadiusSecretModel.getPassword());
			loginSettings.setKerberosServicePrincipalPassword(kerberosServicePrincipalPasswordModel.getPassword());
			
			loginSettings.save();
			// Reloading replaces the working copy with a fresh clone of the shared instance, which
			// drops the login method maps; they are set again below so the new copy still has
			// them.
			loadSettings();
			loginSettings.setAdminUserLoginMethodsMap(adminUserLoginMethodsMap);
			loginSettings.setWebUserLoginMethodsMap(webUserLoginMethodsMap);
			UIUtilities.addInfo(getBundleString("info.settingsUpdated"));
			String message = MessageFormat.format(getBundleString("log.info.settingsUpdated"),
					AdminClientUIUtilities.getCurrentUser());
			LOGGER.info(message);
			
			// The models are reset only after a successful save, so a failed save keeps what the
			// user typed.
			changesMade = false;
			twoFactorRadiusSecretModel.reset();
			kerberosServicePrincipalPasswordModel.reset();
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			// Navigation order: an explicit target from the save handler wins, then this page when
			// there is no source form, then the source form's rule.
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else if (fromForm == null) {
				return LoginSettingsForm.OUTCOME_NAME;
			} else {
				return fromForm.getNavigationRule();
			}
		} catch (DAOException | CryptoException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
			return null;
		}
	}
	
	/**
	 * Cancel the page, and return to the from form.
	 * 
	 * @return the navigation outcome when the action is cancelled. 
	 */
	public String cancel() {
		if (fromForm != null) {
			return fromForm.getNavigationRule();
		} else {
			return "home";
		}
	}
	
	/**
	 * Determine if the form values are valid.
	 * 
	 * <p>
	 * This will validate the user defined routing and regular expression transformation.
	 * 
	 * @return true if the contents are valid.
	 */
	private boolean isValid() {
		// Kerberos, RADIUS and GOTP checks stop at the first error, while both routing checks
		// always run so all their messages are shown together.
		boolean valid = true;
		
		// validate the kerberos user parsing patterns
		if (loginSettings.isKerberosEnabled() && loginSettings.isKerberosParseUsername()) {
			try {
				// Only compiled to prove the pattern is valid; the compiled result is discarded.
				Pattern.compile(loginSettings.getKerberosParseUsernamePattern());
			} catch (PatternSyntaxException pSE) {
				UIUtilities.addError(getBundleString("error.username.pattern"));
				return false;
			}
		}
		
		// validate the Radius Network Access Server IP Address 
		if (loginSettings.isTwoFactorRadiusAuthEnabled()) {
			// An empty NAS address is allowed; a non-empty one must be an IPv4 address.
			if (StringUtilities.isNotEmpty(loginSettings.getTwoFactorRadiusNasIpAddress())
					&& !InetAddressValidator.getInstance().isValidInet4Address(loginSettings
					.getTwoFactorRadiusNasIpAddress())) {
				UIUtilities.addError(getBundleString("error.nasIP"));
				return false;
			}
		}
		// validate the GOTP settings
		List<String> enabledOptions = loginSettings.getEnabledTwoFactorGOTPOptions();
		if (loginSettings.isTwoFactorGOTPAuthEnabled()) {
			if (enabledOptions.isEmpty()) {
				UIUtilities.addError(getBundleString("error.gotp.enabled.notification"));
				return false;
			}
		}
		// validate the default GOTP settings
		String gotpDefaultOption = loginSettings.getDefaultTwoFactorGOTPOption();
		if (loginSettings.isTwoFactorGOTPAuthEnabled()) {
			// The default GOTP option must be one of the enabled options, so the user can always
			// be reached by the default channel.
			if (!enabledOptions.contains(gotpDefaultOption)) {
				UIUtilities.addError(getBundleString("error.gotp.defaultNotEnabled"));
				return false;
			}
			if (loginSettings.isGotpAllowedSMS() 
					&& loginSettings.getGotpTextMessageFormat().indexOf("${code}") < 0) {
				UIUtilities.addError(getBundleString("error.gotp.sms.code"));
				return false;
			}
		}
		try {
			loginSettings.getWebClientRouting().validate(UIUtilities.getRequest().getLocale(),        
													     false);
		} catch (ValidationException vE) {
			UIUtilities.addMessages(vE.getMessages());
			valid = false;
		}

		try {
			// The second argument is false for web routing and true for admin routing.
			loginSettings.getAdminClientRouting().validate(UIUtilities.getRequest().getLocale(),
					true);
		} catch (ValidationException vE) {
			UIUtilities.addMessages(vE.getMessages());
			valid = false;
		}
					
		return valid;		
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
	 */
	public boolean isChangesMade() {
		return changesMade;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
	 */
	public void changesMade() {
		changesMade = true;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#setNavigateTo(java.lang.String)
	 */
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#getNavigateTo()
	 */
	public String getNavigateTo() {
		return navigateTo;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#saveRedirect()
	 */
	public String saveRedirect() {
		// A non-null outcome from save() means the save went through; messages are moved to the
		// session so they survive the redirect.
		boolean saved = save() != null;
		if (saved) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("LoginSettingsForm");
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		// The same outcome is returned either way; the client reads continueNav to decide whether
		// to go on.
		return OUTCOME_NAME;
	}
	
	public boolean isCancelDisabled() {
		// Cancel is enabled when there is a form to go back to or when there are unsaved changes.
		boolean disabled = true;
		if (fromForm != null) {
			disabled = false;
		} else if (changesMade) {
			disabled = false;
		}
		return disabled;
	}
	
	/**
	 * Get the login settings for the form.
	 * 
	 * @return the login settings.
	 */
	public LoginSettings getLoginSettings() {
		return loginSettings;
	}
	
	/**
	 * Popup the test two factor dialog box.
	 * 
	 */
	public void initTwoFactorTest() {
		stackTrace = null;
		username = null;
		passcode = null;
		UIUtilities.resetInputs("testTwoFactorForm");
		testResultsHeading = getBundleString("heading.testTwoFactorResults.dialog");
	}
	
	public String getTestResultsHeading() {
		return testResultsHeading;
	}
	
	/**
	 * Attempt to authenticate the user using the radius method. And report
	 * the success radius and results.
	 */
	public void testTwoFactor() {
		try {
			testRan = true;
			// The secret typed in the dialog is copied into the working settings so the test uses
			// it; this happens without saving.
			loginSettings.setTwoFactorRadiusSecret(twoFactorRadiusSecretModel.getPassword());
			RadiusLoginMethod radiusLoginMethod = new RadiusLoginMethod();
			radiusLoginMethod.init(loginSettings.getTwoFactorRadiusSecretEncrypted(), 
								   loginSettings.getTwoFactorRadiusHost(),
						           loginSettings.getTwoFactorRadiusAlternateHost(),
						           loginSettings.getTwoFactorRadiusPort(), 
						           loginSettings.getTwoFactorRadiusRetryAttempts(),
						           loginSettings.getTwoFactorRadiusTimeout(),
						           loginSettings.getTwoFactorRadiusNasIpAddress(),
						           loginSettings.getTwoFactorRadiusNasIdentifier(),
						           loginSettings.getTwoFactorRadiusNasPort());
			radiusLoginMethod.loginUser(new AdminClientLoginContext(username, passcode));
			UIUtilities.addInfo(getBundleString("label.radius.success"));
		} catch (Throwable t) {
			UIUtilities.addError(t.getMessage());						
			PrintWriter pw = null;
			try {
				StringWriter sw = new StringWriter();
				pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				this.stackTrace = sw.toString();
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		} 
	}
	
	/**
	 * Test a connection to the Kerberos KDC using the service principal
	 * credentials.
	 */
	public void testServicePrincipal(){
		// The stack trace is cleared first so a successful test does not show an old failure.
		stackTrace = null;
		testResultsHeading = getBundleString("heading.kerberosResults");
		try {
			testRan = true;
			loginSettings.setKerberosServicePrincipalPassword(kerberosServicePrincipalPasswordModel.getPassword());
			KerberosAuthenticator authenticator = new KerberosAuthenticator(
					loginSettings.getKerberosHost(), 
					loginSettings.getKerberosRealm(), 
					loginSettings.isKerberosDebugEnabled(), 
					loginSettings.getKerberosServicePrincipalName(),
					loginSettings.getKerberosServicePrincipalPassword());
			authenticator.authenticateServicePrincipal();
			UIUtilities.addInfo(getBundleString("label.kerberosTest.success"));
		} catch (Throwable t) {
			UIUtilities.addError(t.getMessage());															
			PrintWriter pw = null;
			try {
				StringWriter sw = new StringWriter();
				pw = new PrintWriter(sw);
				t.printStackTrace(pw);
				this.stackTrace = sw.toString();
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		}		
	}
	
	public void closeTestResults() {
		testRan = false;
	}
	
	public boolean isTestRan() {
		return testRan;
	}
	
	/**
	 * Get the objects for the login methods for the admin clients.
	 * 
	 * @return the objects, can be empty if no login methods are found.
	 */
	public synchronized List<LoginMethodVO> getAdminUserLoginMethods() {
		// Loaded lazily on first access; a later call after a DAO failure tries again because the
		// list stays null.
		if (adminUserLoginMethods == null) {
			loadAdminUserLoginMethods();
		}
		return adminUserLoginMethods;
	}
	
	/**
	 * Get the objects for the login methods for the web clients.
	 * 
	 * @return the objects, can be empty if no login methods are found.
	 */
	public synchronized List<LoginMethodVO> getWebUserLoginMethods() {		
		if (webUserLoginMethods == null) {
			loadWebUserLoginMethods();
		}
		return webUserLoginMethods;
	}
		
	/**
	 * Loads the login settings object.
	 */
	private void loadSettings() {
		// work on a copy of the shared instance, since the form may change it
		loginSettings = (LoginSettings) LoginSettings.getInstance().clone();
	}

	/**
	 * Load the admin user login methods from data store.
	 */
	private void loadAdminUserLoginMethods() {
		List<LoginMethodVO> loginMethods = null;
		try {
			loginMethods = LoginMethodAPI.getAdminUserLoginMethods();
			// The routing list gets an extra user defined entry, so it has one more item than the
			// plain list. The map keys are method ids, so a duplicate id keeps the last name.
			adminUserLoginMethodsMap = new HashMap<Integer, String>(loginMethods.size());
			adminUserLoginMethodsForRouting = new ArrayList<LoginMethodVO>(loginMethods.size());
			adminUserLoginMethods = new ArrayList<LoginMethodVO>(loginMethods.size());
			for (LoginMethodVO loginMethod : loginMethods) {
				adminUserLoginMethods.add(loginMethod);
				adminUserLoginMethodsMap.put(loginMethod.getMethodId(), loginMethod.getName());
				adminUserLoginMethodsForRouting.add(loginMethod);
			}
			adminUserLoginMethodsForRouting = wrapListForRouting(adminUserLoginMethodsForRouting);
			Collections.sort(adminUserLoginMethods);
			Collections.sort(adminUserLoginMethodsForRouting);
			loginSettings.setAdminUserLoginMethodsMap(adminUserLoginMethodsMap);
		} catch (NoDataFoundException ndfE) {
			// With no data found, only the plain list is set; the map and routing list stay null,
			// so the routing getter reloads every time.
			adminUserLoginMethods = new ArrayList<LoginMethodVO>(0);
		} catch (DAOException dE) {
			LOGGER.error(dE.getMessage(), dE);
			UIUtilities.addError(dE);
		}
	}
	
	/**
	 * Load the web user login methods from data store.
	 */
	private void loadWebUserLoginMethods() {
		List<LoginMethodVO> loginMethods = null;
		try {
			loginMethods = LoginMethodAPI.getWebUserLoginMethods();
			webUserLoginMethodsMap = new HashMap<Integer, String>(loginMethods.size());
			webUserLoginMethods = new ArrayList<LoginMethodVO>(loginMethods.size());
			webUserLoginMethodsForRouting = new ArrayList<LoginMethodVO>(loginMethods.size());
			for (LoginMethodVO loginMethod : loginMethods) {				
				webUserLoginMethods.add(loginMethod);
				webUserLoginMethodsForRouting.add(loginMethod);
				webUserLoginMethodsMap.put(loginMethod.getMethodId(), loginMethod.getName());
			}
			webUserLoginMethodsForRouting = wrapListForRouting(webUserLoginMethodsForRouting);
			Collections.sort(webUserLoginMethods);
			Collections.sort(webUserLoginMethodsForRouting);
			loginSettings.setWebUserLoginMethodsMap(webUserLoginMethodsMap);
		} catch (NoDataFoundException ndfE) {
			webUserLoginMethods = new ArrayList<LoginMethodVO>(0);
		} catch (DAOException dE) {
			LOGGER.error(dE.getMessage(), dE);
			UIUtilities.addError(dE);
		}
	}
	
	/**
	 * Add the wrapped login method to the list of login methods.  
	 * 
	 * @param loginMethods the list of login methods.
	 * 
	 * @return the new copy of the list of login methods and the wrapped login method.
	 */
	private List<LoginMethodVO> wrapListForRouting(List<LoginMethodVO> loginMethods) {
		// The input list is copied, so the caller's list is not changed.
		List<LoginMethodVO> loginMethodsInForm = new ArrayList<LoginMethodVO>(loginMethods);
		LoginMethodVO loginMethod = new LoginMethodVO();
		// -1 marks the user defined routing entry
		loginMethod.setMethodId(-1);
		loginMethod.setName(getBundleString("label.userDefined"));
		loginMethod.setDescription(getBundleString("desc.userDefined"));
		loginMethodsInForm.add(loginMethod);
		return loginMethodsInForm;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasscode() {
		return passcode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public ManagePasswordModel getTwoFactorRadiusSecretModel() {
		return twoFactorRadiusSecretModel;
	}

	public void setTwoFactorRadiusSecretModel(ManagePasswordModel twoFactorRadiusSecretModel) {
		this.twoFactorRadiusSecretModel = twoFactorRadiusSecretModel;
	}

	public ManagePasswordModel getKerberosServicePrincipalPasswordModel() {
		return kerberosServicePrincipalPasswordModel;
	}

	public void setKerberosServicePrincipalPasswordModel(ManagePasswordModel kerberosServicePrincipalPasswordModel) {
		this.kerberosServicePrincipalPasswordModel = kerberosServicePrincipalPasswordModel;
	}
	
	/**
	 * Get the available options for GOTP options.
	 * 
	 * @return the GOTP options.
	 */
	public List<SelectItem> getAvailableGotpOptions() {
		if (availableGotpOptions == null) {
			availableGotpOptions = new ArrayList<SelectItem>(2);
			availableGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.EMAIL.getCode(), 
					OneTimePasswordNotificationOptions.EMAIL.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
			availableGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.SMS.getCode(),
					OneTimePasswordNotificationOptions.SMS.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
		}
		return availableGotpOptions;
	}
	
	/**
	 * Get the available default GOTP options.
	 * 
	 * @return The default GOTP options.
	 */
	public List<SelectItem> getDefaultGotpOptions() {
		if (defaultGotpOptions == null) {
			defaultGotpOptions = new ArrayList<SelectItem>(2);
			defaultGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.EMAIL.getCode(), 
					OneTimePasswordNotificationOptions.EMAIL.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
			defaultGotpOptions.add(new SelectItem(OneTimePasswordNotificationOptions.SMS.getCode(),
					OneTimePasswordNotificationOptions.SMS.getLabel(AdminClientUIUtilities.getCurrentLanguage())));
		}
		return defaultGotpOptions;
	}
	
	/**
	 * Unlike the plain getters, the routing getters are not synchronized.
	 */
	public List<LoginMethodVO> getWebUserLoginMethodsForRouting() {
		if (webUserLoginMethodsForRouting == null) {
			loadWebUserLoginMethods();
		}
		return webUserLoginMethodsForRouting;
	}
	
	public List<LoginMethodVO> getAdminUserLoginMethodsForRouting() {
		if (adminUserLoginMethodsForRouting == null) {
			loadAdminUserLoginMethods();
		}
		return adminUserLoginMethodsForRouting;
	}
	
	/**
	 * Get the flag indicating if the HS1 features should be shown.
	 * 
	 * @return true if system is in HS1 display mode, otherwise false. 
	 */
	public boolean isHS1DisplayMode() {
		return HS1API.isHS1Mode();
	}
	
	/**
	 * Get a string out of the bundle.
	 * 
	 * @param key
	 *            The key to retrieve the string.
	 * @return The value indexed by the key.
	 */
	public static String getBundleString(String key) {
		// The bundle is looked up on each call, using the current user's language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.settings.LoginSettings", AdminClientUIUtilities.getCurrentLanguage()).
			getString(key);
	}

}
