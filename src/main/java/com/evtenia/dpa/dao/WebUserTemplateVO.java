/*
 * Holds the settings of one web user template and works out effective, "consolidated" values by
 * merging the template's own settings with the web groups it belongs to. Most members plainly
 * store auth type strings, key locations, AS2 options, time and day limits, and GoDrive options. A
 * few pass through to a WebUserTemplateExtensionVO that the constructor creates. Each consolidated
 * getter computes its value on first call from the template field plus the groups list, then
 * caches it in a field that holds a sentinel (-1, null or a false flag) until then. So setGroups
 * must run before the first consolidated call, and the isXxxAllowed checks read only those cached,
 * merged values.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.validation.FileBasedValidationInterface;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.webusertemplate.WebUserTemplateExtensionVO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Web User Template Structure.
 *
 */
public class WebUserTemplateVO implements Serializable, FileBasedValidationInterface{
	
	/** Serial Version UID */
	private static final long serialVersionUID = 2269729132852017274L;
	
	/** Web User Template Id */
	private int templateId = 0;
	
	//BASE INFO
	
	/** Web User Template Name */
	private String name = null;
	
	/** Web User Template Description */
	private String description = null;
	
	/** GHTTPS Auth Type */
	private String ghttpsAuthType = null;
	
	/** GAS2 Auth Type */
	private String gas2AuthType = null;
	
	/** GFTPES Auth Type */
	private String gftpesAuthType = null;
	
	/** GFTPS Auth Type */
	private String gftpsAuthType = null;
	
	/** GSFTP Auth Type */
	private String gsftpAuthType = null;
	
	/** GoFast Auth Type */
	private String goFastAuthType = null;
	
	/** Certificate Key Location */
	private KeyLocation certificateKeyLocation = null;
	
	/** Certificate Key Vault Name */
	private String certificateKeyVaultName = null;
	
	/** Expires After */
	private int expiresAfter = 0;
	
	/** When this value > 0 , users password expire after 'passwordExpirationInterval' days */
	private int passwordExpirationInterval = 0;	
	
	/** Force Password Change */
	private boolean forcePasswordChange = false;
	
	//DIRECTORIES
	
	/** Home Directory*/
	private VirtualFileVO homeDirectory = null;
	
	//PERMISSIONS
	
	/** Service Permissions */
	private int servicePermissions = 0;
	
	/** Secure Mail Permissions */
	private int secureMailPermissions = 0;
	
	//INTERNAL INFO
	
	private String createdBy = null;
	/**
	 * Creation and modification audit values are stored as given; nothing in this class sets them
	 * itself.
	 */
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	/**
	 * Web groups whose permissions are merged into the consolidated values; it stays null until
	 * setGroups, and the consolidated getters treat null and empty the same way.
	 */
	private List<WebGroupVO> groups = null;
	
	/**
	 * -1 means the merged bit mask has not been computed yet; any other value is returned as is by
	 * the consolidated getter, and setGroups or setServicePermissions do not reset it.
	 */
	private int consolidatedServicePermissions = -1;
	/**
	 * Same -1 "not yet computed" marker as the service mask, used for the merged secure mail bit
	 * mask.
	 */
	private int consolidatedSecureMailPermissions = -1;
	
	/**
	 * The IP filter flag, its type string and its entry list are kept independently; this class
	 * does not check them against each other.
	 */
	private boolean ipFilterEnabled = false;
	/**
	 * Stored as an opaque string and never interpreted here.
	 */
	private String ipFilterType = null;
	/**
	 * The list reference is stored and returned directly, so callers that change it change the
	 * template's entries.
	 */
	private List<CustomString> ipFilterEntries = null;
	
	/**
	 * The three password-handling flags are independent booleans stored as given, with no rule
	 * here linking one to another.
	 */
	private boolean generatePassword = false;
	private boolean displayPassword = false;
	private boolean emailPassword = false;
	
	/**
	 * 0 means "not set", in which case isInternalLoginMethod falls back to the web user default
	 * login method from LoginSettings.
	 */
	private int loginMethod = 0;
	/**
	 * Kept alongside the numeric id but never checked against it.
	 */
	private String loginMethodName = null;
	
	/** Inactive Days */
	private int inactiveDays = 0;
	
	/** Change Password Permission */
	private boolean changePasswordPermission = false;
	
	/** Consolidated Change Password Permission */
	private Boolean consolidatedChangePasswordPermission = null;
	
	/** AS2 Signature Key Location */
	private KeyLocation as2SignatureKeyLocation = null;
	
	/** AS2 Signature Key Vault Name */
	private String as2SignatureKeyVaultName = null;
	
	/** AS2 Upload Dir */
	private String as2UploadDir = null;
	
	/** AS2 When File Exist */
	private int as2WhenFileExist = -1;
	
	/** AS2 Require Encryption */
	private String as2RequireEncryption = null;
	
	/** AS2 Require Signature */
	private String as2RequireSignature = null;
	
	/** AS2 Require Authentication */
	private String as2RequireAuthentication = null;
	
	/** AS2 MDN Approval Automatic */
	private String as2MdnApprovalAutomatic = null;
	
	/** AS2 MDN Signature Algorithm Format Code */
	private String as2MDNSignatureAlgorithmFormatCode = null;
	
	/** Maximum Concurrent Sessions */
	private int maxSessions = -1;
	
	/** User Invitation Permission */
	private boolean inviteUserPermission = false;
	
	/** Consolidated Invite User Permission */
	private Boolean consolidatedInviteUserPermission = null;
	
	/** Limit Time */
	private int limitTime = 0;
	
	/** Limit Time Start */
	private String limitTimeStart = null;
	
	/** Limit Time End */
	private String limitTimeEnd = null;
	
	/** Limit Days */
	private int limitDays = 0;
	
	/** Limit Days Of Week */
	private int limitDaysOfWeek = 0;
	
	/** View Activity Permission */
	private boolean viewActivityPermission = false;
	
	/** Consolidated View Activity Permission */
	private Boolean consolidatedViewActivityPermission = null;
	
	/** GoDrive Permission */
	private boolean goDrivePermission = false;
	
	/** Consolidated GoDrive Permission */
	private Boolean consolidatedGoDrivePermission = null;
	
	/** GoDrive Access Type */
	private GoDriveAccessType goDriveAccessType = GoDriveAccessType.FULLACCESS;
	
	/** Consolidated GoDrive Access Type */
	private GoDriveAccessType consolidatedGoDriveAccessType = null;
	
