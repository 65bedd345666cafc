package com.evtenia.ga.core.saml;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of a SAML single sign-on login method: the identity provider, this service
 * provider's key, what the assertion must carry and where the user name is read from, user
 * creation, and the WS-Trust settings. Subclasses say how the settings are stored (load,
 * getSaveSettings) and where this service provider is reached (context root, servlet mapping).
 * Key passwords are held encrypted.
 */
public abstract class SingleSignOnSettings implements Serializable, Cloneable {

	/**
	 * Changing this value makes stored or sent settings serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8416214705981722731L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SingleSignOnSettings.class);

	/**
	 * This is the same bundle the comparison and context enums read their labels from.
	 */
	private static final String MESSAGE_FILE = "com.evtenia.ga.core.message.saml.SAMLMessages";

	/**
	 * How SAML messages are sent to the identity provider.
	 */
	public enum FlowBinding {
		HTTP_POST("post", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST"),
		HTTP_REDIRECT("redirect", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");

		private String code = null;
		private String format = null;

		private FlowBinding(String code, String format) {
			this.code = code;
			this.format = format;
		}

		public String getCode() {
			return code;
		}

		/**
		 * @return the binding's URI
		 */
		public String getFormat() {
			return format;
		}

		/**
		 * @throws IllegalArgumentException if no binding has the code
		 */
		public static FlowBinding parseByCode(String code) {
			for (FlowBinding binding : values()) {
				if (binding.code.equalsIgnoreCase(code)) {
					return binding;
				}
			}
			throw new IllegalArgumentException("Unknown SAML binding: " + code);
		}
	}

	/**
	 * The format of the name identifier asked for in the authentication request.
	 */
	public enum NameIDFormat {
		UNSPECIFIED("unspecified", "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified"),
		EMAIL_ADDRESS("emailAddress", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress"),
		X509_SUBJECT_NAME("x509SubjectName", "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName"),
		WINDOWS_DOMAIN_QUALIFIED_NAME("windowsDomainQualifiedName",
				"urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName"),
		KERBEROS("kerberos", "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos"),
		ENTITY("entity", "urn:oasis:names:tc:SAML:2.0:nameid-format:entity"),
		PERSISTENT("persistent", "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent"),
		TRANSIENT("transient", "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");

		private String code = null;
		private String format = null;

		private NameIDFormat(String code, String format) {
			this.code = code;
			this.format = format;
		}

		public String getCode() {
			return code;
		}

		/**
		 * @return the format's URI
		 */
		public String getFormat() {
			return format;
		}

		public String getLabel(Locale locale) {
			return ResourceBundle.getBundle(MESSAGE_FILE, locale).getString("nameIDFormat." + code);
		}

		/**
		 * @throws IllegalArgumentException if no format has the code
		 */
		public static NameIDFormat parseByCode(String code) {
			for (NameIDFormat format : values()) {
				if (format.code.equalsIgnoreCase(code)) {
					return format;
				}
			}
			throw new IllegalArgumentException("Unknown name id format: " + code);
		}
	}

	/**
	 * Where a value (the user name, the alias) is read from in the assertion.
	 */
	public enum UsernameLocation {
		NAMEID("nameid"),
		ATTRIBUTE("attribute");

		private String code = null;

		private UsernameLocation(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * @throws IllegalArgumentException if no location has the code
		 */
		public static UsernameLocation parseByCode(String code) {
			for (UsernameLocation location : values()) {
				if (location.code.equalsIgnoreCase(code)) {
					return location;
				}
			}
			throw new IllegalArgumentException("Unknown user name location: " + code);
		}
	}

	protected String logoutURL = null;
	/**
	 * Field initializers apply only when the object is built. A later load resets fields through
	 * setDefaults instead.
	 */
	protected FlowBinding supportedBinding = FlowBinding.HTTP_POST;
	protected String identityProviderID = null;
	protected KeyLocation trustedCertificateKeyLocation = null;
	protected String identityProviderRedirectURL = null;
	protected String identityProviderPostURL = null;
	protected String serviceProviderID = null;
	protected String serviceProviderNameQualifier = null;
	protected KeyLocation privateKeyLocation = null;
	protected String privateKeyName = null;
	/**
	 * The password is held encrypted. setUnencryptedPrivateKeyPassword encrypts it, while
	 * setEncryptedPrivateKeyPassword stores its value as given. An empty string means no password.
	 */
	protected String encryptedPrivateKeyPassword = null;
	protected String serviceProviderPrivateStoreCertAlias = null;
	protected boolean assertionEncryptionRequired = false;
	protected boolean responseSignatureRequired = false;
	protected boolean assertionSignatureRequired = false;
	protected NameIDFormat nameIDFormat = NameIDFormat.UNSPECIFIED;
	protected UsernameLocation usernameLocation = UsernameLocation.NAMEID;
	protected String usernameLocationAttribute = null;
	protected boolean usernameParsed = false;
	protected String usernameParsePattern = null;
	protected int serverTimeOffset = 0;
	/**
	 * This field starts null and stays null until a subclass load or setComparisonTypeCode sets
	 * it, so getComparisonTypeCode throws NullPointerException before then.
	 */
	protected AuthenticationComparisonTypes authenticationComparisonType = null;
	/**
	 * This field starts null, so getContextTypeCode throws NullPointerException until it is loaded
	 * or set.
	 */
	protected AuthenticationContextTypes authenticationContextType = null;
	protected boolean forceAuthentication = false;
	protected String ssoBaseSiteUrl = null;
	protected boolean autoCreateUserAllowed = false;
	protected boolean syncUserDuringLogin = false;
	/**
	 * A template id of 0 or less counts as no template (see isUsingDefaultTemplate).
	 */
	protected int templateId = 0;
	protected String templateName = null;
	protected String userEmailAttr = null;
	protected boolean saveAlias = false;
	/**
	 * Unlike usernameLocation, the alias location has no default and starts null.
	 */
	protected UsernameLocation aliasLocation = null;
	protected String aliasLocationAttribute = null;
	protected boolean wsTrustEnabled = false;
	protected boolean useSAMLCert = false;
	protected String stsUrl = null;
	protected String wsTrustEntityId = null;
	protected KeyLocation wsTrustPrivateKeyLocation = null;
	protected String wsTrustPrivateKeyName = null;
	/**
	 * This password is held encrypted in the same way as encryptedPrivateKeyPassword.
	 */
	protected String encryptedWsTrustPrivateKeyPassword = null;
	protected String wsTrustPrivateStoreCertAlias = null;
	protected boolean requireSignedWSTrustResponse = false;
	protected boolean requireEncryptedWSTrustResponse = false;
	protected KeyLocation wsTrustCertificateKeyLocation = null;
	protected String wsTrustPublicKeyName = null;
	protected String wsTrustPublicCertificateAlias = null;
	protected boolean isHS1 = false;
	/**
	 * This field is null until the list form of load runs; from then on it is never null.
	 */
	protected SAMLCreationFilterSettings creationFilterSettings = null;
	protected String loginMethodName = null;

	/**
	 * @return the path, relative to the context root, that the SAML response is posted to
	 */
	public abstract String getSingleSignOnServletMapping();

	/**
	 * @return the context root of the application this service provider logs into
	 */
	protected abstract String getContextRoot();

	/**
	 * Reads the stored settings, keyed by setting name, into the fields; missing keys keep their
	 * defaults.
	 */
	protected abstract void load(Map<String, LoginMethodSettingVO> settings);

	protected abstract void setDefaults();

	/**
	 * @return the settings to store, which load reads back
	 */
	public abstract List<LoginMethodSettingVO> getSaveSettings();

	/**
	 * Resets to the defaults, then reads the stored settings of the login method.
	 */
	public synchronized void load(List<LoginMethodSettingVO> settings, SAMLCreationFilterSettings creationFilterSettings,
			String loginMethodName) {
		// A null list yields an empty map, so every field keeps its default. If two settings share
		// an attribute name, the later one replaces the earlier.
		Map<String, LoginMethodSettingVO> map = new HashMap<String, LoginMethodSettingVO>();
		if (settings != null) {
			for (LoginMethodSettingVO setting : settings) {
				map.put(setting.getAttributeName(), setting);
			}
		}
		// Defaults come first so that a setting absent from the stored list does not keep a value
		// left by an earlier load. The subclass load then overwrites them with the stored values.
		setDefaults();
		load(map);
		// A method without stored creation filters (a new one) gets the default filter, which
		// accepts every user name.
		this.creationFilterSettings = (creationFilterSettings == null) ? new SAMLCreationFilterSettings() : creationFilterSettings;
		this.loginMethodName = loginMethodName;
	}

	/**
	 * @return whether a stored setting has a value that is not empty
	 */
	protected boolean exists(LoginMethodSettingVO setting) {
		// This is false for a missing setting and for one whose value StringUtilities counts as
		// empty. Such a setting should leave the field at its default.
		return setting != null && !StringUtilities.isEmpty(setting.getAttributeValue());
	}

	/**
	 * @return the URL that the identity provider sends the SAML response to (the assertion consumer
	 *         service)
	 */
	public String getSingleSignOnURL() {
		// A null base site URL becomes "", which leaves a URL relative to the host. Surrounding
		// spaces are trimmed.
		String base = (ssoBaseSiteUrl == null) ? "" : ssoBaseSiteUrl.trim();
		// Only one trailing slash is removed. The context root is appended as returned, with no
		// slash put before it. For example, base "host/", root "/ga" and mapping "sso" give
		// "host/ga/sso".
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + getContextRoot() + "/" + getSingleSignOnServletMapping();
	}

	/**
	 * @return the decrypted service provider key password, or null when none is stored or it can
	 *         not be decrypted
	 */
	public String getUnencryptedPrivateKeyPassword() {
		// A stored empty string decrypts to null, so "no password" always reads back as null.
		return decrypt(encryptedPrivateKeyPassword);
	}

	/**
	 * @return the decrypted WS-Trust key password, or null when none is stored or it can not be
	 *         decrypted
	 */
	public String getUnencryptedWsTrustPrivateKeyPassword() {
		return decrypt(encryptedWsTrustPrivateKeyPassword);
	}

	/**
	 * Encrypts the password and holds it; when it can not be encrypted the error is logged and no
	 * password is held.
	 */
	public void setUnencryptedPrivateKeyPassword(String password) {
		// Null or empty stores "" rather than an encrypted value. If encryption fails, "" is
		// stored and the previous password is lost.
		this.encryptedPrivateKeyPassword = encrypt(password);
	}

	/**
	 * This behaves like setUnencryptedPrivateKeyPassword: null or empty, or a failure to encrypt,
	 * stores "".
	 */
	public void setUnencryptedWsTrustPrivateKeyPassword(String password) {
		this.encryptedWsTrustPrivateKeyPassword = encrypt(password);
	}

	private static String encrypt(String value) {
		// No password is stored as "", never as an encryption of an empty string. decrypt maps ""
		// back to null.
		if (value == null || value.isEmpty()) {
			return "";
		}
		try {
			return AESEncryptor.getInstance().encrypt(value);
		} catch (CryptoException e) {
			// The error is logged and "" is returned, so a failure looks the same as clearing the
			// password.
			LOGGER.error(e.getMessage(), e);
			return "";
		}
	}

	private static String decrypt(String value) {
		if (value == null || value.isEmpty()) {
			// Null or empty means nothing is stored, and the result is null rather than a
			// decryption attempt.
			return null;
		}
		try {
			return AESEncryptor.getInstance().decrypt(value);
		} catch (CryptoException e) {
			// A value that fails to decrypt gives null, just as if no password were stored. The
			// caller only learns of the failure through the log.
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	public String getLogoutURL() {
		return logoutURL;
	}

	public void setLogoutURL(String logoutURL) {
		this.logoutURL = logoutURL;
	}

	public FlowBinding getSupportedBinding() {
		return supportedBinding;
	}

	public void setSupportedBinding(FlowBinding supportedBinding) {
		this.supportedBinding = supportedBinding;
	}

	public String getIdentityProviderID() {
		return identityProviderID;
	}

	public void setIdentityProviderID(String identityProviderID) {
		this.identityProviderID = identityProviderID;
	}

	public KeyLocation getTrustedCertificateKeyLocation() {
		return trustedCertificateKeyLocation;
	}

	public void setTrustedCertificateKeyLocation(KeyLocation trustedCertificateKeyLocation) {
		this.trustedCertificateKeyLocation = trustedCertificateKeyLocation;
	}

	public String getIdentityProviderRedirectURL() {
		return identityProviderRedirectURL;
	}

	public void setIdentityProviderRedirectURL(String identityProviderRedirectURL) {
		this.identityProviderRedirectURL = identityProviderRedirectURL;
	}

	public String getIdentityProviderPostURL() {
		return identityProviderPostURL;
	}

	public void setIdentityProviderPostURL(String identityProviderPostURL) {
		this.identityProviderPostURL = identityProviderPostURL;
	}

	public String getServiceProviderID() {
		return serviceProviderID;
	}

	public void setServiceProviderID(String serviceProviderID) {
		this.serviceProviderID = serviceProviderID;
	}

	public String getServiceProviderNameQualifier() {
		return serviceProviderNameQualifier;
	}

	public void setServiceProviderNameQualifier(String serviceProviderNameQualifier) {
		this.serviceProviderNameQualifier = serviceProviderNameQualifier;
	}

	public KeyLocation getPrivateKeyLocation() {
		return privateKeyLocation;
	}

	public void setPrivateKeyLocation(KeyLocation privateKeyLocation) {
		this.privateKeyLocation = privateKeyLocation;
	}

	public String getPrivateKeyName() {
		return privateKeyName;
	}

	public void setPrivateKeyName(String privateKeyName) {
		this.privateKeyName = privateKeyName;
	}

	public String getEncryptedPrivateKeyPassword() {
		return encryptedPrivateKeyPassword;
	}

	public void setEncryptedPrivateKeyPassword(String encryptedPrivateKeyPassword) {
		this.encryptedPrivateKeyPassword = encryptedPrivateKeyPassword;
	}

	public String getServiceProviderPrivateStoreCertAlias() {
		return serviceProviderPrivateStoreCertAlias;
	}

	public void setServiceProviderPrivateStoreCertAlias(String serviceProviderPrivateStoreCertAlias) {
		this.serviceProviderPrivateStoreCertAlias = serviceProviderPrivateStoreCertAlias;
	}

	public boolean isAssertionEncryptionRequired() {
		return assertionEncryptionRequired;
	}

	public void setAssertionEncryptionRequired(boolean assertionEncryptionRequired) {
		this.assertionEncryptionRequired = assertionEncryptionRequired;
	}

	public boolean isResponseSignatureRequired() {
		return responseSignatureRequired;
	}

	public void setResponseSignatureRequired(boolean responseSignatureRequired) {
		this.responseSignatureRequired = responseSignatureRequired;
	}

	public boolean isAssertionSignatureRequired() {
		return assertionSignatureRequired;
	}

	public void setAssertionSignatureRequired(boolean assertionSignatureRequired) {
		this.assertionSignatureRequired = assertionSignatureRequired;
	}

	public NameIDFormat getNameIDFormat() {
		return nameIDFormat;
	}

	/**
	 * @return the code of the name ID format, as the list of formats offers it
	 */
	public String getNameIDFormatCode() {
		// The field starts as UNSPECIFIED and setNameIDFormatCode never stores null. This call
		// only meets null if a subclass sets the field to null.
		return nameIDFormat.getCode();
	}

	/**
	 * @throws IllegalArgumentException if no format has the code
	 */
	public void setNameIDFormatCode(String code) {
		// An unknown code throws before the assignment, so the previous format stays in place.
		this.nameIDFormat = NameIDFormat.parseByCode(code);
	}

	public UsernameLocation getUsernameLocation() {
		return usernameLocation;
	}

	public void setUsernameLocation(UsernameLocation usernameLocation) {
		this.usernameLocation = usernameLocation;
	}

	public String getUsernameLocationAttribute() {
		return usernameLocationAttribute;
	}

	public void setUsernameLocationAttribute(String usernameLocationAttribute) {
		this.usernameLocationAttribute = usernameLocationAttribute;
	}

	public boolean isUsernameParsed() {
		return usernameParsed;
	}

	public void setUsernameParsed(boolean usernameParsed) {
		this.usernameParsed = usernameParsed;
	}

	public String getUsernameParsePattern() {
		return usernameParsePattern;
	}

	public void setUsernameParsePattern(String usernameParsePattern) {
		this.usernameParsePattern = usernameParsePattern;
	}

	public int getServerTimeOffset() {
		return serverTimeOffset;
	}

	public void setServerTimeOffset(int serverTimeOffset) {
		this.serverTimeOffset = serverTimeOffset;
	}

	public AuthenticationComparisonTypes getAuthenticationComparisonType() {
		return authenticationComparisonType;
	}

	/**
	 * @return the code of the authentication comparison, as the list of comparisons offers it
	 */
	public String getComparisonTypeCode() {
		return authenticationComparisonType.getCode();
	}

	/**
	 * @throws IllegalArgumentException if no comparison has the code
	 */
	public void setComparisonTypeCode(String code) {
		// An unknown code throws before the assignment, and the previous comparison is kept.
		this.authenticationComparisonType = AuthenticationComparisonTypes.parse(code);
	}

	public AuthenticationContextTypes getAuthenticationContextType() {
		return authenticationContextType;
	}

	/**
	 * @return the code of the authentication context, as the list of contexts offers it
	 */
	public String getContextTypeCode() {
		return authenticationContextType.getCode();
	}

	/**
	 * @throws IllegalArgumentException if no context has the code
	 */
	public void setContextTypeCode(String code) {
		// An unknown code throws before the assignment, and the previous context is kept.
		this.authenticationContextType = AuthenticationContextTypes.parse(code);
	}

	public boolean isForceAuthentication() {
		return forceAuthentication;
	}

	public void setForceAuthentication(boolean forceAuthentication) {
		this.forceAuthentication = forceAuthentication;
	}

	public String getSsoBaseSiteUrl() {
		return ssoBaseSiteUrl;
	}

	public void setSsoBaseSiteUrl(String ssoBaseSiteUrl) {
		this.ssoBaseSiteUrl = ssoBaseSiteUrl;
	}

	public boolean isAutoCreateUserAllowed() {
		return autoCreateUserAllowed;
	}

	public void setAutoCreateUserAllowed(boolean autoCreateUserAllowed) {
		this.autoCreateUserAllowed = autoCreateUserAllowed;
	}

	public boolean isSyncUserDuringLogin() {
		return syncUserDuringLogin;
	}

	public void setSyncUserDuringLogin(boolean syncUserDuringLogin) {
		this.syncUserDuringLogin = syncUserDuringLogin;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * Whether users created at sign-on get the default template, no template of their own being
	 * chosen (no template id or no template name).
	 */
	public boolean isUsingDefaultTemplate() {
		// Either missing part means the default template is used. An id of 5 with the name "  "
		// gives true, an id of 0 with the name "Staff" gives true, and only an id of 5 with
		// "Staff" gives false.
		return templateId <= 0 || templateName == null || templateName.trim().isEmpty();
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getUserEmailAttr() {
		return userEmailAttr;
	}

	public void setUserEmailAttr(String userEmailAttr) {
		this.userEmailAttr = userEmailAttr;
	}

	public boolean isSaveAlias() {
		return saveAlias;
	}

	public void setSaveAlias(boolean saveAlias) {
		this.saveAlias = saveAlias;
	}

	public UsernameLocation getAliasLocation() {
		return aliasLocation;
	}

	public void setAliasLocation(UsernameLocation aliasLocation) {
		this.aliasLocation = aliasLocation;
	}

	public String getAliasLocationAttribute() {
		return aliasLocationAttribute;
	}

	public void setAliasLocationAttribute(String aliasLocationAttribute) {
		this.aliasLocationAttribute = aliasLocationAttribute;
	}

	public boolean isWsTrustEnabled() {
		return wsTrustEnabled;
	}

	public void setWsTrustEnabled(boolean wsTrustEnabled) {
		this.wsTrustEnabled = wsTrustEnabled;
	}

	public boolean isUseSAMLCert() {
		return useSAMLCert;
	}

	public void setUseSAMLCert(boolean useSAMLCert) {
		this.useSAMLCert = useSAMLCert;
	}

	public String getStsUrl() {
		return stsUrl;
	}

	public void setStsUrl(String stsUrl) {
		this.stsUrl = stsUrl;
	}

	public String getWsTrustEntityId() {
		return wsTrustEntityId;
	}

	public void setWsTrustEntityId(String wsTrustEntityId) {
		this.wsTrustEntityId = wsTrustEntityId;
	}

	public KeyLocation getWsTrustPrivateKeyLocation() {
		return wsTrustPrivateKeyLocation;
	}

	public void setWsTrustPrivateKeyLocation(KeyLocation wsTrustPrivateKeyLocation) {
		this.wsTrustPrivateKeyLocation = wsTrustPrivateKeyLocation;
	}

	public String getWsTrustPrivateKeyName() {
		return wsTrustPrivateKeyName;
	}

	public void setWsTrustPrivateKeyName(String wsTrustPrivateKeyName) {
		this.wsTrustPrivateKeyName = wsTrustPrivateKeyName;
	}

	public String getEncryptedWsTrustPrivateKeyPassword() {
		return encryptedWsTrustPrivateKeyPassword;
	}

	public void setEncryptedWsTrustPrivateKeyPassword(String encryptedWsTrustPrivateKeyPassword) {
		this.encryptedWsTrustPrivateKeyPassword = encryptedWsTrustPrivateKeyPassword;
	}

	public String getWsTrustPrivateStoreCertAlias() {
		return wsTrustPrivateStoreCertAlias;
	}

	public void setWsTrustPrivateStoreCertAlias(String wsTrustPrivateStoreCertAlias) {
		this.wsTrustPrivateStoreCertAlias = wsTrustPrivateStoreCertAlias;
	}

	public boolean isRequireEncryptedWSTrustResponse() {
		return requireEncryptedWSTrustResponse;
	}

	public void setRequireEncryptedWSTrustResponse(boolean requireEncryptedWSTrustResponse) {
		this.requireEncryptedWSTrustResponse = requireEncryptedWSTrustResponse;
	}

	public KeyLocation getWsTrustCertificateKeyLocation() {
		return wsTrustCertificateKeyLocation;
	}

	public void setWsTrustCertificateKeyLocation(KeyLocation wsTrustCertificateKeyLocation) {
		this.wsTrustCertificateKeyLocation = wsTrustCertificateKeyLocation;
	}

	public String getWsTrustPublicKeyName() {
		return wsTrustPublicKeyName;
	}

	public void setWsTrustPublicKeyName(String wsTrustPublicKeyName) {
		this.wsTrustPublicKeyName = wsTrustPublicKeyName;
	}

	public String getWsTrustPublicCertificateAlias() {
		return wsTrustPublicCertificateAlias;
	}

	public void setWsTrustPublicCertificateAlias(String wsTrustPublicCertificateAlias) {
		this.wsTrustPublicCertificateAlias = wsTrustPublicCertificateAlias;
	}

	public boolean isHS1() {
		return isHS1;
	}

	public void setHS1(boolean isHS1) {
		this.isHS1 = isHS1;
	}

	public SAMLCreationFilterSettings getCreationFilterSettings() {
		return creationFilterSettings;
	}

	public String getLoginMethodName() {
		return loginMethodName;
	}

	public void setLoginMethodName(String loginMethodName) {
		this.loginMethodName = loginMethodName;
	}
}
