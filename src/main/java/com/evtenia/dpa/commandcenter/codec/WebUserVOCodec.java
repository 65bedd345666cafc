/*
 * Wraps a single WebUserVO and exposes its fields as paired get/set "...Element" accessors that
 * read and write that object in place. Timestamps come out as epoch-millisecond strings, key
 * locations as names, the hash algorithm as an int code, and many booleans and ints as strings.
 * Groups, IP filter entries, home directory and secure forms are held by child codecs, either
 * built around existing values in the wrapping constructor or created empty by the
 * create...Element methods. A PeSIT filter flag, on by default and checked on every call, hides
 * PeSIT auth data and strips PeSIT bits from permission and validation codes.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.sql.Timestamp;

/**
 * Child codecs built in the wrapping constructor are registered in the inherited children
 * collection. Codecs made by the create...Element methods are only stored in fields.
 */
public class WebUserVOCodec extends AbstractXMLBean
{
	/**
	 * Returned by getTagName.
	 */
	private static final String TAG_NAME = "webUser";
	/**
	 * The single wrapped user; every ...Element setter mutates it directly, and no method assigns
	 * a different object after construction.
	 */
	private WebUserVO webUser = null;
	/**
	 * Null until the wrapped user has groups, createWebGroupsElement runs, or setWebGroups assigns
	 * it.
	 */
	private WebGroupNameListCodec webGroupListCodec = null;
	private IpFilterEntriesCodec ipFilterEntriesCodec = null;
	/**
	 * Null unless the wrapped user has a home directory or createVirtualFileElement runs; no
	 * public getter returns it.
	 */
	private VirtualFileVOCodec virtualFileCodec = null;
	/**
	 * The wrapping constructor always sets this, even though it null-checks the other three child
	 * codecs.
	 */
	private SecureFormNameListCodec secureFormNameListCodec = null;
	/**
	 * Holds only the domain's name as a separate copy; setDomainElement changes this string, not
	 * the wrapped user's domain object.
	 */
	private String domain = null;
	/**
	 * Starts true, so PeSIT data is hidden and stripped unless setFilteringPeSITInfo(false) is
	 * called first.
	 */
	private boolean filteringPeSITInfo = true;

	//default
	public WebUserVOCodec()
	{
		super();
		// The default user comes from WebUserCreationUtilities. No child codecs are created or
		// added to children, and domain stays null.
		this.webUser = WebUserCreationUtilities.getDefaultWebUser();
	}

	//from wrapped object
	public WebUserVOCodec(WebUserVO webUser)
	{
		super();
		// webUser must be non-null, because its getters are called right away.
		this.webUser = webUser;

		// Only properties that are present get a child codec, so a user without groups leaves
		// webGroupListCodec null and adds nothing to children.
		if( webUser.getGroups() != null ) {
			this.webGroupListCodec = new WebGroupNameListCodec(webUser.getGroups());
			children.add(webGroupListCodec);
		}

		if( webUser.getIpFilterEntries() != null ) {
			this.ipFilterEntriesCodec = new IpFilterEntriesCodec(webUser.getIpFilterEntries());
			children.add(ipFilterEntriesCodec);
		}

		if( webUser.getHomeDirectory() != null ) {
			this.virtualFileCodec = new VirtualFileVOCodec(webUser.getHomeDirectory());
			children.add(virtualFileCodec);
		}

		// Unlike the three blocks above, this one has no null check, so children always ends with
		// the forms codec after any optional groups, IP filter and home directory codecs.
		secureFormNameListCodec = new SecureFormNameListCodec(this.webUser.getForms());
		children.add(secureFormNameListCodec);

		// getDomain() must not return null, or this line throws NullPointerException and the codec
		// is never built.
		domain = webUser.getDomain().getName();
	}

	/**
	 * Returns null when no expiry is set; otherwise the epoch milliseconds as a decimal string,
	 * e.g. a timestamp of 1000 ms gives "1000".
	 */
	public String getAccountExpiresOnElement()
	{
		if( webUser.getAccountExpiresOn() == null ) {
			return null;
		}
		return String.valueOf(webUser.getAccountExpiresOn().getTime());
	}

	public void setAccountExpiresOnElement(long time)
	{
		// Wraps the raw millisecond count in a new Timestamp, so passing the number read from the
		// getter restores the same instant.
		webUser.setAccountExpiresOn(new Timestamp(time));
	}

