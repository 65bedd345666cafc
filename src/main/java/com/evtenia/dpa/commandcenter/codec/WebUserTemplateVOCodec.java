/*
 * Adapts a WebUserTemplateVO to the AbstractXMLBean base under the tag name webUserTemplate.
 * Nearly every accessor pair reads or writes one field of the wrapped template, converting key
 * locations to and from their names and the modified time to and from milliseconds. Groups, IP
 * filter entries and the home directory are handled by nested codecs. The wrapping constructor
 * registers each of these in the inherited children list only when the template has that part,
 * while the create methods build fresh nested codecs and link their wrapped objects into the
 * template. The domain name is kept in a field of its own, copied from the template once at
 * construction.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebUserTemplateVO;

import java.sql.Timestamp;

public class WebUserTemplateVOCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "webUserTemplate";
	/**
	 * The wrapped value object; every field accessor writes straight through to it, so when a
	 * template was passed to the constructor, changes made here show on that same object.
	 */
	private WebUserTemplateVO template = null;
	private WebGroupNameListCodec webGroupListCodec = null;
	private IpFilterEntriesCodec ipFilterEntriesCodec = null;
	private VirtualFileVOCodec virtualFileCodec = null;
	/**
	 * Held apart from the template: set from the template's domain name at construction, and
	 * afterwards changed only by setDomainElement, which does not touch the template.
	 */
	private String domain = null;
	
	public WebUserTemplateVOCodec() {
		// Starts with an empty template and with no nested codecs, no children and no domain;
		// nested parts are attached later through the create methods.
		template = new WebUserTemplateVO();
	}
	
	public WebUserTemplateVOCodec(WebUserTemplateVO template) {
		this.template = template;
		// Each nested codec is built and registered as a child only when its part is non-null, so
		// a template without groups, filters or a home directory leaves that codec field null and
		// adds no child for it.
		if (template.getGroups() != null) {
			webGroupListCodec = new WebGroupNameListCodec(template.getGroups());
			children.add(this.webGroupListCodec);
		}
		if (template.getIpFilterEntries() != null) {
			ipFilterEntriesCodec = new IpFilterEntriesCodec(template.getIpFilterEntries());
			children.add(this.ipFilterEntriesCodec);
		}
		if (template.getHomeDirectory() != null) {
			virtualFileCodec = new VirtualFileVOCodec(template.getHomeDirectory());
			children.add(this.virtualFileCodec);
		}
		// Requires the template to have a non-null domain, since getDomain() is dereferenced
		// without a check; a template with no domain makes this constructor throw
		// NullPointerException.
		domain = this.template.getDomain().getName();
	}
	
	@Override
	public String getTagName() {
		return(TAG_NAME);
	}

	public String getNameElement() {
		return(template.getName());
	}
	
	public void setNameElement(String name) {
		template.setName(name);
	}

	public String getDescriptionElement() {
		return(template.getDescription());
	}
	
	public void setDescriptionElement(String description) {
		template.setDescription(description);
	}
	
	public String getCertificateKeyLocationElement() {
		// Dereferences the key location directly, so a template with no certificate key location
		// throws NullPointerException here, unlike the AS2 decryption and MDN signature getters
		// further down, which return null.
		return(template.getCertificateKeyLocation().getName());
	}
	
	public void setCertificateKeyLocationElement(String location) {
		// The name is turned back into a KeyLocation with parseByName, the counterpart of the
		// getName call the getter uses.
		template.setCertificateKeyLocation(KeyLocation.parseByName(location));
	}
	
	public String getCertificateKeyVaultNameElement() {
		return(template.getCertificateKeyVaultName());
	}
	
	public void setCertificateKeyVaultNameElement(String certificateKeyVaultName) {
		template.setCertificateKeyVaultName(certificateKeyVaultName);
	}
	
	public String getGhttpsAuthTypeElement() {
		return(template.getGhttpsAuthType());
	}
	
	public void setGhttpsAuthTypeElement(String ghttpsAuth) {
		template.setGhttpsAuthType(ghttpsAuth);
	}
	
	public String getGas2AuthTypeElement() {
		return(template.getGas2AuthType());
	}
	
	public void setGas2AuthTypeElement(String gas2AuthType) {
		template.setGas2AuthType(gas2AuthType);
	}
	
	public String getGas4AuthTypeElement() {
		return(template.getGas4AuthType());
	}
	
	public void setGas4AuthTypeElement(String gas4AuthType) {
		template.setGas4AuthType(gas4AuthType);
	}
	
	public String getGftpesAuthTypeElement() {
		return(template.getGftpesAuthType());
	}
	
	public void setGftpesAuthTypeElement(String ghttpsAuth) {
		template.setGftpesAuthType(ghttpsAuth);
	}
	
	public String getGftpsAuthTypeElement() {
		return(template.getGftpsAuthType());
	}
	
	public void setGftpsAuthTypeElement(String gftpsAuth) {
		template.setGftpsAuthType(gftpsAuth);
	}
	
	public String getGsftpAuthTypeElement() {
		return(template.getGsftpAuthType());
	}
	
	public void setGsftpAuthTypeElement(String gsftpAuth) {
		template.setGsftpAuthType(gsftpAuth);
	}
	
	public String getGoFastAuthTypeElement() {
		return(template.getGoFastAuthType());
	}
	
	public void setGoFastAuthTypeElement(String goFastAuth) {
		template.setGoFastAuthType(goFastAuth);
	}
	
	public int getExpiresAfterElement() {
		return(template.getExpiresAfter());
	}
	
	public void setExpiresAfterElement(int expires) {
		template.setExpiresAfter(expires);
	}
	
	public int getPasswordExpirationIntervalElement() {
		return(template.getPasswordExpirationInterval());
	}
	
	public void setPasswordExpirationIntervalElement(int expInterval) {
		template.setPasswordExpirationInterval(expInterval);
	}
	
	public boolean isForcePasswordChangeElement() {
		return(template.isForcePasswordChange());
	}
	
	public void setForcePasswordChange(boolean forcePasswordChange) {
		template.setForcePasswordChange(forcePasswordChange);
	}
	
	public int getServicePermissionsElement() {
		return(template.getServicePermissions());
	}
	
	public void setServicePermissionsElement(int servicePermissions) {
		template.setServicePermissions(servicePermissions);
	}
	
	public int getSecureMailPermissionsElement() {
		return(template.getSecureMailPermissions());
	}
	
	public void setSecureMailPermissionsElement(int secureMailPermissions) {
		template.setSecureMailPermissions(secureMailPermissions);
	}
	
	public String getCreatedByElement() {
		return(template.getCreatedBy());
	}
	
	public void setCreatedByElement(String createdBy) {
		template.setCreatedBy(createdBy);
	}
	
	public String getModifiedByElement() {
		return(template.getModifiedBy());
	}
	
	public void setModifiedByElement(String modifiedBy) {
		template.setModifiedBy(modifiedBy);
	}
	
	public String getModifiedOnElement() {
		// Returns null when no modification time is set; otherwise the time as milliseconds since
		// the epoch in decimal, so a timestamp 1500 ms after the epoch gives "1500".
		if (template.getModifiedOn() == null)
			return null;
		return(String.valueOf(template.getModifiedOn().getTime()));
	}
	
	public void setModifiedOnElement(long modifiedOn) {
		// Takes milliseconds as a long rather than the string the getter returns;
		// setModifiedOnElement(1500) rebuilds a Timestamp equal to the one that produced "1500".
		template.setModifiedOn(new Timestamp(modifiedOn));
	}
	
	public WebGroupNameListCodec getWebGroupCodecs() {
		// Null unless the wrapping constructor found groups on the template, or
		// createWebGroupsElement or setWebGroups assigned a codec.
		return(this.webGroupListCodec);
	}
	
	public void setWebGroups(WebGroupNameListCodec webGroupCodecs) {
		// Only replaces the field: the codec is not added to children and the template's groups
		// are left unchanged.
		this.webGroupListCodec = webGroupCodecs;
	}
	
	public boolean isIpFilterEnabled() {
		return(template.isIpFilterEnabled());
	}
	
	public void setIpFilterEnabledElement(boolean ipFilterEnabled) {
		template.setIpFilterEnabled(ipFilterEnabled);
	}
	
	public String getIpFilterTypeElement() {
		return(template.getIpFilterType());
	}
	
	public void setIpFilterTypeElement(String ipFilterType) {
		template.setIpFilterType(ipFilterType);
	}
	
	public boolean isGeneratePasswordElement() {
		return(template.isGeneratePassword());
	}
	
	public void setGeneratePasswordElement(boolean generatePassword) {
		template.setGeneratePassword(generatePassword);
	}
	
	public boolean isDisplayPasswordElement() {
		return(template.isDisplayPassword());
	}
	
	public void setDisplayPasswordElement(boolean displayPassword) {
		template.setDisplayPassword(displayPassword);
	}
	
	public boolean isEmailPasswordElement() {
		return(template.isEmailPassword());
	}
	
	public void setEmailPasswordElement(boolean emailPassword) {
		template.setEmailPassword(emailPassword);
	}
	
	public int getLoginMethodElement() {
		return(template.getLoginMethod());
	}
	
	public void setLoginMethodElement(int loginMethod) {
		template.setLoginMethod(loginMethod);
	}
	
	public String getLoginMethodNameElement() {
		return(template.getLoginMethodName());
	}
	
	public void setLoginMethodNameElement(String loginMethodName) {
		template.setLoginMethodName(loginMethodName);
	}
	
	public int getInactiveDaysElement() {
		return(template.getInactiveDays());
	}
	
	public void setInactiveDaysElement(int inactiveDays) {
		template.setInactiveDays(inactiveDays);
	}
	
	public boolean getChangePasswordPermissionElement() {
		return(this.template.getChangePasswordPermission());
	}
	
	public void setChangePasswordPermissionElement(boolean changePasswordPermission) {
		this.template.setChangePasswordPermission(changePasswordPermission);
	}

	public String getAs2SignatureKeyLocationElement() {
		// Like the certificate getter, there is no null check here, so a template without an AS2
		// signature key location throws NullPointerException.
		return(this.template.getAs2SignatureKeyLocation().getName());
	}
	
	public void setAs2SignatureKeyLocationElement(String location) {
		this.template.setAs2SignatureKeyLocation(KeyLocation.parseByName(location));
	}
	
	public String getAs2SignatureKeyVaultNameElement() {
		return(template.getAs2SignatureKeyVaultName());
	}
	
	public void setAs2SignatureKeyVaultNameElement(String signatureKeyVaultKeyName) {
		template.setAs2SignatureKeyVaultName(signatureKeyVaultKeyName);
	}

	public String getAs2UploadDirElement() {
		return(this.template.getAs2UploadDir());
	}
	
	public void setAs2UploadDirElement(String as2UploadDir) {
		this.template.setAs2UploadDir(as2UploadDir);
	}
	
	public int getAs2WhenFileExistElement() {
		return(this.template.getAs2WhenFileExist());
	}

	public void setAs2WhenFileExistElement(int as2WhenFileExist) {
		this.template.setAs2WhenFileExist(as2WhenFileExist);
	}
	
	public String getAs2RequireEncryptionElement() {
		return(this.template.getAs2RequireEncryption());
	}
	
	public void setAs2RequireEncryptionElement(String required) {
		this.template.setAs2RequireEncryption(required);
	}
	
	public String getAs2RequireSignatureElement() {
		return(this.template.getAs2RequireSignature());
	}
	
	public void setAs2RequireSignatureElement(String required) {
		this.template.setAs2RequireSignature(required);
	}
	
	public String getAs2RequireAuthenticationElement() {
		return(this.template.getAs2RequireAuthentication());
	}
	
	public void setAs2RequireAuthenticationElement(String required) {
		this.template.setAs2RequireAuthentication(required);
	}
	
	public String getAs2MdnApprovalAutomaticElement() {
		return(this.template.getAs2MdnApprovalAutomatic());
	}
	
	public void setAs2MdnApprovalAutomaticElement(String automatic) {
		this.template.setAs2MdnApprovalAutomatic(automatic);
	}
	
	public String getAs2MDNSignatureAlgorithmFormatCodeElement() {
		return(this.template.getAs2MDNSignatureAlgorithmFormatCode());
	}
	
	public void setAs2MDNSignatureAlgorithmFormatCodeElement(String as2MDNSignatureAlgorithmFormatCode) {
		this.template.setAs2MDNSignatureAlgorithmFormatCode(as2MDNSignatureAlgorithmFormatCode);
	}
	
	public int getMaxSessionsElement() {
		return(this.template.getMaxSessions());
	}
	
	public void setMaxSessionsElement(int max) {
		this.template.setMaxSessions(max);
	}
	
	public boolean getInviteUserPermissionElement() {
		return(this.template.getInviteUserPermission());
	}
	
	public void setInviteUserPermissionElement(boolean inviteUserPermission) {
		this.template.setInviteUserPermission(inviteUserPermission);
	}
	
	public int getLimitTimeElement() {
		return(this.template.getLimitTime());
	}
	
	public void setLimitTimeElement(int limitTime) {
		this.template.setLimitTime(limitTime);
	}
	
	public String getLimitTimeStartElement() {
		return(this.template.getLimitTimeStart());
	}
	
	public void setLimitTimeStartElement(String start) {
		this.template.setLimitTimeStart(start);
	}
	
	public String getLimitTimeEndElement() {
		return(this.template.getLimitTimeEnd());
	}
	
	public void setLimitTimeEndElement(String end) {
		this.template.setLimitTimeEnd(end);
	}
	
	public int getLimitDaysElement() {
		return(this.template.getLimitDays());
	}
	
	public void setLimitDaysElement(int limitDays) {
		this.template.setLimitDays(limitDays);
	}
	
	public int getLimitDaysOfWeekElement() {
		return(this.template.getLimitDaysOfWeek());
	}
	
	public void setLimitDaysOfWeekElement(int daysValue) {
		this.template.setLimitDaysOfWeek(daysValue);
	}
	
	public boolean getViewActivityPermissionElement() {
		return(this.template.getViewActivityPermission());
	}
	
	public void setViewActivityPermissionElement(boolean viewActivityPermission) {
		this.template.setViewActivityPermission(viewActivityPermission);
	}
	
	public boolean isGoDrivePermissionElement() {
		return(this.template.isGoDrivePermission());
	}
	
	public void setGoDrivePermissionElement(boolean permission) {
		this.template.setGoDrivePermission(permission);
	}
	
	public String getGoDriveAccessTypeElement() {
		// Reads the same GoDrive access type code as getGoDriveAccessElement; the two accessor
		// pairs share one template field, so a write through either replaces the value both
		// return.
		return(this.template.getGoDriveAccessTypeCode());
	}
	
	public void setGoDriveAccessTypeElement(String code) {
		this.template.setGoDriveAccessTypeCode(code);
	}
	
	public boolean getSecureFolderPermissionElement() {
		return template.getSecureFolderPermission();
	}

	public void setSecureFolderPermissionElement(boolean secureFolderPermission) {
		this.template.setSecureFolderPermission(secureFolderPermission);
	}
	
	public boolean getSecureFormPermissionElement() {
		return template.getSecureFormPermission();
	}

	public void setSecureFormPermissionElement(boolean secureFormPermission) {
		this.template.setSecureFormPermission(secureFormPermission);
	}
	
	public String getGoDriveDiskQuotaOptionCodeElement() {
		return(this.template.getGoDriveDiskQuotaOptionCode());
	}

	public void setGoDriveDiskQuotaOptionCodeElement(String goDriveDiskQuotaOptionCode) {
		this.template.setGoDriveDiskQuotaOptionCode(goDriveDiskQuotaOptionCode);
	}
	
	public int getGoDriveDiskSpaceElement() {
		return(this.template.getGoDriveDiskSpace());
	}
	
	public void setGoDriveDiskSpaceElement(int goDriveDiskSpace) {
		this.template.setGoDriveDiskSpace(goDriveDiskSpace);
	}
	
	public String getGoDriveDiskSpaceUnitElement() {
		return(this.template.getGoDriveDiskSpaceUnitCode());
	}

	public void setGoDriveDiskSpaceUnitElement(String goDriveDiskSpaceUnitCode) {
		this.template.setGoDriveDiskSpaceUnitCode(goDriveDiskSpaceUnitCode);
	}
	
	public String getGhttpsTwoFactorAuthTypeCode() {
		return(this.template.getGhttpsTwoFactorAuthTypeCode());
	}

	public void setGhttpsTwoFactorAuthTypeCode(String ghttpsTwoFactorAuthTypeCode) {
		this.template.setGhttpsTwoFactorAuthTypeCode(ghttpsTwoFactorAuthTypeCode);
	}
	
	public String getGoDriveAccessElement() {
		// Same template field as getGoDriveAccessTypeElement, read under a second name.
		return(this.template.getGoDriveAccessTypeCode());
	}
	
	public void setGoDriveAccessElement(String goDriveAccessTypeCode) {
		this.template.setGoDriveAccessTypeCode(goDriveAccessTypeCode);
	}
	
	public IpFilterEntriesCodec getIpFilterEntries() {
		return(this.ipFilterEntriesCodec);
	}
	
	public void setIpFilterEntries(IpFilterEntriesCodec ipFilterEntriesCodec) {
		// Only replaces the field: the codec is not added to children and the template's filter
		// entries are left unchanged.
		this.ipFilterEntriesCodec = ipFilterEntriesCodec;
	}
	
	public void setDomainElement(String domain) {
		// Changes only this codec's copy of the domain name; the template's domain object is left
		// as it was.
		this.domain = domain;
	}
	
	public String getDomainElement() {
		return(this.domain);
	}
	
	public boolean getGoDriveLinkPermissionElement() {
		return(this.template.getGoDriveLinkPermission());
	}
	
	public void setGoDriveLinkPermissionElement(boolean goDriveLinkPermission) {
		this.template.setGoDriveLinkPermission(goDriveLinkPermission);
	}

	public WebGroupNameListCodec createWebGroupsElement() {
		// Replaces any previous group codec, then points the template's groups at the new codec's
		// wrapped object so both refer to it; the codec is returned for filling in but is not
		// added to children.
		webGroupListCodec = new WebGroupNameListCodec();
		this.template.setGroups(webGroupListCodec.getWrappedObject());
		return(webGroupListCodec);
	}
	
	public VirtualFileVOCodec createVirtualFileElement() {
		// Replaces any previous home directory codec and sets the template's home directory to the
		// new codec's wrapped object; as with groups, the codec is returned but not added to
		// children.
		virtualFileCodec = new VirtualFileVOCodec();
		this.template.setHomeDirectory(virtualFileCodec.getWrappedObject());
		return(virtualFileCodec);
	}
	
	 /**
     * @return Returns the as2DecryptionKeyLocation.
     */
	public String getAs2DecryptionKeyLocationElement() {
		// Returns null when no decryption key location is set, rather than failing as the
		// certificate getter does.
		if (this.template.getAs2DecryptionKeyLocation() == null)
			return(null);
		return(this.template.getAs2DecryptionKeyLocation().getName());
	}
    /**
     * @param as2DecryptionKeyLocation The as2DecryptionKeyLocation to set.
     */
	public void setAs2DecryptionKeyLocationElement(String as2DecryptionKeyLocation) {
		this.template.setAs2DecryptionKeyLocation(KeyLocation.parseByName(as2DecryptionKeyLocation));
	}
	
	/**
	 * @return the as2DecryptionKeyVaultName
	 */
	public String getAs2DecryptionKeyVaultNameElement() {
		return(template.getAs2DecryptionKeyVaultName());
	}
	/**
	 * @param as2DecryptionKeyVaultName the as2DecryptionKeyVaultName to set
	 */
	public void setAs2DecryptionKeyVaultNameElement(String as2DecryptionKeyVaultName) {
		template.setAs2DecryptionKeyVaultName(as2DecryptionKeyVaultName);
	}
	/**
	 * @return the as2MdnSignatureKeyLocation
	 */
	public String getAs2MdnSignatureKeyLocationElement() {
		// Returns null when no MDN signature key location is set; otherwise the location's name,
		// which the setter turns back into a KeyLocation with parseByName.
		if (this.template.getAs2MdnSignatureKeyLocation() == null)
			return(null);
		return(this.template.getAs2MdnSignatureKeyLocation().getName());
	}
	/**
	 * @param as2MdnSignatureKeyLocation the as2MdnSignatureKeyLocation to set
	 */
	public void setAs2MdnSignatureKeyLocationElement(String as2MdnSignatureKeyLocation) {
		this.template.setAs2MdnSignatureKeyLocation(KeyLocation.parseByName(as2MdnSignatureKeyLocation));
	}
	
	public String getAs2MdnSignatureKeyVaultNameElement() {
		return(template.getAs2MdnSignatureKeyVaultName());
	}

	public void setAs2MdnSignatureKeyVaultNameElement(String as2mdnSignatureKeyVaultName) {
		template.setAs2MdnSignatureKeyVaultName(as2mdnSignatureKeyVaultName);
	}
	
	public boolean getPersonalAddressBookElement() {
		// The element name differs from the template property: this reads the template's
		// allow-personal-address-book flag.
		return(this.template.isAllowPersonalAddressBook());
	}
	
	public void setPersonalAddressBookElement(boolean allowPersonalAddressBook) {
		this.template.setAllowPersonalAddressBook(allowPersonalAddressBook);
	}
	
	public boolean getRestrictSharingToAddressBookContactsElement() {
		// Maps to the template's restrict-to-shared-address-book flag, under a different element
		// name.
		return(this.template.isRestrictToSharedAddressBook());
	}
	
	public void setRestrictSharingToAddressBookContactsElement(boolean restrictSharingToAddressBookContacts) {
		this.template.setRestrictToSharedAddressBook(restrictSharingToAddressBookContacts);
	}
	
	public String getPesitAuthTypeElement() {
		return(template.getPesitAuthType());
	}
	
	public void setPesitAuthTypeElement(String pesitAuthType) {
		template.setPesitAuthType(pesitAuthType);
	}
}
