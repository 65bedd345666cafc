/*
 * Backs the admin page that creates or edits a SAML login method for either admin or web users.
 * The constructors pick an AdminSingleSignOnSettings or GHTTPSSingleSignOnSettings object by user
 * type and load it from the stored login method. Page inputs bind to that settings object and to
 * the key holder and password model fields. Before a save, test or export, update() copies key
 * names, passwords and the template name from those holders into the settings, and validate()
 * collects all errors into one list. Other actions import identity provider metadata (storing its
 * certificate), export service provider metadata and test a pasted SAML response.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.saml.AuthenticationComparisonTypes;
import com.evtenia.ga.core.saml.AuthenticationContextTypes;
import com.evtenia.ga.core.saml.IdentityProviderMetadata;
import com.evtenia.ga.core.saml.SAMLAPI;
import com.evtenia.ga.core.saml.SAMLCreationFilterSettings;
import com.evtenia.ga.core.saml.SAMLCreationFilterVO;
import com.evtenia.ga.core.saml.SAMLFilterType;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.saml.exception.InvalidMetadataFileException;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.kms.cert.AdminClientCertificateActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.services.config.SingleSignOnMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.message.APIExceptionResolver;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form bean for one SAML login method. It implements SaveHandler so a navigation guard can ask
 * whether changes were made, set where to go after saving, and trigger saveRedirect.
 */
public class ConfigureSAMLLoginMethodForm implements Serializable, SaveHandler {

	private static final long serialVersionUID = -3960204333905090716L;
	private static Logger LOGGER = LoggerFactory.getLogger(ConfigureSAMLLoginMethodForm.class);
	/**
	 * The login method being created or edited; a method id of 0 marks add mode, which decides the
	 * required permission, the page heading and the saved message.
	 */
	private LoginMethodVO loginMethod = null;
	/**
	 * Snapshot cloned by the editing constructor before any change. It stays null when the form is
	 * built by the other constructors. save passes it to LoginMethodAPI and reads its creation
	 * filters back when auto-create is off.
	 */
	protected LoginMethodVO originalLoginMethod = null;
	/**
	 * Concrete type follows the user type: admin settings for ADMIN and web (GHTTPS) settings for
	 * WEB. It is only assigned by the two constructors that take an argument, and only for those
	 * two user types.
	 */
	private SingleSignOnSettings settings = null;
	/**
	 * Destination supplied through the SaveHandler contract; when non-empty, save returns the path
	 * built by SaveHandlerUtilities instead of going to the login method list.
	 */
	private String navigateTo = null;
	/**
	 * Set to true only by changesMade() and never cleared in this class.
	 */
	private boolean changesMade = false;
	
	/**
	 * Private key used to sign messages
	 */
	protected CertificateKeyVO privateKey = null;
	
	/**
	 * Private key used to interact with STS
	 */
	protected CertificateKeyVO wsTrustPrivateKey = null;
	
	/**
	 * Public key used to interact with STS (when not leveraging the same certificate used to sign messages)
	 */
	protected CertificateKeyVO wsTrustPublicKey = null;
	
	/**
	 * Hold the passwords typed for the key vault private keys. update() copies a non-empty
	 * password into the settings as the unencrypted password; an empty one blanks the encrypted
	 * password instead.
	 */
	protected ManagePasswordModel privateKeyPasswordModel = null;
	protected ManagePasswordModel wsTrustPrivateKeyPasswordModel = null;
	/**
	 * Base64 flag and text of the response pasted into the test dialog. Both are cleared after a
	 * test run that got past validate().
	 */
	protected boolean responseBase64Encoded = false;
	protected String validationResponse = null;
	/**
	 * Metadata upload consumed by importMetadata.
	 */
	protected UploadedFile metadataFile = null;
	/**
	 * When true, importMetadata replaces a certificate already stored under the identity provider
	 * ID; otherwise it reports that the certificate exists. Reset to false at the end of each
	 * import that gets past the early checks.
	 */
	protected boolean replaceCertificate = false;
	/**
	 * Tells the page whether the response test may go ahead. checkSettingsForValidateTest sets it
	 * from validate(); validateResponse and validateResponseCancelled clear it.
	 */
	protected boolean testResponseCanProceed = false;
	/**
	 * Lazily built dropdown caches. They are filled once per form instance, so their labels keep
	 * the language that was current at first use.
	 */
	private List<SelectItem> availableAuthContexts = null;
	private List<SelectItem> availableAuthCompareTypes = null;
	private List<SelectItem> availableNameIdFormats = null;
	/**
	 * Template choices, loaded by loadTemplates. They also serve as the id-to-name lookup for
	 * getTemplateName, which is how update() fills in the template name.
	 */
	private List<SelectItem> templates = null;
	
	/**
	 * Editing constructor. It keeps a clone of the incoming method so save can hand over both
	 * versions, and loads settings from the stored setting value, creation filters and name. It
	 * seeds the key holders and password models from those settings so the page opens with the
	 * current choices.
	 */
	public ConfigureSAMLLoginMethodForm(LoginMethodVO loginMethod) {
		this.loginMethod = loginMethod;
		// Cloned before anything can change the bound object; later edits through the page go to
		// loginMethod only.
		this.originalLoginMethod = (LoginMethodVO)loginMethod.clone();
		
		if(loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
			this.settings = new AdminSingleSignOnSettings();
		}else if(loginMethod.getUserType() == LoginMethodUserType.WEB) {
			this.settings = new GHTTPSSingleSignOnSettings();
		}
		
		this.settings.load(loginMethod.getLoginMethodSetting(), loginMethod.getSamlCreationFilterSettings(), loginMethod.getName());

		// Each holder is a fresh value object carrying only the saved key name, or no name when
		// none is stored; update() later reads just the name back.
		this.privateKey = new CertificateKeyVO();
		if(!StringUtilities.isEmpty(settings.getPrivateKeyName()))
			this.privateKey.setName(settings.getPrivateKeyName());
		
		this.wsTrustPrivateKey = new CertificateKeyVO();
		if(!StringUtilities.isEmpty(settings.getWsTrustPrivateKeyName()))
			this.wsTrustPrivateKey.setName(settings.getWsTrustPrivateKeyName());
		
		this.wsTrustPublicKey = new CertificateKeyVO();
		if(!StringUtilities.isEmpty(settings.getWsTrustPublicKeyName()))
			this.wsTrustPublicKey.setName(settings.getWsTrustPublicKeyName());
		
		// Seeded with the decrypted passwords, so an unchanged field still yields the stored
		// password when update() runs.
		this.privateKeyPasswordModel = new ManagePasswordModel(settings.getUnencryptedPrivateKeyPassword());
		this.wsTrustPrivateKeyPasswordModel = new ManagePasswordModel(settings.getUnencryptedWsTrustPrivateKeyPassword());
	}
	