	public String getApprovedElement()
	{
		// String.valueOf gives exactly "true" or "false".
		return String.valueOf(webUser.isApproved());
	}

	public void setApprovedElement(boolean value)
	{
		webUser.setApproved(value);
	}

	public String getApprovedByElement()
	{
		return webUser.getApprovedBy();
	}

	public void setApprovedByElement(String value)
	{
		webUser.setApprovedBy(value);
	}

	public String getApprovedOnElement()
	{
		if( webUser.getApprovedOn() == null ) {
			return null;
		}
		return String.valueOf(webUser.getApprovedOn().getTime());
	}

	public void setApprovedOnElement(long time)
	{
		webUser.setApprovedOn(new Timestamp(time));
	}

	public String getAs2IdElement()
	{
		return webUser.getAs2Id();
	}

	public void setAs2IdElement(String value)
	{
		webUser.setAs2Id(value);
	}

	public String getAs2MdnApprovalAutomaticElement()
	{
		return webUser.getAs2MdnApprovalAutomatic();
	}

	public void setAs2MdnApprovalAutomaticElement(String value)
	{
		webUser.setAs2MdnApprovalAutomatic(value);
	}

	public String getAs2RequireEncryptionElement()
	{
		return webUser.getAs2RequireEncryption();
	}

	public void setAs2RequireEncryptionElement(String value)
	{
		webUser.setAs2RequireEncryption(value);
	}

	public String getAs2RequireSignatureElement()
	{
		return webUser.getAs2RequireSignature();
	}

	public void setAs2RequireSignatureElement(String value)
	{
		webUser.setAs2RequireSignature(value);
	}

	public String getAs2RequireAuthenticationElement()
	{
		return webUser.getAs2RequireAuthentication();
	}

	public void setAs2RequireAuthenticationElement(String value)
	{
		webUser.setAs2RequireAuthentication(value);
	}
	
	public String getAs2SignatureKeyLocationElement()
	{
		// Not null-checked, unlike the AS2 decryption and MDN key-location getters, so the user
		// must have a signature key location or this throws NullPointerException.
		return webUser.getAs2SignatureKeyLocation().getName();
	}
	
	public void setAs2SignatureKeyLocationElement(String value)
	{
		// The string is turned into a KeyLocation by its name, the same name the getter reads
		// back.
		webUser.setAs2SignatureKeyLocation(KeyLocation.parseByName(value));
	}

	public String getAs2SignatureKeyVaultNameElement()
	{
		return webUser.getAs2SignatureKeyVaultName();
	}

	public void setAs2SignatureKeyVaultNameElement(String value)
	{
		webUser.setAs2SignatureKeyVaultName(value);
	}

	public String getAs2SignatureKeyNameElement()
	{
		return webUser.getAs2SignatureKeyName();
	}

	public void setAs2SignatureKeyNameElement(String value)
	{
		webUser.setAs2SignatureKeyName(value);
	}
	
	public String getAs2SignatureAliasElement()
	{
		return webUser.getAs2SignatureAlias();
	}
	
	public void setAs2SignatureAliasElement(String value)
	{
		webUser.setAs2SignatureAlias(value);
	}

	public String getAs2MDNSignatureAlgorithmFormatCodeElement()
	{
		return webUser.getAs2MDNSignatureAlgorithmFormatCode();
	}

	public void setAs2MDNSignatureAlgorithmFormatCodeElement(String value)
	{
		webUser.setAs2MDNSignatureAlgorithmFormatCode(value);
	}
	
	public String getAs2UploadDirElement()
	{
		return webUser.getAs2UploadDir();
	}

	public void setAs2UploadDirElement(String value)
	{
		webUser.setAs2UploadDir(value);
	}

	public String getAs2WhenFileExistElement()
	{
		// The int setting is returned as its decimal string, e.g. 2 gives "2".
		return String.valueOf(webUser.getAs2WhenFileExist());
	}

	public void setAs2WhenFileExistElement(int value)
	{
		webUser.setAs2WhenFileExist(value);
	}

	public boolean getChangePasswordPermissionElement()
	{
		// Returns a primitive boolean, unlike the approved/enabled getters that return the text
		// "true" or "false".
		return webUser.getChangePasswordPermission();
	}

	public void setChangePasswordPermissionElement(boolean value)
	{
		webUser.setChangePasswordPermission(value);
	}

	public String getCreatedByElement()
	{
		return webUser.getCreatedBy();
	}

