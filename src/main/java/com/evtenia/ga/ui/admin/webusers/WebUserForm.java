/*
 * Backs an administration screen for creating and editing one web user account, holding the
 * WebUserVO being edited plus form-side state that does not map one-to-one onto its fields. Either
 * constructor seeds defaults through loadDefaults; the user constructor then turns stored codes
 * into option fields for expiry, inactivity, time limits, upload directory, sessions, validation
 * checks and PeSIT templates. initialize must run before key vault selections are read, since it
 * resolves the domain's default vault that the vault toggles point at. Pick lists, select options
 * and trees are built lazily by their getters and cached in fields, and validateUser reports
 * problems as faces messages while returning a single verdict.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.CustomString;
import com.evtenia.commons.MapUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.WebUserNewAccountEmail;
import com.evtenia.dpa.email.mailers.WebUserNewAccountPasswordEmail;
import com.evtenia.dpa.email.mailers.WebUserResetPasswordEmail;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.ghttps.as2.AS2UploadDirOption;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.data.db.pesit.PesitPartnerVO;
import com.evtenia.ga.data.db.pesit.PesitTransferType;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most lazily built lists and trees here query by user.getDomain(), so the edited user must carry
 * a domain before any of those getters or the autocomplete methods run.
 */
public class WebUserForm implements Serializable {

	private static final long serialVersionUID = 7229056380221658980L;
	private static Logger LOGGER = LoggerFactory.getLogger(WebUserForm.class);

	// ------------------------------------------------------
	// Instance data
	// ------------------------------------------------------

	protected WebUserVO user = null;
	/**
	 * Decoded form of the user's encoded permission value, built on the first
	 * getServicePermissions call; setServicePermissions writes both this list and the encoded
	 * value back to the user so the two stay in step.
	 */
	protected List<String> servicePermissions = null;
	/**
	 * Decoded view of the user's consolidated permissions, cached after its first decode and never
	 * written back to the user.
	 */
	protected List<String> consolidatedServicePermissions = null;
	protected List<SelectItem> availableServicePermissions = null;
	/**
	 * Boolean view of the user's integer secure mail flag, where 1 maps to true; the constructor
	 * reads it and setSecureMailPermissions keeps both forms in step.
	 */
	protected boolean secureMailPermission = false;
	protected Boolean consolidatedSecureMailPermissions = null;
	/**
	 * Pick list: the source holds domain groups with login method id -1 that the user is not in,
	 * the target holds the user's own groups with login method id -1.
	 */
	protected DualListModel<WebGroupVO> groups = null;
	protected DualListModel<AddressBookVO> books = null;
	/**
	 * The user's groups whose login method id is above zero, kept apart from the pick list.
	 */
	protected List<WebGroupVO> ldapGroups = null;
	/**
	 * Row remembered by filterEntryClicked; deleteFilterEntry removes exactly this entry, so the
	 * click handler has to run before the delete.
	 */
	private CustomString selectedEntry = null;
	/**
	 * Expiry option for the form: -1 and 0 are copied straight from the user's stored interval,
	 * while 1 means a custom interval held in passwordExpirationInterval.
	 */
	protected int passwordExpirationOption = 0;
	protected int passwordExpirationInterval = 0;
	protected List<SelectItem> loginMethods = null;
	/**
	 * Selected login method id; loginMethodChanged treats 0 as the configured default method.
	 */
	protected int loginMethod = 0;
	protected boolean internalLoginMethod = false;
	/**
	 * When true, every getLoginMethod call replaces loginMethod with the configured default id.
	 */
	protected boolean useDefaultLoginMethod = false;
	/**
	 * Second password input; generatePassword fills it with the generated value and both notify
	 * methods display its content.
	 */
	protected String password2 = null;
	protected int inactiveDays = 0;
	/**
	 * Same -1, 0, 1 scheme as passwordExpirationOption, with the custom count kept in
	 * inactiveDays.
	 */
	protected int inactiveDaysOption = 0;
	protected SelectItem[] whenFileExistOptions = null;
	protected SelectItem[] as2UploadDirOptions = null;
	protected int as2UploadDirOption = 0;
	/**
	 * Max sessions as text for the input field; an empty string stands for a stored value of zero
	 * or less.
	 */
	protected String maxSessions = null;
	protected VirtualFolderTree folderTree = null;
	protected AS4PModeTree processingModeTree = null;
	/**
	 * 0 or 1; with 1 the window in limitTimeStartTime and limitTimeEndTime applies and
	 * validateUser rejects equal ends.
	 */
	protected int limitTime = 0;
	protected Date limitTimeStartTime = null;
	protected Date limitTimeEndTime = null;
	protected int limitDays = 0;
	protected List<String> limitDaysToLimit = null;
	protected List<SelectItem> weekDays = null;
	private boolean firstAndLastNameRequired = false;
	private boolean organizationRequired = false;
	private boolean phoneRequired = false;
	private boolean emailRequired = false;
	/**
	 * Domain default vault set by initialize; whenever a default...Used flag is true, the matching
	 * selected vault field refers to this same object.
	 */
	protected KeyVaultVO defaultKeyVault = null;
	protected KeyVaultVO selectedCertificateKeyVault = null;
	protected boolean defaultCertificateKeyVaultUsed = false;
	protected KeyVaultVO selectedAS2SignatureKeyVault = null;
	protected boolean defaultAS2SignatureKeyVaultUsed = false;
	protected CertificateKeyVO selectedAS2SignatureKey = null;
	/**
	 * Makes initialize run its lookup once per form; it is set even after a failed lookup.
	 */
	private boolean initialized = false;
	protected DualListModel<SecureFormVO> forms = null;
	/**
	 * Starts true and is switched off by each of the three AS2 key completion methods.
	 */
	private boolean showStoredPassword = true;
	/**
	 * Outgoing shares of a saved user, loaded in getFolderTree and handed to the tree; stays null
	 * while the user id is 0.
	 */
	protected List<SharedFileVO> shares = null;
	protected KeyVaultVO selectedAS2MessageDecryptionKeyVault = null;
	protected boolean defaultAS2MessageDecryptionKeyVaultUsed = false;
	protected CertificateKeyVO selectedAS2MessageDecryptionKey = null;
	protected KeyVaultVO selectedAS2MdnSignatureKeyVault = null;
	protected boolean defaultAS2MdnSignatureKeyVaultUsed = false;
	protected CertificateKeyVO selectedAS2MdnSignatureKey = null;
	protected ManagePasswordModel as2DecryptionPasswordModel = null;
	protected ManagePasswordModel as2MdnSignaturePasswordModel = null;
	private List<SelectItem> countries = null;
	protected CountryCodeVO selectedCountry = null;
	protected String selectedMobilePhone = null;
	/**
	 * Per-protocol cache of validation check select items, filled by
	 * getCertificateValidationCheckOptions.
	 */
	private Map<String, List<SelectItem>> certificateValidationCheckOptions = null;
	protected Set<UserSANDNValidationType> selectedAs2CertificateValidations = null;
	protected Set<UserSANDNValidationType> selectedAs4CertificateValidations = null;
	protected Set<UserSANDNValidationType> selectedFtpesCertificateValidations = null;
	protected Set<UserSANDNValidationType> selectedFtpsCertificateValidations = null;
	protected Set<UserSANDNValidationType> selectedGoFastCertificateValidations = null;
	protected Set<UserSANDNValidationType> selectedHttpsCertificateValidations = null;
	protected Set<UserSANDNValidationType> selectedPesitCertificateValidations = null;
	protected ManagePasswordModel pesitPreconnectPasswordModel = null;
	protected ManagePasswordModel pesitRequesterPasswordModel = null;
	protected DualListModel<FileTemplateVO> pesitFileTemplateModel = null;
	/**
	 * Template ids stored on the PeSIT partner, read when PeSIT is enabled.
	 */
	private List<Integer> partnerTemplateIds = null;
	/**
	 * Domain templates not assigned to the partner; setSelectedPesitFileTemplates moves assigned
	 * ones out of this list.
	 */
	private List<FileTemplateVO> availableTemplates = null;
	/**
	 * Templates assigned to the partner, in the order of partnerTemplateIds; together with
	 * availableTemplates it feeds the PeSIT pick list.
	 */
	private List<FileTemplateVO> selectedTemplates = null;

	/**
	 * Creates a new <code>WebUserForm<code> object.
	 */
	public WebUserForm() {
		// Uses only the default user built by loadDefaults, with generated, displayed and emailed
		// password settings already on.
		super();
		loadDefaults();
	}