	/**
	 * Add constructor. It builds an empty method of the given user type and loads the settings
	 * with no stored values. The three key holders stay null here; update() treats a null holder
	 * the same as an empty key name.
	 */
	public ConfigureSAMLLoginMethodForm(LoginMethodUserType type) {
		this.loginMethod = new LoginMethodVO();
		loginMethod.setUserType(type);
		
		if(type == LoginMethodUserType.ADMIN) {
			this.settings = new AdminSingleSignOnSettings();
		}else if(type == LoginMethodUserType.WEB) {
			this.settings = new GHTTPSSingleSignOnSettings();
		}
		this.settings.load(null, null, null);
		
		this.privateKeyPasswordModel = new ManagePasswordModel();
		this.wsTrustPrivateKeyPasswordModel = new ManagePasswordModel();
	}
	
	/**
	 * Creates only an empty login method; settings and password models stay null, so actions that
	 * call update() or validate() need a form built by one of the other constructors.
	 */
	public ConfigureSAMLLoginMethodForm() {
		this.loginMethod = new LoginMethodVO();
	}
	
	public LoginMethodVO getLoginMethod() {
		return loginMethod;
	}

	public void setLoginMethod(LoginMethodVO loginMethod) {
		this.loginMethod = loginMethod;
	}

	/**
	 * A method id of 0 means the method has not been stored yet.
	 */
	public boolean isAddMode() {
		return loginMethod.getMethodId() == 0;
	}
	
	public String getTitle() {
		if(isAddMode()) {
			return SingleSignOnMessages.getUIString("page.heading.add", AdminClientUIUtilities.getCurrentLanguage());
		}else {
			return SingleSignOnMessages.getUIString("page.heading.edit", AdminClientUIUtilities.getCurrentLanguage());
		}
	}

	public SingleSignOnSettings getSettings() {
		return settings;
	}
	