	public void setCreatedByElement(String value)
	{
		webUser.setCreatedBy(value);
	}

	public String getCreatedOnElement()
	{
		if( webUser.getCreatedOn() == null ) {
			return null;
		}
		return String.valueOf(webUser.getCreatedOn().getTime());
	}
	
	public void setCreatedOnElement(long time)
	{
		webUser.setCreatedOn(new Timestamp(time));

	}

	public String getDescriptionElement()
	{
		return webUser.getDescription();
	}

	public void setDescriptionElement(String value)
	{
		webUser.setDescription(value);
	}

	public String getEmailElement()
	{
		return webUser.getEmail();
	}

	public void setEmailElement(String value)
	{
		webUser.setEmail(value);
	}

	public String getEnabledElement()
	{
		return String.valueOf(webUser.isEnabled());
	}

	public void setEnabledElement(boolean value)
	{
		webUser.setEnabled(value);
	}

	public String getFirstNameElement()
	{
		return webUser.getFirstName();
	}

	public void setFirstNameElement(String value)
	{
		webUser.setFirstName(value);
	}

	public String getForcePasswordChangeElement()
	{
		return String.valueOf(webUser.isForcePasswordChange());
	}

	public void setForcePasswordChangeElement(boolean value)
	{
		webUser.setForcePasswordChange(value);
	}

	public String getCertificateKeyLocationElement()
	{
		// Like the AS2 signature getter, this requires a non-null certificate key location.
		return webUser.getCertificateKeyLocation().getName();
	}

	public void setCertificateKeyLocationElement(String value)
	{
		webUser.setCertificateKeyLocation(KeyLocation.parseByName(value));
	}

	public String getCertificateKeyVaultNameElement()
	{
		return webUser.getCertificateKeyVaultName();
	}

	public void setCertificateKeyVaultNameElement(String value)
	{
		webUser.setCertificateKeyVaultName(value);
	}

	public String getFtpesFingerprintElement()
	{
		return webUser.getFtpesFingerprint();
	}

	public void setFtpesFingerprintElement(String value)
	{
		webUser.setFtpesFingerprint(value);
	}

	public String getFtpsFingerprintElement()
	{
		return webUser.getFtpsFingerprint();
	}

	public void setFtpsFingerprintElement(String value)
	{
		webUser.setFtpsFingerprint(value);
	}

	public String getAs2FingerprintElement()
	{
		return webUser.getAs2Fingerprint();
	}

	public void setAs2FingerprintElement(String value)
	{
		webUser.setAs2Fingerprint(value);
	}

	public String getGftpesAuthTypeElement()
	{
		return webUser.getGftpesAuthType();
	}

	public void setGftpesAuthTypeElement(String value)
	{
		webUser.setGftpesAuthType(value);
	}

	public String getGftpsAuthTypeElement()
	{
		return webUser.getGftpsAuthType();
	}

	public void setGftpsAuthTypeElement(String value)
	{
		webUser.setGftpsAuthType(value);
	}

	public String getGhttpsAuthTypeElement()
	{
		return webUser.getGhttpsAuthType();
	}

	public void setGhttpsAuthTypeElement(String value)
	{
		webUser.setGhttpsAuthType(value);
	}

	public String getGhttpsTwoFactorAuthTypeCodeElement()
	{
		return webUser.getGhttpsTwoFactorAuthTypeCode();
	}

	public void setGhttpsTwoFactorAuthTypeCodeElement(String value)
	{
		webUser.setGhttpsTwoFactorAuthTypeCode(value);
	}

	public String getGas2AuthTypeElement()
	{
		return webUser.getGas2AuthType();
	}

	public void setGas2AuthTypeElement(String value)
	{
		webUser.setGas2AuthType(value);
	}

	public String getGsftpAuthTypeElement()
	{
		return webUser.getGsftpAuthType();
	}

	public void setGsftpAuthTypeElement(String value)
	{
		webUser.setGsftpAuthType(value);
	}

	/**
	 * Gets the webUser value for field go fast authentication type
	 * 
	 * @return the value
	 */
	public String getGoFastAuthTypeElement()
	{
		return webUser.getGoFastAuthType();
	}

	/**
	 * Sets the webUser value for field go fast authentication type
	 * 
	 * @param value the value
	 */
	public void setGoFastAuthTypeElement(String value)
	{
		webUser.setGoFastAuthType(value);
	}

