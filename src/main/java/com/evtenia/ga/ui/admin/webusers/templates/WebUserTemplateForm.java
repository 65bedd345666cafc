/*
 * Backs a web-user-template editing form around one WebUserTemplateVO. The constructors either
 * fill a new template with defaults or turn the stored integer and string codes of an existing one
 * into UI option fields. initialize() must then run once, with the template's domain set, to load
 * the domain's default key vault and decide, for each of the four key-vault selections, whether
 * that default applies. Some setters write straight into the template (service permissions, secure
 * mail, change-password, key locations). Others only hold form state (password expiration,
 * inactive days, max sessions, limit time and days), and no method here copies them back.
 * validate() collects UI errors for key vaults, home directory, time limits and the AS2 upload
 * directory.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.ghttps.as2.AS2UploadDirOption;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.webusers.VirtualFolderTree;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserTemplateForm implements Serializable {

	private static final long serialVersionUID = 7053960684956146717L;

	private static Logger LOGGER = LoggerFactory
			.getLogger(WebUserTemplateForm.class);

	// Matches ${property.name} placeholders
	public static final Pattern PROPERTY_PATTERN = Pattern.compile(
			"\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}", Pattern.CASE_INSENSITIVE);

	/**
	 * The value object being edited; many accessors read or write it directly, so it must be
	 * non-null from construction on.
	 */
	protected WebUserTemplateVO webUserTemplate = null;

	/**
	 * Decoded lazily from the template's encoded service-permission value; null means it has not
	 * been decoded yet.
	 */
	protected List<String> servicePermissions = null;
	/**
	 * Read-only counterpart decoded from the template's consolidated permissions, also cached
	 * after the first read.
	 */
	protected List<String> consolidatedServicePermissions = null;
	/**
	 * Option list built once, for the admin language current at the first call, and then reused.
	 */
	protected List<SelectItem> availableServicePermissions = null;

	protected List<String> filePermissions = null;

	/**
	 * Mirrors the template's integer flag, where 1 maps to true and any other value to false.
	 */
	protected boolean secureMailPermission = false;
	/**
	 * Null until the first read, then cached from the template's consolidated value.
	 */
	protected Boolean consolidatedSecureMailPermissions = null;

	/**
	 * Picker model whose source holds the domain groups not yet assigned and whose target holds
	 * the template's groups; built once and cached.
	 */
	protected DualListModel<WebGroupVO> userGroups = null;

	/**
	 * Row captured by filterEntryClicked and later removed by deleteFilterEntry, so those two
	 * calls must happen in that order.
	 */
	private CustomString selectedEntry = null;

	/**
	 * Takes -1, 0 or 1; -1 and 0 copy the stored interval as they are, and 1 means a custom
	 * interval held in passwordExpirationInterval.
	 */
	protected int passwordExpirationOption = 0;
	protected int passwordExpirationInterval = 0;

	/**
	 * Second password entry; only held here, and nothing in this class compares it.
	 */
	protected String password2 = null;

	// Login Methods
	protected List<SelectItem> loginMethods = null;
	/**
	 * When true, getLoginMethod replaces loginMethod with the configured default on every read.
	 */
	protected boolean useDefaultLoginMethod = false;
	protected int loginMethod = 0; // default
	/**
	 * Recomputed by loginMethodChanged from the type of the selected method.
	 */
	protected boolean internalLoginMethod = false;

	/**
	 * Text form of the template's expiry value; empty or null when that value is not positive.
	 */
	protected String expiresAfter = null;

	/**
	 * Same -1/0/1 scheme as passwordExpirationOption, with the custom count kept in inactiveDays.
	 */
	protected int inactiveDaysOption = 0;
	protected int inactiveDays = 0;

	/**
	 * Built lazily in getWhenFileExistOptions.
	 */
	protected SelectItem[] whenFileExistOptions = null;

	// Upload dir for as2Inbound
	protected SelectItem[] as2UploadDirOptions = null;
	/**
	 * Code of an AS2UploadDirOption derived from the template's upload directory: null gives
	 * DEFAULT, empty gives HOME_DIRECTORY, anything else gives OTHER.
	 */
	protected int as2UploadDirOption = 0;

	/**
	 * Kept as text so that an empty field can stand for "no positive limit".
	 */
	protected String maxSessions = null;

	/**
	 * Created lazily from the template's home directory and domain id, so the domain must be set
	 * before the first call.
	 */
	protected VirtualFolderTree folderTree = null;

	/**
	 * 0 for no time window, 1 for a window from limitTimeStartTime to limitTimeEndTime.
	 */
	protected int limitTime = 0;
	protected Date limitTimeStartTime = null;
	protected Date limitTimeEndTime = null;

	/**
	 * 0 for no weekday restriction, 1 to restrict to the days in limitDaysToLimit.
	 */
	protected int limitDays = 0;
	protected List<String> limitDaysToLimit = null;
	protected List<SelectItem> weekDays = null;

	// Key Vaults
	protected KeyVaultVO defaultKeyVault = null;

	protected KeyVaultVO selectedCertificateKeyVault = null;
	protected boolean defaultCertificateKeyVaultUsed = false;

	protected KeyVaultVO selectedAS2SignatureKeyVault = null;
	protected boolean defaultAS2SignatureKeyVaultUsed = false;

	// Key Vault for AS2 message decryption
	protected KeyVaultVO selectedAS2MessageDecryptionKeyVault = null;
	protected boolean defaultAS2MessageDecryptionKeyVaultUsed = false;

	protected KeyVaultVO selectedAS2MdnSignatureKeyVault = null;
	protected boolean defaultAS2MdnSignatureKeyVaultUsed = false;

	/**
	 * Guards initialize() so that it does its lookups only once per form.
	 */
	private boolean initialized = false;

	/**
	 * Builds a new template without a domain; the domain has to be set on the template before
	 * initialize() or getFolderTree(), because both read it.
	 */
	public WebUserTemplateForm() {
		super();
		loadDefaults();
	}

	/**
	 * Builds a new template bound to the given domain, so initialize() can be called right away.
	 */
	public WebUserTemplateForm(DomainVO domain) {
		super();
		loadDefaults();
		webUserTemplate.setDomain(domain);
	}

	/**
	 * Prepares a new template; the fields it sets are the ones the UI shows before the user edits
	 * anything.
	 */
	private void loadDefaults() {

		this.webUserTemplate = new WebUserTemplateVO();
		// Certificate and AS2 signature keys start in the key vault with the default flag on; the
		// empty KeyVaultVO is only a placeholder until initialize() sets the selection.
		webUserTemplate.setCertificateKeyLocation(KeyLocation.KEY_VAULT);
		defaultCertificateKeyVaultUsed = true;
		selectedCertificateKeyVault = new KeyVaultVO();

		webUserTemplate.setAs2SignatureKeyLocation(KeyLocation.KEY_VAULT);
		defaultAS2SignatureKeyVaultUsed = true;
		selectedAS2SignatureKeyVault = new KeyVaultVO();

		// Every protocol starts with auth type code "P"; isCommonNameEnabled stays false while the
		// HTTPS code equals AuthType.PASSWORD's code.
		webUserTemplate.setGhttpsAuthType("P");
		webUserTemplate.setGas2AuthType("P");
		webUserTemplate.setGas4AuthType("P");
		webUserTemplate.setGftpesAuthType("P");
		webUserTemplate.setGftpsAuthType("P");
		webUserTemplate.setGsftpAuthType("P");

		webUserTemplate.setGoFastAuthType("P");
		webUserTemplate.setPesitAuthType("P");

		webUserTemplate.setIpFilterEnabled(false);
		// IP filtering is off, but its type is preset to the ALLOW code, stored as a string.
		webUserTemplate.setIpFilterType(String.valueOf(IPAddressFilterType.ALLOW
				.getCode()));

		useDefaultLoginMethod = true;
		// The default login method is fetched now, so loginMethod holds a real id even before
		// getLoginMethod runs.
		loginMethod = LoginSettings.getInstance()
				.getWebUserDefaultLoginMethodId();

		webUserTemplate.setGeneratePassword(true);
		webUserTemplate.setEmailPassword(false);
		webUserTemplate.setDisplayPassword(true);

		// Option -1 is preselected, with 90 ready as the interval if the user switches to a custom
		// value.
		passwordExpirationOption = -1;
		passwordExpirationInterval = 90;

		inactiveDaysOption = -1;
		// The inactive-day count is preset from the current security settings, to be used if the
		// custom option is chosen.
		inactiveDays = WebUserSecuritySettings.getCurrentSettings()
				.getMaxInactiveDays();

		expiresAfter = "";

		as2UploadDirOption = AS2UploadDirOption.DEFAULT.getCode();

		// Read from a freshly created VO; a non-positive value shows as an empty field.
		int sessions = webUserTemplate.getMaxSessions();
		if (sessions > 0)
			maxSessions = String.valueOf(sessions);
		else
			maxSessions = "";

		// An empty list lets addEntry and the filter table work without a null check on a new
		// template.
		ArrayList<CustomString> ipFilterEntries = new ArrayList<CustomString>();
		webUserTemplate.setIpFilterEntries(ipFilterEntries);

		// The four AS2 requirement flags start as empty strings.
		webUserTemplate.setAs2RequireEncryption("");
		webUserTemplate.setAs2RequireSignature("");
		webUserTemplate.setAs2RequireAuthentication("");
		webUserTemplate.setAs2MdnApprovalAutomatic("");

		// Time and day limits start off, and the window times are preset so that turning them on
		// shows usable values.
		limitTime = 0;
		limitTimeStartTime = TimeOfDayUtilities.getDefaultStartTime();
		limitTimeEndTime = TimeOfDayUtilities.getDefaultEndTime();
		limitDays = 0;
	}

	/**
	 * Adopts the given object itself, not a copy, so every edit made through the form changes that
	 * instance; loadDefaults is not called, so key-vault selections stay null until initialize().
	 */
	public WebUserTemplateForm(WebUserTemplateVO clone) {
		super();

		this.webUserTemplate = clone;

		// A null home-directory path means the default home directory is used; calling
		// getFolderTree here needs the template's domain to be non-null.
		boolean b = (webUserTemplate.getHomeDirectory().getPath() == null);
		getFolderTree().setUseDefaultHomeDirectory(b);

		// For example, a stored interval of 30 gives option 1 with interval 30, while -1 or 0 are
		// copied as the option and the interval stays 0.
		switch (webUserTemplate.getPasswordExpirationInterval()) { // Same will
																	// apply to
																	// inactive
																	// days.
		case -1:
			this.passwordExpirationOption = -1;
			break;
		case 0:
			this.passwordExpirationOption = 0;
			break;
		default:
			this.passwordExpirationOption = 1;
			this.passwordExpirationInterval = this.webUserTemplate
					.getPasswordExpirationInterval();
		}

		// Defaults are set first so that they remain when limitTime is 0 or any value other than
		// 1; only 1 parses the stored start and end strings.
		limitTimeStartTime = TimeOfDayUtilities.getDefaultStartTime();
		limitTimeEndTime = TimeOfDayUtilities.getDefaultEndTime();
		switch (webUserTemplate.getLimitTime()) {
		case 0:
			this.limitTime = 0;
			break;
		case 1:
			this.limitTime = 1;
			this.setLimitTimeStartTime(TimeOfDayUtilities
					.convertStringToDate(webUserTemplate.getLimitTimeStart()));
			this.setLimitTimeEndTime(TimeOfDayUtilities
					.convertStringToDate(webUserTemplate.getLimitTimeEnd()));
			break;
		}

		// Any value other than 1 leaves limitDaysToLimit null, so getLimitDaysToLimit later falls
		// back to the default days.
		switch (webUserTemplate.getLimitDays()) {
		case 0:
			this.limitDays = 0;
			break;
		case 1:
			this.limitDays = 1;
			this.limitDaysToLimit = DayOfWeekUtilities
					.decode(webUserTemplate.getLimitDaysOfWeek());
		}

		// For example, a stored value of 45 gives option 1 with 45 days; -1 and 0 only set the
		// option.
		switch (this.webUserTemplate.getInactiveDays()) {
		case -1:
			inactiveDaysOption = -1;
			break;
		case 0:
			inactiveDaysOption = 0;
			break;
		default:
			this.inactiveDaysOption = 1;
			this.inactiveDays = this.webUserTemplate.getInactiveDays();
			break;
		}

		// A non-positive value leaves expiresAfter null here, whereas loadDefaults sets it to an
		// empty string.
		if (this.webUserTemplate.getExpiresAfter() > 0)
			this.setExpiresAfter(Integer.toString(this.webUserTemplate
					.getExpiresAfter()));

		// A positive id selects that method explicitly, and through setLoginMethod also looks up
		// its type; zero or a negative id falls back to the default.
		if (webUserTemplate.getLoginMethod() > 0) {
			this.setLoginMethod(webUserTemplate.getLoginMethod());
			this.setUseDefaultLoginMethod(false);
		} else
			this.setUseDefaultLoginMethod(true);

		// Secure Mail Permission
		if (webUserTemplate.getSecureMailPermissions() == 1)
			this.secureMailPermission = true;

		// For example, "" gives HOME_DIRECTORY and "/in/as2" gives OTHER.
		if (webUserTemplate.getAs2UploadDir() == null)
			as2UploadDirOption = AS2UploadDirOption.DEFAULT.getCode();
		else if (webUserTemplate.getAs2UploadDir().equals(""))
			as2UploadDirOption = AS2UploadDirOption.HOME_DIRECTORY.getCode();
		else
			as2UploadDirOption = AS2UploadDirOption.OTHER.getCode();

		// The same text conversion as in loadDefaults, so a stored 5 shows as "5" and 0 shows as
		// an empty field.
		int sessions = webUserTemplate.getMaxSessions();
		if (sessions > 0)
			maxSessions = String.valueOf(sessions);
		else
			maxSessions = "";
	}

	/**
	 * Looks up the domain's default vault, then for each of the four key kinds either uses that
	 * default when no vault name is stored or makes a name-only KeyVaultVO. A DAOException is
	 * logged, and initialized is still set, so the lookup is not retried.
	 */
	public void initialize() {

		if (!initialized) {
			try {
				defaultKeyVault = KeyVaultAPI.getKeyVault(webUserTemplate
						.getDomain().getDefaultKeyVault());

				if (StringUtilities.isEmpty(webUserTemplate
						.getCertificateKeyVaultName())) {
					selectedCertificateKeyVault = defaultKeyVault;
					defaultCertificateKeyVaultUsed = true;
				} else {
					defaultCertificateKeyVaultUsed = false;
					selectedCertificateKeyVault = new KeyVaultVO();
					selectedCertificateKeyVault.setName(webUserTemplate
							.getCertificateKeyVaultName());
				}

				if (StringUtilities.isEmpty(webUserTemplate
						.getAs2SignatureKeyVaultName())) {
					selectedAS2SignatureKeyVault = defaultKeyVault;
					defaultAS2SignatureKeyVaultUsed = true;
				} else {
					defaultAS2SignatureKeyVaultUsed = false;
					selectedAS2SignatureKeyVault = new KeyVaultVO();
					selectedAS2SignatureKeyVault.setName(webUserTemplate
							.getAs2SignatureKeyVaultName());
				}

				if (StringUtilities.isEmpty(webUserTemplate
						.getAs2DecryptionKeyVaultName())) {
					selectedAS2MessageDecryptionKeyVault = defaultKeyVault;
					defaultAS2MessageDecryptionKeyVaultUsed = true;
				} else {
					defaultAS2MessageDecryptionKeyVaultUsed = false;
					selectedAS2MessageDecryptionKeyVault = new KeyVaultVO();
					selectedAS2MessageDecryptionKeyVault.setName(webUserTemplate
							.getAs2DecryptionKeyVaultName());
				}

				if (StringUtilities.isEmpty(webUserTemplate
						.getAs2MdnSignatureKeyVaultName())) {
					selectedAS2MdnSignatureKeyVault = defaultKeyVault;
					defaultAS2MdnSignatureKeyVaultUsed = true;
				} else {
					defaultAS2MdnSignatureKeyVaultUsed = false;
					selectedAS2MdnSignatureKeyVault = new KeyVaultVO();
					selectedAS2MdnSignatureKeyVault.setName(webUserTemplate
							.getAs2MdnSignatureKeyVaultName());
				}
			} catch (DAOException e) {
				LOGGER.error("Error retrieving default key vault", e);
			}

			initialized = true;
		}
	}

	/**
	 * Checks every rule and adds an error for each failure instead of stopping at the first;
	 * returns true only if none failed.
	 */
	protected boolean validate() {
		boolean isValid = true;

		// KeyVaults
		if (webUserTemplate.getCertificateKeyLocation() == KeyLocation.KEY_VAULT
				&& !defaultCertificateKeyVaultUsed) {
			if (selectedCertificateKeyVault != null
					&& !StringUtilities.isEmpty(selectedCertificateKeyVault
							.getName())) {
				try {
					KeyVaultAPI.findKeyVault(webUserTemplate.getDomain()
							.getId(), selectedCertificateKeyVault.getName());
				} catch (NoDataFoundException e) {
					UIUtilities.addError(MessageFormat.format(
							getBundleString("error.certkeyvaultnotfound"),
							selectedCertificateKeyVault.getName()));
					isValid = false;
				} catch (Exception e) {
					AdminClientActions.handleUnexpectedError();
					LOGGER.error("Error validating certificate key vault", e);
					isValid = false;
				}
			} else {
				UIUtilities.addError(getBundleString("error.keyvaultmissing"));
				isValid = false;
			}
		}

		if (webUserTemplate.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT
				&& !defaultAS2SignatureKeyVaultUsed) {
			if (selectedAS2SignatureKeyVault != null
					&& !StringUtilities.isEmpty(selectedAS2SignatureKeyVault
							.getName())) {
				try {
					KeyVaultAPI.findKeyVault(webUserTemplate.getDomain()
							.getId(), selectedAS2SignatureKeyVault.getName());
				} catch (NoDataFoundException e) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.signatureKeyVaultNotFound"),
							selectedAS2SignatureKeyVault.getName()));
					isValid = false;
				} catch (Exception e) {
					AdminClientActions.handleUnexpectedError();
					LOGGER.error("Error validating AS2 signature key vault", e);
					isValid = false;
				}
			} else {
				UIUtilities.addError(getBundleString("error.signatureKeyVaultMissing"));
				isValid = false;
			}
		}

		// Validate home directory variables
		if (!getFolderTree().isUseDefaultHomeDirectory()) {
			Matcher matcher = PROPERTY_PATTERN.matcher(webUserTemplate
					.getHomeDirectory().getPath());
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				String name = webUserTemplate.getHomeDirectory().getPath()
						.substring(start + 2, end - 1);
				if (!WebUserCreationUtilities.isVariableSupported(name, true,
						true)) {
					UIUtilities.addError(MessageFormat.format(
							getBundleString("error.homeDirUnsupportedVariable"), name));
					isValid = false;
				}
			}
		}

		// A path that resolves to a local file must be absolute; other file kinds are accepted as
		// resolved, and a resolution failure is reported with the template name and the cause.
		try {
			if (webUserTemplate.getHomeDirectory().getPath() != null) {
				ServiceFile home = ServiceFileSystemUtilities
						.resolveLocalOrNetworkFile(webUserTemplate.getDomain()
								.getId(), webUserTemplate.getHomeDirectory()
								.getPath(), AdminClientUIUtilities
								.getCurrentPrincipal());

				if (home instanceof ServiceLocalFile) {
					if (!((ServiceLocalFile) home).isAbsolute()) {
						UIUtilities
								.addError("The home directory must be an absolute path.");
						isValid = false;
					}
				}
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities
					.addError(MessageFormat.format(getBundleString("error.homeDirectoryResolving"), webUserTemplate.getName(), e
									.getMessage()));
			isValid = false;
		}

		// check to see if the limit time end equals start time
		if (limitTime == 1 && limitTimeStartTime.equals(limitTimeEndTime)) {
			UIUtilities.addError(getBundleString("error.limitTimeEqual"));
			isValid = false;
		}

		// Choosing OTHER requires an upload directory to be entered in the template.
		if (as2UploadDirOption == AS2UploadDirOption.OTHER.getCode()) {
			if (StringUtilities.isEmpty(webUserTemplate.getAs2UploadDir())) {
				UIUtilities.addError(getBundleString("error.as2UploadDirRequired"));
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Autocomplete for vault names in the template's domain; returns null when the lookup fails,
	 * after logging it.
	 */
	public List<KeyVaultVO> completeKeyVault(String query) {

		List<KeyVaultVO> keyVaults = null;
		try {
			keyVaults = KeyVaultAPI.findKeyVaults(webUserTemplate.getDomain(),
					query);
		} catch (Exception e) {
			LOGGER.error("Error completing key vaults", e);
		}
		return keyVaults;
	}

	/**
	 * Runs after the flag changes: when it is set, the selection becomes the shared default
	 * object; when it is cleared, a new name-only vault holds the template's stored name.
	 */
	public void defaultCertificateKeyVaultChanged() {
		if (this.defaultCertificateKeyVaultUsed)
			selectedCertificateKeyVault = defaultKeyVault;
		else {
			selectedCertificateKeyVault = new KeyVaultVO();
			selectedCertificateKeyVault.setName(webUserTemplate
					.getCertificateKeyVaultName());
		}
	}

	public void defaultAS2SignatureKeyVaultChanged() {
		if (this.defaultAS2SignatureKeyVaultUsed)
			selectedAS2SignatureKeyVault = defaultKeyVault;
		else {
			selectedAS2SignatureKeyVault = new KeyVaultVO();
			selectedAS2SignatureKeyVault.setName(webUserTemplate
					.getAs2SignatureKeyVaultName());
		}
	}

	public WebUserTemplateVO getWebUserTemplate() {
		return this.webUserTemplate;
	}

	public void setWebUserTemplate(WebUserTemplateVO template) {
		this.webUserTemplate = template;
	}

	/**
	 * The common-name field is enabled for any HTTPS auth type other than password.
	 */
	public boolean isCommonNameEnabled() {

		return !AuthType.PASSWORD.getCode().equals(
				webUserTemplate.getGhttpsAuthType());
	}

	public int getPasswordExpirationOption() {
		return this.passwordExpirationOption;
	}

	public void setPasswordExpirationOption(int option) {
		this.passwordExpirationOption = option;
	}

	public int getPasswordExpirationInterval() {
		return this.passwordExpirationInterval;
	}

	public void setPasswordExpirationInterval(int interval) {
		this.passwordExpirationInterval = interval;
	}

	public String getPassword2() {
		return this.password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public int getInactiveDaysOption() {
		return inactiveDaysOption;
	}

	public void setInactiveDaysOption(int inactiveDaysOption) {
		this.inactiveDaysOption = inactiveDaysOption;
	}

	public int getInactiveDays() {
		return inactiveDays;
	}

	public void setInactiveDays(int inactiveDays) {
		this.inactiveDays = inactiveDays;
	}

	public String getExpiresAfter() {
		return expiresAfter;
	}

	public void setExpiresAfter(String expiresAfter) {
		this.expiresAfter = expiresAfter;
	}

	/**
	 * The list is cached, so changes made directly on the template after the first read are not
	 * reflected until the list is reset.
	 */
	public synchronized List<String> getServicePermissions() {
		if (servicePermissions == null)
			servicePermissions = ServicePermission.decode(webUserTemplate
					.getServicePermissions());

		return servicePermissions;
	}

	/**
	 * Keeps the list and writes its encoded value into the template right away, so the two stay in
	 * step.
	 */
	public void setServicePermissions(List<String> servicePermissions) {
		this.servicePermissions = servicePermissions;
		int s = ServicePermission.encode(servicePermissions);
		webUserTemplate.setServicePermissions(s);
	}

	public synchronized List<String> getConsolidatedServicePermissions() {

		if (consolidatedServicePermissions == null)
			consolidatedServicePermissions = ServicePermission
					.decode(webUserTemplate.getConsolidatedServicePermissions());

		return consolidatedServicePermissions;
	}

	/**
	 * Sorted with SelectItemComparator so the options appear in a stable order.
	 */
	public synchronized List<SelectItem> getAvailableServicePermissions() {
		if (availableServicePermissions == null) {
			availableServicePermissions = ServicePermission
					.getWebClientPermissions(AdminClientUIUtilities
							.getCurrentLanguage());
			Collections.sort(availableServicePermissions,
					new SelectItemComparator());
		}

		return availableServicePermissions;
	}

	public boolean getSecureMailPermissions() {
		return this.secureMailPermission;
	}

	/**
	 * Writes 1 for true and 0 for false into the template immediately.
	 */
	public void setSecureMailPermissions(boolean secureMailPermissions) {

		this.secureMailPermission = secureMailPermissions;
		int i = 0;
		if (secureMailPermissions)
			i = 1;

		webUserTemplate.setSecureMailPermissions(i);
	}

	/**
	 * Decoded once; later changes to the template's consolidated value are not seen.
	 */
	public Boolean getConsolidatedSecureMailPermissions() {

		if (consolidatedSecureMailPermissions == null) {
			if (webUserTemplate.getConsolidatedSecureMailPermissions() == 1)
				consolidatedSecureMailPermissions = true;
			else
				consolidatedSecureMailPermissions = false;
		}

		return consolidatedSecureMailPermissions;
	}

	/**
	 * Passes straight through to the template, with no form-side copy.
	 */
	public boolean isAllowChangePassword() {
		return this.webUserTemplate.getChangePasswordPermission();
	}

	public void setAllowChangePassword(boolean val) {
		this.webUserTemplate.setChangePasswordPermission(val);
	}

	public String getMaxSessions() {
		return this.maxSessions;
	}

	public void setMaxSessions(String maxSessions) {
		this.maxSessions = maxSessions;
	}

	public int getLimitTime() {
		return this.limitTime;
	}

	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public Date getLimitTimeStartTime() {
		return limitTimeStartTime;
	}

	public void setLimitTimeStartTime(Date limitTimeStartTime) {
		this.limitTimeStartTime = limitTimeStartTime;
	}

	public Date getLimitTimeEndTime() {
		return limitTimeEndTime;
	}

	public void setLimitTimeEndTime(Date limitTimeEndTime) {
		this.limitTimeEndTime = limitTimeEndTime;
	}

	public int getLimitDays() {
		return this.limitDays;
	}

	public void setLimitDays(int limitDays) {
		this.limitDays = limitDays;
	}

	/**
	 * Returns the shared AVAILABLE_DAYS list itself, so it must not be modified through this
	 * getter.
	 */
	public List<SelectItem> getWeekDays() {
		if (weekDays == null)
			weekDays = DayOfWeekUtilities.AVAILABLE_DAYS;

		return weekDays;
	}

	/**
	 * Falls back to the default available days when nothing was decoded from the template.
	 */
	public List<String> getLimitDaysToLimit() {

		if (limitDaysToLimit == null)
			limitDaysToLimit = DayOfWeekUtilities.getDefaultAvailable();

		return limitDaysToLimit;
	}

	/**
	 * A null argument is ignored, so the previous selection stays.
	 */
	public void setLimitDaysToLimit(List<String> daysToLimit) {
		if (daysToLimit == null)
			return;

		this.limitDaysToLimit = daysToLimit;
	}

	/**
	 * Removes from the full list each group whose id matches an assigned group, leaving the
	 * unassigned groups; for example, groups {1,2,3} with {2} assigned give source {1,3} and
	 * target {2}.
	 */
	private synchronized DualListModel<WebGroupVO> getGroups() {
		List<WebGroupVO> groups = webUserTemplate.getGroups();
		List<WebGroupVO> source = loadAllGroups();

		for (WebGroupVO group : groups) {
			Iterator<WebGroupVO> it = source.iterator();
			while (it.hasNext()) {
				WebGroupVO target = it.next();
				if (target.getId() == group.getId())
					it.remove();
			}
		}

		return new DualListModel<WebGroupVO>(source, groups);
	}

	/**
	 * Built on the first call only; after that the picker edits the cached model.
	 */
	public DualListModel<WebGroupVO> getUserGroups() {
		if (userGroups == null)
			userGroups = getGroups();

		return userGroups;
	}

	public void setUserGroups(DualListModel<WebGroupVO> userGroups) {
		this.userGroups = userGroups;
	}

	/**
	 * Loads only the template's own domain; on a DAO failure it reports the error and returns an
	 * empty list, so the picker offers no groups.
	 */
	private synchronized List<WebGroupVO> loadAllGroups() {

		ArrayList<WebGroupVO> groups = new ArrayList<WebGroupVO>();

		WebGroupDAO wgDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
				.getWebGroupDAO();

		/*
		 * Load the groups of the template's domain and keep only those
		 * without their own login method.
		 */
		try {
			List<DomainVO> domains = new ArrayList<DomainVO>(1);
			domains.add(webUserTemplate.getDomain());

			List<WebGroupVO> allGroups = wgDAO.getGroups(domains, false);

			ArrayList<WebGroupVO> list = new ArrayList<WebGroupVO>(30);
			for (WebGroupVO group : allGroups) {
				if (group.getLoginMethodID() == -1)
					list.add(group);
			}

			groups = list;

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return groups;
	}

	/**
	 * Appends a blank row for the user to fill in, creating the list first when the template has
	 * none.
	 */
	public void addEntry() {

		List<CustomString> entries = webUserTemplate.getIpFilterEntries();

		if (entries == null) {
			entries = new ArrayList<CustomString>(1);
			webUserTemplate.setIpFilterEntries(entries);
		}

		entries.add(new CustomString());

	}

	/**
	 * Walks up from the clicked component to the nearest UIData; its row data at event time is the
	 * clicked row, and only CustomString rows are kept.
	 */
	public void filterEntryClicked(javax.faces.event.ActionEvent actionEvent) {

		UIComponent c = actionEvent.getComponent();

		// From this component, try and get to the UIData component
		while (c != null && !(c instanceof UIData)) {
			c = c.getParent();
		}
		UIData data = (UIData) c;

		// Check the row data value.
		if (data != null) {
			Object val = data.getRowData();
			if (val instanceof CustomString) {
				selectedEntry = (CustomString) val;
			}
		}
	}

	/**
	 * Removes the first entry equal to the row last captured by filterEntryClicked.
	 */
	public void deleteFilterEntry() {
		List<CustomString> entries = webUserTemplate.getIpFilterEntries();

		if (entries != null)
			entries.remove(selectedEntry);
	}

	/**
	 * A DAOException leaves the list null, so the next call tries to load it again.
	 */
	public synchronized List<SelectItem> getLoginMethods() {
		if (loginMethods == null)
			loadLoginMethods();

		return loginMethods;
	}

	/**
	 * Each method becomes an option whose value is its id and whose label is its name, sorted by
	 * the comparator; when no methods are found, the list is empty.
	 */
	private synchronized void loadLoginMethods() {

		try {
			List<LoginMethodVO> methods = LoginMethodAPI
					.getWebUserLoginMethods();
			loginMethods = new ArrayList<SelectItem>(methods.size());

			for (LoginMethodVO loginMethod : methods) {
				int id = loginMethod.getMethodId();
				SelectItem item = new SelectItem(id, loginMethod.getName());
				loginMethods.add(item);
			}

			SelectItemComparator comparator = new SelectItemComparator();
			Collections.sort(loginMethods, comparator);

		} catch (NoDataFoundException e) {
			loginMethods = new ArrayList<SelectItem>(0);
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}

	public boolean isUseDefaultLoginMethod() {

		return useDefaultLoginMethod;
	}

	public void setUseDefaultLoginMethod(boolean val) {
		this.useDefaultLoginMethod = val;
	}

	/**
	 * While the default flag is set, each read fetches the configured default and goes through
	 * setLoginMethod, which also looks up that method's type.
	 */
	public int getLoginMethod() {
		if (useDefaultLoginMethod) {
			int loginMethod = LoginSettings.getInstance()
					.getWebUserDefaultLoginMethodId();
			setLoginMethod(loginMethod);
		}

		return loginMethod;
	}

	/**
	 * Every assignment also refreshes internalLoginMethod.
	 */
	public void setLoginMethod(int val) {
		this.loginMethod = val;
		loginMethodChanged();
	}

	public boolean isInternalLoginMethod() {

		return internalLoginMethod;
	}

	public void setInternalLoginMethod(boolean val) {
		internalLoginMethod = val;
	}

	/**
	 * An id of 0 stands for the configured default; the flag becomes true only for an INTERNAL
	 * method, and a lookup failure leaves it as it was.
	 */
	public void loginMethodChanged() {
		int loginMethodId = loginMethod;
		if (loginMethodId == 0)
			loginMethodId = LoginSettings.getInstance()
					.getWebUserDefaultLoginMethodId();

		try {
			LoginMethodVO theMethod = LoginMethodAPI.getDetails(loginMethodId);

			if (theMethod.getType() == LoginMethodType.INTERNAL)
				this.internalLoginMethod = true;
			else
				this.internalLoginMethod = false;

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public void defaultLoginMethodOptionChanged(ActionEvent event) {
	}

	/**
	 * Five fixed options, each with its code as the value and its toString() as the label, built
	 * once.
	 */
	public SelectItem[] getWhenFileExistOptions() {
		if (whenFileExistOptions == null) {
			whenFileExistOptions = new SelectItem[5];
			whenFileExistOptions[0] = new SelectItem(
					WhenFileExists.NOTSPECIFIED.getCode(),
					WhenFileExists.NOTSPECIFIED.toString());
			whenFileExistOptions[1] = new SelectItem(
					WhenFileExists.RENAME.getCode(),
					WhenFileExists.RENAME.toString());
			whenFileExistOptions[2] = new SelectItem(
					WhenFileExists.OVERWRITE.getCode(),
					WhenFileExists.OVERWRITE.toString());
			whenFileExistOptions[3] = new SelectItem(
					WhenFileExists.APPEND.getCode(),
					WhenFileExists.APPEND.toString());
			whenFileExistOptions[4] = new SelectItem(
					WhenFileExists.ERROR.getCode(),
					WhenFileExists.ERROR.toString());
		}
		return whenFileExistOptions;
	}

	/**
	 * Three fixed options whose codes match those set by the constructors.
	 */
	public SelectItem[] getAs2UploadDirOptions() {
		if (as2UploadDirOptions == null) {
			as2UploadDirOptions = new SelectItem[3];
			as2UploadDirOptions[0] = new SelectItem(
					AS2UploadDirOption.DEFAULT.getCode(),
					AS2UploadDirOption.DEFAULT.toString());
			as2UploadDirOptions[1] = new SelectItem(
					AS2UploadDirOption.HOME_DIRECTORY.getCode(),
					AS2UploadDirOption.HOME_DIRECTORY.toString());
			as2UploadDirOptions[2] = new SelectItem(
					AS2UploadDirOption.OTHER.getCode(),
					AS2UploadDirOption.OTHER.toString());
		}
		return as2UploadDirOptions;
	}

	public void setAs2UploadDirOption(int as2UploadDirOption) {
		this.as2UploadDirOption = as2UploadDirOption;
	}

	public int getAs2UploadDirOption() {
		return as2UploadDirOption;
	}

	/**
	 * The directory field is shown only while the OTHER option is selected.
	 */
	public boolean isAs2UploadDirRendered() {
		if (AS2UploadDirOption.parse(as2UploadDirOption).equals(
				AS2UploadDirOption.OTHER))
			return true;
		else
			return false;
	}

	/**
	 * Shows home-directory variables so that ${...} placeholders can be entered; validate() later
	 * checks them.
	 */
	public VirtualFolderTree getFolderTree() {

		if (folderTree == null) {
			folderTree = new VirtualFolderTree(
					webUserTemplate.getHomeDirectory(), true, webUserTemplate
							.getDomain().getId());
			folderTree.setShowHomeDirectoryVariables(true);
		}

		return folderTree;
	}

	public void setFolderTree(VirtualFolderTree folderTree) {
		this.folderTree = folderTree;
	}

	public KeyVaultVO getSelectedCertificateKeyVault() {

		return selectedCertificateKeyVault;
	}

	public void setSelectedCertificateKeyVault(KeyVaultVO certificateKey) {
		this.selectedCertificateKeyVault = certificateKey;
	}

	public KeyVaultVO getSelectedAS2SignatureKeyVault() {
		return selectedAS2SignatureKeyVault;
	}

	public void setSelectedAS2SignatureKeyVault(
			KeyVaultVO selectedAS2SignatureKeyVault) {
		this.selectedAS2SignatureKeyVault = selectedAS2SignatureKeyVault;
	}

	public boolean isDefaultCertificateKeyVaultUsed() {
		return defaultCertificateKeyVaultUsed;
	}

	public void setDefaultCertificateKeyVaultUsed(
			boolean defaultCertificateKeyVaultUsed) {
		this.defaultCertificateKeyVaultUsed = defaultCertificateKeyVaultUsed;
	}

	public boolean isDefaultAS2SignatureKeyVaultUsed() {
		return defaultAS2SignatureKeyVaultUsed;
	}

	public void setDefaultAS2SignatureKeyVaultUsed(
			boolean defaultAS2SignatureKeyVaultUsed) {
		this.defaultAS2SignatureKeyVaultUsed = defaultAS2SignatureKeyVaultUsed;
	}

	/**
	 * Loads the messages bundle for the current admin language on each call; a missing key throws
	 * MissingResourceException.
	 */
	public static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.templates.WebUserTemplateMessages",
				AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	public KeyVaultVO getSelectedAS2MessageDecryptionKeyVault() {
		return selectedAS2MessageDecryptionKeyVault;
	}

	public void setSelectedAS2MessageDecryptionKeyVault(
			KeyVaultVO selectedAS2MessageDecryptionKeyVault) {
		this.selectedAS2MessageDecryptionKeyVault = selectedAS2MessageDecryptionKeyVault;
	}

	public boolean isDefaultAS2MessageDecryptionKeyVaultUsed() {
		return defaultAS2MessageDecryptionKeyVaultUsed;
	}

	public void setDefaultAS2MessageDecryptionKeyVaultUsed(
			boolean defaultAS2MessageDecryptionKeyVaultUsed) {
		this.defaultAS2MessageDecryptionKeyVaultUsed = defaultAS2MessageDecryptionKeyVaultUsed;
	}

	/**
	 * Same swap as defaultCertificateKeyVaultChanged, applied to the AS2 decryption vault.
	 */
	public void defaultAS2MessageDecryptionKeyVaultChanged() {
		if (this.defaultAS2MessageDecryptionKeyVaultUsed)
			selectedAS2MessageDecryptionKeyVault = defaultKeyVault;
		else {
			selectedAS2MessageDecryptionKeyVault = new KeyVaultVO();
			selectedAS2MessageDecryptionKeyVault
					.setName(webUserTemplate.getAs2DecryptionKeyVaultName());
		}
	}

	/**
	 * A non-null key location is what marks the decryption key as in use.
	 */
	public boolean isUsingAs2DecryptionKey() {

		return (webUserTemplate.getAs2DecryptionKeyLocation() != null);
	}

	/**
	 * Turning it on keeps any location already set and otherwise chooses the key vault; turning it
	 * off clears the location.
	 */
	public void setUsingAs2DecryptionKey(boolean val) {

		if (val) {
			if (webUserTemplate.getAs2DecryptionKeyLocation() == null)
				webUserTemplate
						.setAs2DecryptionKeyLocation(KeyLocation.KEY_VAULT);
		} else
			webUserTemplate.setAs2DecryptionKeyLocation(null);
	}

	/**
	 * Both this and isAs2MessageDecryptionFileUsed are false while no location is set.
	 */
	public boolean isAs2MessageDecryptionKeyVaultUsed() {
		return (webUserTemplate.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT);
	}

	public boolean isAs2MessageDecryptionFileUsed() {
		return (webUserTemplate.getAs2DecryptionKeyLocation() == KeyLocation.FILE);
	}

	public KeyVaultVO getSelectedAS2MdnSignatureKeyVault() {
		return selectedAS2MdnSignatureKeyVault;
	}

	public void setSelectedAS2MdnSignatureKeyVault(
			KeyVaultVO selectedAS2MdnSignatureKeyVault) {
		this.selectedAS2MdnSignatureKeyVault = selectedAS2MdnSignatureKeyVault;
	}

	public boolean isDefaultAS2MdnSignatureKeyVaultUsed() {
		return defaultAS2MdnSignatureKeyVaultUsed;
	}

	public void setDefaultAS2MdnSignatureKeyVaultUsed(
			boolean defaultAS2MdnSignatureKeyVaultUsed) {
		this.defaultAS2MdnSignatureKeyVaultUsed = defaultAS2MdnSignatureKeyVaultUsed;
	}

	/**
	 * Same swap as defaultCertificateKeyVaultChanged, applied to the AS2 MDN signature vault.
	 */
	public void defaultAS2MdnSignatureKeyVaultChanged() {
		if (this.defaultAS2MdnSignatureKeyVaultUsed)
			selectedAS2MdnSignatureKeyVault = defaultKeyVault;
		else {
			selectedAS2MdnSignatureKeyVault = new KeyVaultVO();
			selectedAS2MdnSignatureKeyVault
					.setName(webUserTemplate.getAs2MdnSignatureKeyVaultName());
		}
	}

	public boolean isAs2MdnSignatureKeyVaultUsed() {
		return (webUserTemplate.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT);
	}

	public boolean isAs2MdnSignatureFileUsed() {
		return (webUserTemplate.getAs2MdnSignatureKeyLocation() == KeyLocation.FILE);
	}

	/**
	 * A non-null MDN signature key location marks that key as in use, just as for the decryption
	 * key.
	 */
	public boolean isUsingAs2MdnSignatureKey() {
		return (webUserTemplate.getAs2MdnSignatureKeyLocation() != null);
	}

	/**
	 * Turning it on keeps any existing location and otherwise chooses the key vault; turning it
	 * off clears the location.
	 */
	public void setUsingAs2MdnSignatureKey(boolean val) {

		if (val) {
			if (webUserTemplate.getAs2MdnSignatureKeyLocation() == null)
				webUserTemplate
						.setAs2MdnSignatureKeyLocation(KeyLocation.KEY_VAULT);
		} else
			webUserTemplate.setAs2MdnSignatureKeyLocation(null);
	}
}