	/**
	 * Runs in a fixed order: permission check, update(), validate(), copy settings onto the login
	 * method, persist, then navigate. Each failure adds a UI message and returns null, keeping the
	 * user on the page; saveRedirect relies on that null to detect failure.
	 */
	public String save() {
		// Adding needs LOGINMETHODS_CREATE and editing needs LOGINMETHODS_EDIT; the other
		// permission is not checked.
		if((isAddMode()  && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGINMETHODS_CREATE)) || 
		(!isAddMode()  && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGINMETHODS_EDIT))) {	
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		// Must come before validate(), because the key names, passwords and template name that
		// validate() and the persisted settings read are only pushed into the settings object
		// here.
		update();
		
		if(!validate())
			return null;
		
		String currentUser = AdminClientUIUtilities.getCurrentUser();
		this.loginMethod.setModifiedBy(currentUser);
		// The setting value is rebuilt from the settings object on every save, so validated edits
		// held only in that object are persisted from here.
		this.loginMethod.setLoginMethodSetting(settings.getSaveSettings());
		this.loginMethod.setType(LoginMethodType.SAML);
		this.loginMethod.setEditable(true);	
		
		// Filters come from the form only while auto-create is allowed. Otherwise a new method (no
		// snapshot) gets empty filter settings and an edited one keeps its stored filters, so
		// switching auto-create off does not discard them.
		if(settings.isAutoCreateUserAllowed()) {
			this.loginMethod.setSamlCreationFilterSettings(settings.getCreationFilterSettings());
		}else if(originalLoginMethod == null){
			this.loginMethod.setSamlCreationFilterSettings(new SAMLCreationFilterSettings());
		}else {
			this.loginMethod.setSamlCreationFilterSettings(originalLoginMethod.getSamlCreationFilterSettings());
		}
		
		try {
			// The message key is chosen before LoginMethodAPI.save runs, from the add-mode state
			// the user started in.
			String key = "info.update";
			if(isAddMode()) {
				key = "info.add";
			}
			LoginMethodAPI.save(AdminClientUIUtilities.getAdminUserSession(), loginMethod, originalLoginMethod);
			UIUtilities.addInfo(MessageFormat.format(SingleSignOnMessages.getUIString(key, AdminClientUIUtilities.getCurrentLanguage()), loginMethod.getName()));
		}catch (BasicValidationException bve) {
			UIUtilities.addError(bve.getMessage());
			return null;
		}catch(Throwable t) {
			LOGGER.error("Error saving SAML Login Method", t);
			AdminClientActions.handleUnexpectedError();
			return null;
		}
		
		// A pending navigation from the SaveHandler caller takes precedence over the default
		// return to the list.
		if(!StringUtilities.isEmpty(navigateTo)) {
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}
		
		// Setting a request attribute to null removes it under the Servlet API, so the list page
		// does not reuse a form stored under that name in this request. The flash keeps the saved
		// message alive across the navigation.
		UIUtilities.getRequest().setAttribute("listLoginMethodForm", null);
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "listLoginMethods";
	}
	
	/**
	 * Checks every setting and gathers all errors into one list so the user sees them together;
	 * returns true only when that list is empty. The unsigned-message warning goes straight to the
	 * UI and does not block. The service provider and STS URL checks also strip a trailing slash
	 * from those settings.
	 */
	private boolean validate() {
		List<Message> messages = new ArrayList<Message>();
		Locale locale = AdminClientUIUtilities.getCurrentLanguage();
		
		if(StringUtilities.isEmpty(loginMethod.getName())) {
			messages.add(new Message(SingleSignOnMessages.getUIString("error.nameRequired", locale)));
		}

		// The identity provider ID doubles as the trust store alias or key vault name of its
		// certificate, so the certificate is only looked up when the ID is present.
		String identityProviderID = settings.getIdentityProviderID();
		if(StringUtilities.isEmpty(identityProviderID)) {
			messages.add(new Message(SingleSignOnMessages.getUIString("error.idp.entityid.required", locale)));
		}else {
			// FILE looks the certificate up in the default trust store and KEY_VAULT in the key
			// vault; any other location gets no certificate check.
			if(settings.getTrustedCertificateKeyLocation() ==  KeyLocation.FILE) {
				validateFileBasedPublicKey(identityProviderID, "error.idp.certificate.notfound", messages);
			}else if(settings.getTrustedCertificateKeyLocation() ==  KeyLocation.KEY_VAULT) {
				validateKeyVaultPublicKey(settings.getIdentityProviderID(), "error.idp.trustedkey.notfound", messages);
			}
		}
		
		validateServiceProviderSettings(messages);
		
		validateWsTrustSettings(messages);
		
		String logoutURL = settings.getLogoutURL();
		if(!StringUtilities.isEmpty(logoutURL)) {
			if(!isValidURL(logoutURL)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.logoutURL", locale)));
			}
		}
		
		if(settings.getSupportedBinding() ==  SingleSignOnSettings.FlowBinding.HTTP_POST) {
			String url = settings.getIdentityProviderPostURL();
			if(StringUtilities.isEmpty(url)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.postURL.required", locale)));
			}else if(!isValidURL(url)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.postURL.invalid", locale)));
			}
		}

		if(settings.getSupportedBinding() ==  SingleSignOnSettings.FlowBinding.HTTP_REDIRECT) {
			String url = settings.getIdentityProviderRedirectURL();
			if(StringUtilities.isEmpty(url)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.redirectURL.required", locale)));
			}else if(!isValidURL(url)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.redirectURL.invalid", locale)));
			}
		}
		
		// Reading the username from an attribute requires that attribute's name.
		if(settings.getUsernameLocation() == SingleSignOnSettings.UsernameLocation.ATTRIBUTE) {
			if(StringUtilities.isEmpty(settings.getUsernameLocationAttribute())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.username.attribute.required", locale)));
			}
		}
		
		// A parsed username requires a parse pattern.
		if(settings.isUsernameParsed()) {
			if(StringUtilities.isEmpty(settings.getUsernameParsePattern())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.username.pattern.required", locale)));
			}
		}
		
		// Both signature checks off only warns: the message is added to the UI directly rather
		// than to the list, so it never makes validate() fail.
		if(!settings.isAssertionSignatureRequired() && !settings.isResponseSignatureRequired()) {
			String warning = SingleSignOnMessages.getUIString("warning.saml.sign", locale);
			UIUtilities.addMessage(new Message(Message.Severity.WARN, warning));
		}
		
		// When syncing users at login, admin methods need the email attribute. Web methods, which
		// rely on the constructor having made GHTTPSSingleSignOnSettings for the cast below, need
		// at least one of the email, phone, first name or last name attributes.
		if(loginMethod.getUserType() ==  LoginMethodUserType.ADMIN) {
			if(settings.isSyncUserDuringLogin()) {
				if(StringUtilities.isEmpty(settings.getUserEmailAttr())) {
					messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.userEmailRequired", locale)));
				}
			}
		}else {
			//Web user specific validations
			GHTTPSSingleSignOnSettings ghSettings = (GHTTPSSingleSignOnSettings)settings;
			if(settings.isSyncUserDuringLogin()) {
				if(StringUtilities.isEmpty(settings.getUserEmailAttr())  && StringUtilities.isEmpty(ghSettings.getUserPhoneAttr()) 
				&&  StringUtilities.isEmpty(ghSettings.getUserFirstNameAttr()) && StringUtilities.isEmpty(ghSettings.getUserLastNameAttr())) {
					messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.userAttributeRequired", locale)));
				}
			}
		}
		
		// Creation filters validate themselves in the current language, and only when auto-create
		// is allowed, matching what save stores.
		if(settings.isAutoCreateUserAllowed()) {
			messages.addAll(settings.getCreationFilterSettings().validate(locale));
		}
		
		// Saving an alias read from an attribute requires that attribute's name.
		if(settings.isSaveAlias() && settings.getAliasLocation() == SingleSignOnSettings.UsernameLocation.ATTRIBUTE) {
			if(StringUtilities.isEmpty(settings.getAliasLocationAttribute())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.alias.attribute.required", locale)));
			}
		}
		
		if(!messages.isEmpty()) {
			UIUtilities.addMessages(messages, true);
		}
		
		return messages.isEmpty();
	}
	
	/**
	 * Shared by validate() and exportMetadata, since service provider metadata needs only these
	 * settings. The entity ID and base site URL are required, and the signing key is checked where
	 * its location says: the keystore for FILE or the key vault for KEY_VAULT.
	 */
	private void validateServiceProviderSettings(List<Message> messages) {
		if(StringUtilities.isEmpty(settings.getServiceProviderID())) {
			messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.sp.entityid.required", AdminClientUIUtilities.getCurrentLanguage())));
		}
		
		if(settings.getPrivateKeyLocation() ==  KeyLocation.FILE) {
			// For FILE, an empty alias reports that it is required; only a non-empty alias is
			// looked up, so each alias gets at most one of the two messages.
			if(StringUtilities.isEmpty(settings.getServiceProviderPrivateStoreCertAlias())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.sp.certificate.required", AdminClientUIUtilities.getCurrentLanguage())));
			}else {
				validateFileBasedPrivateKey(settings.getServiceProviderPrivateStoreCertAlias(), 
						"error.sp.certificate.notfound", "error.sp.certificate.noprivatekey", messages);
			}
		}
		
		if(settings.getPrivateKeyLocation() ==  KeyLocation.KEY_VAULT) {
			if(StringUtilities.isEmpty(settings.getPrivateKeyName())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.sp.privatekey.required", AdminClientUIUtilities.getCurrentLanguage())));				
			}else {
				validateKeyVaultPrivateKey(settings.getPrivateKeyName(), settings.getEncryptedPrivateKeyPassword(), settings.getUnencryptedPrivateKeyPassword(), 
						"error.sp.privatekey.invalid", "error.sp.privatekeypassword.required", "error.sp.privatekeypassword.invalid", messages);
			}
		}
		
		// The base site URL must be http or https.
		if(StringUtilities.isEmpty(settings.getSsoBaseSiteUrl())) {
			messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.ssoSiteUrlRequired", AdminClientUIUtilities.getCurrentLanguage())));
		}else {
			String siteUrl = settings.getSsoBaseSiteUrl();
			if(!isValidURL(siteUrl)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.sp.siteUrl", AdminClientUIUtilities.getCurrentLanguage())));				
			}
			
			// Runs even when the URL was just reported invalid. Only one trailing slash is
			// removed, so a value ending in two slashes is stored with one.
			if(siteUrl.endsWith("/")) {
				settings.setSsoBaseSiteUrl(siteUrl.substring(0, siteUrl.length() -1));
			}
		}
	}
	
	/**
	 * The STS URL must be non-empty and use https; plain http is rejected here. As with the site
	 * URL, a single trailing slash is removed from the stored setting.
	 */
	private void validateSTSUrl(List<Message> messages) {
		if(StringUtilities.isEmpty(settings.getStsUrl())) {
			messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.stsUrlRequired", AdminClientUIUtilities.getCurrentLanguage())));
		}else {
			String siteUrl = settings.getStsUrl();
			if(!isValidHttpsURL(siteUrl)) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.stsUrl", AdminClientUIUtilities.getCurrentLanguage())));				
			}
			
			if(siteUrl.endsWith("/")) {
				settings.setStsUrl(siteUrl.substring(0, siteUrl.length() -1));
			}
		}
	}
	
	/**
	 * Does nothing while WS-Trust is disabled. When it is enabled, the STS URL and WS-Trust entity
	 * ID are always required. With the use-SAML-certificate option on, it returns before checking
	 * the separate WS-Trust keys. Otherwise the public certificate and then the private key are
	 * each checked where their location setting points.
	 */
	private void validateWsTrustSettings(List<Message> messages) {
		if(!settings.isWsTrustEnabled()) {
			return;
		}
		
		validateSTSUrl(messages);
		
		
		if(StringUtilities.isEmpty(settings.getWsTrustEntityId())) {
			messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.entityIdRequired", AdminClientUIUtilities.getCurrentLanguage())));	
		}
		
		if(settings.isUseSAMLCert()) {
			return;
		}
		
		// A location other than FILE or KEY_VAULT skips the public certificate check; the private
		// key check below follows the same pattern.
		if(settings.getWsTrustCertificateKeyLocation() ==  KeyLocation.FILE) {
			if(StringUtilities.isEmpty(settings.getWsTrustPublicCertificateAlias())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.publicCertificate.required", AdminClientUIUtilities.getCurrentLanguage())));
			}else {
				validateFileBasedPublicKey(settings.getWsTrustPublicCertificateAlias(), "error.wsTrust.publicCertificate.notfound", messages);
			}
		}else if(settings.getWsTrustCertificateKeyLocation() ==  KeyLocation.KEY_VAULT){
			if(StringUtilities.isEmpty(settings.getWsTrustPublicKeyName())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.publickey.required", AdminClientUIUtilities.getCurrentLanguage())));	
			}else {
				validateKeyVaultPublicKey(settings.getWsTrustPublicKeyName(), "error.wsTrust.publickey.invalid", messages);
			}
		}
		
		
		
		if(settings.getWsTrustPrivateKeyLocation() ==  KeyLocation.FILE) {
			if(StringUtilities.isEmpty(settings.getWsTrustPrivateStoreCertAlias())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.certificate.required", AdminClientUIUtilities.getCurrentLanguage())));
			}else {
				validateFileBasedPrivateKey(settings.getWsTrustPrivateStoreCertAlias(), "error.wsTrust.certificate.notfound", "error.wsTrust.certificate.noprivatekey", messages);
			}
		}else if(settings.getWsTrustPrivateKeyLocation() ==  KeyLocation.KEY_VAULT){
			if(StringUtilities.isEmpty(settings.getWsTrustPrivateKeyName())) {
				messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString("error.wsTrust.privatekey.required", AdminClientUIUtilities.getCurrentLanguage())));	
			}else {
				validateKeyVaultPrivateKey(settings.getWsTrustPrivateKeyName(), settings.getEncryptedWsTrustPrivateKeyPassword(), settings.getUnencryptedWsTrustPrivateKeyPassword(),
						"error.wsTrust.privatekey.invalid", "error.wsTrust.privatekeypassword.required", "error.wsTrust.privatekeypassword.invalid", messages);
			}
		}
	}
	
	/**
	 * Looks the key up in the key vault under the same fixed identifier string that every key
	 * vault call in this class passes. A missing key gives the formatted message with the key name
	 * as its {0} argument; a DAO failure adds the exception's own message; other exceptions
	 * propagate to the caller.
	 */
	private void validateKeyVaultPublicKey(String keyName, String messageKey, List<Message> messages) {
		try {
			CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", keyName);
		}catch(NoDataFoundException nde) {
			String message = MessageFormat.format(
				SingleSignOnMessages.getUIString(messageKey,  AdminClientUIUtilities.getCurrentLanguage()), keyName);
			messages.add(new Message(Message.Severity.ERROR, message));
		}catch(DAOException e) {
			messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
	}
	
	/**
	 * Checks the default trust store for the alias. A null certificate and any exception during
	 * the lookup give the same not-found message, with the alias as {0}.
	 */
	private void validateFileBasedPublicKey(String alias, String messageKey, List<Message> messages) {
		try {
			if(KeyStoreManager.getDefaultTrustStoreManager().getCertificate(alias) == null) {
				String message = MessageFormat.format(
						SingleSignOnMessages.getUIString(messageKey,  AdminClientUIUtilities.getCurrentLanguage()), alias);
				messages.add(new Message(Message.Severity.ERROR, message));
			}
		}catch(Exception e) {
			String message = MessageFormat.format(
					SingleSignOnMessages.getUIString(messageKey,  AdminClientUIUtilities.getCurrentLanguage()), alias);
			messages.add(new Message(Message.Severity.ERROR, message));
		}
	}
	
	/**
	 * Requires the key to exist as a KEY_PAIR. A key with a stored password needs nothing more.
	 * Otherwise an empty encrypted password, which update() leaves when no password was typed,
	 * reports that one is required; a non-empty one is checked by passing the unencrypted password
	 * to isPasswordValid.
	 */
	private void validateKeyVaultPrivateKey(String keyName, String encryptedPassword, String unencryptedPassword, String notFoundKey, String passwordRequiredKey, String passwordInvalidKey, List<Message> messages) {
		try {
			CertificateKeyVO key = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", keyName, KeyVaultKeyType.KEY_PAIR);
			if(!key.isPasswordStored()) {
				if(StringUtilities.isEmpty(encryptedPassword)) {
					messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString(passwordRequiredKey, AdminClientUIUtilities.getCurrentLanguage())));
				} else if (!CertificateKeyAPI.isPasswordValid(key.getId(), unencryptedPassword)) {
					messages.add(new Message(Message.Severity.ERROR, SingleSignOnMessages.getUIString(passwordInvalidKey, AdminClientUIUtilities.getCurrentLanguage())));
				}
			}
		}catch(NoDataFoundException nde) {
			String message = MessageFormat.format(
					SingleSignOnMessages.getUIString(notFoundKey,  AdminClientUIUtilities.getCurrentLanguage()), keyName);
			messages.add(new Message(Message.Severity.ERROR, message));
		}catch(DAOException e) {
			messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
	}
	
	/**
	 * Checks the default keystore in two stages: first that a certificate exists under the alias,
	 * then that it has a private key. The second stage only runs when the first passed, so each
	 * alias gets at most one message. Any exception in either stage counts as that stage failing.
	 */
	private void validateFileBasedPrivateKey(String alias, String certNotFoundKey, String noPrivateKeyKey, List<Message> messages) {
		boolean certFound = true;
		try{
			if(KeyStoreManager.getDefaultKeyStoreManager().getCertificate(alias) == null) {
				String message = MessageFormat.format(
						SingleSignOnMessages.getUIString(certNotFoundKey,  AdminClientUIUtilities.getCurrentLanguage()), alias);
				messages.add(new Message(Message.Severity.ERROR, message));
				certFound = false;
			}
		}catch(Exception e) {
			String message = MessageFormat.format(
					SingleSignOnMessages.getUIString(certNotFoundKey,  AdminClientUIUtilities.getCurrentLanguage()), alias);
			messages.add(new Message(Message.Severity.ERROR, message));
			certFound = false;
		}
		
		
		try {
			if(certFound) {
				if(KeyStoreManager.getDefaultKeyStoreManager().getPrivateKey(alias) == null) {
					String message = MessageFormat.format(
							SingleSignOnMessages.getUIString(noPrivateKeyKey,  AdminClientUIUtilities.getCurrentLanguage()), alias);
					messages.add(new Message(Message.Severity.ERROR, message));
				}
			}
		}catch(Exception e) {
			String message = MessageFormat.format(
					SingleSignOnMessages.getUIString(noPrivateKeyKey,  AdminClientUIUtilities.getCurrentLanguage()), alias);
			messages.add(new Message(Message.Severity.ERROR, message));
		}
	}
	
	/**
	 * Refreshes and validates the settings so the page knows whether to open the response test;
	 * the errors from validate() are already shown. Returns null to stay on the page.
	 */
	public String checkSettingsForValidateTest() {
		update();
		if(validate()) {
			testResponseCanProceed = true;
		}else {
			testResponseCanProceed = false;
		}
		
		return null;
	}
	
	/**
	 * Tests a pasted SAML response against the current settings without saving. The flag is
	 * cleared first, an empty response stops with an error, and the settings are validated again.
	 * On success the authenticated user's name is shown. The inputs are cleared only when
	 * validation passed, so a failed settings check keeps the pasted text.
	 */
	public String validateResponse() {
		testResponseCanProceed = false;
		String response = this.validationResponse;
		if(StringUtilities.isEmpty(response)) {
			UIUtilities.addError(SingleSignOnMessages.getUIString("error.response.required", 
					AdminClientUIUtilities.getCurrentLanguage()), true);
			return null;
		}
		
		
		if(validate()) {
			try {
				UserVO user = AuthenticationAPI.testAuthenticateAdminUser(settings, response, responseBase64Encoded);  
				UIUtilities.addInfo(MessageFormat.format(SingleSignOnMessages.getUIString("info.validationSuccess", 
						AdminClientUIUtilities.getCurrentLanguage()), user.getName()));
			}catch(APIException e) {
				APIExceptionResolver.processForUI(e, true, AdminClientUIUtilities.getCurrentLanguage());
			}catch(Exception e) {
				UIUtilities.addError(SingleSignOnMessages.getUIString("error.response.validation", 
						AdminClientUIUtilities.getCurrentLanguage()) , true);
				LOGGER.error(e.getMessage(), e);
			}
			validationResponse = null;
			responseBase64Encoded = false;
		}		
		return null;
	}
	
	
	/**
	 * Closes the test without running it: clears the flag and resets the inputs of
	 * validateResponseForm.
	 */
	public String validateResponseCancelled() {
		testResponseCanProceed = false;
		UIUtilities.resetInputs("validateResponseForm");

		return null;
	}
	
	/**
	 * Exports the service provider metadata after refreshing the settings and checking only the
	 * service provider part. The download is named after the login method (for example a method
	 * named Corp gives Corp_Metadata.xml) or ServiceProviderMetadata.xml when the name is empty.
	 * getBytes() uses the platform default charset.
	 */
	public String exportMetadata() {
		update();
		List<Message> messages = new ArrayList<Message>();
		validateServiceProviderSettings(messages);
		if(messages.size() == 0) {
			try {
				String metadata = SAMLAPI.buildServiceProviderMetadata(settings);
				String name = "ServiceProviderMetadata.xml";
				if(!StringUtilities.isEmpty(loginMethod.getName()))
					name = loginMethod.getName() + "_Metadata.xml";
				JSFUtilities.sendBytes(metadata.getBytes(), name);
			}catch(Exception e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e, true);
			}
		}else {
			UIUtilities.addMessages(messages);
		}
		
		return null;
	}
	
	/**
	 * Clears the import dialog's inputs so it reopens empty.
	 */
	public void resetImportForm(ActionEvent e) {
		UIUtilities.resetInputs("importForm");
	}
	
	protected boolean isValidHttpsURL(String url) {
		boolean ret = true;
		String sURL = "https://";
		if(!url.startsWith(sURL) ||  StringUtilities.isEmpty(url.substring(url.indexOf("://") + "://".length()))){
			ret = false;
		}
		return ret;
	}
	
	protected boolean isValidURL(String url) {
		boolean ret = true;
		String sURL = "http://";
		String eURL = "https://";

		if((!url.startsWith(sURL) && !url.startsWith(eURL)) ||  StringUtilities.isEmpty(url.substring(url.indexOf("://") + "://".length()))){
			ret = false;
		}
		return ret;
	}
	
	public boolean isSiteURLRendered() {
		return true;
	}
	
	/**
	 * Pushes the values bound outside the settings object into it. A null holder or blank key name
	 * stores an empty name. A typed password is set as the unencrypted password, while an empty
	 * field blanks the encrypted one. The template name is resolved from the cached template list.
	 */
	private void update() {
		if(privateKey != null && !StringUtilities.isEmpty(privateKey.getName())){
			this.settings.setPrivateKeyName(privateKey.getName());
		}else {
			this.settings.setPrivateKeyName("");
		}
		
		if(wsTrustPrivateKey != null && !StringUtilities.isEmpty(wsTrustPrivateKey.getName())){
			this.settings.setWsTrustPrivateKeyName(wsTrustPrivateKey.getName());
		}else {
			this.settings.setWsTrustPrivateKeyName("");
		}
		
		if(wsTrustPublicKey != null && !StringUtilities.isEmpty(wsTrustPublicKey.getName())){
			this.settings.setWsTrustPublicKeyName(wsTrustPublicKey.getName());
		}else {
			this.settings.setWsTrustPublicKeyName("");
		}
		
		if(!StringUtilities.isEmpty(privateKeyPasswordModel.getPassword())) {
			settings.setUnencryptedPrivateKeyPassword(privateKeyPasswordModel.getPassword());
		}else {
			settings.setEncryptedPrivateKeyPassword("");
		}
		
		if(!StringUtilities.isEmpty(wsTrustPrivateKeyPasswordModel.getPassword())) {
			settings.setUnencryptedWsTrustPrivateKeyPassword(wsTrustPrivateKeyPasswordModel.getPassword());
		}else {
			settings.setEncryptedWsTrustPrivateKeyPassword("");
		}
		
		// Resolves the name through the cached list; if getTemplates() has not run yet, the name
		// becomes empty.
		settings.setTemplateName(getTemplateName(settings.getTemplateId()));
	}
	
	/**
	 * Autocomplete source for the private key fields, limited to KEY_PAIR entries matching the
	 * query. On failure it reports an unexpected error, logs, and returns null.
	 */
	public List<CertificateKeyVO> completePrivateKey(String query){
		try {
			return CertificateKeyAPI.findKeys("7ad62dc6-56e4-57bb-218f-349ed1097ad9", query, KeyVaultKeyType.KEY_PAIR);
		}catch(Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up Key Name Key(Certificate Key Pair) in KMS", e);
		}
		
		return null;
	}
	
	/**
	 * Autocomplete source for the public certificate field, limited to CERTIFICATE entries;
	 * failure is handled as in completePrivateKey.
	 */
	public List<CertificateKeyVO> completePublicKey(String query){
		try {
			return CertificateKeyAPI.findKeys("7ad62dc6-56e4-57bb-218f-349ed1097ad9", query, KeyVaultKeyType.CERTIFICATE);
		}catch(Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up Key Name Key(Public Certificate) in KMS", e);
		}
		
		return null;
	}
	
	/**
	 * Imports identity provider metadata from the uploaded file. The file is parsed through
	 * SAMLAPI and rejected if its protocol version or bindings are unsupported. The IdP form
	 * fields are then reset so they redisplay the imported ID and URLs. A binding is chosen when
	 * exactly one is supported, and the certificate, if any, is stored where the trusted
	 * certificate location points.
	 */
	public String importMetadata() {
		if(metadataFile == null) {
			UIUtilities.addError(SingleSignOnMessages.getUIString("error.idp.import.nofile", 
					AdminClientUIUtilities.getCurrentLanguage()), true);
			return null;
		}
		
		try {
			IdentityProviderMetadata idpMetaData = SAMLAPI.getIdentityProviderMetadata(settings, metadataFile.getInputstream(), AdminClientUIUtilities.getCurrentLanguage());
			
			// Each rejection returns before any setting is changed.
			if(!idpMetaData.isProtocolVersionSupported()) {
				UIUtilities.addError(SingleSignOnMessages.getUIString("error.idp.protocol.version", AdminClientUIUtilities.getCurrentLanguage()), true);
				return null;
			}
			
			if(!idpMetaData.isHttpRedirectSupported() && !idpMetaData.isHttpPostSupported()) {
				UIUtilities.addError(SingleSignOnMessages.getUIString("error.idp.nosupportedbindings", AdminClientUIUtilities.getCurrentLanguage()), true);
				return null;
			}
			
			// Resetting the grid's inputs drops submitted values still held by the components, so
			// the settings written below are what gets shown.
			UIUtilities.resetInputs(":idpFormGrid");
			settings.setIdentityProviderID(idpMetaData.getId());
			settings.setIdentityProviderPostURL(idpMetaData.getHttpPostURL());
			settings.setIdentityProviderRedirectURL(idpMetaData.getHttpRedirectURL());
			
			if(idpMetaData.isHttpRedirectSupported()) {
				UIUtilities.addInfo(SingleSignOnMessages.getUIString("info.idp.metadata.redirect.supported", AdminClientUIUtilities.getCurrentLanguage()));
			}
			
			if(idpMetaData.isHttpPostSupported()) {
				UIUtilities.addInfo(SingleSignOnMessages.getUIString("info.idp.metadata.post.supported", AdminClientUIUtilities.getCurrentLanguage()));
			}
			
			//If both supported, don't pick one
			if(!(idpMetaData.isHttpRedirectSupported() && idpMetaData.isHttpPostSupported())) {
				
				// Only reached when exactly one binding is supported, so only one of these two
				// sets the value; for example, post-only metadata selects HTTP_POST. When both are
				// supported, the current selection is kept.
				if(idpMetaData.isHttpPostSupported()) {
					settings.setSupportedBinding(SingleSignOnSettings.FlowBinding.HTTP_POST);
				}
				
				if(idpMetaData.isHttpRedirectSupported()) {
					settings.setSupportedBinding(SingleSignOnSettings.FlowBinding.HTTP_REDIRECT);
				}
			}
			
			// FILE stores the certificate in the trust store from the current X509 preferences,
			// using the identity provider ID as the alias that validate() later looks up. An
			// existing alias is only overwritten when replaceCertificate is set; otherwise an
			// error is shown and nothing changes.
			if(idpMetaData.getCertificate() != null) {
				if(settings.getTrustedCertificateKeyLocation() ==  KeyLocation.FILE) {
					X509Preferences prefs = X509Preferences.getCurrentPreferences();
					KeyStoreManager manager = new KeyStoreManager(prefs.getTrustStoreInfo(), false);
					if(manager.containsAlias(idpMetaData.getId())) {
						if(replaceCertificate) {
							// The old entry is deleted first so the same alias can be imported
							// again.
							manager.delete(idpMetaData.getId());
							manager.importCertificate(idpMetaData.getId(), idpMetaData.getCertificate());
							UIUtilities.addInfo(MessageFormat.format(SingleSignOnMessages.getUIString("info.idp.metadata.certificate.replaced", AdminClientUIUtilities.getCurrentLanguage()), idpMetaData.getId()));
						}else {
							UIUtilities.addError(MessageFormat.format(SingleSignOnMessages.getUIString("error.idp.metadata.certificate.exists", AdminClientUIUtilities.getCurrentLanguage()), idpMetaData.getId()));
						}
					}else {
						manager.importCertificate(idpMetaData.getId(), idpMetaData.getCertificate());
						UIUtilities.addInfo(MessageFormat.format(SingleSignOnMessages.getUIString("info.idp.metadata.certificate.import", AdminClientUIUtilities.getCurrentLanguage()), idpMetaData.getId()));
					}
				}
				
				// KEY_VAULT stores the certificate's encoded bytes under the identity provider ID.
				// An existing key is deleted and reimported only when replaceCertificate is set.
				// When find reports no data, the certificate is imported as new. The stream is
				// closed in finally on every path.
				if(settings.getTrustedCertificateKeyLocation() ==  KeyLocation.KEY_VAULT) {
					ByteArrayInputStream bis = new ByteArrayInputStream(idpMetaData.getCertificate().getEncoded());

					try {
						CertificateKeyVO key = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", settings.getIdentityProviderID());
						if(replaceCertificate) {
							CertificateKeyAPI.deleteCertificate(key, AdminClientUIUtilities.getAdminUserSession());
							AdminClientCertificateActions.importCertificateKey(bis, settings.getIdentityProviderID(), null, "CRT", "7ad62dc6-56e4-57bb-218f-349ed1097ad9", null, false);
							UIUtilities.addInfo(MessageFormat.format(SingleSignOnMessages.getUIString("info.idp.metadata.certificatekey.replaced", AdminClientUIUtilities.getCurrentLanguage()), idpMetaData.getId()));
						}else {
							UIUtilities.addError(MessageFormat.format(SingleSignOnMessages.getUIString("error.idp.metadata.certificatekey.exists", AdminClientUIUtilities.getCurrentLanguage()), idpMetaData.getId()));
						}
					}catch(NoDataFoundException nfe) {
						AdminClientCertificateActions.importCertificateKey(bis, settings.getIdentityProviderID(), null, "CRT", "7ad62dc6-56e4-57bb-218f-349ed1097ad9", null, false);
						UIUtilities.addInfo(MessageFormat.format(SingleSignOnMessages.getUIString("info.idp.metadata.certificatekey.import", AdminClientUIUtilities.getCurrentLanguage()), idpMetaData.getId()));
					}finally {
						IOUtils.closeQuietly(bis);
					}
				}
			}else {
				UIUtilities.addInfo(SingleSignOnMessages.getUIString("info.idp.metadata.certificate.notfound", AdminClientUIUtilities.getCurrentLanguage()));
			}
			
			// Added even when the certificate step above only reported that the certificate
			// already exists.
			UIUtilities.addInfo(SingleSignOnMessages.getUIString("info.idp.metadata.imported", AdminClientUIUtilities.getCurrentLanguage()));
		}catch(InvalidMetadataFileException mfe) {
			UIUtilities.addError(mfe, true);
			LOGGER.error("Error reading metadata", mfe);
		}catch(Throwable t) {
			UIUtilities.addError(t, true);
			t.printStackTrace();
		}
		
		// Reached after success and after caught failures. The early returns for a missing file,
		// an unsupported protocol version or missing bindings leave the flag as the user set it.
		this.replaceCertificate = false;
		return null;
	}

	public boolean isResponseBase64Encoded() {
		return responseBase64Encoded;
	}

	public void setResponseBase64Encoded(boolean responseBase64Encoded) {
		this.responseBase64Encoded = responseBase64Encoded;
	}

	public String getValidationResponse() {
		return validationResponse;
	}

	public void setValidationResponse(String validationResponse) {
		this.validationResponse = validationResponse;
	}

	public boolean isTestResponseCanProceed() {
		return testResponseCanProceed;
	}

	public void setTestResponseCanProceed(boolean testResponseCanProceed) {
		this.testResponseCanProceed = testResponseCanProceed;
	}

	public UploadedFile getMetadataFile() {
		return metadataFile;
	}

	public void setMetadataFile(UploadedFile metadataFile) {
		this.metadataFile = metadataFile;
	}

	public boolean isReplaceCertificate() {
		return replaceCertificate;
	}

	public void setReplaceCertificate(boolean replaceCertificate) {
		this.replaceCertificate = replaceCertificate;
	}
	
	/**
	 * Takes the alias chosen in the keystore browser; an empty selection leaves the current alias
	 * unchanged.
	 */
	public void serviceProviderKeystoreEntryChosen(SelectEvent event) {
		String alias = (String)event.getObject();
		if(!StringUtilities.isEmpty(alias))
			settings.setServiceProviderPrivateStoreCertAlias(alias);
	}
	
	/**
	 * Opens the private key browser; any failure is logged and its message shown.
	 */
	public void openAliasDialog(ActionEvent event) {
		try {
			DialogUtils.showX509PrivateKeyChooser();
		}catch(Throwable t) {
			LOGGER.error("Error preparing X509 Private Key Browser", t);
			UIUtilities.addError(t.getMessage());
		}
	}
	
	/**
	 * Opens the certificate browser; failures are handled as in openAliasDialog.
	 */
	public void openPublicKeyAliasDialog(ActionEvent event) {
		try {
			DialogUtils.showX509CertificateChooser();
		}catch(Throwable t) {
			LOGGER.error("Error preparing X509 Certificate Browser", t);
			UIUtilities.addError(t.getMessage());
		}
	}
	
	/**
	 * Same as serviceProviderKeystoreEntryChosen, for the WS-Trust private key alias.
	 */
	public void wsTrustKeystoreEntryChosen(SelectEvent event) {
		String alias = (String)event.getObject();
		if(!StringUtilities.isEmpty(alias))
			settings.setWsTrustPrivateStoreCertAlias(alias);
	}
	
	/**
	 * Same pattern, for the WS-Trust public certificate alias.
	 */
	public void wsTrustPublicKeystoreEntryChosen(SelectEvent event) {
		String alias = (String)event.getObject();
		if(!StringUtilities.isEmpty(alias))
			settings.setWsTrustPublicCertificateAlias(alias);
	}

	public CertificateKeyVO getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(CertificateKeyVO privateKey) {
		this.privateKey = privateKey;
	}

	public CertificateKeyVO getWsTrustPrivateKey() {
		return wsTrustPrivateKey;
	}

	public void setWsTrustPrivateKey(CertificateKeyVO wsTrustPrivateKey) {
		this.wsTrustPrivateKey = wsTrustPrivateKey;
	}

	public ManagePasswordModel getPrivateKeyPasswordModel() {
		return privateKeyPasswordModel;
	}

	public void setPrivateKeyPasswordModel(ManagePasswordModel privateKeyPasswordModel) {
		this.privateKeyPasswordModel = privateKeyPasswordModel;
	}

	public void setWsTrustPublicKey(CertificateKeyVO wsTrustPublicKey) {
		this.wsTrustPublicKey = wsTrustPublicKey;
	}

	public CertificateKeyVO getWsTrustPublicKey() {
		return wsTrustPublicKey;
	}

	public ManagePasswordModel getWsTrustPrivateKeyPasswordModel() {
		return wsTrustPrivateKeyPasswordModel;
	}

	public void setWsTrustPrivateKeyPasswordModel(ManagePasswordModel wsTrustPrivateKeyPasswordModel) {
		this.wsTrustPrivateKeyPasswordModel = wsTrustPrivateKeyPasswordModel;
	}
	
	/**
	 * Built once from every authentication context type, with its code as the value and a label in
	 * the current language, then sorted with SelectItemComparator.
	 */
	public List<SelectItem> getAvailableAuthContexts(){
		if(availableAuthContexts == null) {
			availableAuthContexts = new ArrayList<SelectItem>(AuthenticationContextTypes.values().length);
			for(AuthenticationContextTypes type : AuthenticationContextTypes.values()) {
				SelectItem item = new SelectItem(type.getCode(), type.getLabel(AdminClientUIUtilities.getCurrentLanguage()));
				availableAuthContexts.add(item);
			}
			
			SelectItemComparator comparator = new SelectItemComparator();
			availableAuthContexts.sort(comparator);
		}
		
		return availableAuthContexts;
	}
	
	/**
	 * Built and sorted the same way as the authentication contexts, from the comparison types.
	 */
	public List<SelectItem> getAvailableAuthCompareTypes(){
		if(availableAuthCompareTypes == null) {
			availableAuthCompareTypes = new ArrayList<SelectItem>(AuthenticationComparisonTypes.values().length);
			for(AuthenticationComparisonTypes type : AuthenticationComparisonTypes.values()) {
				SelectItem item = new SelectItem(type.getCode(), type.getLabel(AdminClientUIUtilities.getCurrentLanguage()));
				availableAuthCompareTypes.add(item);
			}
			
			SelectItemComparator comparator = new SelectItemComparator();
			availableAuthCompareTypes.sort(comparator);
		}
		
		return availableAuthCompareTypes;
	}
	
	/**
	 * Built once like the other lists but not sorted, so the formats keep their enum declaration
	 * order.
	 */
	public List<SelectItem> getAvailableNameIdFormats(){
		if(availableNameIdFormats == null) {
			availableNameIdFormats = new ArrayList<SelectItem>(SingleSignOnSettings.NameIDFormat.values().length);
			for(SingleSignOnSettings.NameIDFormat type : SingleSignOnSettings.NameIDFormat.values()) {
				SelectItem item = new SelectItem(type.getCode(), type.getLabel(AdminClientUIUtilities.getCurrentLanguage()));
				availableNameIdFormats.add(item);
			}
		}
		
		return availableNameIdFormats;
	}
	
	/**
	 * The four location selectors are hidden in restricted mode; the stored location values are
	 * still validated as they are.
	 */
	public boolean isTrustedCertificateLocationRendered() {
		return !SystemInfo.isRestrictedMode();
	}
	
	public boolean isPrivateKeyLocationRendered() {
		return !SystemInfo.isRestrictedMode();
	}
	
	public boolean isWsTrustTrustedCertificateLocationRendered() {
		return !SystemInfo.isRestrictedMode();
	}
	
	public boolean isWsTrustPrivateKeyLocationRendered() {
		return !SystemInfo.isRestrictedMode();
	}
	
	/**
	 * Loads on first use. When loading fails, or the user type is neither ADMIN nor WEB, the field
	 * stays null and the next call tries again.
	 */
	public synchronized List<SelectItem> getTemplates(){
		if(templates == null) {
			loadTemplates();
		}
		
		return templates;
	}
	
	/**
	 * Admin methods list the admin user templates from UserAPI; web methods list web user
	 * templates from the RDBMS DAO. In both cases the template id is the value and the name is the
	 * label, sorted. The list is only assigned after the query returns, so a DAOException leaves
	 * the previous value in place.
	 */
	private synchronized void loadTemplates() {
		if(loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
			try {
				List<TemplateInfoVO> infos = UserAPI.getTemplates(AdminClientUIUtilities.getAdminUserSession());
				templates = new ArrayList<SelectItem>(infos.size());
				for(TemplateInfoVO vo : infos) {
					int templateId = vo.getId();
					SelectItem si = new SelectItem(templateId, vo.getName());
					templates.add(si);
				}
				
				SelectItemComparator comp = new SelectItemComparator();
				Collections.sort(templates, comp);
			}catch(DAOException e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		if(loginMethod.getUserType() == LoginMethodUserType.WEB) {
			DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
			WebUserTemplateDAO dao = factory.getWebUserTemplateDAO();
			try {
				List<WebUserTemplateVO> infos = dao.getWebUserTemplates(null);
				templates = new ArrayList<SelectItem>(infos.size());
				for(WebUserTemplateVO vo : infos) {
					int templateId = vo.getTemplateId();
					SelectItem si = new SelectItem(templateId, vo.getName());
					templates.add(si);
				}
				
				SelectItemComparator comp = new SelectItemComparator();
				Collections.sort(templates, comp);
			}catch(DAOException e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * Linear scan of the cached templates; the Integer value is unboxed, so == compares numbers.
	 * For example, with items (3, Default) and (7, Ops), id 7 returns Ops, while id 5 or an
	 * unloaded list returns an empty string.
	 */
	private String getTemplateName(int templateId) {
		if(templates != null) {
			for(SelectItem si : templates) {
				if((Integer)si.getValue() == templateId)
					return si.getLabel();
			}
		}
		
		return "";
	}
	
	/**
	 * Tab label follows the user type, as does the template label below.
	 */
	public String getUserTabName() {
		if(isWebUserLoginMethod()) {
			return SingleSignOnMessages.getUIString("tab.saml.webUserSettings", AdminClientUIUtilities.getCurrentLanguage());
		}else {
			return SingleSignOnMessages.getUIString("tab.saml.adminUserSettings", AdminClientUIUtilities.getCurrentLanguage());
		}
	}
	
	public String getTemplateSettingLabel() {
		if(isWebUserLoginMethod()) {
			return SingleSignOnMessages.getUIString("label.sso.webUserTemplate", AdminClientUIUtilities.getCurrentLanguage());
		}else {
			return SingleSignOnMessages.getUIString("label.sso.adminUserTemplate", AdminClientUIUtilities.getCurrentLanguage());
		}
	}
	
	/**
	 * Attribute mappings matter both when creating users and when syncing them at login.
	 */
	public boolean isAttributeMappingsRendered() {
		return settings.isAutoCreateUserAllowed() || settings.isSyncUserDuringLogin();
	}
	
	public boolean isTemplateRendered() {
		return settings.isAutoCreateUserAllowed();
	}
	
	public boolean isCreationFiltersRendered() {
		return settings.isAutoCreateUserAllowed();
	}
	
	public boolean isWebUserLoginMethod() {
		return loginMethod.getUserType() ==  LoginMethodUserType.WEB;
	}
	
	/**
	 * Each creation filter row shows the inputs of its own type: the username pattern row for
	 * PARSED_USERNAME and the attribute row for ATTRIBUTE.
	 */
	public boolean isUsernameRowRendered(SAMLCreationFilterVO creationFilter) {
		return creationFilter.getFilterType() ==  SAMLFilterType.PARSED_USERNAME;
	}
	
	public boolean isAttributeRowRendered(SAMLCreationFilterVO creationFilter) {
		return creationFilter.getFilterType() ==  SAMLFilterType.ATTRIBUTE;
	}
	
	/**
	 * Phone, first name and last name attributes exist only for web user methods, matching the
	 * web-only check in validate().
	 */
	public boolean isPhoneAttributeRendered() {
		return loginMethod.getUserType() ==  LoginMethodUserType.WEB;
	}
	
	public boolean isFirstNameAttributeRendered() {
		return loginMethod.getUserType() ==  LoginMethodUserType.WEB;
	}
	
	public boolean isLastNameAttributeRendered() {
		return loginMethod.getUserType() ==  LoginMethodUserType.WEB;
	}
	
	public boolean isAuthenticationAliasRendered() {
		//Save Alias must only be rendered if the authentication method is set to auto create!
		return settings.isAutoCreateUserAllowed();
	}

	public boolean isSaveAliasRendered() {
		return isAuthenticationAliasRendered();
	}
	
	/**
	 * The alias location appears only once alias saving is switched on under auto-create.
	 */
	public boolean isAliasLocationRendered() {
		return isAuthenticationAliasRendered() && settings.isSaveAlias();
	}
	
	public boolean isAliasAttributeRendered() {
		// The attribute name input appears only when the alias is read from an attribute, the case
		// in which validate() requires it.
		return isAuthenticationAliasRendered() && settings.isSaveAlias() && SingleSignOnSettings.UsernameLocation.ATTRIBUTE.equals(settings.getAliasLocation());
	}
	
	/**
	 * Mirrors validateWsTrustSettings: the separate WS-Trust keys are hidden when WS-Trust is off
	 * or the SAML certificate is reused.
	 */
	public boolean isWsTrustKeysRendered() {
		return settings.isWsTrustEnabled()  && !settings.isUseSAMLCert();
	}

	/**
	 * Guard state for the SaveHandler contract; the flag only ever turns on.
	 */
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
	 * Treats any non-null outcome from save() as success, because save returns null on every
	 * failure. On success, messages are moved to the session, the client receives continueNav, and
	 * the outcome reloads this page instead of save's own destination. On failure, the form
	 * component is re-rendered to show the errors.
	 */
	@Override
	public String saveRedirect() {
		boolean saved = (save() != null);
		if(saved) {
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", saved);
			return "configureSAMLLoginMethod";
		}else {
			UIUtilities.update("ConfigureSAMLLoginMethodForm");
		}
		return null;
	}
}