	/** Secure Folder Permission */
	private boolean secureFolderPermission = false;
	
	/** Consolidated Secure Folder Permission */
	private Boolean consolidatedSecureFolderPermission = null;
	
	/** Secure Form Permission */
	private boolean secureFormPermission = false;
	
	/** Consolidated Secure Form Permission */
	private Boolean consolidatedSecureFormPermission = null;
	
	//GoDrive DISK QUOTA
	
	/** GoDrive Disk Option */
	private DiskQuotaOption goDriveDiskQuotaOption = DiskQuotaOption.NOT_SPECIFIED;
	
	/** Consolidated GoDrive Disk Quota Option */
	private DiskQuotaOption consolidatedGoDriveDiskQuotaOption =  null;
	
	/** GoDrive Disk Space */
	private int goDriveDiskSpace = 5;
	
	/** Consolidated GoDrive Disk Space */
	private Integer consolidatedGoDriveDiskSpace =  null;
	
	/** GoDrive Disk Space Unit */
	private DiskQuotaUnit goDriveDiskSpaceUnit = DiskQuotaUnit.GB;
	
	/** Consolidated GoDrive Disk Quota Unit */
	private DiskQuotaUnit consolidatedGoDriveDiskSpaceUnit =  null;
	/**
	 * False until calculateConsolidatedGoDriveDiskQuota runs. The disk quota getters use it to
	 * compute the option, space and unit together once, instead of checking each field for null.
	 */
	private boolean goDriveDiskQuotaConsolidated = false;
	
	/**
	 * Stored as an opaque code string and only passed through the accessors.
	 */
	private String ghttpsTwoFactorAuthTypeCode = null;

	/** Domain */
	private DomainVO domain = null;

	/** GoDrive Link Permission */
	private boolean goDriveLinkPermission = false;

	/** Consolidated GoDrive Link Permission */
	private Boolean consolidatedGoDriveLinkPermission = null;

	/** Extension with additional fields */
	private WebUserTemplateExtensionVO extension = null;

	/** Allow Personal Address Book */
	private boolean allowPersonalAddressBook = true;

	/** Restrict To Shared Address Book */
	private boolean restrictToSharedAddressBook = false;

	/** PESIT Auth Type */
	private String pesitAuthType = null;

	/**
	 * Creates an empty extension so that the accessors that delegate to it (GAS4 auth type, AS2
	 * decryption and MDN signature keys) work on a new template; replacing it with null through
	 * setExtension makes those accessors throw NullPointerException.
	 */
	public WebUserTemplateVO(){
		super();
		this.extension = new WebUserTemplateExtensionVO();
	}


	/**
	 * Stores only the flag; the filter type and entries are left unchanged whether the filter is
	 * turned on or off.
	 */
	public void setIpFilterEnabled(boolean enabled){
		this.ipFilterEnabled = enabled;
	}
	
	public boolean isIpFilterEnabled(){
		return this.ipFilterEnabled;
	}	
	
	public String getIpFilterType(){
		return this.ipFilterType;
	}
	
	public void setIpFilterType(String type){
		this.ipFilterType = type;
	}
	
	/**
	 * Returns the stored list itself, or null if none was set, unlike getGroups, which substitutes
	 * an empty list.
	 */
	public List<CustomString> getIpFilterEntries(){
		return this.ipFilterEntries;
	}
	
