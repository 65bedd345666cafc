/*
 * Holds the SAML single sign-on settings for one login method and converts them to and from stored
 * key/value records of type LoginMethodSettingVO. load reads a map keyed by setting name into
 * fields, most of them inherited from SingleSignOnSettings. getSaveSettings turns the same fields
 * back into a list under the same keys, so each setting added to the class needs a matching key in
 * both methods and an assignment in clone. setDefaults seeds a subset of fields with starting
 * values. load and getSaveSettings are synchronized on the instance, so a save cannot read fields
 * while a load is halfway through.
 */
package com.evtenia.ga.core.services.ghttps;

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

/**
 * Adds three user-attribute fields to the inherited settings and fixes the servlet mapping and the
 * context root to constant values.
 */
public class GHTTPSSingleSignOnSettings extends SingleSignOnSettings{
	
	/**
	 * Servlet path returned by getSingleSignOnServletMapping; it is relative, with no leading
	 * slash.
	 */
	public static final String SINGLE_SIGN_ON_SERVLET_MAPPING = "saml/consume";
	/**
	 * These three keys are used both when loading and when saving, so the stored names cannot
	 * drift apart between the two methods.
	 */
	public static final String ATTR_USER_FIRST_NAME = "saml.userFirstName";
	public static final String ATTR_USER_LAST_NAME = "saml.userLastName";
	public static final String ATTR_USER_PHONE = "saml.userPhone";
	
	
	/**
	 * Each of these stays null until load finds its key or setDefaults sets it to an empty string.
	 */
	private String userFirstNameAttr = null;
	private String userLastNameAttr = null;
	private String userPhoneAttr = null;
		
