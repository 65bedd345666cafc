/*
 * Holds the SAML single sign-on settings for the admin login and converts them to and from a flat
 * map of named LoginMethodSettingVO entries. load first resets a group of fields through
 * setDefaults, then overwrites each field whose key is present, turning stored codes into
 * enum-like values and numbers. getSaveSettings goes the other way and writes entries under the
 * same key names that load reads. clone builds an independent instance field by field and rebuilds
 * the creation filter list from cloned filters. load and getSaveSettings are synchronized on the
 * instance, so one of them cannot run while the other is half done on the same object.
 */
package com.evtenia.ga.core.services.admin;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.ga.core.saml.AuthenticationComparisonTypes;
import com.evtenia.ga.core.saml.AuthenticationContextTypes;
import com.evtenia.ga.core.saml.SAMLCreationFilterSettings;
import com.evtenia.ga.core.saml.SAMLCreationFilterVO;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdminSingleSignOnSettings extends SingleSignOnSettings
{
	public static final String BYPASS_PARAMETER = "SAML";
	/**
	 * Relative mapping with no leading slash, returned by getSingleSignOnServletMapping as the
	 * path that receives SAML responses.
	 */
	public static final String SINGLE_SIGN_ON_SERVLET_MAPPING = "auth/saml/consume";

	@Override
	public String getSingleSignOnServletMapping()
	{
		return SINGLE_SIGN_ON_SERVLET_MAPPING;
	}

	@Override
	protected String getContextRoot()
	{
		// The context root is fixed for every instance and does not depend on any loaded setting.
		return "/goanywhere";
	}

	/**
	 * Each key is applied only when exists accepts its entry. Keys missing from the map leave the
	 * field at the value setDefaults gave it, or at its current value if setDefaults does not set
	 * that field (for example identityProviderID or logoutURL).
	 */
	@Override
	protected synchronized void load(Map<String, LoginMethodSettingVO> settings)
	{
		// Must run before any key is read, so that a key that is now absent falls back to its
		// default and does not keep a value from an earlier load.
		this.setDefaults();

		// A single variable is reused for every lookup and is overwritten before each exists
		// check, so one key's entry never reaches another field.
		LoginMethodSettingVO config = null;

		config = settings.get("logoutURL");
		if (exists(config))
			this.logoutURL = config.getStringValue();

		config = settings.get("binding");
		if (exists(config))
			this.supportedBinding = FlowBinding.parseByCode(config.getStringValue());

		config = settings.get("idp.entityID");
		if (exists(config))
			this.identityProviderID = config.getStringValue();

		config = settings.get("idp.trustCertificateLocation");
		// Key locations are stored as codes and parsed with KeyLocation.parseByCode. The same
		// pattern is used for the service provider key and both WS-Trust locations.
		if (exists(config))
			this.trustedCertificateKeyLocation = KeyLocation.parseByCode(config.getStringValue());

		config = settings.get("idp.redirectURL");
		if (exists(config))
			this.identityProviderRedirectURL = config.getStringValue();

		config = settings.get("idp.postURL");
		if (exists(config))
			this.identityProviderPostURL = config.getStringValue();

		config = settings.get("sp.entityID");
		if (exists(config))
			this.serviceProviderID = config.getStringValue();

		config = settings.get("sp.nameQualifier");
		if (exists(config))
			this.serviceProviderNameQualifier = config.getStringValue();

		config = settings.get("sp.privateKeyLocation");
		if (exists(config))
			this.privateKeyLocation = KeyLocation.parseByCode(config.getStringValue());

		config = settings.get("sp.privateKeyName");
		if (exists(config))
			this.privateKeyName = config.getStringValue();

		config = settings.get("sp.privateKeyPassword");
		// The value is kept exactly as stored. Nothing here decrypts it, and getSaveSettings
		// writes it back unchanged.
		if (exists(config))
			this.encryptedPrivateKeyPassword = config.getStringValue();

		config = settings.get("sp.privatestore.certAlias");
		if (exists(config))
			this.serviceProviderPrivateStoreCertAlias = config.getStringValue();

		config = settings.get("assertion.responseEncrypted");
		if (exists(config))
			this.assertionEncryptionRequired = config.getBooleanValue();

		config = settings.get("require.responseSigned");
		if (exists(config))
			this.responseSignatureRequired = config.getBooleanValue();

		config = settings.get("require.assertionSigned");
		if (exists(config))
			this.assertionSignatureRequired = config.getBooleanValue();

		config = settings.get("nameIDFormat");
		if (exists(config))
			this.nameIDFormat = NameIDFormat.parseByCode(config.getStringValue());

		config = settings.get("usernameLocation");
		if (exists(config))
			this.usernameLocation = UsernameLocation.parseByCode(config.getStringValue());

		config = settings.get("usernameAttribute");
		if (exists(config))
			this.usernameLocationAttribute = config.getStringValue();

		config = settings.get("usernameParsed");
		if (exists(config))
			this.usernameParsed = config.getBooleanValue();

		config = settings.get("username.pattern");
		if (exists(config))
			this.usernameParsePattern = config.getStringValue();

		config = settings.get("server.timeoffset");
		// Integer.parseInt throws NumberFormatException on text such as "30s". That stops load
		// partway, after the earlier fields are already assigned. A stored "-30" becomes an offset
		// of -30.
		if (exists(config))
			this.serverTimeOffset = Integer.parseInt(config.getStringValue());

		config = settings.get("comparisonTypeCode");
		// Comparison and context types use their own parse methods, not parseByCode.
		// getSaveSettings writes their getCode output, which these parsers read back.
		if (exists(config))
			this.authenticationComparisonType = AuthenticationComparisonTypes.parse(config.getStringValue());

		config = settings.get("contextTypeCode");
		if (exists(config))
			this.authenticationContextType = AuthenticationContextTypes.parse(config.getStringValue());

		config = settings.get("forceAuth");
		if (exists(config))
			this.forceAuthentication = config.getBooleanValue();

		config = settings.get("siteUrl");
		if (exists(config))
			this.ssoBaseSiteUrl = config.getStringValue();

		config = settings.get("saml.autoCreateUserAllowed");
		if (exists(config))
			this.autoCreateUserAllowed = config.getBooleanValue();

		config = settings.get("saml.syncUserLogin");
		if (exists(config))
			this.syncUserDuringLogin = config.getBooleanValue();

		config = settings.get("saml.template");
		// The template id is parsed the same way as the time offset. A stored "12" gives
		// templateId 12, and a non-numeric value throws before any later key is read.
		if (exists(config))
			this.templateId = Integer.parseInt(config.getStringValue());

		config = settings.get("saml.templateName");
		if (exists(config))
			this.templateName = config.getStringValue();
		
		config = settings.get("saml.userEmail");
		if (exists(config))
			this.userEmailAttr = config.getStringValue();
		
		config = settings.get("saml.saveAlias");
		if (exists(config))
			this.saveAlias = config.getBooleanValue();
		
		config = settings.get("saml.aliasLocation");
		// The alias location uses the same UsernameLocation codes as usernameLocation, so the
		// alias can be taken from the same places as the username.
		if (exists(config))
			this.aliasLocation = UsernameLocation.parseByCode(config.getStringValue());
		
		config = settings.get("saml.aliasAttribute");
		if (exists(config))
			this.aliasLocationAttribute = config.getStringValue();
		
		config = settings.get("saml.wsTrust.enabled");
		if (exists(config))
			this.wsTrustEnabled = config.getBooleanValue();
		
		config = settings.get("saml.wsTrust.useSAMLCert");
		if (exists(config))
			this.useSAMLCert = config.getBooleanValue();
		
		config = settings.get("saml.wsTrust.stsUrl");
		if (exists(config))
			this.stsUrl = config.getStringValue();
		
		config = settings.get("saml.wsTrust.entityId");
		if (exists(config))
			this.wsTrustEntityId = config.getStringValue();
		
		config = settings.get("saml.wsTrust.privateKeyLocation");
		// The WS-Trust private key has its own location, name, password and alias, separate from
		// the service provider key read earlier.
		if (exists(config))
			this.wsTrustPrivateKeyLocation = KeyLocation.parseByCode(config.getStringValue());
		
		config = settings.get("saml.wsTrust.privateKeyName");
		if (exists(config))
			this.wsTrustPrivateKeyName = config.getStringValue();
		
		config = settings.get("saml.wsTrust.privateKeyPassword");
		if (exists(config))
			this.encryptedWsTrustPrivateKeyPassword = config.getStringValue();
		
		config = settings.get("saml.wsTrust.privateCertAlias");
		if (exists(config))
			this.wsTrustPrivateStoreCertAlias = config.getStringValue();
		
		config = settings.get("saml.wsTrust.requireSignedResponse");
		if (exists(config))
			this.requireSignedWSTrustResponse = config.getBooleanValue();
		
		config = settings.get("saml.wsTrust.requireEncryptedResponse");
		if (exists(config))
			this.requireEncryptedWSTrustResponse = config.getBooleanValue();
		
		config = settings.get("saml.wsTrust.certificateLocation");
		if (exists(config))
			this.wsTrustCertificateKeyLocation = KeyLocation.parseByCode(config.getStringValue());
		
		config = settings.get("saml.wsTrust.certificateName");
		if (exists(config))
			this.wsTrustPublicKeyName = config.getStringValue();
		
		config = settings.get("saml.wsTrust.certificateAlias");
		if (exists(config))
			this.wsTrustPublicCertificateAlias = config.getStringValue();
		
		config = settings.get("idp.hs1");
		// The idp.hs1 key is read last. Changing the order of the reads matters only when a parse
		// throws partway through.
		if (exists(config))
			this.isHS1 = config.getBooleanValue();
	}

	/**
	 * Sets the values that load falls back to. Enum-like locations and types get concrete values,
	 * so getSaveSettings can call getCode on them. Optional text fields get empty strings, because
	 * getSaveSettings trims some of them without a null check.
	 */
	protected void setDefaults()
	{
		// Forced authentication is on by default and is turned off only by an explicit forceAuth
		// entry.
		this.forceAuthentication = true;
		this.authenticationComparisonType = AuthenticationComparisonTypes.MINIMUM;
		this.authenticationContextType = AuthenticationContextTypes.PASSWORD_PROTECTED_TRANSPORT;
		this.trustedCertificateKeyLocation = KeyLocation.KEY_VAULT;
		this.privateKeyLocation = KeyLocation.KEY_VAULT;
		this.aliasLocation = UsernameLocation.NAMEID;
		this.aliasLocationAttribute = "";
		this.saveAlias = false;
		this.encryptedPrivateKeyPassword = "";
		// These empty strings matter because getSaveSettings calls trim on
		// identityProviderPostURL, identityProviderRedirectURL and serviceProviderNameQualifier
		// unconditionally.
		this.identityProviderPostURL = "";
		this.identityProviderRedirectURL = "";
		this.serviceProviderNameQualifier = "";
		this.userEmailAttr = "";
		
		this.wsTrustEnabled = false;
		// By default WS-Trust reuses the SAML certificate. Only an explicit
		// saml.wsTrust.useSAMLCert entry of false changes this.
		this.useSAMLCert = true;
		this.requireSignedWSTrustResponse = false;
		this.requireEncryptedWSTrustResponse = false;
		this.wsTrustCertificateKeyLocation = KeyLocation.KEY_VAULT;
		this.wsTrustPrivateKeyLocation = KeyLocation.KEY_VAULT;
	}

	/**
	 * Builds the key/value list that load reads back, using the same key names. Enum-like fields
	 * are written through getCode, so usernameLocation, nameIDFormat, supportedBinding and the
	 * other location and type fields must be non-null: they come from the defaults or from load.
	 * The initial capacity of 47 only presizes
	 * the list and does not limit how many entries are added.
	 */
	public synchronized List<LoginMethodSettingVO> getSaveSettings()
	{
		List<LoginMethodSettingVO> settings = new ArrayList<LoginMethodSettingVO>(47);

		// Booleans are written with String.valueOf, which gives "true" or "false", and load reads
		// them back through getBooleanValue.
		settings.add(new LoginMethodSettingVO("assertion.responseEncrypted", String.valueOf(this.assertionEncryptionRequired)));
		settings.add(new LoginMethodSettingVO("require.responseSigned", String.valueOf(this.responseSignatureRequired)));
		settings.add(new LoginMethodSettingVO("require.assertionSigned", String.valueOf(this.assertionSignatureRequired)));
		settings.add(new LoginMethodSettingVO("usernameParsed", String.valueOf(this.usernameParsed)));
		// The usernameLocation code is written unconditionally, so the field must already be
		// non-null. setDefaults does not set it; only load or an earlier assignment does.
		settings.add(new LoginMethodSettingVO("usernameLocation", (this.usernameLocation.getCode())));

		settings.add(new LoginMethodSettingVO("nameIDFormat", this.nameIDFormat.getCode()));
		settings.add(new LoginMethodSettingVO("binding", this.supportedBinding.getCode()));
		// A time offset of -30 is written as "-30", which Integer.parseInt in load turns back into
		// -30.
		settings.add(new LoginMethodSettingVO("server.timeoffset", Integer.toString(this.serverTimeOffset)));
		settings.add(new LoginMethodSettingVO("comparisonTypeCode", this.authenticationComparisonType.getCode()));
		settings.add(new LoginMethodSettingVO("contextTypeCode", this.authenticationContextType.getCode()));
		settings.add(new LoginMethodSettingVO("forceAuth", String.valueOf(this.forceAuthentication)));

		// logoutURL is always written, as an empty string when blank. A later load of this list
		// therefore replaces an old URL instead of keeping it.
		if (!StringUtilities.isEmpty(this.logoutURL))
			settings.add(new LoginMethodSettingVO("logoutURL", this.logoutURL.trim()));
		else
			settings.add(new LoginMethodSettingVO("logoutURL", ""));

		// When the identity provider ID is blank no entry is written. A later load then leaves
		// identityProviderID as it was, because setDefaults does not reset it.
		if (!StringUtilities.isEmpty(this.identityProviderID))
			settings.add(new LoginMethodSettingVO("idp.entityID", this.identityProviderID.trim()));

		settings.add(new LoginMethodSettingVO("idp.trustCertificateLocation", this.trustedCertificateKeyLocation.getCode()));
		// Unlike the optional fields, these URLs are trimmed without an emptiness check. This
		// needs a non-null value, such as the empty string from setDefaults.
		settings.add(new LoginMethodSettingVO("idp.redirectURL", this.identityProviderRedirectURL.trim()));
		settings.add(new LoginMethodSettingVO("idp.postURL", this.identityProviderPostURL.trim()));

		if (!StringUtilities.isEmpty(this.serviceProviderID))
			settings.add(new LoginMethodSettingVO("sp.entityID", this.serviceProviderID.trim()));

		settings.add(new LoginMethodSettingVO("sp.nameQualifier", this.serviceProviderNameQualifier.trim()));
		settings.add(new LoginMethodSettingVO("sp.privateKeyLocation", this.privateKeyLocation.getCode()));

		// The private key name is written untrimmed, while most other text fields are trimmed
		// before saving.
		if (!StringUtilities.isEmpty(this.privateKeyName))
			settings.add(new LoginMethodSettingVO("sp.privateKeyName", this.privateKeyName));

		// The stored password is written whether or not it is empty, in the same form that load
		// read it.
		settings.add(new LoginMethodSettingVO("sp.privateKeyPassword", this.encryptedPrivateKeyPassword));

		if (!StringUtilities.isEmpty(this.serviceProviderPrivateStoreCertAlias))
			settings.add(new LoginMethodSettingVO("sp.privatestore.certAlias", this.serviceProviderPrivateStoreCertAlias.trim()));

		if (!StringUtilities.isEmpty(this.usernameLocationAttribute))
			settings.add(new LoginMethodSettingVO("usernameAttribute", this.usernameLocationAttribute.trim()));

		if (!StringUtilities.isEmpty(this.usernameParsePattern))
			settings.add(new LoginMethodSettingVO("username.pattern", this.usernameParsePattern.trim()));

		if (!StringUtilities.isEmpty(this.ssoBaseSiteUrl))
			settings.add(new LoginMethodSettingVO("siteUrl", this.ssoBaseSiteUrl.trim()));

		settings.add(new LoginMethodSettingVO("saml.autoCreateUserAllowed", String.valueOf(this.autoCreateUserAllowed)));
		settings.add(new LoginMethodSettingVO("saml.syncUserLogin", String.valueOf(this.syncUserDuringLogin)));

		if (!StringUtilities.isEmpty(this.userEmailAttr))
			settings.add(new LoginMethodSettingVO("saml.userEmail", this.userEmailAttr.trim()));

		// The template id is always written, and 0 becomes "0". The template name is passed on as
		// held, with no trim or emptiness check.
		settings.add(new LoginMethodSettingVO("saml.template", Integer.toString(this.templateId)));
		settings.add(new LoginMethodSettingVO("saml.templateName", this.templateName));
		
		settings.add(new LoginMethodSettingVO("saml.saveAlias", String.valueOf(this.saveAlias)));
		// The alias location is written as a code, but the alias attribute is written only when
		// non-empty. An empty attribute therefore falls back to the setDefaults empty string on
		// reload.
		settings.add(new LoginMethodSettingVO("saml.aliasLocation", this.aliasLocation.getCode()));
		if (!StringUtilities.isEmpty(this.aliasLocationAttribute))
			settings.add(new LoginMethodSettingVO("saml.aliasAttribute", this.aliasLocationAttribute.trim()));
		
		settings.add(new LoginMethodSettingVO("saml.wsTrust.enabled", String.valueOf(this.wsTrustEnabled)));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.useSAMLCert", String.valueOf(this.useSAMLCert)));
		// The STS URL is written only when non-empty and is not trimmed.
		if (!StringUtilities.isEmpty(this.stsUrl))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.stsUrl", this.stsUrl));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.privateKeyLocation", this.wsTrustPrivateKeyLocation.getCode()));
		if (!StringUtilities.isEmpty(this.wsTrustPrivateKeyName))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.privateKeyName", this.wsTrustPrivateKeyName));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.privateKeyPassword", this.encryptedWsTrustPrivateKeyPassword));
		if (!StringUtilities.isEmpty(this.wsTrustPrivateStoreCertAlias))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.privateCertAlias", this.wsTrustPrivateStoreCertAlias.trim()));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.requireSignedResponse", String.valueOf(this.requireSignedWSTrustResponse)));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.requireEncryptedResponse", String.valueOf(this.requireEncryptedWSTrustResponse)));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.certificateLocation", this.wsTrustCertificateKeyLocation.getCode()));
		if (!StringUtilities.isEmpty(this.wsTrustPublicKeyName))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.certificateName", this.wsTrustPublicKeyName));
		if (!StringUtilities.isEmpty(this.wsTrustPublicCertificateAlias))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.certificateAlias", this.wsTrustPublicCertificateAlias));
		if (!StringUtilities.isEmpty(this.wsTrustEntityId))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.entityId", this.wsTrustEntityId));
		
		// The boolean under the idp.hs1 key is written last. Its position in the list does not
		// affect load, which looks entries up by key.
		settings.add(new LoginMethodSettingVO("idp.hs1", String.valueOf(this.isHS1)));

		return settings;
	}

	/**
	 * Creates a new instance through the constructor instead of super.clone and assigns every
	 * field itself. Strings and enum-like values are shared with the original. The creation
	 * filters are rebuilt, so adding or changing a filter on the copy does not touch the
	 * original's filter list. Unlike load and getSaveSettings, this method is not synchronized.
	 */
	public AdminSingleSignOnSettings clone() throws CloneNotSupportedException
	{
		AdminSingleSignOnSettings copy = new AdminSingleSignOnSettings();

		copy.logoutURL = this.logoutURL;
		copy.supportedBinding = this.supportedBinding;
		copy.identityProviderID = this.identityProviderID;
		copy.trustedCertificateKeyLocation = this.trustedCertificateKeyLocation;
		copy.serviceProviderID = this.serviceProviderID;
		copy.serviceProviderNameQualifier = this.serviceProviderNameQualifier;
		copy.privateKeyLocation = this.privateKeyLocation;
		copy.privateKeyName = this.privateKeyName;
		copy.encryptedPrivateKeyPassword = this.encryptedPrivateKeyPassword;
		copy.serviceProviderPrivateStoreCertAlias = this.serviceProviderPrivateStoreCertAlias;

		copy.identityProviderRedirectURL = this.identityProviderRedirectURL;
		copy.identityProviderPostURL = this.identityProviderPostURL;
		copy.usernameLocation = this.usernameLocation;
		copy.usernameLocationAttribute = this.usernameLocationAttribute;
		copy.nameIDFormat = this.nameIDFormat;
		copy.usernameParsed = this.usernameParsed;
		copy.usernameParsePattern = this.usernameParsePattern;
		copy.assertionEncryptionRequired = this.assertionEncryptionRequired;
		copy.responseSignatureRequired = this.responseSignatureRequired;
		copy.assertionSignatureRequired = this.assertionSignatureRequired;
		copy.serverTimeOffset = this.serverTimeOffset;
		copy.authenticationComparisonType = this.authenticationComparisonType;
		copy.authenticationContextType = this.authenticationContextType;
		copy.forceAuthentication = this.forceAuthentication;
		copy.ssoBaseSiteUrl = this.ssoBaseSiteUrl;

		copy.autoCreateUserAllowed = this.autoCreateUserAllowed;
		copy.syncUserDuringLogin = this.syncUserDuringLogin;
		copy.templateId = this.templateId;
		copy.templateName = this.templateName;
		copy.userEmailAttr = this.userEmailAttr;
		
		// The copy gets its own filter settings object before filters are added. Reusing
		// this.creationFilterSettings would make both instances share one filter list.
		copy.creationFilterSettings = new SAMLCreationFilterSettings(false);
		copy.aliasLocation = this.aliasLocation;
		copy.aliasLocationAttribute = this.aliasLocationAttribute;
		copy.saveAlias = this.saveAlias;
		// Each filter is copied through its own clone, so the copy holds separate filter objects
		// with the same settings as the original's.
		for (SAMLCreationFilterVO vo : this.creationFilterSettings.getCreationFilters())
			copy.creationFilterSettings.addFilter(vo.clone());
		
		// The WS-Trust fields are copied as a group. Any field added to load and getSaveSettings
		// also needs a line here, or the copy keeps the constructor's value for it.
		copy.wsTrustEnabled = this.wsTrustEnabled;
		copy.useSAMLCert = this.useSAMLCert;
		copy.stsUrl = this.stsUrl;
		copy.wsTrustEntityId = this.wsTrustEntityId;
		copy.wsTrustPrivateKeyLocation = this.wsTrustPrivateKeyLocation;
		copy.wsTrustPrivateKeyName = this.wsTrustPrivateKeyName;
		copy.encryptedWsTrustPrivateKeyPassword = this.encryptedWsTrustPrivateKeyPassword;
		copy.wsTrustPrivateStoreCertAlias = this.wsTrustPrivateStoreCertAlias;
		copy.requireSignedWSTrustResponse = this.requireSignedWSTrustResponse;
		copy.requireEncryptedWSTrustResponse = this.requireEncryptedWSTrustResponse;
		copy.wsTrustCertificateKeyLocation = this.wsTrustCertificateKeyLocation;
		copy.wsTrustPublicCertificateAlias = this.wsTrustPublicCertificateAlias;
		copy.wsTrustPublicKeyName = this.wsTrustPublicKeyName;
		
		copy.isHS1 = this.isHS1;

		return copy;
	}
}