	/**
	 * Creates a new <code>WebUserForm<code> instance.
	 *
	 * @param user
	 */
	public WebUserForm(WebUserVO user) {
		super();
		// Defaults run first so the option fields, password models and per-protocol validation
		// sets exist; the next line then swaps in the passed user, so the user-level defaults from
		// loadDefaults are dropped while the form-level ones remain.
		loadDefaults();
		this.user = user;
		// a home directory without a path means the default home directory is used
		boolean useDefaultHomeDirectory = this.user.getHomeDirectory().getPath() == null;
		// Calling getFolderTree here builds the tree now and, for a saved user, loads its outgoing
		// shares.
		getFolderTree().setUseDefaultHomeDirectory(useDefaultHomeDirectory);
		// A user with no stored password is put in generated-password mode, with display and email
		// on and forced change off.
		if (StringUtilities.isEmpty(this.user.getPassword())) {
			this.user.setGeneratePassword(1);
			this.user.setDisplayPassword(true);
			this.user.setEmailPassword(true);
			this.user.setForcePasswordChange(false);
		}
		// Maps the stored interval to option plus interval: -1 gives option -1, 0 gives option 0,
		// and any other value such as 30 gives option 1 with interval 30. In the first two cases
		// the interval keeps the 90 set by loadDefaults.
		switch (this.user.getPasswordExpirationInterval()) {
		case -1:
			passwordExpirationOption = -1;
			break;
		case 0:
			passwordExpirationOption = 0;
			break;
		default:
			passwordExpirationOption = 1;
			passwordExpirationInterval = this.user.getPasswordExpirationInterval();
			break;
		}
		// Only 0 and 1 are handled; for 1 the stored start and end strings become Date values, and
		// in every other case limitTime and the default times from loadDefaults stay.
		switch (this.user.getLimitTime()) {
		case 0:
			limitTime = 0;
			break;
		case 1:
			limitTime = 1;
			setLimitTimeStartTime(TimeOfDayUtilities.convertStringToDate(this.user.getLimitTimeStart()));
			setLimitTimeEndTime(TimeOfDayUtilities.convertStringToDate(this.user.getLimitTimeEnd()));

			break;
		}
		// For 1 the stored days-of-week value is decoded into the day list; otherwise the list
		// stays null until getLimitDaysToLimit supplies the defaults.
		switch (this.user.getLimitDays()) {
		case 0:
			limitDays = 0;
			break;
		case 1:
			limitDays = 1;
			limitDaysToLimit = DayOfWeekUtilities.decode(this.user.getLimitDaysOfWeek());
			break;
		}
		// Same mapping as the expiry switch: -1 and 0 are option codes, any other value such as 45
		// gives option 1 with 45 days; in the first two cases the count from the security settings
		// stays.
		switch (this.user.getInactiveDays()) {
		case -1:
			inactiveDaysOption = -1;
			break;
		case 0:
			inactiveDaysOption = 0;
			break;
		default:
			inactiveDaysOption = 1;
			inactiveDays = this.user.getInactiveDays();
			break;
		}
		// A non-zero id turns off the default mode that loadDefaults turned on; a zero id leaves
		// it on, so getLoginMethod keeps returning the configured default.
		if (this.user.getLoginMethod() != 0) {
			useDefaultLoginMethod = false;
		}
		// Goes through the setter so internalLoginMethod is recomputed for the stored method.
		setLoginMethod(this.user.getLoginMethod());
		if (this.user.getSecureMailPermissions() == 1) {
			secureMailPermission = true;
		}
		// Upload directory: null selects DEFAULT, an empty string HOME_DIRECTORY and any other
		// path OTHER; validateUser later insists on a path when OTHER is chosen.
		if (this.user.getAs2UploadDir() == null) {
			as2UploadDirOption = AS2UploadDirOption.DEFAULT.getCode();
		} else if (this.user.getAs2UploadDir().equals("")) {
			as2UploadDirOption = AS2UploadDirOption.HOME_DIRECTORY.getCode();
		} else {
			as2UploadDirOption = AS2UploadDirOption.OTHER.getCode();
		}
		// The local variable shadows the String field; for example 5 becomes "5" and 0 or -1
		// become an empty field.
		int maxSessions = this.user.getMaxSessions();
		if (maxSessions > 0) {
			this.maxSessions = String.valueOf(maxSessions);
		} else {
			this.maxSessions = "";
		}

		// Both group lists are built from the passed user's groups at construction time and cached
		// for later reads.
		groups = getGroups();
		ldapGroups = getLDAPManagedGroups();

		// The mobile phone is copied into its own field, which countrySelected clears. The next
		// call splits the stored validation code into the per-protocol sets created by
		// loadDefaults, so it has to stay after loadDefaults.
		selectedMobilePhone = this.user.getMobilePhone();

		// setup alias validations
		setSelectedValidationChecks(this.user.getUserSanDnValidationCode());

		// Only non-empty stored passwords are decrypted; on a CryptoException the error is logged
		// and the empty models from loadDefaults stay in place.
		try {
			if (!StringUtilities.isEmpty(user.getAs2DecryptionKeyPassword())) {
				as2DecryptionPasswordModel = new ManagePasswordModel(user.getDecryptedAs2DecryptionKeyPassword());
			}
			if (!StringUtilities.isEmpty(user.getAs2MdnSignatureKeyPassword())) {
				as2MdnSignaturePasswordModel = new ManagePasswordModel(user.getDecryptedAs2MdnSignatureKeyPassword());
			}
		} catch (CryptoException e) {
			LOGGER.error("Error decrypting AS2 key passwords.", e);
		}

		// For a PeSIT user the partner's passwords seed their models, then the partner's template
		// ids and the domain's templates are loaded; the selection step needs both lists and moves
		// assigned templates out of the available one.
		if (this.user.isPesitEnabled()) {
			pesitPreconnectPasswordModel = new ManagePasswordModel(this.user.getPesitPartner().getPreconnectPassword());
			pesitRequesterPasswordModel = new ManagePasswordModel(this.user.getPesitPartner().getRequesterPassword());
			partnerTemplateIds = getPesitPartnerTemplateIds();
			availableTemplates = getAvailablePesitFileTemplates();
			setSelectedPesitFileTemplates(partnerTemplateIds, availableTemplates);
		}
	}

	/**
	 * Replaces the user with the system's default web user and resets the form's option fields.
	 * Certificate and AS2 signature keys are placed in a key vault with empty placeholder vault
	 * objects that initialize replaces, every protocol starts with password authentication, and
	 * the account is enabled, approved and on login method 0. The validation sets and password
	 * models are created empty so later code can add to them without null checks.
	 */
	public void loadDefaults() {
		user = WebUserCreationUtilities.getDefaultWebUser();
		user.setCertificateKeyLocation(KeyLocation.KEY_VAULT);
		defaultCertificateKeyVaultUsed = true;
		selectedCertificateKeyVault = new KeyVaultVO();
		user.setAs2SignatureKeyLocation(KeyLocation.KEY_VAULT);
		defaultAS2SignatureKeyVaultUsed = true;
		selectedAS2SignatureKeyVault = new KeyVaultVO();
		user.setGhttpsAuthType(AuthType.PASSWORD.getCode());
		user.setGas2AuthType(AuthType.PASSWORD.getCode());
		user.setGas4AuthType(AuthType.PASSWORD.getCode());
		user.setGftpesAuthType("P");
		user.setGftpsAuthType("P");
		user.setGsftpAuthType("P");
		user.setGoFastAuthType("P");
		user.setPesitAuthType("P");
		user.setEnabled(true);
		user.setApproved(true);
		user.setLoginMethod(0);
		user.setIpFilterEnabled(false);
		user.setIpFilterType(String.valueOf(IPAddressFilterType.ALLOW.getCode()));

		// The user keeps 0 as its method id while the form holds the resolved default id and marks
		// default mode.
		loginMethod = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
		useDefaultLoginMethod = true;

		user.setGeneratePassword(1);
		user.setEmailPassword(true);
		user.setDisplayPassword(true);
		passwordExpirationOption = -1;
		// Expiry option -1 is selected; 90 is only the value offered once the custom interval
		// option is chosen.
		passwordExpirationInterval = 90;

		inactiveDaysOption = -1;
		// Likewise the custom inactivity count is pre-filled from the current security settings
		// while the option stays -1.
		inactiveDays = WebUserSecuritySettings.getCurrentSettings().getMaxInactiveDays();
		as2UploadDirOption = AS2UploadDirOption.DEFAULT.getCode();
		// Same mapping as in the user constructor: a positive value becomes its text, anything
		// else an empty field.
		int maxSessions = user.getMaxSessions();
		if (maxSessions > 0) {
			this.maxSessions = String.valueOf(maxSessions);
		} else {
			this.maxSessions = "";
		}

		// limit times setup
		limitTime = 0;
		// Default start and end times from TimeOfDayUtilities, used once the time limit is
		// switched on.
		limitTimeStartTime = TimeOfDayUtilities.getDefaultStartTime();
		limitTimeEndTime = TimeOfDayUtilities.getDefaultEndTime();
		limitDays = 0;
		as2DecryptionPasswordModel = new ManagePasswordModel();
		as2MdnSignaturePasswordModel = new ManagePasswordModel();
		// Each protocol gets an empty set with capacity 2; setSelectedValidationChecks and the
		// page add to them.
		selectedAs2CertificateValidations = new HashSet<>(2);
		selectedAs4CertificateValidations = new HashSet<>(2);
		selectedFtpesCertificateValidations = new HashSet<>(2);
		selectedFtpsCertificateValidations = new HashSet<>(2);
		selectedGoFastCertificateValidations = new HashSet<>(2);
		selectedHttpsCertificateValidations = new HashSet<>(2);
		selectedPesitCertificateValidations = new HashSet<>(2);

		// Copies which profile fields are mandatory from the current security settings.
		loadProfileSettings();

		pesitPreconnectPasswordModel = new ManagePasswordModel();
		pesitRequesterPasswordModel = new ManagePasswordModel();
	}

	/**
	 * Reads the four required-field flags from the current security settings; calling it again
	 * picks up changed settings.
	 */
	public void loadProfileSettings() {
		WebUserSecuritySettings currentSettings = WebUserSecuritySettings.getCurrentSettings();
		this.firstAndLastNameRequired = currentSettings.isFirstAndLastNameRequired();
		this.organizationRequired = currentSettings.isOrganizationRequired();
		this.phoneRequired = currentSettings.isPhoneRequired();
		this.emailRequired = currentSettings.isEmailRequired();
	}