	public String getPesitAuthTypeElement()
	{
		// While filtering is on, the stored PeSIT auth type is hidden and null is returned
		// whatever the user holds.
		if (this.filteringPeSITInfo) {
			return null;
		}
		
		return webUser.getPesitAuthType();
	}

	public void setPesitAuthTypeElement(String value)
	{
		// While filtering is on, the incoming value is dropped, not queued. Turning filtering off
		// later does not bring it back.
		if (!this.filteringPeSITInfo) {
			webUser.setPesitAuthType(value);
		}
	}

	public String getHttpsFingerprintElement()
	{
		return webUser.getHttpsFingerprint();
	}

	public void setHttpsFingerprintElement(String value)
	{
		webUser.setHttpsFingerprint(value);
	}

	public String getGoFastFingerprintElement() {
		return webUser.getGoFastFingerprint();
	}
	
	public void setGoFastFingerprintElement(String value) {
		webUser.setGoFastFingerprint(value);
	}

	public String getPesitFingerprintElement()
	{
		// Same hiding rule as getPesitAuthTypeElement: null while filtering is on.
		if (this.filteringPeSITInfo) {
			return null;
		}

		return webUser.getPesitFingerprint();
	}

	public void setPesitFingerprintElement(String value)
	{
		// Writes are ignored while filtering is on, so the user keeps its previous PeSIT
		// fingerprint.
		if (!this.filteringPeSITInfo) {
			webUser.setPesitFingerprint(value);
		}
	}

	public int getUserSanDnValidationCodeElement()
	{
		// Only the returned copy has the PeSIT bits cleared. The wrapped user's stored code is not
		// changed by this read.
		int userSanDnValidationCode = this.webUser.getUserSanDnValidationCode();

		// Clear PeSIT-related flags when PeSIT info is filtered
		int code = UserSANDNValidationType.PESIT_USERNAME.getCode();
		int code1 = UserSANDNValidationType.PESIT_EMAIL.getCode();

		// With filtering off, removePeSITBits returns the stored code unchanged.
		return removePeSITBits(userSanDnValidationCode, code, code1);
	}

	public void setUserSanDnValidationCodeElement(int value)
	{
		// Clear PeSIT-related flags when PeSIT info is filtered
		int code = UserSANDNValidationType.PESIT_USERNAME.getCode();
		int code1 = UserSANDNValidationType.PESIT_EMAIL.getCode();
		// With filtering on, the PeSIT username and email bits from the caller are cleared before
		// storing, so those validations can never be switched on through this setter.
		int removePeSITBits = removePeSITBits(value, code, code1);

		this.webUser.setUserSanDnValidationCode(removePeSITBits);
	}

	public String getInactiveDaysElement()
	{
		return String.valueOf(webUser.getInactiveDays());
	}

	public void setInactiveDaysElement(int value)
	{
		webUser.setInactiveDays(value);
	}

	public boolean getInviteUserPermissionElement()
	{
		return webUser.isInviteUserAllowed();
	}

	public void setInviteUserPermissionElement(boolean value)
	{
		webUser.setInviteUserPermission(value);
	}

	public String getInvitedByElement()
	{
		return webUser.getInvitedBy();
	}

	public void setInvitedByElement(String value)
	{
		webUser.setInvitedBy(value);
	}

	public String getInvitedOnElement()
	{
		if( webUser.getInvitedOn() == null ) {
			return null;
		}
		return String.valueOf(webUser.getInvitedOn().getTime());
	}

	public void setInvitedOnElement(long time)
	{
		webUser.setInvitedOn(new Timestamp(time));
	}

	public String getLastLoginDateElement()
	{
		if( webUser.getLastLoginDate() == null ) {
			return null;
		}
		return String.valueOf(webUser.getLastLoginDate().getTime());
	}

	public void setLastLoginDateElement(long time)
	{
		webUser.setLastLoginDate(new Timestamp(time));
	}

	public String getIpFilterEnabledElement()
	{
		// Serialized as "true" or "false" text, which the String setter below parses back.
		return String.valueOf( this.webUser.isIpFilterEnabled() );
	}

	public void setIpFilterEnabledElement(String value)
	{
		// Boolean.parseBoolean is true only for "true", ignoring case. Null, "yes" or "1" all
		// store false.
		this.webUser.setIpFilterEnabled( Boolean.parseBoolean(value) );
	}