	public void setIpFilterEntries(List<CustomString> entries){
		this.ipFilterEntries = entries;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * The auth type getters and setters hold plain strings with no parsing or checks; only the
	 * GAS4 one is kept in the extension instead of a field.
	 */
	public String getGhttpsAuthType(){
		return this.ghttpsAuthType;
	}

	public void setGhttpsAuthType(String ghttpsAuthType){
		this.ghttpsAuthType = ghttpsAuthType;
	}

	public String getGas2AuthType(){
		return this.gas2AuthType;
	}

	public void setGas2AuthType(String gas2AuthType){
		this.gas2AuthType = gas2AuthType;
	}

	/**
	 * Delegates to the extension object; it depends on the extension being non-null, which the
	 * constructor ensures unless setExtension replaced it.
	 */
	public String getGas4AuthType(){
		return this.extension.getGas4AuthType();
	}

	public void setGas4AuthType(String gas4AuthType){
		this.extension.setGas4AuthType(gas4AuthType);
	}

	public String getGftpesAuthType(){
		return this.gftpesAuthType;
	}

	public void setGftpesAuthType(String gftpesAuthType){
		this.gftpesAuthType = gftpesAuthType;
	}

	public String getGftpsAuthType(){
		return this.gftpsAuthType;
	}

	public void setGftpsAuthType(String gftpsAuthType){
		this.gftpsAuthType = gftpsAuthType;
	}

	public String getGsftpAuthType(){
		return this.gsftpAuthType;
	}

	public void setGsftpAuthType(String gsftpAuthType){
		this.gsftpAuthType = gsftpAuthType;
	}

	public String getGoFastAuthType(){
		return this.goFastAuthType;
	}

	public void setGoFastAuthType(String goFastAuthType){
		this.goFastAuthType = goFastAuthType;
	}

	public KeyLocation getCertificateKeyLocation(){
		return this.certificateKeyLocation;
	}

	public void setCertificateKeyLocation(KeyLocation certificateKeyLocation){
		this.certificateKeyLocation = certificateKeyLocation;
	}

	/**
	 * Reads the code from the stored enum, so it throws NullPointerException while no certificate
	 * key location has been set.
	 */
	public String getCertificateKeyLocationCode(){
		return this.certificateKeyLocation.getCode();
	}

	/**
	 * Converts a stored code back to a KeyLocation through KeyLocation.parseByCode; this pairs
	 * with the code getter for persistence.
	 */
	public void setCertificateKeyLocationCode(String code){
		this.certificateKeyLocation = KeyLocation.parseByCode(code);
	}

	public String getCertificateKeyVaultName(){
		return this.certificateKeyVaultName;
	}

	public void setCertificateKeyVaultName(String certificateKeyVaultName){
		this.certificateKeyVaultName = certificateKeyVaultName;
	}
	
	/**
	 * The raw mask for this template alone; permission checks use
	 * getConsolidatedServicePermissions, which also includes the groups' bits.
	 */
	public int getServicePermissions(){
		return servicePermissions;
	}

	public void setServicePermissions(int servicePermissions){
		this.servicePermissions = servicePermissions;
	}

	public int getSecureMailPermissions(){
		return secureMailPermissions;
	}

	public void setSecureMailPermissions(int secureMailPermissions){
		this.secureMailPermissions = secureMailPermissions;
	}
	
	/**
	 * @return the changePasswordPermission
	 */
	public boolean getChangePasswordPermission(){
		return changePasswordPermission;
	}
	
	/**
	 * @param changePasswordPermission the changePasswordPermission to set
	 */
	public void setChangePasswordPermission(boolean changePasswordPermission){
		this.changePasswordPermission = changePasswordPermission;
	}	

	public int getTemplateId(){
		return templateId;
	}
	
	public void setTemplateId(int templateId){
		this.templateId = templateId;
	}

	public String getName(){
		return name;
	}

	/**
	 * Trims surrounding whitespace before storing, so " Sales " is stored as "Sales". A null name
	 * throws NullPointerException from trim.
	 */
	public void setName(String name){
		this.name = name.trim();
	}

	public String getDescription(){
		return description;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	
	/**
	 * Formats the modification time with the shared DATE_TIME_FORMAT from DPAPreferences;
	 * Timestamp is a java.util.Date, so it can be passed to a date formatter.
	 */
	public String getFormattedModifiedOn() {
		return DPAPreferences.DATE_TIME_FORMAT.format(modifiedOn);
	}

	public VirtualFileVO getHomeDirectory(){
		return homeDirectory;
	}

	public void setHomeDirectory(VirtualFileVO homeDirectory){
		this.homeDirectory = homeDirectory;
	}
	
	/**
	 * Stored as given; nothing here applies the value or checks its range.
	 */
	public int getExpiresAfter() {
		return expiresAfter;
	}

	public void setExpiresAfter(int expiresAfter) {
		this.expiresAfter = expiresAfter;
	}

	/**
	 * @return the passwordExpirationInterval
	 */
	public int getPasswordExpirationInterval() {
		return passwordExpirationInterval;
	}

	/**
	 * @param passwordExpirationInterval the passwordExpirationInterval to set
	 */
	public void setPasswordExpirationInterval(int passwordExpirationInterval) {
		this.passwordExpirationInterval = passwordExpirationInterval;
	}
	
	/**
	 * @return the generatePassword
	 */
	public boolean isGeneratePassword() {
		return generatePassword;
	}

	/**
	 * @param generatePassword the generatePassword to set
	 */
	public void setGeneratePassword(boolean generatePassword) {
		this.generatePassword = generatePassword;
	}	
	
	/**
	 * @return the displayPassword
	 */
	public boolean isDisplayPassword() {
		return displayPassword;
	}

	/**
	 * @param displayPassword the displayPassword to set
	 */
	public void setDisplayPassword(boolean displayPassword) {
		this.displayPassword = displayPassword;
	}

	/**
	 * @return the emailPassword
	 */
	public boolean isEmailPassword() {
		return emailPassword;
	}

	/**
	 * @param emailPassword the emailPassword to set
	 */
	public void setEmailPassword(boolean emailPassword) {
		this.emailPassword = emailPassword;
	}
	
	public boolean isForcePasswordChange() {
		return forcePasswordChange;
	}

	public void setForcePasswordChange(boolean forcePasswordChange) {
		this.forcePasswordChange = forcePasswordChange;
	}	
	
	/**
	 * Goes through the consolidated change-password permission, so a template without the
	 * permission still allows it when any assigned group grants it.
	 */
	public boolean isChangePasswordAllowed() {
		return this.getConsolidatedChangePasswordPermission();
	}

	// Service permission bit flags: 1 GHTTPS, 2 GFTP, 4 GFTPS, 8 GSFTP, 0x20 GoFast
	public boolean isGHTTPSServiceAllowed() {
		// Masks one bit of the consolidated mask; the AND result is either 0 or the bit itself, so
		// ">= 1" means the bit is set. For example, a template mask of 1 plus a group mask of 8
		// gives 9, and 9 & 1 = 1 means allowed.
		int permissions = this.getConsolidatedServicePermissions();
		return ((permissions & 1) >= 1)? true : false;
	}

	/**
	 * Tests bit 2 of the merged mask. A merged mask of 9 gives 9 & 2 = 0, so this service is not
	 * allowed in that case.
	 */
	public boolean isGFTPServiceAllowed() {
		int permissions = this.getConsolidatedServicePermissions();
		return ((permissions & 2) >= 1?  true : false);
	}

	/**
	 * Tests bit 4 of the merged mask. A merged mask of 12 gives 12 & 4 = 4, so the service is
	 * allowed.
	 */
	public boolean isGFTPSServiceAllowed() {
		int permissions = this.getConsolidatedServicePermissions();
		return ((permissions & 4) >= 1)?  true : false;
	}

	/**
	 * Tests bit 8 of the merged mask; with a template mask of 1 and a group mask of 8 the merged 9
	 * passes here.
	 */
	public boolean isGSFTPServiceAllowed() {
		int permissions = this.getConsolidatedServicePermissions();
		return ((permissions & 8) >= 1)?  true : false;
	}
	
	/**
	 * Tests 0x20 (decimal 32); 0x10 is not checked by any method in this class.
	 */
	public boolean isGoFastServiceAllowed() {
		int permissions = this.getConsolidatedServicePermissions();
		return ((permissions & 0x20) >= 1)?  true : false;
	}	

	/**
	 * Same bit test on the merged secure mail mask, checking only its lowest bit.
	 */
	public boolean isSendMailAllowed() {
		int permissions = this.getConsolidatedSecureMailPermissions();
		return ((permissions & 1) >= 1)?  true : false;
	}
	
	/**
	 * -1 is the field's initial value; this class stores and returns the number without giving it
	 * any meaning.
	 */
	public int getMaxSessions() {
		return maxSessions;
	}

	public void setMaxSessions(int maxSessions) {
		this.maxSessions = maxSessions;
	}

	/**
	 * Never returns null. With no groups set it returns a new empty list, so anything added to
	 * that list is not kept by the template.
	 */
	public List<WebGroupVO> getGroups(){
		return (groups != null)? groups : new ArrayList<WebGroupVO>(0);
	}

	/**
	 * Does not clear the cached consolidated values; if one was already computed, it keeps
	 * reflecting the previous groups.
	 */
	public void setGroups(List<WebGroupVO> groups) {
		this.groups = groups;
	}
	
	/**
	 * Synchronized on this instance, so two first calls on the same object cannot compute the mask
	 * at the same time. It starts from the template's own mask and ORs in each group's mask, so a
	 * bit granted anywhere is kept. For example, template 1 with groups 8 and 0x20 gives 1 | 8 |
	 * 32 = 41.
	 */
	public synchronized int getConsolidatedServicePermissions() {
		if (this.consolidatedServicePermissions == -1) {
			
			// With no groups, the merged mask is simply the template's own mask.
			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedServicePermissions = this.servicePermissions;	
			} else{
				this.consolidatedServicePermissions = this.servicePermissions;
				Iterator<WebGroupVO> itr = this.groups.iterator();
				WebGroupVO group = null;
				
				while(itr.hasNext()){
					group = itr.next();					
					this.consolidatedServicePermissions |= group.getServicePermissions();
				}		
			}
		}
		
		return this.consolidatedServicePermissions;
	}
	
	/**
	 * Same OR merge as the service mask, for secure mail bits, and cached the same way on first
	 * call; a group mask of 1 turns on sending mail even when the template's mask is 0.
	 */
	public int getConsolidatedSecureMailPermissions() {
		if (this.consolidatedSecureMailPermissions == -1) {
			
			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedSecureMailPermissions = this.secureMailPermissions;	
			} else{
				this.consolidatedSecureMailPermissions = this.secureMailPermissions;
				Iterator<WebGroupVO> itr = this.groups.iterator();
				WebGroupVO group = null;
				
				while(itr.hasNext()){
					group = itr.next();					
					this.consolidatedSecureMailPermissions |= group.getSecureMailPermissions();
				}		
			}
		}
		
		return this.consolidatedSecureMailPermissions;
	}	
	