	/**
	 * Loads the domain default vault, then for each of the four vault choices points the selection
	 * at that default when the user stores no vault name, or at a new vault object carrying only
	 * the stored name. The three AS2 key selections become new key objects carrying only the
	 * stored key names. On a DAOException the lookup is logged, the selections keep their earlier
	 * values and no retry follows.
	 */
	public void initialize() {
		if (!initialized) {
			try {
				defaultKeyVault = KeyVaultAPI.getKeyVault(user.getDomain().getDefaultKeyVault());
				// Example: an empty stored certificate vault name gives
				// selectedCertificateKeyVault equal to defaultKeyVault with the flag true; a
				// stored name "archive" gives a new object named "archive" with the flag false.
				if (StringUtilities.isEmpty(user.getCertificateKeyVaultName())) {
					selectedCertificateKeyVault = defaultKeyVault;
					defaultCertificateKeyVaultUsed = true;
				} else {
					defaultCertificateKeyVaultUsed = false;
					selectedCertificateKeyVault = new KeyVaultVO();
					selectedCertificateKeyVault.setName(user.getCertificateKeyVaultName());
				}
				if (StringUtilities.isEmpty(user.getAs2SignatureKeyVaultName())) {
					selectedAS2SignatureKeyVault = defaultKeyVault;
					defaultAS2SignatureKeyVaultUsed = true;
				} else {
					defaultAS2SignatureKeyVaultUsed = false;
					selectedAS2SignatureKeyVault = new KeyVaultVO();
					selectedAS2SignatureKeyVault.setName(user.getAs2SignatureKeyVaultName());
				}
				selectedAS2SignatureKey = new CertificateKeyVO();
				selectedAS2SignatureKey.setName(user.getAs2SignatureKeyName());

				if (StringUtilities.isEmpty(user.getAs2DecryptionKeyVaultName())) {
					selectedAS2MessageDecryptionKeyVault = defaultKeyVault;
					defaultAS2MessageDecryptionKeyVaultUsed = true;
				} else {
					defaultAS2MessageDecryptionKeyVaultUsed = false;
					selectedAS2MessageDecryptionKeyVault = new KeyVaultVO();
					selectedAS2MessageDecryptionKeyVault.setName(user.getAs2DecryptionKeyVaultName());
				}
				selectedAS2MessageDecryptionKey = new CertificateKeyVO();
				selectedAS2MessageDecryptionKey.setName(user.getAs2DecryptionKeyName());

				if (StringUtilities.isEmpty(user.getAs2MdnSignatureKeyVaultName())) {
					selectedAS2MdnSignatureKeyVault = defaultKeyVault;
					defaultAS2MdnSignatureKeyVaultUsed = true;
				} else {
					defaultAS2MdnSignatureKeyVaultUsed = false;
					selectedAS2MdnSignatureKeyVault = new KeyVaultVO();
					selectedAS2MdnSignatureKeyVault.setName(user.getAs2MdnSignatureKeyVaultName());
				}
				selectedAS2MdnSignatureKey = new CertificateKeyVO();
				selectedAS2MdnSignatureKey.setName(user.getAs2MdnSignatureKeyName());
			} catch (DAOException dae) {
				LOGGER.error("Error retrieving default key vault", dae);
			}
			initialized = true;
		}
	}

	// -------------
	// Public methods
	// -------------