	public String getIpFilterTypeElement()
	{
		return this.webUser.getIpFilterType();
	}

	public void setIpFilterTypeElement(String value)
	{
		this.webUser.setIpFilterType(value);
	}

	public String getLastNameElement()
	{
		return webUser.getLastName();
	}

	public void setLastNameElement(String value)
	{
		webUser.setLastName(value);
	}

	public int getLoginAttemptsElement()
	{
		return webUser.getLoginAttempts();
	}

	/**
	 * Stored as given; no range check is applied here.
	 */
	public void setLoginAttemptsElement(int value)
	{
		webUser.setLoginAttempts(value);
	}

	public int getLoginMethodElement()
	{
		return webUser.getLoginMethod();
	}

	public void setLoginMethodElement(int value)
	{
		webUser.setLoginMethod(value);
	}

	public String getLoginMethodNameElement()
	{
		return webUser.getLoginMethodName();
	}

	public void setLoginMethodNameElement(String value)
	{
		webUser.setLoginMethodName(value);
	}

	public int getLimitTimeElement()
	{
		return webUser.getLimitTime();
	}

	public void setLimitTimeElement(int value)
	{
		webUser.setLimitTime(value);
	}

	public String getLimitTimeStartElement()
	{
		return webUser.getLimitTimeStart();
	}

	public void setLimitTimeStartElement(String value)
	{
		webUser.setLimitTimeStart(value);
	}

	public String getLimitTimeEndElement()
	{
		return webUser.getLimitTimeEnd();
	}

	public void setLimitTimeEndElement(String value)
	{
		webUser.setLimitTimeEnd(value);
	}

	public int getLimitDaysElement()
	{
		return webUser.getLimitDays();
	}

	public void setLimitDaysElement(int value)
	{
		webUser.setLimitDays(value);
	}

	public int getLimitDaysOfWeekElement()
	{
		return webUser.getLimitDaysOfWeek();
	}

	public void setLimitDaysOfWeekElement(int value)
	{
		webUser.setLimitDaysOfWeek(value);
	}

	public String getMaxSessionsElement()
	{
		return String.valueOf(webUser.getMaxSessions());
	}

	public void setMaxSessionsElement(int value)
	{
		webUser.setMaxSessions(value);
	}

	public String getModifiedByElement()
	{
		return webUser.getModifiedBy();
	}

	public void setModifiedByElement(String value)
	{
		webUser.setModifiedBy(value);
	}

	public String getModifiedOnElement()
	{
		if( webUser.getModifiedOn() == null ) {
			return null;
		}
		// Same null-or-milliseconds rule as the other timestamp getters.
		return  String.valueOf(webUser.getModifiedOn().getTime());
	}

	public void setModifiedOnElement(long time)
	{
		webUser.setModifiedOn(new Timestamp(time));
	}

	public String getNameElement()
	{
		return webUser.getName();
	}

	public void setNameElement(String value)
	{
		webUser.setName(value);
	}

	public String getOrganizationElement()
	{
		return webUser.getOrganization();
	}

	public void setOrganizationElement(String value)
	{
		webUser.setOrganization(value);
	}

	public String getPasswordElement()
	{
		return webUser.getPassword();
	}

	public void setPasswordElement(String value)
	{
		webUser.setPassword(value);
	}

	public String getPasswordIsEncryptedElement()
	{
		return String.valueOf(webUser.isPasswordIsEncrypted());
	}
	
	public void setPasswordIsEncryptedElement(boolean value)
	{
		webUser.setPasswordIsEncrypted(value);
	}

	public int getPasswordHashAlgorithmElement()
	{
		// A user without an algorithm reads as the NOT_SPECIFIED code instead of throwing, so the
		// value is always an int code.
		return (webUser.getPasswordHashAlgorithm() != null)
				? webUser.getPasswordHashAlgorithm().getCode()
				: PasswordHashAlgorithm.NOT_SPECIFIED.getCode();
	}