	/**
	 * @return the consolidatedChangePasswordPermission
	 */
	public boolean getConsolidatedChangePasswordPermission() {
		if(this.consolidatedChangePasswordPermission == null){
			
			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedChangePasswordPermission = this.changePasswordPermission;	
			} else{
				this.consolidatedChangePasswordPermission = this.changePasswordPermission;
				// If the template already grants the permission, the groups cannot change the
				// result, so the loop is skipped.
				if (!this.consolidatedChangePasswordPermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;
	
					while(itr.hasNext()){
						group = itr.next();
						
						// Stops at the first group that grants the permission, since further
						// groups cannot change a true result.
						if (group.getChangePasswordPermission()){
							this.consolidatedChangePasswordPermission = true;
							break;
						}						
					}
				}
			}
		}
		
		return this.consolidatedChangePasswordPermission.booleanValue();
	}	
	
	public void setLoginMethod(int loginMethod){
		this.loginMethod = loginMethod;
	}

	public int getLoginMethod(){
		return this.loginMethod;
	}
	
	public void setLoginMethodName(String loginMethodName){
		this.loginMethodName = loginMethodName;
	}

	public String getLoginMethodName(){
		return this.loginMethodName;
	}
	
	/**
	 * Check if it is an internal login method (id 101), either set directly
	 * or inherited from the default web user login method when unset (0).
	 */
	public boolean isInternalLoginMethod(){
		if(loginMethod == 101){
			return true;
		}
		else if((loginMethod == 0)&&(LoginSettings.getInstance().getWebUserDefaultLoginMethodId() == 101)){
			return true;
		}
		return false;
	}	
	
	/**
	 * @param inactiveDays the inactiveDays to set
	 */
	public void setInactiveDays(int inactiveDays){
		this.inactiveDays = inactiveDays;
	}	
	
	/**
	 * @return the inactiveDays
	 */
	public int getInactiveDays(){
		return this.inactiveDays;
	}	
	
	public KeyLocation getAs2SignatureKeyLocation(){
		return this.as2SignatureKeyLocation;
	}

	public void setAs2SignatureKeyLocation(KeyLocation as2SignatureKeyLocation){
		this.as2SignatureKeyLocation = as2SignatureKeyLocation;
	}

	public String getAs2SignatureKeyVaultName(){
		return this.as2SignatureKeyVaultName;
	}

	public void setAs2SignatureKeyVaultName(String as2SignatureKeyVaultName){
		this.as2SignatureKeyVaultName = as2SignatureKeyVaultName;
	}

	/**
	 * Reads the code from the stored enum, so it throws NullPointerException while no AS2
	 * signature key location has been set.
	 */
	public String getAs2SignatureKeyLocationCode(){
		return this.as2SignatureKeyLocation.getCode();
	}

	/**
	 * Parses through KeyLocation.parseByCode, the same conversion used for the certificate key
	 * location.
	 */
	public void setAs2SignatureKeyLocationCode(String code){
		this.as2SignatureKeyLocation = KeyLocation.parseByCode(code);
	}
	
	public void setAs2UploadDir(String as2UploadDir){
		this.as2UploadDir = as2UploadDir;
	}
	
	public String getAs2UploadDir(){
		return this.as2UploadDir;
	}
	
	/**
	 * -1 is the initial value; the meaning of other values is not set in this class.
	 */
	public void setAs2WhenFileExist(int as2WhenFileExist){
		this.as2WhenFileExist = as2WhenFileExist;
	}
	
	public int getAs2WhenFileExist() {
		return this.as2WhenFileExist;
	}	
	
	/**
	 * The AS2 requirement and MDN approval settings are kept as raw strings and never parsed here.
	 */
	public void setAs2RequireEncryption(String as2RequireEncryption){
		this.as2RequireEncryption = as2RequireEncryption;
	}
	
	public String getAs2RequireEncryption() {
		return this.as2RequireEncryption;
	}	
	
	public void setAs2RequireSignature(String as2RequireSignature){
		this.as2RequireSignature = as2RequireSignature;
	}
	
	public String getAs2RequireSignature() {
		return this.as2RequireSignature;
	}	
	
	public void setAs2RequireAuthentication(String as2RequireAuthentication){
		this.as2RequireAuthentication = as2RequireAuthentication;
	}
	
	public String getAs2RequireAuthentication() {
		return this.as2RequireAuthentication;
	}		
	
	public void setAs2MdnApprovalAutomatic(String as2MdnApprovalAutomatic){
		this.as2MdnApprovalAutomatic = as2MdnApprovalAutomatic;
	}
	
	public String getAs2MdnApprovalAutomatic() {
		return this.as2MdnApprovalAutomatic;
	}	
	
	public void setAs2MDNSignatureAlgorithmFormatCode(String as2MDNSignatureAlgorithmFormatCode){
		this.as2MDNSignatureAlgorithmFormatCode = as2MDNSignatureAlgorithmFormatCode;
	}
	
	public String getAs2MDNSignatureAlgorithmFormatCode() {
		return this.as2MDNSignatureAlgorithmFormatCode;
	}		

	/**
	 * @return the inviteUserPermission
	 */
	public boolean getInviteUserPermission() {
		return this.inviteUserPermission;
	}
	
	/**
	 * @param inviteUserPermission the inviteUserPermission to set
	 */
	public void setInviteUserPermission(boolean inviteUserPermission){
		this.inviteUserPermission = inviteUserPermission;
	}	
	
	/**
	 * @return the consolidatedInviteUserPermission
	 */
	public boolean getConsolidatedInviteUserPermission() {
		if(this.consolidatedInviteUserPermission == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedInviteUserPermission = this.inviteUserPermission;	
			} else{
				this.consolidatedInviteUserPermission = this.inviteUserPermission;
				// Only searches the groups when the template itself does not grant the permission.
				if (!this.consolidatedInviteUserPermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						if (group.getInviteUserPermission()){
							this.consolidatedInviteUserPermission = true;
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedInviteUserPermission.booleanValue();
	}	

	/**
	 * @return the consolidatedViewActivityPermission
	 */
	public boolean getConsolidatedViewActivityPermission() {
		if(this.consolidatedViewActivityPermission == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedViewActivityPermission = this.viewActivityPermission;	
			} else{
				this.consolidatedViewActivityPermission = this.viewActivityPermission;
				// A true template flag ends the merge without looking at the groups.
				if (!this.consolidatedViewActivityPermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						if (group.getViewActivityPermission()){
							this.consolidatedViewActivityPermission = true;
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedViewActivityPermission.booleanValue();
	}	
	
	/**
	 * @return the limitTime
	 */
	public int getLimitTime(){		
		return this.limitTime;
	}

	/**
	 * @param limitTime the limitTime to set
	 */
	public void setLimitTime(int limitTime){
		this.limitTime = limitTime;
	}	
	
	/**
	 * @return the limitTimeStart
	 */
	public String getLimitTimeStart(){
		return this.limitTimeStart;
	}	

	/**
	 * Get the formatted limit time start
	 * @return the formatted limit time start string
	 */
	public String getDisplayLimitTimeStart(){
		// Returns null while no start time is set; otherwise TimeOfDayUtilities produces the
		// display text from the stored string.
		return (this.limitTimeStart != null)? TimeOfDayUtilities.formatTimeForDisplay(this.limitTimeStart) : null;
	}
	
	/**
	 * Set the limitTimeStart
	 * @param limitTimeStart the limitTimeStart to set
	 */
	public void setLimitTimeStart(String limitTimeStart){
		this.limitTimeStart = limitTimeStart;
	}	
	
	/**
	 * @return the limitTimeEnd
	 */
	public String getLimitTimeEnd(){
		return this.limitTimeEnd;
	}

	/**
	 * Get the formatted limit time end
	 * @return the formatted limit time end string
	 */
	public String getDisplayLimitTimeEnd(){
		// Returns null while no end time is set; otherwise TimeOfDayUtilities formats the stored
		// string for display.
		return (this.limitTimeEnd != null)? TimeOfDayUtilities.formatTimeForDisplay(this.limitTimeEnd) : null;
	}	
	
	/**
	 * Set the limitTimeEnd
	 * @param limitTimeEnd the limitTimeEnd to set
	 */
	public void setLimitTimeEnd(String limitTimeEnd){
		this.limitTimeEnd = limitTimeEnd;
	}
	
	/**
	 * @return the limitDays
	 */
	public int getLimitDays(){
		return this.limitDays;
	}
	
	/**
	 * Set the limitDays
	 * @param limitDays the limitDays to set
	 */
	public void setLimitDays(int limitDays){
		this.limitDays = limitDays;
	}	
	
	/**
	 * @return the limitDaysOfWeek
	 */
	public int getLimitDaysOfWeek(){
		return this.limitDaysOfWeek;
	}
	
	/**
	 * Get the formatted limit days of week
	 * @return the formatted limit days of week string
	 */
	public String getDisplayLimitDaysOfWeek() {
		// Returns null when the mask is 0 or negative, so an empty day set shows as nothing rather
		// than an empty string; positive masks are formatted by DayOfWeekUtilities.
		return (this.limitDaysOfWeek > 0)? DayOfWeekUtilities.formatDaysForDisplay(this.limitDaysOfWeek) : null;					
	}	
	
	/**
	 * Set the limitDaysOfWeek
	 * @param limitDaysOfWeek the limitDaysOfWeek to set
	 */
	public void setLimitDaysOfWeek(int limitDaysOfWeek){
		this.limitDaysOfWeek = limitDaysOfWeek;
	}	
	
	public boolean getViewActivityPermission() {
		return this.viewActivityPermission;
	}	

	public void setViewActivityPermission(boolean viewActivityPermission){
		this.viewActivityPermission = viewActivityPermission;
	}
	
	/**
	 * @return the goDrivePermission
	 */
	public boolean isGoDrivePermission() {
		return this.goDrivePermission;
	}	

	/**
	 * @param goDrivePermission the goDrivePermission to set
	 */
	public void setGoDrivePermission(boolean goDrivePermission) {
		this.goDrivePermission = goDrivePermission;
	}
	
	/**
	 * @return the consolidatedGoDrivePermission
	 */
	public boolean getConsolidatedGoDrivePermission() {
		if(this.consolidatedGoDrivePermission == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedGoDrivePermission = this.goDrivePermission;	
			} else{
				this.consolidatedGoDrivePermission = this.goDrivePermission;
				if (!this.consolidatedGoDrivePermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						if (group.getGoDrivePermission()){
							this.consolidatedGoDrivePermission = true;
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedGoDrivePermission.booleanValue();
	}	
	
	/**
	 * @return the goDriveAccessType
	 */
	public GoDriveAccessType getGoDriveAccessType() {
		return this.goDriveAccessType;
	}	

	/**
	 * @param goDriveAccessType the goDriveAccessType to set
	 */
	public void setGoDriveAccessType(GoDriveAccessType goDriveAccessType) {
		this.goDriveAccessType = goDriveAccessType;
	}	
	
	/**
	 * @return the goDriveAccessTypeCode
	 */
	public String getGoDriveAccessTypeCode() {
		return this.goDriveAccessType.getCode();
	}	
	
	/**
	 * @param goDriveAccessTypeCode the goDriveAccessType to set
	 */
	public void setGoDriveAccessTypeCode(String goDriveAccessTypeCode){
		// Replaces the stored access type with whatever GoDriveAccessType.parse returns for the
		// code.
		this.goDriveAccessType = GoDriveAccessType.parse(goDriveAccessTypeCode);
	}	
	
	/**
	 * @return the consolidatedGoDriveAccessType
	 */
	public GoDriveAccessType getConsolidatedGoDriveAccessType() {
		if(this.consolidatedGoDriveAccessType == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedGoDriveAccessType = this.goDriveAccessType;	
			} else{
				this.consolidatedGoDriveAccessType = this.goDriveAccessType;
				// A template that already has FULLACCESS cannot be raised further, so the group
				// search is skipped.
				if (this.consolidatedGoDriveAccessType != GoDriveAccessType.FULLACCESS){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						// Copies the group's value, which this condition limits to FULLACCESS, and
						// stops at the first such group.
						if (group.getGoDrivePermission() && group.getGoDriveAccessType() == GoDriveAccessType.FULLACCESS){
							this.consolidatedGoDriveAccessType = group.getGoDriveAccessType();
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedGoDriveAccessType;
	}	

	/**
	 * @return the consolidatedGoDriveAccessTypeCode
	 */
	public String getConsolidatedGoDriveAccessTypeCode() {
		// Computes and caches the consolidated access type first if needed, then returns its code.
		return this.getConsolidatedGoDriveAccessType().getCode();
	}	
	
	/**
	 * @return the secureFolderPermission
	 */
	public boolean getSecureFolderPermission() {
		return this.secureFolderPermission;
	}	

	/**
	 * @param secureFolderPermission the secureFolderPermission to set
	 */
	public void setSecureFolderPermission(boolean secureFolderPermission) {
		this.secureFolderPermission = secureFolderPermission;
	}
	
	/**
	 * @return the consolidatedSecureFolderPermission
	 */
	public boolean getConsolidatedSecureFolderPermission() {
		if(this.consolidatedSecureFolderPermission == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedSecureFolderPermission = this.secureFolderPermission;	
			} else{
				this.consolidatedSecureFolderPermission = this.secureFolderPermission;
				if (!this.consolidatedSecureFolderPermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						if (group.getSecureFolderPermission()){
							this.consolidatedSecureFolderPermission = true;
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedSecureFolderPermission.booleanValue();
	}	
	
	/**
	 * @return the secureFormPermission
	 */
	public boolean getSecureFormPermission() {
		return this.secureFormPermission;
	}	

	/**
	 * @param secureFormPermission the secureFormPermission to set
	 */
	public void setSecureFormPermission(boolean secureFormPermission) {
		this.secureFormPermission = secureFormPermission;
	}	
	
	
	/**
	 * @return the consolidatedSecureFormPermission
	 */
	public boolean getConsolidatedSecureFormPermission() {
		if(this.consolidatedSecureFormPermission == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedSecureFormPermission = this.secureFormPermission;	
			} else{
				this.consolidatedSecureFormPermission = this.secureFormPermission;
				if (!this.consolidatedSecureFormPermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						if (group.getSecureFormPermission()){
							this.consolidatedSecureFormPermission = true;
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedSecureFormPermission.booleanValue();
	}	
	
	/**
	 * True only for YES; NO and NOT_SPECIFIED both count as not limited. This reads the template's
	 * own option, not the consolidated one.
	 */
	public boolean isGoDriveDiskSpaceLimited() {
		return this.goDriveDiskQuotaOption == DiskQuotaOption.YES;
	}
	
	public DiskQuotaOption getGoDriveDiskQuotaOption() {
		return this.goDriveDiskQuotaOption;
	}

	public void setGoDriveDiskQuotaOption(DiskQuotaOption goDriveDiskQuotaOption) {
		this.goDriveDiskQuotaOption = goDriveDiskQuotaOption;
	}
	
	/**
	 * @return the goDriveDiskQuotaOptionCode
	 */
	public String getGoDriveDiskQuotaOptionCode() {
		return this.goDriveDiskQuotaOption.getCode();
	}	
	
	/**
	 * @param goDriveDiskQuotaOptionCode the goDriveDiskQuotaOption to set
	 */
	public void setGoDriveDiskQuotaOptionCode(String goDriveDiskQuotaOptionCode){
		// Parses the code through DiskQuotaOption.parse, the reverse of the code getter.
		this.goDriveDiskQuotaOption = DiskQuotaOption.parse(goDriveDiskQuotaOptionCode);
	}	
	
	/**
	 * Converts an amount and unit into bytes using powers of 1024, so the quota merge can compare
	 * different units. For example, 500 MB gives 524288000 and 1 GB gives 1073741824. A unit
	 * outside these four cases gives 0, and a null unit throws NullPointerException in the switch.
	 */
	private long getAmountInBytes(long amount, DiskQuotaUnit unit) {
	
		long amountInBytes = 0;
		
		switch(unit) {
			case TB:
				amountInBytes = 1099511627776L * amount;
			break;
			case GB:
				amountInBytes = 1073741824L * amount;
			break;			
			case MB:
				amountInBytes = 1048576L * amount;
			break;			
			case KB:
				amountInBytes = 1024L * amount;
			break;			
		}
		
		return amountInBytes;		
	}
	
	/**
	 * Defaults to 5, which together with the GB unit default means a new template carries 5 GB if
	 * a limit is switched on.
	 */
	public int getGoDriveDiskSpace() {
		return this.goDriveDiskSpace;
	}

	public void setGoDriveDiskSpace(int goDriveDiskSpace) {
		this.goDriveDiskSpace = goDriveDiskSpace;
	}	
	
	public DiskQuotaUnit getGoDriveDiskSpaceUnit() {
		return this.goDriveDiskSpaceUnit;
	}

	public void setGoDriveDiskSpaceUnit(DiskQuotaUnit goDriveDiskSpaceUnit) {
		this.goDriveDiskSpaceUnit = goDriveDiskSpaceUnit;
	}	
	
	/**
	 * @return the goDriveDiskSpaceUnitCode
	 */
	public String getGoDriveDiskSpaceUnitCode() {
		return this.goDriveDiskSpaceUnit.getCode();
	}	
	
	/**
	 * @param goDriveDiskSpaceUnitCode the goDriveDiskSpaceUnit to set
	 */
	public void setGoDriveDiskSpaceUnitCode(String goDriveDiskSpaceUnitCode){
		// Parses the code through DiskQuotaUnit.parse, the reverse of the unit code getter.
		this.goDriveDiskSpaceUnit = DiskQuotaUnit.parse(goDriveDiskSpaceUnitCode);
	}	
	
	/**
	 * @return the consolidatedGoDriveDiskSpaceLimited
	 */
	public boolean isConsolidatedGoDriveDiskSpaceLimited() {
		// Works from the merged option, so a group can add or remove a limit that the template's
		// own option says otherwise.
		return this.getConsolidatedGoDriveDiskQuotaOption() == DiskQuotaOption.YES;
	}
	
	public DiskQuotaOption getConsolidatedGoDriveDiskQuotaOption() {
		// The option, space and unit are computed together on the first call to any of these
		// getters, so all three always come from the same calculation.
		if (!this.goDriveDiskQuotaConsolidated) {
			this.calculateConsolidatedGoDriveDiskQuota();
		}
		return this.consolidatedGoDriveDiskQuotaOption;
	}
	
	/**
	 * @return the consolidatedGoDriveDiskQuotaOptionCode
	 */
	public String getConsolidatedGoDriveDiskQuotaOptionCode() {
		// Computes the quota first if needed, then returns the option's code.
		if (!this.goDriveDiskQuotaConsolidated) {
			this.calculateConsolidatedGoDriveDiskQuota();
		}
		
		return this.consolidatedGoDriveDiskQuotaOption.getCode();
	}	

	public int getConsolidatedGoDriveDiskSpace() {
		// Returns the cached Integer unboxed; after the calculation it is never null, because
		// every branch assigns it.
		if (!this.goDriveDiskQuotaConsolidated) {
			this.calculateConsolidatedGoDriveDiskQuota();
		}
		
		return this.consolidatedGoDriveDiskSpace;
	}
	
	public DiskQuotaUnit getConsolidatedGoDriveDiskSpaceUnit() {
		if (!this.goDriveDiskQuotaConsolidated) {
			this.calculateConsolidatedGoDriveDiskQuota();
		}
		
		return this.consolidatedGoDriveDiskSpaceUnit;
	}
	
	/**
	 * @return the consolidatedGoDriveDiskSpaceUnitCode
	 */
	public String getConsolidatedGoDriveDiskSpaceUnitCode() {
		// Goes through the unit getter so the calculation runs first when needed.
		return this.getConsolidatedGoDriveDiskSpaceUnit().getCode();
	}	

	/**
	 * Public so it can be called again to recompute the quota after the groups change; each call
	 * overwrites the three consolidated fields and sets the "done" flag.
	 */
	public void calculateConsolidatedGoDriveDiskQuota() {		
		// With no groups, the template's own quota is used whether or not the template has GoDrive
		// access.
		if ((this.groups == null) || (this.groups.isEmpty())) {
			this.consolidatedGoDriveDiskQuotaOption = this.goDriveDiskQuotaOption;
			this.consolidatedGoDriveDiskSpace = this.goDriveDiskSpace;
			this.consolidatedGoDriveDiskSpaceUnit = this.goDriveDiskSpaceUnit;
		}
		else {
			DiskQuotaOption goDriveDiskQuotaOption = null;
			Iterator<WebGroupVO> itr = null;
			WebGroupVO group = null;
			
			// The template's own quota is the starting point only when the template itself has
			// GoDrive with full access. Otherwise the start is NOT_SPECIFIED with 0 KB, so the
			// first limiting group replaces it completely.
			if (this.goDrivePermission == true && this.goDriveAccessType == GoDriveAccessType.FULLACCESS) {
				this.consolidatedGoDriveDiskQuotaOption = this.goDriveDiskQuotaOption;
				this.consolidatedGoDriveDiskSpace = this.goDriveDiskSpace;
				this.consolidatedGoDriveDiskSpaceUnit = this.goDriveDiskSpaceUnit;
			}				
			else {
				this.consolidatedGoDriveDiskQuotaOption = DiskQuotaOption.NOT_SPECIFIED;
				this.consolidatedGoDriveDiskSpace = 0;
				this.consolidatedGoDriveDiskSpaceUnit = DiskQuotaUnit.KB;
			}
			
			itr = this.groups.iterator();
			
			while(itr.hasNext()){
				group = itr.next();
				
				// Only groups that grant GoDrive with full access affect the quota; all others are
				// skipped.
				if (group.getGoDrivePermission() == true && group.getGoDriveAccessType() == GoDriveAccessType.FULLACCESS) {
					goDriveDiskQuotaOption = group.getGoDriveDiskQuotaOption();
					
					if (goDriveDiskQuotaOption == DiskQuotaOption.YES) {
						// The first YES seen while nothing is specified takes all of that group's
						// values.
						if (this.consolidatedGoDriveDiskQuotaOption == DiskQuotaOption.NOT_SPECIFIED) {
							this.consolidatedGoDriveDiskQuotaOption = group.getGoDriveDiskQuotaOption();
							this.consolidatedGoDriveDiskSpace = group.getGoDriveDiskSpace();
							this.consolidatedGoDriveDiskSpaceUnit = group.getGoDriveDiskSpaceUnit();
						} else {
							// When the current value is NO, a later YES does not bring back a
							// limit, because this branch handles only YES. Unlimited therefore
							// wins over any limit.
							if (this.consolidatedGoDriveDiskQuotaOption == DiskQuotaOption.YES) {
								//change the values with the greater quota
								if (this.getAmountInBytes(this.consolidatedGoDriveDiskSpace.intValue(), this.consolidatedGoDriveDiskSpaceUnit) < this.getAmountInBytes(group.getGoDriveDiskSpace(), group.getGoDriveDiskSpaceUnit())) {
									this.consolidatedGoDriveDiskSpace = group.getGoDriveDiskSpace();
									this.consolidatedGoDriveDiskSpaceUnit = group.getGoDriveDiskSpaceUnit();
								}
							}
						}
					} else {
						// A group that sets NO makes the result NO but keeps the space and unit
						// gathered so far; groups with NOT_SPECIFIED change nothing.
						if (goDriveDiskQuotaOption == DiskQuotaOption.NO) {
							this.consolidatedGoDriveDiskQuotaOption = DiskQuotaOption.NO;
						}
					}
				}
			}
		}
		
		// Marks the three fields as current so later getter calls reuse them without recomputing.
		this.goDriveDiskQuotaConsolidated = true;
	}

	/**
	 * @return the ghttpsTwoFactorAuthTypeCode
	 */
	public String getGhttpsTwoFactorAuthTypeCode() {
		return this.ghttpsTwoFactorAuthTypeCode;
	}	
	
	/**
	 * @param ghttpsTwoFactorAuthTypeCode the ghttpsTwoFactorAuthTypeCode to set
	 */
	public void setGhttpsTwoFactorAuthTypeCode(String ghttpsTwoFactorAuthTypeCode){
		this.ghttpsTwoFactorAuthTypeCode = ghttpsTwoFactorAuthTypeCode;
	}

	public DomainVO getDomain() {
		return this.domain;
	}	
	
	/**
	 * @param domain the domain to set
	 */
	public void setDomain(DomainVO domain){
		this.domain = domain;
	}

	/**
	 * @return the goDriveLinkPermission
	 */
	public boolean getGoDriveLinkPermission() {
		return this.goDriveLinkPermission;
	}	
	
	/**
	 * @param goDriveLinkPermission the goDriveLinkPermission to set
	 */
	public void setGoDriveLinkPermission(boolean goDriveLinkPermission){
		this.goDriveLinkPermission = goDriveLinkPermission;
	}	
	
	/**
	 * @return the consolidatedGoDriveLinkPermission
	 */
	public boolean getConsolidatedGoDriveLinkPermission() {
		if(this.consolidatedGoDriveLinkPermission == null){

			if ((this.groups == null) || (this.groups.isEmpty())) {
				this.consolidatedGoDriveLinkPermission = this.goDriveLinkPermission;	
			} else{
				this.consolidatedGoDriveLinkPermission = this.goDriveLinkPermission;
				if (!this.consolidatedGoDriveLinkPermission){
					Iterator<WebGroupVO> itr = this.groups.iterator();
					WebGroupVO group = null;

					while(itr.hasNext()){
						group = itr.next();
						if (group.getGoDriveLinkPermission()){
							this.consolidatedGoDriveLinkPermission = true;
							break;
						}
					}
				}
			}
		}
		
		return this.consolidatedGoDriveLinkPermission.booleanValue();
	}
	
	/**
	 * @return true if certificate key location is FILE or AS2 signature key location is FILE
	 */
	public boolean isFileBasedKeysConfigured() {
		// Compares with the FILE constant, so an unset (null) location counts as not file based.
		// Only the certificate and AS2 signature locations are checked, not the AS2 decryption or
		// MDN signature locations kept in the extension.
		return (this.certificateKeyLocation == KeyLocation.FILE || 
				this.as2SignatureKeyLocation == KeyLocation.FILE);
	}

	/**
	 * The AS2 decryption and MDN signature key accessors all delegate to the extension, so their
	 * values go with the extension object rather than fields in this class.
	 */
	public KeyLocation getAs2DecryptionKeyLocation() {
		return this.extension.getAs2DecryptionKeyLocation();
	}

	public void setAs2DecryptionKeyLocation(KeyLocation as2DecryptionKeyLocation) {
		this.extension.setAs2DecryptionKeyLocation(as2DecryptionKeyLocation);
	}

	public String getAs2DecryptionKeyLocationCode() {
		return this.extension.getAs2DecryptionKeyLocationCode();
	}

	public void setAs2DecryptionKeyLocationCode(String as2DecryptionKeyLocationCode) {
		this.extension.setAs2DecryptionKeyLocationCode(as2DecryptionKeyLocationCode);
	}

	public String getAs2DecryptionKeyVaultName() {
		return this.extension.getAs2DecryptionKeyVaultName();
	}

	public void setAs2DecryptionKeyVaultName(String as2DecryptionKeyVaultName) {
		this.extension.setAs2DecryptionKeyVaultName(as2DecryptionKeyVaultName);
	}

	public KeyLocation getAs2MdnSignatureKeyLocation() {
		return this.extension.getAs2MdnSignatureKeyLocation();
	}

	public void setAs2MdnSignatureKeyLocation(KeyLocation as2MdnSignatureKeyLocation) {
		this.extension.setAs2MdnSignatureKeyLocation(as2MdnSignatureKeyLocation);
	}

	public String getAs2MdnSignatureKeyLocationCode() {
		return this.extension.getAs2MdnSignatureKeyLocationCode();
	}

	public void setAs2MdnSignatureKeyLocationCode(String as2MdnSignatureKeyLocationCode) {
		this.extension.setAs2MdnSignatureKeyLocationCode(as2MdnSignatureKeyLocationCode);
	}

	public String getAs2MdnSignatureKeyVaultName() {
		return this.extension.getAs2MdnSignatureKeyVaultName();
	}

	public void setAs2MdnSignatureKeyVaultName(String as2MdnSignatureKeyVaultName) {
		this.extension.setAs2MdnSignatureKeyVaultName(as2MdnSignatureKeyVaultName);
	}

	public WebUserTemplateExtensionVO getExtension() {
		return this.extension;
	}

	/**
	 * Replaces the object that every delegating accessor reads and writes; values set through them
	 * before this call stay with the old extension.
	 */
	public void setExtension(WebUserTemplateExtensionVO extension) {
		this.extension = extension;
	}

	/**
	 * Defaults to true, while the shared-address-book restriction defaults to false; the two flags
	 * are stored independently.
	 */
	public boolean isAllowPersonalAddressBook() {
		return this.allowPersonalAddressBook;
	}

	public void setAllowPersonalAddressBook(boolean allowPersonalAddressBook) {
		this.allowPersonalAddressBook = allowPersonalAddressBook;
	}

	public boolean isRestrictToSharedAddressBook() {
		return this.restrictToSharedAddressBook;
	}

	public void setRestrictToSharedAddressBook(boolean restrictToSharedAddressBook) {
		this.restrictToSharedAddressBook = restrictToSharedAddressBook;
	}

	/**
	 * Stored as a plain string like the other auth types, with no parsing here.
	 */
	public String getPesitAuthType() {
		return this.pesitAuthType;
	}

	public void setPesitAuthType(String pesitAuthType) {
		this.pesitAuthType = pesitAuthType;
	}

}