	public boolean validateUser() {
		// Returns false when any check fails, adding one message per problem. Tree validation is
		// the exception: its failure adds its messages and returns at once, skipping the rest.
		// After that, the profile, fingerprint, upload directory, IP filter, time window,
		// certificate vault and alias checks all run and each can clear valid.
		boolean valid = true;
		try {
			getFolderTree().validateTree();
			getProcessingModeTree().validateTree();
		} catch (ValidationException ve) {
			UIUtilities.addMessages(ve.getMessages());
			return false;
		}
		try {
			// Profile fields are checked against the admin interface locale from SystemInfo.
			WebUserValidationUtils.validateProfile(user, SystemInfo.getAdminInterfaceLocale());
		} catch (WebUserValidationException ex) {
			UIUtilities.addMessages(ex.getMessages());
			valid = false;
		}
		// Each protocol whose auth type is not "P" needs a fingerprint that is non-empty and
		// matches the SHA-1 pattern, whose text goes into the message as the second argument; the
		// same block repeats for AS2, AS4, FTPES, FTPS, GoFast and PeSIT.
		if (!user.getGhttpsAuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getHttpsFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.httpsFingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getHttpsFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.httpsFingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		if (!user.getGas2AuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getAs2Fingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.as2FingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getAs2Fingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.as2FingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		if (!user.getGas4AuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getAs4Fingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.as4FingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getAs4Fingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.as4FingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		if (!user.getGftpesAuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getFtpesFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.ftpesFingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getFtpesFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.ftpesFingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		if (!user.getGftpsAuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getFtpsFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.ftpsFingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getFtpsFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.ftpsFingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		if (!user.getGoFastAuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getGoFastFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.gofastFingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getGoFastFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.gofastFingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		if (!user.getPesitAuthType().equals("P")) {
			if (StringUtilities.isEmpty(user.getPesitFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.pesitFingerprintRequired"), user.getName()));
				valid = false;
			} else if (!WebUserValidationUtils.validateSha1FingerprintPattern(user.getPesitFingerprint())) {
				UIUtilities.addError(MessageFormat.format(getString("error.pesitFingerprintValidation"), user.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.pattern()));
				valid = false;
			}
		}
		// Choosing OTHER requires a non-empty path; DEFAULT and HOME_DIRECTORY need none.
		if (as2UploadDirOption == AS2UploadDirOption.OTHER.getCode() && StringUtilities.isEmpty(user.getAs2UploadDir())) {
			UIUtilities.addError(getString("error.as2UploadDirRequired"));
			valid = false;
		}
		// With filtering on and type "A", at least one entry is required; other types pass with no
		// entries and a null type skips the check.
		if (user.isIpFilterEnabled()) {
			if (user.getIpFilterType() != null) {
				if (user.getIpFilterType().equals("A") && user.getIpFilterEntries().size() == 0) {
					UIUtilities.addError(getString("error.ipFilterEntryRequired"));
					valid = false;
				}
			}
		}
		// limit times
		if (limitTime == 1) {
			// Compared with Date.equals, so identical start and end such as both 09:00 on the same
			// date are rejected; runs only when limitTime is 1.
			if (limitTimeStartTime.equals(limitTimeEndTime)) {
				UIUtilities.addError(getString("error.limitTimeEqual"));
				valid = false;
			}
		}
		// A non-default certificate vault must be named and must exist in the user's domain;
		// NoDataFoundException reports the name, and any other exception goes to the generic error
		// handler and the log.
		if (user.getCertificateKeyLocation() == KeyLocation.KEY_VAULT && !defaultCertificateKeyVaultUsed) {
			if (selectedCertificateKeyVault == null || StringUtilities.isEmpty(selectedCertificateKeyVault.getName())) {
				UIUtilities.addError(getString("error.keyvaultmissing"));
				valid = false;
			} else {
				try {
					KeyVaultAPI.findKeyVault(user.getDomain().getId(), selectedCertificateKeyVault.getName());
				} catch (NoDataFoundException ndfe) {
					UIUtilities.addError(MessageFormat.format(getString("error.certkeyvaultnotfound"), selectedCertificateKeyVault.getName()));
					valid = false;
				} catch (Exception ex) {
					AdminClientActions.handleUnexpectedError();
					LOGGER.error("Error validating certificate key vault", ex);
					valid = false;
				}
			}
		}
		// Name and authentication alias may not match ignoring case, so "Alice" against "alice"
		// fails.
		if (user.getName().equalsIgnoreCase(user.getAuthenticationAlias())) {
			UIUtilities.addError(getString("error.matchingAuthenticationAlias"));
			valid = false;
		}
		return valid;
	}

	/**
	 * Autocomplete source for vaults of the user's domain matching the query; on any exception it
	 * logs and returns null.
	 */
	public List<KeyVaultVO> completeKeyVault(String query) {
		List<KeyVaultVO> vaults = null;
		try {
			vaults = KeyVaultAPI.findKeyVaults(user.getDomain(), query);
		} catch (Exception e) {
			LOGGER.error("Error completing key vaults", e);
		}
		return vaults;
	}

	/**
	 * Autocomplete for AS2 signature certificates in the selected vault: hides the stored
	 * password, requires a vault name, resolves the vault in the user's domain, then searches its
	 * keys by query. A missing or unknown vault adds an error and returns an empty list, a DAO
	 * failure during lookup returns an empty list, and a failure in the key search returns null.
	 */
	public List<CertificateKeyVO> completeAS2SignatureKey(String query) {
		List<CertificateKeyVO> certs = null;
		KeyVaultVO kv = null;
		showStoredPassword = false;
		if (StringUtilities.isEmpty(selectedAS2SignatureKeyVault.getName())) {
			UIUtilities.addError(getString("error.as2signaturekeyvaultrequired"));
			return new ArrayList<>(0);
		}
		try {
			kv = KeyVaultAPI.findKeyVault(user.getDomain().getId(), selectedAS2SignatureKeyVault.getName());
		} catch (NoDataFoundException ndfe) {
			UIUtilities.addError(MessageFormat.format(getString("error.as2signaturekeyvaultnotfound"), selectedAS2SignatureKeyVault.getName()));
			return new ArrayList<>(0);
		} catch (DAOException e) {
			LOGGER.error("Error completing AS2 Signature Public Certificates", e);
			return new ArrayList<>(0);
		}
		try {
			certs = CertificateKeyAPI.findKeys(kv.getId(), query);
		} catch (Exception e) {
			LOGGER.error("Error completing AS2 Signature Public Certificates", e);
		}

		return certs;
	}

	/**
	 * Same flow as completeAS2SignatureKey but against the decryption vault, limited to KEY_PAIR
	 * keys and using its own message keys.
	 */
	public List<CertificateKeyVO> completeAS2MessageDecryptionKey(String query) {
		List<CertificateKeyVO> keys = null;
		KeyVaultVO kv = null;
		showStoredPassword = false;
		if (StringUtilities.isEmpty(selectedAS2MessageDecryptionKeyVault.getName())) {
			UIUtilities.addError(getString("error.as2MessageDecryption.keyVaultRequired"));
			return new ArrayList<>(0);
		}
		try {
			kv = KeyVaultAPI.findKeyVault(user.getDomain().getId(), selectedAS2MessageDecryptionKeyVault.getName());
		} catch (NoDataFoundException ndfe) {
			UIUtilities.addError(MessageFormat.format(getString("error.as2MessageDecryption.keyVaultNotFound"), selectedAS2MessageDecryptionKeyVault.getName()));
			return new ArrayList<>(0);
		} catch (DAOException e) {
			LOGGER.error("Error completing AS2 Message Decryption Key Pairs", e);
			return new ArrayList<>(0);
		}
		try {
			keys = CertificateKeyAPI.findKeys(kv.getId(), query, KeyVaultKeyType.KEY_PAIR);
		} catch (Exception e) {
			LOGGER.error("Error completing AS2 Message Decryption Key Pairs", e);
		}

		return keys;
	}

	/**
	 * Same flow as completeAS2MessageDecryptionKey but against the MDN signature vault and its
	 * message keys.
	 */
	public List<CertificateKeyVO> completeAS2MdnSignatureKey(String query) {
		List<CertificateKeyVO> keys = null;
		KeyVaultVO kv = null;
		showStoredPassword = false;
		if (StringUtilities.isEmpty(selectedAS2MdnSignatureKeyVault.getName())) {
			UIUtilities.addError(getString("error.as2MdnSignature.keyVaultRequired"));
			return new ArrayList<>(0);
		}
		try {
			kv = KeyVaultAPI.findKeyVault(user.getDomain().getId(), selectedAS2MdnSignatureKeyVault.getName());
		} catch (NoDataFoundException ndfe) {
			UIUtilities.addError(MessageFormat.format(getString("error.as2MdnSignature.keyVaultNotFound"), selectedAS2MdnSignatureKeyVault.getName()));
			return new ArrayList<>(0);
		} catch (DAOException e) {
			LOGGER.error("Error completing AS2 MDN Signature Key Pairs", e);
			return new ArrayList<>(0);
		}
		try {
			keys = CertificateKeyAPI.findKeys(kv.getId(), query, KeyVaultKeyType.KEY_PAIR);
		} catch (Exception e) {
			LOGGER.error("Error completing AS2 MDN Signature Key Pairs", e);
		}

		return keys;
	}

	/**
	 * Runs when the default checkbox toggles: true points the selection at the vault loaded by
	 * initialize, false starts a new vault object holding the user's stored vault name, which may
	 * be empty.
	 */
	public void defaultCertificateKeyVaultChanged() {
		if (defaultCertificateKeyVaultUsed) {
			selectedCertificateKeyVault = defaultKeyVault;
		} else {
			selectedCertificateKeyVault = new KeyVaultVO();
			selectedCertificateKeyVault.setName(user.getCertificateKeyVaultName());
		}
	}

	/**
	 * Same toggle as defaultCertificateKeyVaultChanged, applied to the AS2 signature vault.
	 */
	public void defaultAS2SignatureKeyVaultChanged() {
		if (defaultAS2SignatureKeyVaultUsed) {
			selectedAS2SignatureKeyVault = defaultKeyVault;
		} else {
			selectedAS2SignatureKeyVault = new KeyVaultVO();
			selectedAS2SignatureKeyVault.setName(user.getAs2SignatureKeyVaultName());
		}
	}

	// -------------------
	// Accessors/Mutators
	// -------------------

	public WebUserVO getUser() {
		return user;
	}

	public void setUser(WebUserVO user) {
		this.user = user;
	}

	public Date getAccountExpiresOn() {
		return user.getAccountExpiresOn();
	}

	public void setAccountExpiresOn(Date date) {
		// the date is copied manually into the user;
		// a null date means no expiration date has been set
		if (date != null) {
			user.setAccountExpiresOn(new Timestamp(date.getTime()));
		} else {
			user.setAccountExpiresOn(null);
		}
	}

	public int getInactiveDays() {
		return inactiveDays;
	}

	public void setInactiveDays(int inactiveDays) {
		this.inactiveDays = inactiveDays;
	}

	public int getInactiveDaysOption() {
		return inactiveDaysOption;
	}

	public void setInactiveDaysOption(int inactiveDaysOption) {
		this.inactiveDaysOption = inactiveDaysOption;
	}

	/**
	 * True for any auth type other than the password code; drives whether the HTTPS fingerprint
	 * input is required.
	 */
	public boolean isHttpsFingerprintRequired() {
		return !AuthType.PASSWORD.getCode().equals(user.getGhttpsAuthType());
	}

	public boolean isAs2FingerprintRequired() {
		return !AuthType.PASSWORD.getCode().equals(user.getGas2AuthType());
	}

	public boolean isAs4FingerprintRequired() {
		return !AuthType.PASSWORD.getCode().equals(user.getGas4AuthType());
	}

	/**
	 * FTPES and FTPS compare against the literal "P", the value loadDefaults sets for these two
	 * protocols.
	 */
	public boolean isFtpesFingerprintRequired() {
		return !"P".equals(user.getGftpesAuthType());
	}

	public boolean isFtpsFingerprintRequired() {
		return !"P".equals(user.getGftpsAuthType());
	}

	public boolean isGoFastFingerprintRequired() {
		return !AuthType.PASSWORD.getCode().equals(user.getGoFastAuthType());
	}

	public boolean isPesitFingerprintRequired() {
		return !AuthType.PASSWORD.getCode().equals(user.getPesitAuthType());
	}

	/**
	 * Manual password fields show whenever generatePassword holds any value other than 1.
	 */
	public boolean isManualPasswordPanelVisible() {
		return user.getGeneratePassword() != 1;
	}

	/**
	 * Same condition as isHttpsFingerprintRequired, applied to the common name field.
	 */
	public boolean isCommonNameEnabled() {
		return !AuthType.PASSWORD.getCode().equals(user.getGhttpsAuthType());
	}

	public int getPasswordExpirationOption() {
		return passwordExpirationOption;
	}

	public void setPasswordExpirationOption(int passwordExpirationOption) {
		this.passwordExpirationOption = passwordExpirationOption;
	}

	public int getPasswordExpirationInterval() {
		return passwordExpirationInterval;
	}

	public void setPasswordExpirationInterval(int passwordExpirationInterval) {
		this.passwordExpirationInterval = passwordExpirationInterval;
	}

	/**
	 * Decoded once and cached; later reads return the cached list.
	 */
	public synchronized List<String> getServicePermissions() {
		if (servicePermissions == null) {
			servicePermissions = ServicePermission.decode(user.getServicePermissions());
		}
		return servicePermissions;
	}

	/**
	 * Re-encodes the new list into the user's permission value at once.
	 */
	public void setServicePermissions(List<String> servicePermissions) {
		this.servicePermissions = servicePermissions;
		this.user.setServicePermissions(ServicePermission.encode(servicePermissions));
	}

	public synchronized List<String> getConsolidatedServicePermissions() {
		if (consolidatedServicePermissions == null) {
			// decoded only once and cached
			consolidatedServicePermissions = ServicePermission.decode(user.getConsolidatedServicePermissions());
		}
		return consolidatedServicePermissions;
	}

	/**
	 * Built once in the current admin language, with the item whose value is "512" removed for
	 * anonymous users, then sorted by SelectItemComparator.
	 */
	public synchronized List<SelectItem> getAvailableServicePermissions() {
		if (availableServicePermissions == null) {

			availableServicePermissions = ServicePermission.getWebClientPermissions(AdminClientUIUtilities.getCurrentLanguage());

			// anonymous users don't get the permission with code 512
			if (user.isAnonymous()) {
				String anonymousPermission = String.valueOf(512);
				availableServicePermissions.removeIf(item -> item.getValue().equals(anonymousPermission));
			}

			Collections.sort(availableServicePermissions, new SelectItemComparator());
		}
		return availableServicePermissions;
	}

	public boolean getSecureMailPermissions() {
		return secureMailPermission;
	}

	/**
	 * true is stored on the user as 1, false as 0.
	 */
	public void setSecureMailPermissions(boolean value) {
		this.secureMailPermission = value;
		int mailPermission = 0;
		if (value) {
			mailPermission = 1;
		}
		user.setSecureMailPermissions(mailPermission);
	}

	/**
	 * Cached on first read: a stored 1 gives true, any other value false.
	 */
	public Boolean getConsolidatedSecureMailPermissions() {
		if (consolidatedSecureMailPermissions == null) {
			if (user.getConsolidatedSecureMailPermissions() == 1) {
				consolidatedSecureMailPermissions = true;
			} else {
				consolidatedSecureMailPermissions = false;
			}
		}
		return consolidatedSecureMailPermissions;
	}

	public boolean isAllowChangePassword() {
		return user.getChangePasswordPermission();
	}

	public void setAllowChangePassword(boolean permission) {
		user.setChangePasswordPermission(permission);
	}

	public boolean isConsolidatedChangePasswordPermission() {
		return user.getConsolidatedChangePasswordPermission();
	}

	/**
	 * Collected once from the user's groups; any login method id above zero puts a group here.
	 */
	public synchronized List<WebGroupVO> getLDAPManagedGroups() {
		if (ldapGroups == null) {
			ldapGroups = new ArrayList<>(10);
			for (WebGroupVO g : user.getGroups()) {
				if (g.getLoginMethodID() > 0) {
					ldapGroups.add(g);
				}
			}
		}
		return ldapGroups;
	}

	/**
	 * Built on first read; afterwards the model set by the pick list is returned.
	 */
	public DualListModel<AddressBookVO> getBooks() {
		if (books == null) {
			books = getBookModel();
		}
		return books;
	}

	/**
	 * Source is the domain's shared address books minus those assigned to the user; target is the
	 * assigned books, or an empty list when none. For each assigned book one pass over the source
	 * drops the entry with the same id and any book of type PERSONAL. Example: shared books 1, 2
	 * and 3 with book 2 assigned give source 1 and 3, target 2. A DAOException from the shared
	 * lookup is ignored and leaves the source empty.
	 */
	private DualListModel<AddressBookVO> getBookModel() {

		List<AddressBookVO> allBooks = new ArrayList<>();
		List<AddressBookVO> currentBooks = new ArrayList<>();

		try {
			allBooks = AddressBookAPI.getAllSharedAddressBooks(user.getDomain());
		} catch (DAOException e) {}

		if (user.getAddressBooks() != null) {
			currentBooks = user.getAddressBooks();
		}

		for (AddressBookVO vo : currentBooks) {
			Iterator<AddressBookVO> it = allBooks.iterator();
			AddressBookVO tempVO = null;
			while (it.hasNext()) {
				tempVO = it.next();
				if (tempVO.getId() == vo.getId()) {
					it.remove();
				}
				// remove all personal address books
				else if (tempVO.getType() == BookType.PERSONAL) {
					it.remove();
				}
			}
		}
		return new DualListModel<>(allBooks, currentBooks);
	}

	/**
	 * Sets the address books.
	 *
	 * @param books The address books to set
	 */
	public void setBooks(DualListModel<AddressBookVO> books) {
		this.books = books;
	}

	/**
	 * Gets the groups.
	 *
	 * @return Returns the groups.
	 */
	public DualListModel<WebGroupVO> getGroups() {
		if (groups == null) {
			groups = getGroupModel();
		}
		return groups;
	}

	/**
	 * Builds the group pick list model.
	 *
	 * @return the model of available and assigned groups
	 */
	private DualListModel<WebGroupVO> getGroupModel() {
		// Only groups with login method id -1 go to the target; groups with a positive id are
		// shown through getLDAPManagedGroups instead.
		List<WebGroupVO> currentGroups = new ArrayList<>(5);

		// first, build the current groups to which the web user
		// belongs to. The current user's membership determines
		// who is displayed on the right side list. All groups not
		// in the current user membership appear on the left list.
		for (WebGroupVO g : user.getGroups()) {
			if (g.getLoginMethodID() == -1) {
				currentGroups.add(g);
			}
		}
		// now, build the list of all non-LDAP groups defined in the current domain
		List<WebGroupVO> allGroups = loadAllGroups();
		// Every group of the user is removed from the source by id; for example domain groups 1, 2
		// and 3 with the user in 2 give source 1 and 3, target 2.
		for (WebGroupVO g : user.getGroups()) {
			Iterator<WebGroupVO> i = allGroups.iterator();
			while (i.hasNext()) {
				WebGroupVO gt = i.next();
				if (gt.getId() == g.getId()) {
					i.remove();
				}
			}
		}
		return new DualListModel<>(allGroups, currentGroups);
	}

	/**
	 * Sets the groups.
	 *
	 * @param groups The groups to set
	 */
	public void setGroups(DualListModel<WebGroupVO> groups) {
		this.groups = groups;
	}

	/**
	 * Loads all groups of the user's domain that are not managed by a login method.
	 *
	 * @return the groups
	 */
	private synchronized List<WebGroupVO> loadAllGroups() {
		// Fetches the groups of the user's single domain from the RDBMS DAO and keeps those with
		// login method id -1; on a DAO failure the error is shown and logged and an empty list is
		// returned.
		List<WebGroupVO> groups = new ArrayList<>();
		WebGroupDAO grpDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
		try {
			List domains = new ArrayList<>(1);
			domains.add(user.getDomain());
			groups = grpDAO.getGroups(domains, false);

			List<WebGroupVO> allGroups = new ArrayList<>();
			for (WebGroupVO g : groups) {
				// keep only groups without a login method
				if (g.getLoginMethodID() == -1) {
					allGroups.add(g);
				}
			}
			groups = allGroups;
		} catch (DAOException dae) {
			UIUtilities.addError(dae);
			LOGGER.error(dae.getMessage(), dae);
		}

		return groups;
	}

	/**
	 * Loaded on first call; after a DAOException the list stays null, so the next call tries
	 * again.
	 */
	public synchronized List<SelectItem> getLoginMethods() {
		if (loginMethods == null) {
			loadLoginMethods();
		}
		return loginMethods;
	}

	private synchronized void loadLoginMethods() {
		try {
			// Each method becomes a select item of id and name and the list is sorted by
			// SelectItemComparator; NoDataFoundException gives an empty list.
			List<LoginMethodVO> loginMethodVOs = LoginMethodAPI.getWebUserLoginMethods();
			loginMethods = new ArrayList<>(loginMethodVOs.size());
			for (LoginMethodVO vo : loginMethodVOs) {
				int id = vo.getMethodId();
				SelectItem item = new SelectItem(id, vo.getName());
				loginMethods.add(item);
			}
			SelectItemComparator comparator = new SelectItemComparator();
			Collections.sort(loginMethods, comparator);

		} catch (NoDataFoundException ndfe) {
			loginMethods = new ArrayList<>(0);
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}

	public boolean isInternalLoginMethod() {
		return internalLoginMethod;
	}

	public void setInternalLoginMethod(boolean value) {
		internalLoginMethod = value;
	}

	public boolean isUseDefaultLoginMethod() {
		return useDefaultLoginMethod;
	}

	public void setUseDefaultLoginMethod(boolean value) {
		useDefaultLoginMethod = value;
	}

	/**
	 * In default mode each read resets the id to the configured default and reruns
	 * loginMethodChanged, which fetches that method again.
	 */
	public int getLoginMethod() {
		if (useDefaultLoginMethod) {
			setLoginMethod(LoginSettings.getInstance().getWebUserDefaultLoginMethodId());
		}
		return loginMethod;
	}

	/**
	 * Recomputes internalLoginMethod right after storing the id.
	 */
	public void setLoginMethod(int method) {
		loginMethod = method;
		loginMethodChanged();
	}

	/**
	 * Id 0 is first resolved to the configured default id; the method's details then set
	 * internalLoginMethod, true only for type INTERNAL. A DAOException is logged and leaves the
	 * flag as it was.
	 */
	public void loginMethodChanged() {
		int methodId = loginMethod;
		if (methodId == 0) {
			methodId = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
		}
		try {
			LoginMethodVO vo = LoginMethodAPI.getDetails(methodId);
			if (vo.getType() == LoginMethodType.INTERNAL) {
				internalLoginMethod = true;
			} else {
				internalLoginMethod = false;
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String value) {
		password2 = value;
	}

	public String getMaxSessions() {
		return maxSessions;
	}

	public void setMaxSessions(String maxSessions) {
		this.maxSessions = maxSessions;
	}

	public boolean isFirstAndLastNameRequired() {
		return firstAndLastNameRequired;
	}

	public void setFirstAndLastNameRequired(boolean firstAndLastNameRequired) {
		this.firstAndLastNameRequired = firstAndLastNameRequired;
	}

	public boolean isOrganizationRequired() {
		return organizationRequired;
	}

	public void setOrganizationRequired(boolean organizationRequired) {
		this.organizationRequired = organizationRequired;
	}

	public boolean isPhoneRequired() {
		return phoneRequired;
	}

	public void setPhoneRequired(boolean phoneRequired) {
		this.phoneRequired = phoneRequired;
	}

	public boolean isEmailRequired() {
		return emailRequired;
	}

	public void setEmailRequired(boolean emailRequired) {
		this.emailRequired = emailRequired;
	}

	/**
	 * Appends a blank entry to the user's IP filter list, first creating and attaching the list
	 * when the user has none.
	 */
	public void addEntry() {
		List<CustomString> entries = user.getIpFilterEntries();
		if (entries == null) {
			entries = new ArrayList<>(1);
			user.setIpFilterEntries(entries);
		}
		entries.add(new CustomString());
	}

	public void filterEntryClicked(ActionEvent e) {
		// find the CustomString of the clicked row through the enclosing UIData
		UIComponent c = e.getComponent();
		// Walks up the parent chain from the clicked component; the row data read from the first
		// UIData found is the row that was clicked.
		while (c != null && !(c instanceof UIData)) {
			c = c.getParent();
		}
		if (c != null && c instanceof UIData) {
			UIData data = (UIData) c;
			Object o = data.getRowData();
			if (o instanceof CustomString) {
				selectedEntry = (CustomString) o;
			}
		}
	}

	/**
	 * Removes the entry remembered by filterEntryClicked; with no list on the user nothing
	 * happens.
	 */
	public void deleteFilterEntry() {
		List<CustomString> entries = user.getIpFilterEntries();
		if (entries != null) {
			entries.remove(selectedEntry);
		}
	}

	/**
	 * The countdown puts a separator after every CIDR except the last: three CIDRs a, b and c give
	 * "a, b, c", one gives just "a" and an empty set gives "".
	 */
	public String getDelimitedCidrs() {
		Set<CIDR> cidrs = user.getCidrs();
		StringBuilder sb = new StringBuilder();
		int remaining = cidrs.size();

		for (CIDR cd : cidrs) {
			sb.append(cd.toString());
			if (--remaining >= 1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the generated value to both the user and password2, so notifyPassword shows the same
	 * password that was stored.
	 */
	protected void generatePassword() {
		String pwd = WebUserCreationUtilities.generatePassword();
		user.setPassword(pwd);
		setPassword2(pwd);
	}

	/**
	 * Shows password2 in an info message when display is on; when email is on, sends the
	 * new-account email (only if notifyNewAccount is true) and then the password email. Both sends
	 * share one try, so a failure in the first skips the second, and any Throwable becomes an
	 * error message and a log entry.
	 */
	protected void notifyPassword(boolean notifyNewAccount) {
		if (user.isDisplayPassword()) {
			UIUtilities.addInfo(MessageFormat.format(getString("info.password"), password2));
		}
		if (user.isEmailPassword()) {
			try {
				if (notifyNewAccount) {
					Site site = new Site(user.getDomain().getSiteUrl());
					new WebUserNewAccountEmail(user, site).send();
					UIUtilities.addInfo(getString("info.emailWebUserAccountInfo"));
				}
				new WebUserNewAccountPasswordEmail(user).send();
				UIUtilities.addInfo(getString("info.emailWebUserPasswordInfo"));
			} catch (Throwable th) {
				UIUtilities.addError(MessageFormat.format(getString("error.emailNotification"), th.getMessage()));
				LOGGER.error(th.getMessage(), th);
			}
		}
	}

	/**
	 * Same display step as notifyPassword, followed by a single reset-password email whose failure
	 * is reported as a message and logged.
	 */
	protected void notifyPasswordReset() {
		if (user.isDisplayPassword()) {
			UIUtilities.addInfo(MessageFormat.format(getString("info.password"), password2));
		}
		if (user.isEmailPassword()) {
			try {
				new WebUserResetPasswordEmail(user).send();
				UIUtilities.addInfo(getString("info.emailWebUserPasswordInfo"));
			} catch (Throwable th) {
				UIUtilities.addError(MessageFormat.format(getString("error.emailNotification"), th.getMessage()));
				LOGGER.error(th.getMessage(), th);
			}
		}
	}

	/**
	 * Built once in a fixed order of five choices: not specified, rename, overwrite, append and
	 * error, each with the enum code as value and toString as label.
	 */
	public SelectItem[] getWhenFileExistOptions() {
		if (whenFileExistOptions == null) {
			whenFileExistOptions = new SelectItem[5];
			whenFileExistOptions[0] = new SelectItem(WhenFileExists.NOTSPECIFIED.getCode(), WhenFileExists.NOTSPECIFIED.toString());
			whenFileExistOptions[1] = new SelectItem(WhenFileExists.RENAME.getCode(), WhenFileExists.RENAME.toString());
			whenFileExistOptions[2] = new SelectItem(WhenFileExists.OVERWRITE.getCode(), WhenFileExists.OVERWRITE.toString());
			whenFileExistOptions[3] = new SelectItem(WhenFileExists.APPEND.getCode(), WhenFileExists.APPEND.toString());
			whenFileExistOptions[4] = new SelectItem(WhenFileExists.ERROR.getCode(), WhenFileExists.ERROR.toString());
		}
		return whenFileExistOptions;
	}

	/**
	 * Built once with three choices in the order default, home directory, other.
	 */
	public SelectItem[] getAs2UploadDirOptions() {
		if (as2UploadDirOptions == null) {
			as2UploadDirOptions = new SelectItem[3];
			as2UploadDirOptions[0] = new SelectItem(AS2UploadDirOption.DEFAULT.getCode(), AS2UploadDirOption.DEFAULT.toString());
			as2UploadDirOptions[1] = new SelectItem(AS2UploadDirOption.HOME_DIRECTORY.getCode(), AS2UploadDirOption.HOME_DIRECTORY.toString());
			as2UploadDirOptions[2] = new SelectItem(AS2UploadDirOption.OTHER.getCode(), AS2UploadDirOption.OTHER.toString());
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
	 * Parses the stored code back to the enum; only OTHER shows the path field.
	 */
	public boolean isAs2UploadDirRendered() {
		AS2UploadDirOption opt = AS2UploadDirOption.parse(as2UploadDirOption);
		if (opt.equals(AS2UploadDirOption.OTHER)) {
			return true;
		}
		return false;
	}

	/**
	 * Built once with the user's home directory, domain id and outgoing shares. Shares are fetched
	 * only when the user id is non-zero; a DAO failure shows and logs the error and passes
	 * whatever shares were set before.
	 */
	public VirtualFolderTree getFolderTree() {
		if (folderTree == null) {
			if (user.getId() != 0) {
				try {
					shares = SharedFileAPI.getOutgoingShares(user.getId());
				} catch (DAOException e) {
					UIUtilities.addError(e.getMessage());
					LOGGER.error(e.getMessage(), e);
				}
			}
			folderTree = new VirtualFolderTree(user.getHomeDirectory(), true, false, user.getDomain().getId(), shares);
		}
		return folderTree;
	}

	public void setFolderTree(VirtualFolderTree folderTree) {
		this.folderTree = folderTree;
	}

	/**
	 * Built once from the user and its domain id; validateUser validates it right after the folder
	 * tree.
	 */
	public AS4PModeTree getProcessingModeTree() {
		if (processingModeTree == null) {
			processingModeTree = new AS4PModeTree(user, user.getDomain().getId());
		}
		return processingModeTree;
	}

	public void setProcessingModeTree(AS4PModeTree tree) {
		processingModeTree = tree;
	}

	public int getLimitTime() {
		return limitTime;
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
		return limitDays;
	}

	public void setLimitDays(int limitDays) {
		this.limitDays = limitDays;
	}

	/**
	 * The shared AVAILABLE_DAYS list is assigned by reference and cached.
	 */
	public List<SelectItem> getWeekDays() {
		if (weekDays == null) {
			weekDays = DayOfWeekUtilities.AVAILABLE_DAYS;
		}
		return weekDays;
	}

	/**
	 * With no stored day list, the default days are supplied on first read and kept.
	 */
	public List<String> getLimitDaysToLimit() {
		if (limitDaysToLimit == null) {
			limitDaysToLimit = DayOfWeekUtilities.getDefaultAvailable();
		}
		return limitDaysToLimit;
	}

	/**
	 * A null list from the page is ignored and the current days stay.
	 */
	public void setLimitDaysToLimit(List<String> limitDaysToLimit) {
		if (limitDaysToLimit == null) {
			return;
		}
		this.limitDaysToLimit = limitDaysToLimit;
	}

	/**
	 * Opens the certificate alias chooser; any failure becomes an error message rather than an
	 * exception.
	 */
	public void openAliasDialog(ActionEvent evt) {
		try {
			DialogUtils.showX509CertificateChooser();
		} catch (Throwable t) {
			UIUtilities.addError(t.getMessage());
		}
	}

	/**
	 * An empty choice leaves the current AS2 signature alias unchanged; the two following handlers
	 * follow the same rule for their aliases.
	 */
	public void as2CertificateEntryChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setAs2SignatureAlias(entry);
		}
	}

	/**
	 * Opens the private key alias chooser, reporting any failure as an error message.
	 */
	public void openDefaultPrivateKeysAliasDialog(ActionEvent evt) {
		try {
			DialogUtils.showX509PrivateKeyChooser();
		} catch (Throwable t) {
			UIUtilities.addError(t.getMessage());
		}
	}

	public void as2MessageDecryptionCertificateEntryChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setAs2DecryptionCertificateAlias(entry);
		}
	}

	public void as2MdnSignatureCertificateEntryChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setAs2MdnSignatureCertificateAlias(entry);
		}
	}

	/**
	 * With key vault storage, default mode first re-points the selection at the domain default,
	 * and a missing vault name adds an error. A named vault is then looked up in the user's
	 * domain, otherwise the domain default vault is loaded, and the KMS fingerprint chooser opens
	 * for its id. Other key locations open the X.509 fingerprint chooser, and any Throwable
	 * becomes an error message.
	 */
	public void openFingerprintDialog(ActionEvent evt) {
		try {
			if (user.getCertificateKeyLocation() == KeyLocation.KEY_VAULT) {
				KeyVaultVO vo = null;
				if (defaultCertificateKeyVaultUsed) {
					selectedCertificateKeyVault = defaultKeyVault;
				}
				if (selectedCertificateKeyVault == null || StringUtilities.isEmpty(selectedCertificateKeyVault.getName())) {
					UIUtilities.addError(getString("error.keyvaultmissing"));
				}
				try {
					if (!StringUtilities.isEmpty(selectedCertificateKeyVault.getName())) {
						vo = KeyVaultAPI.findKeyVault(user.getDomain().getId(), selectedCertificateKeyVault.getName());
					} else {
						vo = KeyVaultAPI.getKeyVault(user.getDomain().getDefaultKeyVault());
					}
				} catch (DAOException e) {
					UIUtilities.addError(MessageFormat.format(getString("error.certkeyvaultnotfound"), selectedCertificateKeyVault.getName()));
				}
				DialogUtils.showKMSCertificateFingerprintChooser(vo.getId());
			} else {
				DialogUtils.showX509CertificateFingerprintChooser();
			}
		} catch (Throwable t) {
			UIUtilities.addError(t.getMessage());
		}
	}

	/**
	 * A chosen fingerprint replaces the stored one only when non-empty; the handlers for the other
	 * protocols below follow the same rule.
	 */
	public void httpsFingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setHttpsFingerprint(entry);
		}
	}

	public void as2FingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setAs2Fingerprint(entry);
		}
	}

	public void as4FingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setAs4Fingerprint(entry);
		}
	}

	public void ftpesFingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setFtpesFingerprint(entry);
		}
	}

	public void ftpsFingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setFtpsFingerprint(entry);
		}
	}

	public void gofastFingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setGoFastFingerprint(entry);
		}
	}

	public void pesitFingerprintChosen(SelectEvent event) {
		String entry = (String) event.getObject();
		if (!StringUtilities.isEmpty(entry)) {
			user.setPesitFingerprint(entry);
		}
	}

	/**
	 * Built on first read; afterwards the model set by the pick list is returned.
	 */
	public DualListModel<SecureFormVO> getForms() {
		if (forms == null) {
			forms = getFormsModel();
		}
		return forms;
	}

	/**
	 * Source is every secure form of the user's domain minus those whose id matches an assigned
	 * form; target is the user's form list. Example: forms 4, 5 and 6 with 5 assigned give source
	 * 4 and 6, target 5.
	 */
	private DualListModel<SecureFormVO> getFormsModel() {
		List<SecureFormVO> allForms = loadAllForms();

		for (SecureFormVO vo : user.getForms()) {
			Iterator<SecureFormVO> itForms = allForms.iterator();
			while (itForms.hasNext()) {
				SecureFormVO tempVO = itForms.next();
				if (tempVO.getId() == vo.getId()) {
					itForms.remove();
				}
			}
		}
		return new DualListModel<>(allForms, user.getForms());
	}

	/**
	 * Searches with a filter holding only the user's domain; a DAO failure shows and logs the
	 * error and returns an empty list.
	 */
	private List<SecureFormVO> loadAllForms() {
		List domains = new ArrayList<>(1);
		domains.add(user.getDomain());
		SecureFormSearchRequest filter = new SecureFormSearchRequest(domains);
		List<SecureFormVO> forms = new ArrayList<>();
		try {
			forms = SecureFormAPI.search(filter).getForms();
		} catch (DAOException dae) {
			UIUtilities.addError(dae);
			LOGGER.error(dae.getMessage(), dae);
		}
		return forms;
	}

	public void setForms(DualListModel<SecureFormVO> forms) {
		this.forms = forms;
	}

	public KeyVaultVO getSelectedCertificateKeyVault() {
		return selectedCertificateKeyVault;
	}

	public void setSelectedCertificateKeyVault(KeyVaultVO selectedCertificateKeyVault) {
		this.selectedCertificateKeyVault = selectedCertificateKeyVault;
	}

	public boolean isDefaultCertificateKeyVaultUsed() {
		return defaultCertificateKeyVaultUsed;
	}

	public void setDefaultCertificateKeyVaultUsed(boolean defaultCertificateKeyVaultUsed) {
		this.defaultCertificateKeyVaultUsed = defaultCertificateKeyVaultUsed;
	}

	public KeyVaultVO getSelectedAS2SignatureKeyVault() {
		return selectedAS2SignatureKeyVault;
	}

	public void setSelectedAS2SignatureKeyVault(KeyVaultVO selectedAS2SignatureKeyVault) {
		this.selectedAS2SignatureKeyVault = selectedAS2SignatureKeyVault;
	}

	public boolean isDefaultAS2SignatureKeyVaultUsed() {
		return defaultAS2SignatureKeyVaultUsed;
	}

	public void setDefaultAS2SignatureKeyVaultUsed(boolean defaultAS2SignatureKeyVaultUsed) {
		this.defaultAS2SignatureKeyVaultUsed = defaultAS2SignatureKeyVaultUsed;
	}

	public CertificateKeyVO getSelectedAS2SignatureKey() {
		return selectedAS2SignatureKey;
	}

	public void setSelectedAS2SignatureKey(CertificateKeyVO selectedAS2SignatureKey) {
		this.selectedAS2SignatureKey = selectedAS2SignatureKey;
	}

	/**
	 * Loads the WebUserMessages bundle for the current admin language on each call; a standard
	 * ResourceBundle lookup throws MissingResourceException for an unknown key.
	 */
	public static String getString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.WebUserMessages", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	public boolean isShowStoredPassword() {
		return showStoredPassword;
	}

	public void setShowStoredPassword(boolean display) {
		showStoredPassword = display;
	}

	public List<SharedFileVO> getShraes() {
		return shares;
	}

	public void setShares(List<SharedFileVO> shares) {
		this.shares = shares;
	}

	/**
	 * Built once; each item's value is the country code object and its label the formatted code.
	 * Loading the codes also sets selectedCountry.
	 */
	public List<SelectItem> getCountries() {
		if (countries == null) {
			List<CountryCodeVO> countryCodes = loadCountryCodes();
			countries = new ArrayList<>(countryCodes.size());
			for (CountryCodeVO vo : countryCodes) {
				SelectItem item = new SelectItem(vo, vo.getFormattedCountryCode());
				countries.add(item);
			}
		}
		return countries;
	}

	/**
	 * Returns <code>selectedCountry</code>.
	 *
	 * @return CountryCodeVO
	 */
	public CountryCodeVO getSelectedCountry() {
		return selectedCountry;
	}

	/**
	 * Assigns <code>selectedCountry</code>.
	 *
	 * @param selectedCountry
	 */
	public void setSelectedCountry(CountryCodeVO selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	/**
	 * Returns <code>selectedMobilePhone</code>.
	 *
	 * @return String
	 */
	public String getSelectedMobilePhone() {
		return selectedMobilePhone;
	}

	/**
	 * Assigns <code>selectedMobilePhone</code>.
	 *
	 * @param selectedMobilePhone
	 */
	public void setSelectedMobilePhone(String selectedMobilePhone) {
		this.selectedMobilePhone = selectedMobilePhone;
	}

	/**
	 * Clears the entered phone number whenever the country selection changes.
	 */
	public void countrySelected(AjaxBehaviorEvent event) {
		selectedMobilePhone = null;
	}

	/**
	 * A country counts as selected only when it is set and has a non-empty input mask.
	 */
	public boolean isMobilePhoneCountrySelected() {
		boolean isCountrySelected = false;
		if (selectedCountry != null && StringUtilities.isNotEmpty(selectedCountry.getMask())) {
			isCountrySelected = true;
		}
		return isCountrySelected;
	}

	/**
	 * Puts the empty country entry at index 0, then selects the first entry whose name equals the
	 * user's SMS country or, when the user has none, the default SMS country from settings; no
	 * match leaves selectedCountry as it was. A DAO failure is shown and logged and an empty list
	 * is returned.
	 */
	private List<CountryCodeVO> loadCountryCodes() {
		List<CountryCodeVO> countryCodes = new ArrayList<>();
		try {
			countryCodes = CountryCodeAPI.getCountryCodes();
			countryCodes.add(0, CountryCodeVO.getEmptyCountryCodeVO());
			if (StringUtilities.isNotEmpty(user.getSmsCountryName())) {
				for (CountryCodeVO vo : countryCodes) {
					if (vo.getCountryName().equals(user.getSmsCountryName())) {
						this.selectedCountry = vo;
						break;
					}
				}
			} else {
				String defaultCountry = DPASettings.getCurrentSettings().getSmsDefaultCountry();
				for (CountryCodeVO vo : countryCodes) {
					if (vo.getCountryName().equals(defaultCountry)) {
						this.selectedCountry = vo;
						break;
					}
				}
			}
		} catch (DAOException dae) {
			UIUtilities.addError(dae);
			LOGGER.error(dae.getMessage(), dae);
		}
		return countryCodes;
	}

	public KeyVaultVO getSelectedAS2MessageDecryptionKeyVault() {
		return selectedAS2MessageDecryptionKeyVault;
	}

	public void setSelectedAS2MessageDecryptionKeyVault(KeyVaultVO selectedAS2MessageDecryptionKeyVault) {
		this.selectedAS2MessageDecryptionKeyVault = selectedAS2MessageDecryptionKeyVault;
	}

	public boolean isDefaultAS2MessageDecryptionKeyVaultUsed() {
		return defaultAS2MessageDecryptionKeyVaultUsed;
	}

	public void setDefaultAS2MessageDecryptionKeyVaultUsed(boolean defaultAS2MessageDecryptionKeyVaultUsed) {
		this.defaultAS2MessageDecryptionKeyVaultUsed = defaultAS2MessageDecryptionKeyVaultUsed;
	}

	public CertificateKeyVO getSelectedAS2MessageDecryptionKey() {
		return selectedAS2MessageDecryptionKey;
	}

	public void setSelectedAS2MessageDecryptionKey(CertificateKeyVO selectedAS2MessageDecryptionKey) {
		this.selectedAS2MessageDecryptionKey = selectedAS2MessageDecryptionKey;
	}

	/**
	 * Same toggle as defaultCertificateKeyVaultChanged, applied to the AS2 decryption vault.
	 */
	public void defaultAS2MessageDecryptionKeyVaultChanged() {
		if (defaultAS2MessageDecryptionKeyVaultUsed) {
			selectedAS2MessageDecryptionKeyVault = defaultKeyVault;
		} else {
			selectedAS2MessageDecryptionKeyVault = new KeyVaultVO();
			selectedAS2MessageDecryptionKeyVault.setName(user.getAs2DecryptionKeyVaultName());
		}
	}

	/**
	 * Location KEY_VAULT or FILE picks the input shown; a null location means the user has no
	 * decryption key.
	 */
	public boolean isAs2MessageDecryptionKeyVaultUsed() {
		return user.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT;
	}

	public boolean isAs2MessageDecryptionFileUsed() {
		return user.getAs2DecryptionKeyLocation() == KeyLocation.FILE;
	}

	public boolean isWebUserUsingAs2DecryptionKey() {
		return user.getAs2DecryptionKeyLocation() != null;
	}

	/**
	 * Turning it on sets KEY_VAULT only when no location is set, so an existing FILE choice
	 * survives; turning it off clears the location.
	 */
	public void setWebUserUsingAs2DecryptionKey(boolean value) {
		if (value) {
			if (user.getAs2DecryptionKeyLocation() == null) {
				user.setAs2DecryptionKeyLocation(KeyLocation.KEY_VAULT);
			}
		} else {
			user.setAs2DecryptionKeyLocation(null);
		}
	}

	public KeyVaultVO getSelectedAS2MdnSignatureKeyVault() {
		return selectedAS2MdnSignatureKeyVault;
	}

	public void setSelectedAS2MdnSignatureKeyVault(KeyVaultVO selectedAS2MdnSignatureKeyVault) {
		this.selectedAS2MdnSignatureKeyVault = selectedAS2MdnSignatureKeyVault;
	}

	public boolean isDefaultAS2MdnSignatureKeyVaultUsed() {
		return defaultAS2MdnSignatureKeyVaultUsed;
	}

	public void setDefaultAS2MdnSignatureKeyVaultUsed(boolean defaultAS2MdnSignatureKeyVaultUsed) {
		this.defaultAS2MdnSignatureKeyVaultUsed = defaultAS2MdnSignatureKeyVaultUsed;
	}

	public CertificateKeyVO getSelectedAS2MdnSignatureKey() {
		return selectedAS2MdnSignatureKey;
	}

	public void setSelectedAS2MdnSignatureKey(CertificateKeyVO selectedAS2MdnSignatureKey) {
		this.selectedAS2MdnSignatureKey = selectedAS2MdnSignatureKey;
	}

	/**
	 * Same toggle as defaultCertificateKeyVaultChanged, applied to the MDN signature vault.
	 */
	public void defaultAS2MdnSignatureKeyVaultChanged() {
		if (defaultAS2MdnSignatureKeyVaultUsed) {
			selectedAS2MdnSignatureKeyVault = defaultKeyVault;
		} else {
			selectedAS2MdnSignatureKeyVault = new KeyVaultVO();
			selectedAS2MdnSignatureKeyVault.setName(user.getAs2MdnSignatureKeyVaultName());
		}
	}

	public boolean isAs2MdnSignatureKeyVaultUsed() {
		return user.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT;
	}

	public boolean isAs2MdnSignatureFileUsed() {
		return user.getAs2MdnSignatureKeyLocation() == KeyLocation.FILE;
	}

	public boolean isWebUserUsingAs2MdnSignatureKey() {
		return user.getAs2MdnSignatureKeyLocation() != null;
	}

	/**
	 * Same rule as setWebUserUsingAs2DecryptionKey for the MDN signature key location.
	 */
	public void setWebUserUsingAs2MdnSignatureKey(boolean value) {
		if (value) {
			if (user.getAs2MdnSignatureKeyLocation() == null) {
				user.setAs2MdnSignatureKeyLocation(KeyLocation.KEY_VAULT);
			}
		} else {
			user.setAs2MdnSignatureKeyLocation(null);
		}
	}

	public ManagePasswordModel getAs2DecryptionPasswordModel() {
		return as2DecryptionPasswordModel;
	}

	public void setAs2DecryptionPasswordModel(ManagePasswordModel as2DecryptionPasswordModel) {
		this.as2DecryptionPasswordModel = as2DecryptionPasswordModel;
	}

	public ManagePasswordModel getAs2MdnSignaturePasswordModel() {
		return as2MdnSignaturePasswordModel;
	}

	public void setAs2MdnSignaturePasswordModel(ManagePasswordModel as2MdnSignaturePasswordModel) {
		this.as2MdnSignaturePasswordModel = as2MdnSignaturePasswordModel;
	}

	/**
	 * Builds, once per protocol, a select item for each validation type with that protocol,
	 * labelled in the current admin language; the map is recreated whenever it is empty. When no
	 * type matches, nothing is stored and null is returned.
	 */
	public List<SelectItem> getCertificateValidationCheckOptions(String protocol) {
		if (MapUtilities.isEmpty(certificateValidationCheckOptions)) {
			certificateValidationCheckOptions = new HashMap<>();
		}
		if (!certificateValidationCheckOptions.containsKey(protocol)) {
			List<SelectItem> items = new ArrayList<>();

			for (UserSANDNValidationType type : UserSANDNValidationType.values()) {
				if (type.getProtocol().equals(protocol)) {
					String label = CommonAdminMessages.getUIString(type.getLabel(), AdminClientUIUtilities.getCurrentLanguage());
					items.add(new SelectItem(type, label));
					certificateValidationCheckOptions.put(protocol, items);
				}
			}
		}
		return certificateValidationCheckOptions.get(protocol);
	}

	public Set<UserSANDNValidationType> getSelectedAs2CertificateValidations() {
		return selectedAs2CertificateValidations;
	}

	public void setSelectedAs2CertificateValidations(Set<UserSANDNValidationType> selectedAs2CertificateValidations) {
		this.selectedAs2CertificateValidations = selectedAs2CertificateValidations;
	}

	public Set<UserSANDNValidationType> getSelectedAs4CertificateValidations() {
		return selectedAs4CertificateValidations;
	}

	public void setSelectedAs4CertificateValidations(Set<UserSANDNValidationType> selectedAs4CertificateValidations) {
		this.selectedAs4CertificateValidations = selectedAs4CertificateValidations;
	}

	public Set<UserSANDNValidationType> getSelectedFtpesCertificateValidations() {
		return selectedFtpesCertificateValidations;
	}

	public void setSelectedFtpesCertificateValidations(Set<UserSANDNValidationType> selectedFtpesCertificateValidations) {
		this.selectedFtpesCertificateValidations = selectedFtpesCertificateValidations;
	}

	public Set<UserSANDNValidationType> getSelectedFtpsCertificateValidations() {
		return selectedFtpsCertificateValidations;
	}

	public void setSelectedFtpsCertificateValidations(Set<UserSANDNValidationType> selectedFtpsCertificateValidations) {
		this.selectedFtpsCertificateValidations = selectedFtpsCertificateValidations;
	}

	public Set<UserSANDNValidationType> getSelectedGoFastCertificateValidations() {
		return selectedGoFastCertificateValidations;
	}

	public void setSelectedGoFastCertificateValidations(Set<UserSANDNValidationType> selectedGoFastCertificateValidations) {
		this.selectedGoFastCertificateValidations = selectedGoFastCertificateValidations;
	}

	public Set<UserSANDNValidationType> getSelectedHttpsCertificateValidations() {
		return selectedHttpsCertificateValidations;
	}

	public void setSelectedHttpsCertificateValidations(Set<UserSANDNValidationType> selectedHttpsCertificateValidations) {
		this.selectedHttpsCertificateValidations = selectedHttpsCertificateValidations;
	}

	public Set<UserSANDNValidationType> getSelectedPesitCertificateValidations() {
		return selectedPesitCertificateValidations;
	}

	public void setSelectedPesitCertificateValidations(Set<UserSANDNValidationType> selectedPesitCertificateValidations) {
		this.selectedPesitCertificateValidations = selectedPesitCertificateValidations;
	}

	public ManagePasswordModel getPesitPreconnectPasswordModel() {
		return pesitPreconnectPasswordModel;
	}

	public void setPesitPreconnectPasswordModel(ManagePasswordModel pesitPreconnectPasswordModel) {
		this.pesitPreconnectPasswordModel = pesitPreconnectPasswordModel;
	}

	public ManagePasswordModel getPesitRequesterPasswordModel() {
		return pesitRequesterPasswordModel;
	}

	public void setPesitRequesterPasswordModel(ManagePasswordModel pesitRequesterPasswordModel) {
		this.pesitRequesterPasswordModel = pesitRequesterPasswordModel;
	}

	/**
	 * Built on first read from availableTemplates and selectedTemplates, which are filled only
	 * when PeSIT was enabled in the constructor or by setPesitEnabled; both are null until then.
	 */
	public DualListModel<FileTemplateVO> getPesitFileTemplateModel() {
		if (pesitFileTemplateModel == null) {
			pesitFileTemplateModel = loadPesitFileTemplatesModel();
		}
		return pesitFileTemplateModel;
	}

	public void setPesitFileTemplateModel(DualListModel<FileTemplateVO> pesitFileTemplateModel) {
		this.pesitFileTemplateModel = pesitFileTemplateModel;
	}

	public boolean isPesitEnabled() {
		return user.isPesitEnabled();
	}

	/**
	 * Enabling a user without a partner creates one with sync window 3 and sync interval size
	 * 1024, then loads its template ids and the domain templates and splits them into selected and
	 * available. Disabling only updates the flag and keeps the partner.
	 */
	public void setPesitEnabled(boolean enabled) {
		user.setPesitEnabled(enabled);
		if (user.isPesitEnabled()) {
			if (user.getPesitPartner() == null) {
				PesitPartnerVO partner = new PesitPartnerVO();
				partner.setSyncWindow(3);
				partner.setSyncIntervalSize(1024);
				user.setPesitPartner(partner);
				partnerTemplateIds = getPesitPartnerTemplateIds();
				availableTemplates = getAvailablePesitFileTemplates();
				setSelectedPesitFileTemplates(partnerTemplateIds, availableTemplates);
			}
		}
	}

	private DualListModel<FileTemplateVO> loadPesitFileTemplatesModel() {
		return new DualListModel<>(availableTemplates, selectedTemplates);
	}

	/**
	 * Reads the partner's ids only when PeSIT is enabled; otherwise returns an empty list.
	 */
	private List<Integer> getPesitPartnerTemplateIds() {
		List<Integer> selectedTemplateIds = new ArrayList<>();
		if (user.isPesitEnabled()) {
			selectedTemplateIds = user.getPesitPartner().getTemplates();
		}
		return selectedTemplateIds;
	}

	public List<FileTemplateVO> getSelectedPesitFileTemplates() {
		return selectedTemplates;
	}

	/**
	 * For each id in order, every template with that id is moved from the passed available list,
	 * changed in place, into the new selected list. Example: ids 7 and 3 over templates 3, 5 and 7
	 * give selected 7 and 3, available 5.
	 */
	private void setSelectedPesitFileTemplates(List<Integer> selectedTemplateIds, List<FileTemplateVO> availableTemplates) {
		List<FileTemplateVO> pesitFileTemplates = new ArrayList<>();
		for (Integer id : selectedTemplateIds) {
			Iterator<FileTemplateVO> iter = availableTemplates.iterator();
			while (iter.hasNext()) {
				FileTemplateVO vo = iter.next();
				if (vo.getId() == id.intValue()) {
					iter.remove();
					pesitFileTemplates.add(vo);
				}
			}
		}
		selectedTemplates = pesitFileTemplates;
	}

	/**
	 * Loads the templates of the user's domain and renames each in place by formatting its name
	 * into the receive or send label pattern; a DAO failure is logged and shown and an empty list
	 * is returned.
	 */
	private List<FileTemplateVO> getAvailablePesitFileTemplates() {
		List<FileTemplateVO> templates = new ArrayList<>();
		try {
			List domains = new ArrayList<>();
			domains.add(user.getDomain());
			templates = PesitAPI.getFileTemplates(domains);
			for (FileTemplateVO vo : templates) {
				PesitTransferType transferType = vo.getTransferType();
				String label = null;
				switch (transferType) {
				case RECEIVE:
					label = getString("label.pesit.receive");
					break;
				case SEND:
					label = getString("label.pesit.send");
					break;
				default:
					break;
				}
				String name = MessageFormat.format(label, vo.getName());
				vo.setName(name);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return templates;
	}

	/**
	 * Union of the seven per-protocol sets; a type present in more than one set appears once.
	 */
	protected Set<UserSANDNValidationType> getAllSelectedValidationChecks() {
		Set<UserSANDNValidationType> allSelected = new HashSet<>();
		allSelected.addAll(selectedAs2CertificateValidations);
		allSelected.addAll(selectedAs4CertificateValidations);
		allSelected.addAll(selectedFtpesCertificateValidations);
		allSelected.addAll(selectedFtpsCertificateValidations);
		allSelected.addAll(selectedGoFastCertificateValidations);
		allSelected.addAll(selectedHttpsCertificateValidations);
		allSelected.addAll(selectedPesitCertificateValidations);

		return allSelected;
	}

	/**
	 * Decodes the stored code into validation types and adds each one to the set of its protocol;
	 * an empty result returns early and types with any other protocol name are dropped. The sets
	 * must already exist, which loadDefaults ensures.
	 */
	protected void setSelectedValidationChecks(int code) {
		Set<UserSANDNValidationType> selected = UserSANDNValidationType.decode(code);
		if (CollectionsUtilities.isEmpty(selected)) {
			return;
		}
		for (UserSANDNValidationType vt : selected) {
			switch (vt.getProtocol()) {
			case "as2":
				selectedAs2CertificateValidations.add(vt);
				break;
			case "as4":
				selectedAs4CertificateValidations.add(vt);
				break;
			case "ftpes":
				selectedFtpesCertificateValidations.add(vt);
				break;
			case "ftps":
				selectedFtpsCertificateValidations.add(vt);
				break;
			case "https":
				selectedHttpsCertificateValidations.add(vt);
				break;
			case "gofast":
				selectedGoFastCertificateValidations.add(vt);
				break;
			case "pesit":
				selectedPesitCertificateValidations.add(vt);
				break;
			}
		}
	}
}