	public void setPasswordHashAlgorithmElement(int value)
	{
		// The int code read from the getter is mapped back to the enum by
		// PasswordHashAlgorithm.parse.
		webUser.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(value));
	}

	public String getPasswordExpirationIntervalElement()
	{
		return String.valueOf(webUser.getPasswordExpirationInterval());
	}

	public void setPasswordExpirationIntervalElement(int value)
	{
		webUser.setPasswordExpirationInterval(value);
	}

	public String getPhoneElement()
	{
		return webUser.getPhone();
	}

	public void setPhoneElement(String value)
	{
		webUser.setPhone(value);
	}

	public int getServicePermissionsElement()
	{
		// 512 is the PeSIT service permission bit
		return removePeSITBits(webUser.getServicePermissions(), 
				ServicePermission.PESIT);
	}

	public void setServicePermissionsElement(int value)
	{
		// With filtering on, any PESIT bit the caller sets is cleared before storing, e.g.
		// permissions 513 with mask 512 store 1.
		int removePeSITBits = removePeSITBits(value, 
				ServicePermission.PESIT);
		this.webUser.setServicePermissions(removePeSITBits);
	}

	public String getSecureMailPermissionsElement()
	{
		// Returned as decimal text, although the setter takes an int.
		return String.valueOf(webUser.getSecureMailPermissions());
	}

	public void setSecureMailPermissionsElement(int value)
	{
		webUser.setSecureMailPermissions(value);
	}

	public boolean getViewActivityPermissionElement()
	{
		return this.webUser.getViewActivityPermission();
	}

	public void setViewActivityPermissionElement(boolean value)
	{
		webUser.setViewActivityPermission(value);
	}

	public boolean getGoDrivePermissionElement()
	{
		return this.webUser.getGoDrivePermission();
	}

	public void setGoDrivePermissionElement(boolean value)
	{
		webUser.setGoDrivePermission(value);
	}

	public String getGoDriveAccessElement()
	{
		return this.webUser.getGoDriveAccessTypeCode();
	}

	public void setGoDriveAccessElement(String value) {
		this.webUser.setGoDriveAccessTypeCode(value);
	}

	public String getGoDriveDiskQuotaOptionElement()
	{
		return this.webUser.getUserGoDriveDiskQuotaOptionCode();
	}
	
	public void setGoDriveDiskQuotaOptionElement(String value)
	{
		this.webUser.setUserGoDriveDiskQuotaOptionCode(value);
	}

	public int getGoDriveDiskSpaceElement()
	{
		return this.webUser.getUserGoDriveDiskSpace();
	}
	
	public void setGoDriveDiskSpaceElement(int value)
	{
		this.webUser.setUserGoDriveDiskSpace(value);
	}

	public String getGoDriveDiskSpaceUnitElement()
	{
		return this.webUser.getUserGoDriveDiskSpaceUnitCode();
	}
	
	public void setGoDriveDiskSpaceUnitElement(String value)
	{
		this.webUser.setUserGoDriveDiskSpaceUnitCode(value);
	}

	public boolean getSecureFolderPermissionElement()
	{
		return webUser.getSecureFolderPermission();
	}

	public void setSecureFolderPermissionElement(boolean value)
	{
		webUser.setSecureFolderPermission(value);
	}

	public boolean getSecureFormPermissionElement()
	{
		return webUser.getSecureFormPermission();
	}

	public void setSecureFormPermissionElement(boolean value)
	{
		webUser.setSecureFormPermission(value);
	}

	public boolean getPastExpirationElement()
	{
		return webUser.isPastExpiration();
	}

	public void setPastExpirationElement(boolean value)
	{
		 webUser.setPastExpiration(value);
	}

	public WebGroupNameListCodec getWebGroupCodecs()
	{
		return this.webGroupListCodec;
	}

	public void setWebGroups(WebGroupNameListCodec webGroupListCodec)
	{
		// Replaces only the field; the wrapped user's groups and the children collection are left
		// as they were.
		this.webGroupListCodec = webGroupListCodec;
	}

	public IpFilterEntriesCodec getIpFilterEntries()
	{
		return this.ipFilterEntriesCodec;
	}

	public void setIpFilterEntries(IpFilterEntriesCodec ipFilterEntriesCodec)
	{
		// Same as setWebGroups: the user's IP filter entries and children are untouched.
		this.ipFilterEntriesCodec = ipFilterEntriesCodec;
	}

	public void setDomainElement(String domain)
	{
		// Affects only what getDomainElement returns; the wrapped user's domain is not changed.
		this.domain = domain;
	}

	public String getDomainElement()
	{
		return domain;
	}

	public boolean getGoDriveLinkPermissionElement()
	{
		return webUser.getGoDriveLinkPermission();
	}

	public void setGoDriveLinkPermissionElement(boolean value)
	{
		webUser.setGoDriveLinkPermission(value);
	}

	public WebGroupNameListCodec createWebGroupsElement()
	{
		// Replaces any earlier groups codec with an empty one.
		this.webGroupListCodec = new WebGroupNameListCodec();
		// The user's groups are replaced by the object the new codec wraps, so the new codec and
		// the user hold the same groups object.
		this.webUser.setGroups(webGroupListCodec.getWrappedObject());
		return this.webGroupListCodec;
	}

	public IpFilterEntriesCodec createIpFilterEntriesElement()
	{
		// Replaces the user's IP filter entries with the empty list wrapped by a fresh codec.
		this.ipFilterEntriesCodec = new IpFilterEntriesCodec();
		this.webUser.setIpFilterEntries(ipFilterEntriesCodec.getWrappedObject());
		return this.ipFilterEntriesCodec;
	}

	public VirtualFileVOCodec createVirtualFileElement()
	{
		// The new codec's wrapped object becomes the user's home directory, replacing any existing
		// one.
		this.virtualFileCodec = new VirtualFileVOCodec();
		this.webUser.setHomeDirectory(virtualFileCodec.getWrappedObject());
		return this.virtualFileCodec;
	}

	public SecureFormNameListCodec createSecureFormsElement()
	{
		// Called again, this swaps in another fresh codec and drops the forms held by the previous
		// one.
		this.secureFormNameListCodec = new SecureFormNameListCodec();
		this.webUser.setForms(secureFormNameListCodec.getWrappedObject());
		return this.secureFormNameListCodec;
	}


	/**
	 * Gets the webUser value for field SMS country name
	 * 
	 * @return the value
	 */
	public String getSmsCountryNameElement()
	{
		return this.webUser.getSmsCountryName();
	}

	public void setSmsCountryNameElement(String value)
	{
		this.webUser.setSmsCountryName(value);
	}

	public String getMobilePhoneElement()
	{
		return this.webUser.getMobilePhone();
	}

	public void setMobilePhoneElement(String value)
	{
		this.webUser.setMobilePhone(value);
	}
	
	public String getAs2DecryptionKeyLocationElement()
	{
		// Null-safe, unlike the AS2 signature and certificate key-location getters: a missing
		// location reads as null.
		return (this.webUser.getAs2DecryptionKeyLocation() == null)
				? null
				: this.webUser.getAs2DecryptionKeyLocation().getName();
	}
	
	public void setAs2DecryptionKeyLocationElement(String value)
	{
		this.webUser.setAs2DecryptionKeyLocation(KeyLocation.parseByName(value));
	}

	public String getAs2DecryptionKeyVaultNameElement()
	{
		return this.webUser.getAs2DecryptionKeyVaultName();
	}

	public void setAs2DecryptionKeyVaultNameElement(String value)
	{
		this.webUser.setAs2DecryptionKeyVaultName(value);
	}

	public String getAs2DecryptionKeyNameElement()
	{
		return this.webUser.getAs2DecryptionKeyName();
	}
	
	public void setAs2DecryptionKeyNameElement(String value)
	{
		this.webUser.setAs2DecryptionKeyName(value);
	}
	
	public String getAs2DecryptionKeyPasswordElement()
	{
		return this.webUser.getAs2DecryptionKeyPassword();
	}
	
	public void setAs2DecryptionKeyPasswordElement(String value)
	{
		this.webUser.setAs2DecryptionKeyPassword(value);
	}
	
	public String getAs2DecryptionCertificateAliasElement()
	{
		return this.webUser.getAs2DecryptionCertificateAlias();
	}
	
	public void setAs2DecryptionCertificateAliasElement(String value)
	{
		this.webUser.setAs2DecryptionCertificateAlias(value);
	}

	public String getAs2MdnSignatureKeyLocationElement()
	{
		// Same null-safe pattern as the decryption key location.
		return (this.webUser.getAs2MdnSignatureKeyLocation() == null)
				? null
				: this.webUser.getAs2MdnSignatureKeyLocation().getName();
	}
	
	public void setAs2MdnSignatureKeyLocationElement(String value)
	{
		// Parsed with KeyLocation.parseByName, matching the name the getter returns.
		this.webUser.setAs2MdnSignatureKeyLocation(KeyLocation.parseByName(value));
	}

	public String getAs2MdnSignatureKeyVaultNameElement()
	{
		return this.webUser.getAs2MdnSignatureKeyVaultName();
	}

	public void setAs2MdnSignatureKeyVaultNameElement(String value)
	{
		this.webUser.setAs2MdnSignatureKeyVaultName(value);
	}

	public String getAs2MdnSignatureKeyNameElement()
	{
		return this.webUser.getAs2MdnSignatureKeyName();
	}
	
	public void setAs2MdnSignatureKeyNameElement(String value)
	{
		this.webUser.setAs2MdnSignatureKeyName(value);
	}
	
	public String getAs2MdnSignatureKeyPasswordElement()
	{
		return this.webUser.getAs2MdnSignatureKeyPassword();
	}
	
	public void setAs2MdnSignatureKeyPasswordElement(String value)
	{
		this.webUser.setAs2MdnSignatureKeyPassword(value);
	}
	
	public String getAs2MdnSignatureCertificateAliasElement()
	{
		return this.webUser.getAs2MdnSignatureCertificateAlias();
	}
	
	public void setAs2MdnSignatureCertificateAliasElement(String value)
	{
		this.webUser.setAs2MdnSignatureCertificateAlias(value);
	}

	public boolean getAs2DecryptionKeyPasswordIsEncryptedElement()
	{
		return webUser.isAs2DecryptionKeyPasswordIsEncrypted();
	}

	public void setAs2DecryptionKeyPasswordIsEncryptedElement(boolean value)
	{
		webUser.setAs2DecryptionKeyPasswordIsEncrypted(value);
	}
	
	public boolean getAs2MdnSignatureKeyPasswordIsEncryptedElement()
	{
		return webUser.isAs2MdnSignatureKeyPasswordIsEncrypted();
	}

	public void setAs2MdnSignatureKeyPasswordIsEncryptedElement(boolean value)
	{
		webUser.setAs2MdnSignatureKeyPasswordIsEncrypted(value);
	}

	public boolean getPersonalAddressBookElement()
	{
		return this.webUser.isAllowPersonalAddressBook();
	}

	public void setPersonalAddressBookElement(boolean value)
	{
		this.webUser.setAllowPersonalAddressBook(value);
	}

	public boolean getRestrictSharingToAddressBookContactsElement()
	{
		return this.webUser.isRestrictToSharedAddressBook();
	}

	public void setRestrictSharingToAddressBookContactsElement(boolean value)
	{
		this.webUser.setRestrictToSharedAddressBook(value);
	}

	public String getAS4PartnerIdElement() {
		return this.webUser.getAs4PartnerId();
	}

	public void setAS4PartnerIdElement(String value) {
		this.webUser.setAs4PartnerId(value);
	}

	public String getGas4AuthTypeElement() {
		return this.webUser.getGas4AuthType();
	}

	public void setGas4AuthTypeElement(String value) {
		this.webUser.setGas4AuthType(value);
	}

	public String getAs4FingerprintElement() {
		return this.webUser.getAs4Fingerprint();
	}

	public void setAs4FingerprintElement(String value) {
		this.webUser.setAs4Fingerprint(value);
	}

	public String getAuthenticationAliasElement() {
		return this.webUser.getAuthenticationAlias();
	}

	public void setAuthenticationAliasElement(String value) {
		this.webUser.setAuthenticationAlias(value);
	}

	public WebUserVO getWrappedObject()
	{
		// Returns the object itself, not a copy, so changes made through the ...Element setters
		// are visible to the caller.
		return this.webUser;
	}

	@Override
	public String getTagName()
	{
		// Always the constant "webUser", for both constructors.
		return TAG_NAME;
	}

	public void setFilteringPeSITInfo(boolean filteringPeSITInfo) {
		// Checked at each accessor call, not at construction, so it must be set before the PeSIT
		// getters, setters and bit-stripping methods are used. Values dropped or stripped earlier
		// stay lost.
		this.filteringPeSITInfo = filteringPeSITInfo;
	}

	/**
	 * Clears each mask's bits from code, but only while filtering is on. With no masks, or with
	 * filtering off, code comes back unchanged.
	 */
	private int removePeSITBits(int code, int... masks) {
		if (!this.filteringPeSITInfo) {
			return code;
		}

		int result = code;
		for (int mask : masks) {
			// Each pass ANDs with the mask's complement, e.g. code 11 (binary 1011) with masks 2
			// and 8 becomes 9 and then 1. A repeated mask has no further effect.
			result &= ~mask;
		}
		return result;
	}
}