	/**
	 * Every instance returns the same constant, whatever the loaded settings are.
	 */
	public String getSingleSignOnServletMapping() {		
		return SINGLE_SIGN_ON_SERVLET_MAPPING;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.saml.SingleSignOnSettings#load(java.util.Map)
	 */
	public synchronized void load(Map<String, LoginMethodSettingVO> settings){
		// A single variable is reused for every lookup below, and each lookup replaces it.
		LoginMethodSettingVO vo = null;

		// Each block follows the same pattern: look up a key, and assign the field only when
		// exists accepts the entry. Keys that are missing leave the current value in place, so
		// load lays the stored values over whatever the object already holds, from defaults or
		// from an earlier load.
		vo = settings.get("logoutURL");
		if (exists(vo))
			this.logoutURL = vo.getStringValue();

		// The stored code string is turned into a binding value by FlowBinding.parseByCode;
		// getSaveSettings writes it back with getCode.
		vo = settings.get("binding");
		if (exists(vo))
			this.supportedBinding = FlowBinding.parseByCode(vo.getStringValue());

		vo = settings.get("idp.entityID");
		if (exists(vo))
			this.identityProviderID = vo.getStringValue();

		// Key locations are stored as codes and parsed here; the same pattern is used for the
		// private key and for both WS-Trust locations.
		vo = settings.get("idp.trustCertificateLocation");
		if (exists(vo))
			this.trustedCertificateKeyLocation = KeyLocation.parseByCode(vo.getStringValue());

		vo = settings.get("idp.redirectURL");
		if (exists(vo))
			this.identityProviderRedirectURL = vo.getStringValue();

		vo = settings.get("idp.postURL");
		if (exists(vo))
			this.identityProviderPostURL = vo.getStringValue();

		vo = settings.get("sp.entityID");
		if (exists(vo))
			this.serviceProviderID = vo.getStringValue();

		vo = settings.get("sp.nameQualifier");
		if (exists(vo))
			this.serviceProviderNameQualifier = vo.getStringValue();

		vo = settings.get("sp.privateKeyLocation");
		if (exists(vo))
			this.privateKeyLocation = KeyLocation.parseByCode(vo.getStringValue());

		vo = settings.get("sp.privateKeyName");
		if (exists(vo))
			this.privateKeyName = vo.getStringValue();

		// The stored string is kept as it is in encryptedPrivateKeyPassword, and getSaveSettings
		// writes it back unchanged.
		vo = settings.get("sp.privateKeyPassword");
		if (exists(vo))
			this.encryptedPrivateKeyPassword = vo.getStringValue();

		vo = settings.get("sp.privatestore.certAlias");
		if (exists(vo))
			this.serviceProviderPrivateStoreCertAlias = vo.getStringValue();

		// Flags are read through getBooleanValue, and getSaveSettings writes them back as "true"
		// or "false" with String.valueOf.
		vo = settings.get("assertion.responseEncrypted");
		if (exists(vo))
			this.assertionEncryptionRequired = vo.getBooleanValue();

		vo = settings.get("require.responseSigned");
		if (exists(vo))
			this.responseSignatureRequired = vo.getBooleanValue();

		vo = settings.get("require.assertionSigned");
		if (exists(vo))
			this.assertionSignatureRequired = vo.getBooleanValue();

		vo = settings.get("nameIDFormat");
		if (exists(vo))
			this.nameIDFormat = NameIDFormat.parseByCode(vo.getStringValue());

		// The username and alias locations share the UsernameLocation type and are parsed the same
		// way, the alias one at the "saml.aliasLocation" key.
		vo = settings.get("usernameLocation");
		if (exists(vo))
			this.usernameLocation = UsernameLocation.parseByCode(vo.getStringValue());

		vo = settings.get("usernameAttribute");
		if (exists(vo))
			this.usernameLocationAttribute =  vo.getStringValue();

		vo = settings.get("usernameParsed");
		if (exists(vo))
			this.usernameParsed = vo.getBooleanValue();

		vo = settings.get("username.pattern");
		if (exists(vo))
			this.usernameParsePattern =  vo.getStringValue();

		// Integer.parseInt throws NumberFormatException on text such as "5m" or an empty string.
		// That exception ends load early, and the fields already assigned above keep their new
		// values.
		vo = settings.get("server.timeoffset");
		if (exists(vo))
			this.serverTimeOffset = Integer.parseInt(vo.getStringValue());

		vo = settings.get("comparisonTypeCode");
		if (exists(vo))
			this.authenticationComparisonType = AuthenticationComparisonTypes.parse(vo.getStringValue());

		vo = settings.get("contextTypeCode");
		if (exists(vo))
			this.authenticationContextType = AuthenticationContextTypes.parse(vo.getStringValue());

		vo = settings.get("forceAuth");
		if (exists(vo))
			this.forceAuthentication = vo.getBooleanValue();

		vo = settings.get("siteUrl");
		if (exists(vo))
			this.ssoBaseSiteUrl =  vo.getStringValue();

		vo = settings.get("saml.autoCreateUserAllowed");
		if (exists(vo))
			this.autoCreateUserAllowed =  vo.getBooleanValue();

		vo = settings.get("saml.syncUserLogin");
		if (exists(vo))
			this.syncUserDuringLogin =  vo.getBooleanValue();

		// The template id goes through Integer.parseInt too, so a value that is not numeric stops
		// load here, before the attribute and WS-Trust keys are read.
		vo = settings.get("saml.template");
		if (exists(vo))
			this.templateId = Integer.parseInt(vo.getStringValue());

		vo = settings.get("saml.templateName");
		if (exists(vo))
			this.templateName = vo.getStringValue();

		// The email key is a string literal, while the other three attribute keys use constants;
		// getSaveSettings writes under the same literal "saml.userEmail".
		vo = settings.get("saml.userEmail");
		if (exists(vo))
			this.userEmailAttr = vo.getStringValue();

		vo = settings.get(ATTR_USER_FIRST_NAME);
		if (exists(vo))
			this.userFirstNameAttr = vo.getStringValue();

		vo = settings.get(ATTR_USER_LAST_NAME);
		if (exists(vo))
			this.userLastNameAttr = vo.getStringValue();

		vo = settings.get(ATTR_USER_PHONE);
		if (exists(vo))
			this.userPhoneAttr = vo.getStringValue();

		vo = settings.get("saml.saveAlias");
		if (exists(vo))
			this.saveAlias =  vo.getBooleanValue();

		vo = settings.get("saml.aliasLocation");
		if (exists(vo))
			this.aliasLocation =  UsernameLocation.parseByCode(vo.getStringValue());

		vo = settings.get("saml.aliasAttribute");
		if (exists(vo))
			this.aliasLocationAttribute =  vo.getStringValue();
		
		
		// WSTrust
		
		vo = settings.get("saml.wsTrust.enabled");
		if(exists(vo))
			this.wsTrustEnabled = vo.getBooleanValue();
		
		vo = settings.get("saml.wsTrust.useSAMLCert");
		if(exists(vo))		
			this.useSAMLCert = vo.getBooleanValue();
		
		vo = settings.get("saml.wsTrust.stsUrl");
		if(exists(vo))
			this.stsUrl = vo.getStringValue();
		
		vo = settings.get("saml.wsTrust.entityId");
		if(exists(vo))
			this.wsTrustEntityId = vo.getStringValue();
		
		
		vo = settings.get("saml.wsTrust.privateKeyLocation");
		if(exists(vo))
			this.wsTrustPrivateKeyLocation = KeyLocation.parseByCode(vo.getStringValue());
		
		vo = settings.get("saml.wsTrust.privateKeyName");
		if(exists(vo))
			this.wsTrustPrivateKeyName = vo.getStringValue();
		
		vo = settings.get("saml.wsTrust.privateKeyPassword");
		// Like the SAML key password, this value is copied as stored into the field whose name
		// begins with encrypted.
		if(exists(vo))
			this.encryptedWsTrustPrivateKeyPassword = vo.getStringValue();
		
		vo = settings.get("saml.wsTrust.privateCertAlias");
		if(exists(vo))
			this.wsTrustPrivateStoreCertAlias = vo.getStringValue();
		
		vo = settings.get("saml.wsTrust.requireSignedResponse");
		if(exists(vo))
			this.requireSignedWSTrustResponse = vo.getBooleanValue();		
		vo = settings.get("saml.wsTrust.requireEncryptedResponse");
		if(exists(vo))
			this.requireEncryptedWSTrustResponse = vo.getBooleanValue();
		vo = settings.get("saml.wsTrust.certificateLocation");
		if(exists(vo))
			this.wsTrustCertificateKeyLocation = KeyLocation.parseByCode(vo.getStringValue());		
		vo = settings.get("saml.wsTrust.certificateName");
		if(exists(vo))
			this.wsTrustPublicKeyName = vo.getStringValue();		
		vo = settings.get("saml.wsTrust.certificateAlias");
		if(exists(vo))
			this.wsTrustPublicCertificateAlias = vo.getStringValue();		
	}

	/**
	 * Only the fields named here get a starting value; all others keep their Java defaults until
	 * load or a setter assigns them.
	 */
	@Override
	protected void setDefaults(){		
		this.forceAuthentication 				= true;
		this.authenticationComparisonType 		= AuthenticationComparisonTypes.MINIMUM;
		this.authenticationContextType 			= AuthenticationContextTypes.PASSWORD_PROTECTED_TRANSPORT;
		this.trustedCertificateKeyLocation 		= KeyLocation.KEY_VAULT;
		this.privateKeyLocation 				= KeyLocation.KEY_VAULT;
		this.aliasLocation 						= UsernameLocation.NAMEID;
		this.aliasLocationAttribute 			= "";
		this.saveAlias 							= false;
		this.encryptedPrivateKeyPassword 		= "";
		// getSaveSettings calls trim() on the IdP URLs and the name qualifier without an emptiness
		// check, so these empty strings give it a value to trim before load has run.
		this.identityProviderPostURL 			= "";
		this.identityProviderRedirectURL 		= "";
		this.serviceProviderNameQualifier 		= "";
		// With these empty strings the attribute names count as empty, so getSaveSettings leaves
		// their keys out until real names are set.
		this.userEmailAttr 						= "";
		this.userFirstNameAttr 					= "";
		this.userLastNameAttr 					= "";
		this.userPhoneAttr 						= "";
		// WS-Trust starts disabled, reuses the SAML certificate, and requires neither a signed nor
		// an encrypted response.
		this.wsTrustEnabled =false;
		this.useSAMLCert =true;
		this.requireSignedWSTrustResponse =false;
		this.requireEncryptedWSTrustResponse =false;
		this.wsTrustCertificateKeyLocation =KeyLocation.KEY_VAULT;
		this.wsTrustPrivateKeyLocation =KeyLocation.KEY_VAULT;
	}

	/**
	 * Builds a fresh list on every call. Values that are always present are written under their
	 * key each time, while most optional names and URLs are written only when not empty. For
	 * example, a null logoutURL becomes a "logoutURL" entry with value "", but an empty
	 * identityProviderID produces no "idp.entityID" entry at all.
	 */
	public synchronized List<LoginMethodSettingVO> getSaveSettings() {
		// 50 is only the starting capacity; the ArrayList grows if more entries are added.
		List<LoginMethodSettingVO> settings = new ArrayList<LoginMethodSettingVO>(50);

		settings.add(new LoginMethodSettingVO("assertion.responseEncrypted", String.valueOf(this.assertionEncryptionRequired)));
		settings.add(new LoginMethodSettingVO("require.responseSigned", String.valueOf(this.responseSignatureRequired)));
		settings.add(new LoginMethodSettingVO("require.assertionSigned", String.valueOf(this.assertionSignatureRequired)));
		settings.add(new LoginMethodSettingVO("usernameParsed", String.valueOf(this.usernameParsed)));
		// usernameLocation, nameIDFormat, supportedBinding and the other coded fields are
		// dereferenced without a null check; they come from the defaults or from load().
		settings.add(new LoginMethodSettingVO("usernameLocation", usernameLocation.getCode()));
		settings.add(new LoginMethodSettingVO("nameIDFormat", this.nameIDFormat.getCode()));
		settings.add(new LoginMethodSettingVO("binding", this.supportedBinding.getCode()));
		// The offset round-trips as decimal text: -30 is written as "-30", and load reads it back
		// with Integer.parseInt.
		settings.add(new LoginMethodSettingVO("server.timeoffset", Integer.toString(this.serverTimeOffset)));
		settings.add(new LoginMethodSettingVO("comparisonTypeCode", this.authenticationComparisonType.getCode()));
		settings.add(new LoginMethodSettingVO("contextTypeCode", this.authenticationContextType.getCode()));
		settings.add(new LoginMethodSettingVO("forceAuth", String.valueOf(this.forceAuthentication)));
		// logoutURL is the only optional string that is always written, with "" standing in when
		// it is empty.
		if(!StringUtilities.isEmpty(this.logoutURL))
			settings.add(new LoginMethodSettingVO("logoutURL",this.logoutURL.trim()));
		else
			settings.add(new LoginMethodSettingVO("logoutURL",""));
			
		if(!StringUtilities.isEmpty(this.identityProviderID))			
			settings.add(new LoginMethodSettingVO("idp.entityID",this.identityProviderID.trim()));		
		settings.add(new LoginMethodSettingVO("idp.trustCertificateLocation", this.trustedCertificateKeyLocation.getCode()));
		// These two URLs are trimmed without an emptiness check, unlike the optional fields around
		// them.
		settings.add(new LoginMethodSettingVO("idp.redirectURL",this.identityProviderRedirectURL.trim()));		
		settings.add(new LoginMethodSettingVO("idp.postURL",this.identityProviderPostURL.trim()));

		if(!StringUtilities.isEmpty(this.serviceProviderID))
			settings.add(new LoginMethodSettingVO("sp.entityID",this.serviceProviderID.trim()));
		
		settings.add(new LoginMethodSettingVO("sp.nameQualifier",this.serviceProviderNameQualifier.trim()));
		settings.add(new LoginMethodSettingVO("sp.privateKeyLocation", this.privateKeyLocation.getCode()));

		// The key name is written as it is, without trim, unlike the cert alias below.
		if(!StringUtilities.isEmpty(this.privateKeyName))
			settings.add(new LoginMethodSettingVO("sp.privateKeyName",this.privateKeyName));
		
		// The password is written even when empty, so a save always includes the
		// "sp.privateKeyPassword" key.
		settings.add(new LoginMethodSettingVO("sp.privateKeyPassword",this.encryptedPrivateKeyPassword));

		if(!StringUtilities.isEmpty(this.serviceProviderPrivateStoreCertAlias))
			settings.add(new LoginMethodSettingVO("sp.privatestore.certAlias",this.serviceProviderPrivateStoreCertAlias.trim()));
		
		if(!StringUtilities.isEmpty(this.usernameLocationAttribute))
			settings.add(new LoginMethodSettingVO("usernameAttribute", this.usernameLocationAttribute.trim()));
		
		if(!StringUtilities.isEmpty(this.usernameParsePattern))
			settings.add(new LoginMethodSettingVO("username.pattern", this.usernameParsePattern.trim()));
		
		if(!StringUtilities.isEmpty(this.ssoBaseSiteUrl))
			settings.add(new LoginMethodSettingVO("siteUrl", this.ssoBaseSiteUrl.trim()));
		
		// The two user-provisioning flags are always written.
		settings.add(new LoginMethodSettingVO("saml.autoCreateUserAllowed", String.valueOf(this.autoCreateUserAllowed)));
		settings.add(new LoginMethodSettingVO("saml.syncUserLogin", String.valueOf(this.syncUserDuringLogin)));

		// The attribute names are trimmed and left out when empty; email is saved under its
		// literal key, and the other three use the constants.
		if(!StringUtilities.isEmpty(this.userFirstNameAttr))
			settings.add(new LoginMethodSettingVO(ATTR_USER_FIRST_NAME, this.userFirstNameAttr.trim()));
		if(!StringUtilities.isEmpty(this.userLastNameAttr))
			settings.add(new LoginMethodSettingVO(ATTR_USER_LAST_NAME, this.userLastNameAttr.trim()));
		
		if(!StringUtilities.isEmpty(this.userEmailAttr))
			settings.add(new LoginMethodSettingVO("saml.userEmail", this.userEmailAttr.trim()));
		if(!StringUtilities.isEmpty(this.userPhoneAttr))
			settings.add(new LoginMethodSettingVO(ATTR_USER_PHONE, this.userPhoneAttr.trim()));
		
		// templateId is always written as decimal text; templateName is written as it is, with no
		// trim and no emptiness check.
		settings.add(new LoginMethodSettingVO("saml.template", Integer.toString(this.templateId)));
		settings.add(new LoginMethodSettingVO("saml.templateName", this.templateName));

		settings.add(new LoginMethodSettingVO("saml.saveAlias", String.valueOf(this.saveAlias)));		
		// aliasLocation is always written by code; its attribute name is written only when not
		// empty.
		settings.add(new LoginMethodSettingVO("saml.aliasLocation", this.aliasLocation.getCode()));
		if(!StringUtilities.isEmpty(this.aliasLocationAttribute))
			settings.add(new LoginMethodSettingVO("saml.aliasAttribute", this.aliasLocationAttribute.trim()));
		
		// The WS-Trust section starts with the two flags, which are always written.
		settings.add(new LoginMethodSettingVO("saml.wsTrust.enabled", String.valueOf(this.wsTrustEnabled)));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.useSAMLCert", String.valueOf(this.useSAMLCert)));		

		// The STS URL and entity id are written untrimmed and only when not empty.
		if(!StringUtilities.isEmpty(this.stsUrl))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.stsUrl",this.stsUrl));
		if(!StringUtilities.isEmpty(this.wsTrustEntityId))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.entityId",this.wsTrustEntityId));
		
		settings.add(new LoginMethodSettingVO("saml.wsTrust.privateKeyLocation", this.wsTrustPrivateKeyLocation.getCode()));
		if(!StringUtilities.isEmpty(this.wsTrustPrivateKeyName))				
			settings.add(new LoginMethodSettingVO("saml.wsTrust.privateKeyName", this.wsTrustPrivateKeyName));		
		// The WS-Trust key password is always written as it is, mirroring "sp.privateKeyPassword".
		settings.add(new LoginMethodSettingVO("saml.wsTrust.privateKeyPassword", this.encryptedWsTrustPrivateKeyPassword));
		if(!StringUtilities.isEmpty(this.wsTrustPrivateStoreCertAlias))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.privateCertAlias", this.wsTrustPrivateStoreCertAlias.trim()));
		settings.add(new LoginMethodSettingVO("saml.wsTrust.requireSignedResponse", String.valueOf(this.requireSignedWSTrustResponse)));		
		settings.add(new LoginMethodSettingVO("saml.wsTrust.requireEncryptedResponse", String.valueOf(this.requireEncryptedWSTrustResponse)));		
		// The certificate location is always written; the name and alias below appear only when
		// not empty.
		settings.add(new LoginMethodSettingVO("saml.wsTrust.certificateLocation", this.wsTrustCertificateKeyLocation.getCode()));
		if(!StringUtilities.isEmpty(this.wsTrustPublicKeyName))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.certificateName",this.wsTrustPublicKeyName));
		if(!StringUtilities.isEmpty(this.wsTrustPublicCertificateAlias))
			settings.add(new LoginMethodSettingVO("saml.wsTrust.certificateAlias",this.wsTrustPublicCertificateAlias));
			
		return settings;
	}

	/**
	 * Builds the copy through the constructor rather than super.clone and copies each field by
	 * assignment. String and enum-like values are therefore shared with the original, while the
	 * creation filters get new objects.
	 */
	@Override
	public GHTTPSSingleSignOnSettings clone() throws CloneNotSupportedException {

		GHTTPSSingleSignOnSettings settings = new GHTTPSSingleSignOnSettings();
		settings.logoutURL = this.logoutURL;
		settings.supportedBinding = this.supportedBinding;
		settings.identityProviderID = this.identityProviderID;
		settings.trustedCertificateKeyLocation = this.trustedCertificateKeyLocation;
		settings.serviceProviderID = this.serviceProviderID;
		settings.serviceProviderNameQualifier = this.serviceProviderNameQualifier;
		settings.privateKeyLocation = this.privateKeyLocation;
		settings.privateKeyName = this.privateKeyName;
		settings.encryptedPrivateKeyPassword = this.encryptedPrivateKeyPassword;
		settings.serviceProviderPrivateStoreCertAlias = this.serviceProviderPrivateStoreCertAlias;
		settings.identityProviderRedirectURL = this.identityProviderRedirectURL;
		settings.identityProviderPostURL = this.identityProviderPostURL;
		settings.usernameLocation = this.usernameLocation;
		settings.usernameLocationAttribute = this.usernameLocationAttribute;
		settings.nameIDFormat = this.nameIDFormat;
		settings.usernameParsed = this.usernameParsed;
		settings.usernameParsePattern = this.usernameParsePattern;
		settings.assertionEncryptionRequired = this.assertionEncryptionRequired;
		settings.responseSignatureRequired = this.responseSignatureRequired;
		settings.assertionSignatureRequired = this.assertionSignatureRequired;
		settings.serverTimeOffset = this.serverTimeOffset;
		settings.authenticationComparisonType = this.authenticationComparisonType;
		settings.authenticationContextType = this.authenticationContextType;
		settings.forceAuthentication = this.forceAuthentication;
		settings.ssoBaseSiteUrl = this.ssoBaseSiteUrl;
		settings.autoCreateUserAllowed = this.autoCreateUserAllowed;
		settings.syncUserDuringLogin = this.syncUserDuringLogin;
		settings.templateId = this.templateId;
		settings.templateName = this.templateName;
		settings.userEmailAttr = this.userEmailAttr;
		settings.userPhoneAttr = this.userPhoneAttr;
		settings.userLastNameAttr = this.userLastNameAttr;
		settings.userFirstNameAttr = this.userFirstNameAttr;
		// A new filter container is created for the copy, so filters added to or removed from one
		// object do not show up in the other.
		settings.creationFilterSettings = new SAMLCreationFilterSettings(false);
		settings.aliasLocation = this.aliasLocation;
		settings.aliasLocationAttribute = this.aliasLocationAttribute;
		settings.saveAlias = this.saveAlias;
		// Each filter is cloned as it is added, so a change to a filter in the copy leaves the
		// original's filters as they were.
		for (SAMLCreationFilterVO sVo : this.creationFilterSettings.getCreationFilters())
			settings.creationFilterSettings.addFilter(sVo.clone());

		// The WS-Trust fields are copied after the filters; their order has no effect, since each
		// one is a plain assignment.
		settings.wsTrustEnabled =this.wsTrustEnabled;
		settings.useSAMLCert =this.useSAMLCert;
		settings. stsUrl =this. stsUrl;
		settings. wsTrustEntityId =this. wsTrustEntityId;
		settings. wsTrustPrivateKeyLocation =this. wsTrustPrivateKeyLocation;
		settings. wsTrustPrivateKeyName =this. wsTrustPrivateKeyName;
		settings. encryptedWsTrustPrivateKeyPassword =this. encryptedWsTrustPrivateKeyPassword;
		settings. wsTrustPrivateStoreCertAlias =this. wsTrustPrivateStoreCertAlias;
		settings. requireSignedWSTrustResponse =this. requireSignedWSTrustResponse;
		settings. requireEncryptedWSTrustResponse =this. requireEncryptedWSTrustResponse;
		settings.wsTrustCertificateKeyLocation =this. wsTrustCertificateKeyLocation;
		settings.wsTrustPublicCertificateAlias =this. wsTrustPublicCertificateAlias;
		settings.wsTrustPublicKeyName =this. wsTrustPublicKeyName;
		
		return settings;
	}
	
	/**
	 * Returns a fixed context root, whatever the loaded siteUrl is.
	 */
	protected String getContextRoot() {	
		return "/webclient";
	}

	/**
	 * @return the userFirstNameAttr
	 */
	public String getUserFirstNameAttr() {
		return userFirstNameAttr;
	}

	/**
	 * @param userFirstNameAttr the userFirstNameAttr to set
	 */
	public void setUserFirstNameAttr(String userFirstNameAttr) {
		// The value is stored as given. Trimming and the check that skips empty names happen only
		// when getSaveSettings builds the list to store.
		this.userFirstNameAttr = userFirstNameAttr;
	}

	/**
	 * @return the userLastNameAttr
	 */
	public String getUserLastNameAttr() {
		return userLastNameAttr;
	}

	/**
	 * @param userLastNameAttr the userLastNameAttr to set
	 */
	public void setUserLastNameAttr(String userLastNameAttr) {
		this.userLastNameAttr = userLastNameAttr;
	}

	/**
	 * @return the userPhoneAttr
	 */
	public String getUserPhoneAttr() {
		return userPhoneAttr;
	}

	/**
	 * @param userPhoneAttr the userPhoneAttr to set
	 */
	public void setUserPhoneAttr(String userPhoneAttr) {
		this.userPhoneAttr = userPhoneAttr;
	}
	
	
}
