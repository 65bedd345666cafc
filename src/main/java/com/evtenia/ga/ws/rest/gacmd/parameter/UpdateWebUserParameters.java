/*
 * Gathers the optional settings of a web user update into one object: profile text, per-protocol
 * authentication types and fingerprints, permission flags, session and access limits, and AS2 key
 * and message options. Every field starts null and every setter stores its argument unchanged, so
 * a field never set reads back null, distinct from false or an empty string. Counts, intervals and
 * dates are held as strings with no parsing or range check here. The two String array fields are
 * held by reference rather than copied.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class UpdateWebUserParameters
{
	/**
	 * The six profile strings below take any text, including empty; null is the only marker of a
	 * value that was not supplied.
	 */
	private String firstName = null;
	private String lastName = null;
	private String description = null;
	private String organization = null;
	private String email = null;
	private String phoneNumber = null;
	/**
	 * A Boolean wrapper, so its three states are true, false and null; unboxing a null read into a
	 * primitive boolean throws NullPointerException, so callers must test for null first.
	 */
	private Boolean enabled = null;
	/**
	 * Country and number of the mobile phone are separate fields; setting one leaves the other as
	 * it was, and no check here requires them together.
	 */
	private String mobilePhoneCountry = null;
	private String mobilePhoneNumber = null;
	/**
	 * Free text; nothing in this class limits it to a fixed set of values, so any string,
	 * including a misspelled one, is stored.
	 */
	private String loginMethod = null;
	/**
	 * Read through isAllowUserToChangePassword, which still returns the wrapper and so may return
	 * null.
	 */
	private Boolean allowUserToChangePassword = null;
	/**
	 * Stored as text: "90" stays the string "90", and a non-number such as "abc" is kept just as
	 * well, since no conversion happens here.
	 */
	private String passwordExpirationInterval = null;
	/**
	 * Location and vault of the authentication certificate key are set independently; nothing here
	 * requires the vault when the location is given, or the other way round.
	 */
	private String authCertificateKeyLocation = null;
	private String authCertificateKeyVault = null;
	/**
	 * Eight per-protocol authentication type strings follow, one per protocol name in the field;
	 * each is independent, so changing the HTTPS type leaves the SFTP one untouched.
	 */
	private String httpsAuthType = null;
	private String as2AuthType = null;
	private String as4AuthType = null;
	private String ftpesAuthType = null;
	private String ftpsAuthType = null;
	private String gofastAuthType = null;
	private String sftpAuthType = null;
	private String pesitAuthType = null;
	/**
	 * Fingerprint strings per protocol, kept exactly as passed, with case, spaces and separators
	 * unchanged; no format check or normalisation takes place.
	 */
	private String httpsFingerprint = null;
	private String as2Fingerprint = null;
	private String as4Fingerprint = null;
	private String ftpesFingerprint = null;
	private String ftpsFingerprint = null;
	private String gofastFingerprint = null;
	private String pesitFingerprint = null;
	/**
	 * Separate from httpsAuthType; setting one does not change the other.
	 */
	private String httpsTwoFactorAuthType = null;
	/**
	 * The array is kept by reference: the setter stores the caller's array and the getter hands
	 * back that same array, so editing its elements afterwards changes this object's value. A null
	 * array and an empty array are distinct values here.
	 */
	private String[] servicePermissions = null;
	/**
	 * Permission flags are Boolean wrappers, each able to stay null on its own; the access and
	 * disk space strings sit between them.
	 */
	private Boolean goDrivePermission = null;
	/**
	 * Access mode and disk space limit are plain strings; a limit such as "500" is not parsed into
	 * a number in this class.
	 */
	private String goDriveAccess = null;
	private String goDriveDiskSpaceLimit = null;
	private Boolean goDriveLinkPermission = null;
	private Boolean secureFoldersPermission = null;
	private Boolean secureFormsPermission = null;
	private Boolean sendSecureMailPermission = null;
	private Boolean sendInvitationsPermission = null;
	private Boolean viewActivityReportPermission = null;
	/**
	 * Kept as text, so "0", "-1" or "10" are all stored unchanged; this class assigns no meaning
	 * or range to the count.
	 */
	private String maxConcurrentSessions = null;
	/**
	 * The on/off flag and ipFilterType are separate fields; setting the type does not set this
	 * flag, and no check ties the two together.
	 */
	private Boolean enableIpFilter = null;
	private String ipFilterType = null;
	/**
	 * Expiry stored as a plain string; no date parsing happens here, so any date format passes
	 * through unchanged.
	 */
	private String accountExpiresOn = null;
	/**
	 * Time-of-day limit is a single string, while limitedDays is a String array with the same
	 * by-reference handling as servicePermissions.
	 */
	private String limitTimeOfDay = null;
	private String[] limitedDays = null;
	/**
	 * Day count as text, with no numeric conversion or range check.
	 */
	private String inactiveDays = null;
	/**
	 * AS2 settings start here; each is a separate nullable string, set and read without any check
	 * across them.
	 */
	private String as2Id = null;
	/**
	 * The four message decryption key fields, location, vault, name and password, are set one by
	 * one; nothing here keeps them consistent with each other.
	 */
	private String as2MessageDecryptionKeyLocation = null;
	private String as2MessageDecryptionKeyVault = null;
	private String as2MessageDecryptionKeyName = null;
	private String as2MessageDecryptionKeyPassword = null;
	/**
	 * The signature key group has location, vault and name fields only, each stored independently.
	 */
	private String as2SignatureKeyLocation = null;
	private String as2SignatureKeyVault = null;
	private String as2SignatureKeyName = null;
	private String as2DefaultUploadFolder = null;
	/**
	 * Text choice for an existing file, stored as given; this class does not restrict it to known
	 * values.
	 */
	private String as2WhenFileExists = null;
	/**
	 * These require flags are Strings, unlike the Boolean permission flags, so text such as "true"
	 * is kept as text and never converted to a Boolean here.
	 */
	private String as2RequireEncryption = null;
	private String as2RequireSignature = null;
	private String as2RequireAuthentication = null;
	private String as2AsynchronousMDNApproval = null;
	/**
	 * The MDN signature key group mirrors the decryption key group with location, vault, name and
	 * password fields, each stored independently.
	 */
	private String as2MDNSignatureKeyLocation = null;
	private String as2MDNSignatureKeyVault = null;
	private String as2MDNSignatureKeyName = null;
	private String as2MDNSignatureKeyPassword = null;
	/**
	 * Signature algorithm format string, stored verbatim.
	 */
	private String as2SignatureAlgorithmFormat = null;
	/**
	 * Two address book flags, both Boolean wrappers that may stay null; one is read through an
	 * is-prefixed getter and the other through a get-prefixed one.
	 */
	private Boolean addressBookPersonal = null;
	private Boolean addressBookRestrictShared = null;
	/**
	 * Alias string, kept exactly as given, with null meaning not supplied.
	 */
	private String authenticationAlias = null;
	
	/**
	 * The only constructor takes no arguments and leaves every field null; values arrive solely
	 * through the setters.
	 */
	public UpdateWebUserParameters()
	{
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getOrganization()
	{
		return organization;
	}

	public void setOrganization(String organization)
	{
		this.organization = organization;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Returns the wrapper; the result is null when setEnabled was never called or was called with
	 * null.
	 */
	public Boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(Boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getMobilePhoneNumber()
	{
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber)
	{
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public String getMobilePhoneCountry()
	{
		return mobilePhoneCountry;
	}

	public void setMobilePhoneCountry(String mobilePhoneCountry)
	{
		this.mobilePhoneCountry = mobilePhoneCountry;
	}

	public String getLoginMethod()
	{
		return loginMethod;
	}

	public void setLoginMethod(String loginMethod)
	{
		this.loginMethod = loginMethod;
	}

	/**
	 * Is-prefixed but returns Boolean, not boolean, so the result may be null; test for null
	 * before using it in a condition.
	 */
	public Boolean isAllowUserToChangePassword()
	{
		return allowUserToChangePassword;
	}

	public void setAllowUserToChangePassword(Boolean allowUserToChangePassword)
	{
		this.allowUserToChangePassword = allowUserToChangePassword;
	}

	public String getPasswordExpirationInterval()
	{
		return passwordExpirationInterval;
	}

	public void setPasswordExpirationInterval(String passwordExpirationInterval)
	{
		this.passwordExpirationInterval = passwordExpirationInterval;
	}

	public String getAuthCertificateKeyLocation()
	{
		return authCertificateKeyLocation;
	}

	public void setAuthCertificateKeyLocation(String authCertificateKeyLocation)
	{
		this.authCertificateKeyLocation = authCertificateKeyLocation;
	}

	public String getAuthCertificateKeyVault()
	{
		return authCertificateKeyVault;
	}

	public void setAuthCertificateKeyVault(String authCertificateKeyVault)
	{
		this.authCertificateKeyVault = authCertificateKeyVault;
	}

	public String getHttpsAuthType()
	{
		return httpsAuthType;
	}

	public void setHttpsAuthType(String httpsAuthType)
	{
		this.httpsAuthType = httpsAuthType;
	}

	public String getAs2AuthType()
	{
		return as2AuthType;
	}

	public void setAs2AuthType(String as2AuthType)
	{
		this.as2AuthType = as2AuthType;
	}

	public String getAs4AuthType()
	{
		return as4AuthType;
	}

	public void setAs4AuthType(String as4AuthType)
	{
		this.as4AuthType = as4AuthType;
	}

	public String getFtpesAuthType()
	{
		return ftpesAuthType;
	}

	public void setFtpesAuthType(String ftpesAuthType)
	{
		this.ftpesAuthType = ftpesAuthType;
	}

	public String getFtpsAuthType()
	{
		return ftpsAuthType;
	}

	public void setFtpsAuthType(String ftpsAuthType)
	{
		this.ftpsAuthType = ftpsAuthType;
	}

	public String getGofastAuthType()
	{
		return gofastAuthType;
	}

	public void setGofastAuthType(String gofastAuthType)
	{
		this.gofastAuthType = gofastAuthType;
	}

	public String getSftpAuthType()
	{
		return sftpAuthType;
	}

	public void setSftpAuthType(String sftpAuthType)
	{
		this.sftpAuthType = sftpAuthType;
	}

	public String getHttpsFingerprint()
	{
		return httpsFingerprint;
	}

	public void setHttpsFingerprint(String httpsFingerprint)
	{
		this.httpsFingerprint = httpsFingerprint;
	}

	public String getAs2Fingerprint()
	{
		return as2Fingerprint;
	}

	public void setAs2Fingerprint(String as2Fingerprint)
	{
		this.as2Fingerprint = as2Fingerprint;
	}

	public String getAs4Fingerprint()
	{
		return as4Fingerprint;
	}

	public void setAs4Fingerprint(String as4Fingerprint)
	{
		this.as4Fingerprint = as4Fingerprint;
	}

	public String getFtpesFingerprint()
	{
		return ftpesFingerprint;
	}

	public void setFtpesFingerprint(String ftpesFingerprint)
	{
		this.ftpesFingerprint = ftpesFingerprint;
	}

	public String getFtpsFingerprint()
	{
		return ftpsFingerprint;
	}

	public void setFtpsFingerprint(String ftpsFingerprint)
	{
		this.ftpsFingerprint = ftpsFingerprint;
	}

	public String getGofastFingerprint()
	{
		return gofastFingerprint;
	}

	public void setGofastFingerprint(String gofastFingerprint)
	{
		this.gofastFingerprint = gofastFingerprint;
	}

	public String getHttpsTwoFactorAuthType()
	{
		return httpsTwoFactorAuthType;
	}

	public void setHttpsTwoFactorAuthType(String httpsTwoFactorAuthType)
	{
		this.httpsTwoFactorAuthType = httpsTwoFactorAuthType;
	}

	/**
	 * Returns the stored array itself, not a copy; callers that change its elements change this
	 * object.
	 */
	public String[] getServicePermissions()
	{
		return servicePermissions;
	}

	/**
	 * Keeps the passed array reference, so later edits by the caller show through
	 * getServicePermissions.
	 */
	public void setServicePermissions(String[] servicePermissions)
	{
		this.servicePermissions = servicePermissions;
	}

	/**
	 * Like the other is-prefixed getters in this class, returns the wrapper and may return null.
	 */
	public Boolean isGoDrivePermission()
	{
		return goDrivePermission;
	}

	public void setGoDrivePermission(Boolean goDrivePermission)
	{
		this.goDrivePermission = goDrivePermission;
	}

	public String getGoDriveAccess()
	{
		return goDriveAccess;
	}

	public void setGoDriveAccess(String goDriveAccess)
	{
		this.goDriveAccess = goDriveAccess;
	}

	public String getGoDriveDiskSpaceLimit()
	{
		return goDriveDiskSpaceLimit;
	}

	public void setGoDriveDiskSpaceLimit(String goDriveDiskSpaceLimit)
	{
		this.goDriveDiskSpaceLimit = goDriveDiskSpaceLimit;
	}

	public Boolean isGoDriveLinkPermission()
	{
		return goDriveLinkPermission;
	}

	public void setGoDriveLinkPermission(Boolean goDriveLinkPermission)
	{
		this.goDriveLinkPermission = goDriveLinkPermission;
	}

	public Boolean isSecureFoldersPermission()
	{
		return secureFoldersPermission;
	}

	public void setSecureFoldersPermission(Boolean secureFoldersPermission)
	{
		this.secureFoldersPermission = secureFoldersPermission;
	}

	public Boolean isSecureFormsPermission()
	{
		return secureFormsPermission;
	}

	public void setSecureFormsPermission(Boolean secureFormsPermission)
	{
		this.secureFormsPermission = secureFormsPermission;
	}

	public Boolean isSendSecureMailPermission()
	{
		return sendSecureMailPermission;
	}

	public void setSendSecureMailPermission(Boolean sendSecureMailPermission)
	{
		this.sendSecureMailPermission = sendSecureMailPermission;
	}

	public Boolean isSendInvitationsPermission()
	{
		return sendInvitationsPermission;
	}

	public void setSendInvitationsPermission(Boolean sendInvitationsPermission)
	{
		this.sendInvitationsPermission = sendInvitationsPermission;
	}

	public Boolean isViewActivityReportPermission()
	{
		return viewActivityReportPermission;
	}

	public void setViewActivityReportPermission(Boolean viewActivityReportPermission)
	{
		this.viewActivityReportPermission = viewActivityReportPermission;
	}

	public String getMaxConcurrentSessions()
	{
		return maxConcurrentSessions;
	}

	public void setMaxConcurrentSessions(String maxConcurrentSessions)
	{
		this.maxConcurrentSessions = maxConcurrentSessions;
	}

	public Boolean isEnableIpFilter()
	{
		return enableIpFilter;
	}

	public void setEnableIpFilter(Boolean enableIpFilter)
	{
		this.enableIpFilter = enableIpFilter;
	}

	public String getIpFilterType()
	{
		return ipFilterType;
	}

	public void setIpFilterType(String ipFilterType)
	{
		this.ipFilterType = ipFilterType;
	}

	public String getAccountExpiresOn()
	{
		return accountExpiresOn;
	}

	public void setAccountExpiresOn(String accountExpiresOn)
	{
		this.accountExpiresOn = accountExpiresOn;
	}

	public String getLimitTimeOfDay()
	{
		return limitTimeOfDay;
	}

	public void setLimitTimeOfDay(String limitTimeOfDay)
	{
		this.limitTimeOfDay = limitTimeOfDay;
	}

	/**
	 * Returns the same array that setLimitedDays received, not a copy.
	 */
	public String[] getLimitedDays()
	{
		return limitedDays;
	}

	/**
	 * Stores the reference as given; null clears the value back to unset.
	 */
	public void setLimitedDays(String[] limitedDays)
	{
		this.limitedDays = limitedDays;
	}

	public String getInactiveDays()
	{
		return inactiveDays;
	}

	public void setInactiveDays(String inactiveDays)
	{
		this.inactiveDays = inactiveDays;
	}

	public String getAs2Id()
	{
		return as2Id;
	}

	public void setAs2Id(String as2Id)
	{
		this.as2Id = as2Id;
	}

	public String getAs2MessageDecryptionKeyLocation()
	{
		return as2MessageDecryptionKeyLocation;
	}

	public void setAs2MessageDecryptionKeyLocation(String as2MessageDecryptionKeyLocation)
	{
		this.as2MessageDecryptionKeyLocation = as2MessageDecryptionKeyLocation;
	}

	public String getAs2MessageDecryptionKeyVault()
	{
		return as2MessageDecryptionKeyVault;
	}

	public void setAs2MessageDecryptionKeyVault(String as2MessageDecryptionKeyVault)
	{
		this.as2MessageDecryptionKeyVault = as2MessageDecryptionKeyVault;
	}

	public String getAs2MessageDecryptionKeyName()
	{
		return as2MessageDecryptionKeyName;
	}

	public void setAs2MessageDecryptionKeyName(String as2MessageDecryptionKeyName)
	{
		this.as2MessageDecryptionKeyName = as2MessageDecryptionKeyName;
	}

	/**
	 * Returns the decryption key password string as it was set; the result is null when it was
	 * never set.
	 */
	public String getAs2MessageDecryptionKeyPassword()
	{
		return as2MessageDecryptionKeyPassword;
	}

	public void setAs2MessageDecryptionKeyPassword(String as2MessageDecryptionKeyPassword)
	{
		this.as2MessageDecryptionKeyPassword = as2MessageDecryptionKeyPassword;
	}

	public String getAs2SignatureKeyLocation()
	{
		return as2SignatureKeyLocation;
	}

	public void setAs2SignatureKeyLocation(String as2SignatureKeyLocation)
	{
		this.as2SignatureKeyLocation = as2SignatureKeyLocation;
	}

	public String getAs2SignatureKeyVault()
	{
		return as2SignatureKeyVault;
	}

	public void setAs2SignatureKeyVault(String as2SignatureKeyVault)
	{
		this.as2SignatureKeyVault = as2SignatureKeyVault;
	}

	public String getAs2SignatureKeyName()
	{
		return as2SignatureKeyName;
	}

	public void setAs2SignatureKeyName(String as2SignatureKeyName)
	{
		this.as2SignatureKeyName = as2SignatureKeyName;
	}

	public String getAs2DefaultUploadFolder()
	{
		return as2DefaultUploadFolder;
	}

	public void setAs2DefaultUploadFolder(String as2DefaultUploadFolder)
	{
		this.as2DefaultUploadFolder = as2DefaultUploadFolder;
	}

	public String getAs2WhenFileExists()
	{
		return as2WhenFileExists;
	}

	public void setAs2WhenFileExists(String as2WhenFileExists)
	{
		this.as2WhenFileExists = as2WhenFileExists;
	}

	public String getAs2RequireEncryption()
	{
		return as2RequireEncryption;
	}

	public void setAs2RequireEncryption(String as2RequireEncryption)
	{
		this.as2RequireEncryption = as2RequireEncryption;
	}

	public String getAs2RequireSignature()
	{
		return as2RequireSignature;
	}

	public void setAs2RequireSignature(String as2RequireSignature)
	{
		this.as2RequireSignature = as2RequireSignature;
	}

	public String getAs2RequireAuthentication()
	{
		return as2RequireAuthentication;
	}

	public void setAs2RequireAuthentication(String as2RequireAuthentication)
	{
		this.as2RequireAuthentication = as2RequireAuthentication;
	}

	public String getAs2AsynchronousMDNApproval()
	{
		return as2AsynchronousMDNApproval;
	}

	public void setAs2AsynchronousMDNApproval(String as2AsynchronousMDNApproval)
	{
		this.as2AsynchronousMDNApproval = as2AsynchronousMDNApproval;
	}

	public String getAs2MDNSignatureKeyLocation()
	{
		return as2MDNSignatureKeyLocation;
	}

	public void setAs2MDNSignatureKeyLocation(String as2MDNSignatureKeyLocation)
	{
		this.as2MDNSignatureKeyLocation = as2MDNSignatureKeyLocation;
	}

	public String getAs2MDNSignatureKeyVault()
	{
		return as2MDNSignatureKeyVault;
	}

	public void setAs2MDNSignatureKeyVault(String as2MDNSignatureKeyVault)
	{
		this.as2MDNSignatureKeyVault = as2MDNSignatureKeyVault;
	}

	public String getAs2MDNSignatureKeyName()
	{
		return as2MDNSignatureKeyName;
	}

	public void setAs2MDNSignatureKeyName(String as2MDNSignatureKeyName)
	{
		this.as2MDNSignatureKeyName = as2MDNSignatureKeyName;
	}

	public String getAs2MDNSignatureKeyPassword()
	{
		return as2MDNSignatureKeyPassword;
	}

	public void setAs2MDNSignatureKeyPassword(String as2MDNSignatureKeyPassword)
	{
		this.as2MDNSignatureKeyPassword = as2MDNSignatureKeyPassword;
	}

	public String getAs2SignatureAlgorithmFormat()
	{
		return as2SignatureAlgorithmFormat;
	}

	public void setAs2SignatureAlgorithmFormat(String as2SignatureAlgorithmFormat)
	{
		this.as2SignatureAlgorithmFormat = as2SignatureAlgorithmFormat;
	}

	public Boolean isAddressBookPersonal()
	{
		return addressBookPersonal;
	}

	public void setAddressBookPersonal(Boolean addressBookPersonal)
	{
		this.addressBookPersonal = addressBookPersonal;
	}

	/**
	 * Uses the get prefix, unlike isAddressBookPersonal, so code that looks up accessors by name
	 * must use this exact name.
	 */
	public Boolean getAddressBookRestrictShared()
	{
		return addressBookRestrictShared;
	}

	public void setAddressBookRestrictShared(Boolean addressBookRestrictShared)
	{
		this.addressBookRestrictShared = addressBookRestrictShared;
	}

	public String getPesitAuthType()
	{
		return pesitAuthType;
	}

	public void setPesitAuthType(String pesitAuthType)
	{
		this.pesitAuthType = pesitAuthType;
	}

	public String getPesitFingerprint()
	{
		return pesitFingerprint;
	}

	public void setPesitFingerprint(String pesitFingerprint)
	{
		this.pesitFingerprint = pesitFingerprint;
	}

	public String getAuthenticationAlias()
	{
		return authenticationAlias;
	}

	public void setAuthenticationAlias(String authenticationAlias)
	{
		this.authenticationAlias = authenticationAlias;
	}
}
