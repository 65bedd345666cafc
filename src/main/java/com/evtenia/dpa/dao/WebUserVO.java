/*
 * Holds one web user's account record and derives the user's effective access from it. The
 * consolidated getters merge the user's own settings with each WebGroupVO in groups: permission
 * masks are ORed, boolean grants become true if the user or any group grants them, and the GoDrive
 * disk quota is merged from the user and the full-access groups. Each merged result is cached on
 * its first read, so groups and the user's own values should be set before any consolidated getter
 * runs. getLoginDirectory builds the home directory from the DomainVO and the user name and caches
 * it, and getFileSystem wraps that directory until resetFileSystem clears both. Several settings
 * live in a WebUserExtensionVO and an AS4PartnerInfoVO created by the constructor, and the TOTP
 * secret is kept only in the form AESEncryptor produces.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.validation.FileBasedValidationInterface;
import com.evtenia.dpa.email.EmailAddress;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.PesitPartnerVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.webuser.WebUserExtensionVO;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most fields are plain values set by callers and read back unchanged; the consolidated, cached
 * and flag fields further down are derived state that only this class's own getters fill in, and
 * nothing here resets them except resetFileSystem for the file system pair.
 */
public class WebUserVO implements Serializable, FileBasedValidationInterface {

   private static final long serialVersionUID = 4292037546193331294L;
   /**
    * Used only for two failures: errors while building the login directory and codes that
    * TwoFactorAuthType cannot parse.
    */
   private static Logger LOGGER = LoggerFactory.getLogger(WebUserVO.class);
   
   private int id                                    = 0;
   private String name                               = null;
   private String firstName                          = null;
   private String lastName                           = null;
   private String description                        = null;
   private String ghttpsAuthType                     = null;
   private String gas2AuthType                       = null;
   private String gftpesAuthType                     = null;
   private String gftpsAuthType                      = null;
   private String gsftpAuthType                      = null;
   private String goFastAuthType                     = null;
   private String pesitAuthType                      = null;
   private KeyLocation certificateKeyLocation        = null;
   private String certificateKeyVaultName            = null;
   private String password                           = null;
   private boolean passwordIsEncrypted               = false;
   private PasswordHashAlgorithm passwordHashAlgorithm = null;
   private String httpsFingerprint                   = null;
   private String as2Fingerprint                     = null;
   private String ftpesFingerprint                   = null;
   private String ftpsFingerprint                    = null;
   private String goFastFingerprint                  = null;
   private String pesitFingerprint                   = null;   
   private int loginAttempts                         = 0;
   private String email                              = null;
   private String organization                       = null;
   private String phone                              = null;
   private boolean enabled                           = false;
   private boolean approved                          = false;
   private Timestamp accountExpiresOn                = null;
   /**
    * Read by isPasswordExpired as a number of days since passwordChangedOn; 0 turns expiry off and
    * -1 defers to the global password policy.
    */
   private int passwordExpirationInterval            = 0;
   private Timestamp passwordChangedOn               = null;
   private boolean forcePasswordChange               = false;
   /**
    * Bit mask tested by the isXServiceAllowed methods, always after being ORed with the group
    * masks: 1, 2, 4, 8, 0x10, 0x20, 0x100 and 0x200 are the bits read here.
    */
   private int servicePermissions                    = 0;
   private int secureMailPermissions                 = 0;
   private Timestamp secureMailActivationDate        = null;
   private boolean changePasswordPermission          = false;
   private Timestamp lastLoginDate                   = null;
   private String createdBy                          = null;
   private Timestamp createdOn                        = null;
   private String modifiedBy                         = null;
   private Timestamp modifiedOn                      = null;
   private List<WebGroupVO> groups                   = null;
   /**
    * -1 marks "not yet computed"; getConsolidatedServicePermissions replaces it with the OR of the
    * user's and the groups' masks and then keeps returning that value.
    */
   private int consolidatedServicePermissions        = -1;
   private int consolidatedSecureMailPermissions     = -1;
   /**
    * The Boolean consolidated fields use null as "not yet computed", so each is filled once by its
    * getter and is not recomputed if groups or the user's own flag change afterwards.
    */
   private Boolean consolidatedChangePasswordPermission = null;
   private Boolean consolidatedInviteUserPermission  = null;
   /**
    * Cached by getLoginDirectory; set back to null on a failed build and by resetFileSystem so the
    * next call rebuilds it.
    */
   private ServiceFile loginDirectory                = null;
   private boolean ipFilterEnabled                   = false;
   private String ipFilterType                       = null;
   private List<CustomString> ipFilterEntries        = null;
   private Set<CIDR> cidrs                           = null;
   
   /**
    * Left protected and plain, unlike the private fields around it, so code outside these
    * accessors can read and set it directly.
    */
   protected int generatePassword                    = 0;
   protected boolean displayPassword                 = false;
   protected boolean emailPassword                   = false;
   /**
    * isAnonymous and isInternalLoginMethod compare this against fixed ids; 0 lets
    * isInternalLoginMethod fall back to the site-wide default method.
    */
   private int loginMethod                           = 0;
   private String loginMethodName                    = null;
   private int inactiveDays                          = 0;
   private String as2Id                              = null;
   private KeyLocation as2SignatureKeyLocation       = null;
   private String as2SignatureKeyVaultName           = null;
   private String as2SignatureKeyName                = null;
   private String as2SignatureAlias                  = null;
   private String as2UploadDir                       = null;
   private int as2WhenFileExist                      = -1;
   private String as2RequireEncryption               = null;
   private String as2RequireSignature                = null;
   private String as2RequireAuthentication           = null;
   private String as2MdnApprovalAutomatic            = null;
   private String as2MDNSignatureAlgorithmFormatCode = null;
   private String approvedBy                         = null;
   private Timestamp approvedOn                      = null;
   private Timestamp pwdExpSentOn                    = null;
   private int maxSessions                           = -1;
   
   /**
    * Built on demand from the login directory by getFileSystem and kept until resetFileSystem.
    */
   private ServiceFileSystem fileSystem              = null;
   private boolean inviteUserPermission              = false;
   private String invitedBy                          = null;
   private Timestamp invitedOn                       = null;
   private VirtualFileVO homeDirectory               = null;
   private boolean pastExpiration                    = false;
   /**
    * Used by getLoginDirectory when it is called without a principal; it must be set before that
    * call if the wrapped ServiceVirtualFile needs a principal.
    */
   private DefaultWebUserPrincipal defaultWebUserPrincipal = null;

   private int limitTime                             = 0;
   private String limitTimeStart                     = null;
   private String limitTimeEnd                       = null;
   private int limitDays                             = 0;
   /**
    * Only values above 0 are handed to DayOfWeekUtilities for display; 0 yields no display text.
    */
   private int limitDaysOfWeek                       = 0;
   private boolean viewActivityPermission            = false;
   private Boolean consolidatedViewActivityPermission = null;
   private boolean goDrivePermission                 = false;
   private Boolean consolidatedGoDrivePermission     = null;
   /**
    * Defaults to FULLACCESS, so a user granted GoDrive without an explicit access type counts as
    * full access in the consolidated checks and the quota merge.
    */
   private GoDriveAccessType goDriveAccessType       = GoDriveAccessType.FULLACCESS;
   private Boolean consolidatedGoDriveFullAccess     = null;
   private boolean secureFolderPermission            = false;
   private Boolean consolidatedSecureFolderPermission = null;
   private boolean secureFormPermission              = false;
   private Boolean consolidatedSecureFormPermission  = null;
   
   //GoDrive Disk Quota
   private DiskQuotaOption userGoDriveDiskQuotaOption = DiskQuotaOption.NOT_SPECIFIED;
   private DiskQuotaOption consolidatedGoDriveDiskQuotaOption = null;
   /**
    * With the default unit below this gives a user-level quota of 5 GB, but it only takes effect
    * when the quota option is YES.
    */
   private int userGoDriveDiskSpace                   = 5;
   private Integer consolidatedGoDriveDiskSpace       = null;
   private DiskQuotaUnit userGoDriveDiskSpaceUnit     = DiskQuotaUnit.GB;
   private DiskQuotaUnit consolidatedGoDriveDiskSpaceUnit = null;
   private Timestamp godriveActivationDate            = null;   
   /**
    * Set true at the end of calculateConsolidatedGoDriveDiskQuota; every consolidated quota getter
    * checks it first so the merge runs once per instance unless it is called directly again.
    */
   private boolean goDriveDiskQuotaConsolidated       = false;
   
   private String ghttpsTwoFactorAuthTypeCode         = null;   
   /**
    * Holds only the encrypted form; setUnencryptedTOTPSecret and getUnencryptedTOTPSecret convert
    * through AESEncryptor.
    */
   private String encryptedTOTPSecret                 = null;
   
   private DomainVO domain                            = null;
   private List<SecureFormVO> forms                   = null;
   private boolean goDriveLinkPermission              = false;
   private Boolean consolidatedGoDriveLinkPermission  = null;   
   private String smsCountryName                      = null;
   private String mobilePhone                         = null;
   /**
    * Backs the AS2 decryption and MDN signature key settings, the gas4 auth type and the SAN/DN
    * validation code; the delegating accessors dereference it without a null check, so it must
    * never be set to null.
    */
   private WebUserExtensionVO extension;
   private boolean allowPersonalAddressBook           = true;
   private boolean restrictToSharedAddressBook        = false;
   private Boolean consolidatedAllowPersonalAddressBook = null;
   private Boolean consolidatedRestrictToSharedAddressBook = null;
   private List<AddressBookVO> books                  = null;
   /**
    * Source of the AS4 partner id and fingerprint delegates; created in the constructor so those
    * accessors can always dereference it.
    */
   private AS4PartnerInfoVO as4PartnerInfo            = null;
   private boolean pesitEnabled                     = false;
   private PesitPartnerVO pesitPartner   = null;
   private String authenticationAlias  = null;

   /**
    * Creates the two helper objects first and only then seeds the gas4 auth type with the password
    * code, because that setter writes into the extension.
    */
   public WebUserVO()
   {
      super();
      this.as4PartnerInfo = new AS4PartnerInfoVO();
      this.extension = new WebUserExtensionVO();
      // Must stay after the extension is created; moving it above would dereference a null
      // extension.
      this.setGas4AuthType(AuthType.PASSWORD.getCode());
   }

   public void setIpFilterEnabled(boolean ipFilterEnabled)
   {
      this.ipFilterEnabled = ipFilterEnabled;
   }

   public boolean isIpFilterEnabled()
   {
      return ipFilterEnabled;
   }

   public String getIpFilterType()
   {
      return ipFilterType;
   }

   public void setIpFilterType(String ipFilterType)
   {
      this.ipFilterType = ipFilterType;
   }

   public List<CustomString> getIpFilterEntries()
   {
      return ipFilterEntries;
   }

   public void setIpFilterEntries(List<CustomString> ipFilterEntries)
   {
      this.ipFilterEntries = ipFilterEntries;
   }
   
   public Set<CIDR> getCidrs()
   {
      return this.cidrs;
   }
   
   public void setCidrs(Set<CIDR> cidrs)
   {
      this.cidrs = cidrs;
   }

   public String getCreatedBy()
   {
      return createdBy;
   }

   public void setCreatedBy(String createdBy)
   {
      this.createdBy = createdBy;
   }

   public Timestamp getCreatedOn()
   {
      return createdOn;
   }

   public void setCreatedOn(Timestamp createdOn)
   {
      this.createdOn = createdOn;
   }

   public String getFirstName()
   {
      return firstName;
   }

   public void setFirstName(String firstName)
   {
      // Like the other trimming setters in this class, a null argument is stored as null and any
      // other value loses its leading and trailing whitespace, so "  Jane " is stored as "Jane".
      this.firstName = firstName == null ? firstName : firstName.trim();
   }

   public String getLastName()
   {
      return lastName;
   }

   public void setLastName(String lastName)
   {
      this.lastName = lastName == null ? lastName : lastName.trim();
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description == null ? description : description.trim();
   }

   public String getGhttpsAuthType()
   {
      return ghttpsAuthType;
   }

   public void setGhttpsAuthType(String ghttpsAuthType)
   {
      this.ghttpsAuthType = ghttpsAuthType;
   }

   public String getGas2AuthType()
   {
      return gas2AuthType;
   }

   public void setGas2AuthType(String gas2AuthType)
   {
      this.gas2AuthType = gas2AuthType;
   }

   public String getGftpesAuthType()
   {
      return gftpesAuthType;
   }

   public void setGftpesAuthType(String gftpesAuthType)
   {
      this.gftpesAuthType = gftpesAuthType;
   }

   public String getGftpsAuthType()
   {
      return gftpsAuthType;
   }

   public void setGftpsAuthType(String gftpsAuthType)
   {
      this.gftpsAuthType = gftpsAuthType;
   }

   public String getGsftpAuthType()
   {
      return gsftpAuthType;
   }

   public void setGsftpAuthType(String gsftpAuthType)
   {
      this.gsftpAuthType = gsftpAuthType;
   }

   public String getGoFastAuthType()
   {
      return goFastAuthType;
   }

   public void setGoFastAuthType(String goFastAuthType)
   {
      this.goFastAuthType = goFastAuthType;
   }

   public String getPesitAuthType()
   {
      return pesitAuthType;
   }

   public void setPesitAuthType(String pesitAuthType)
   {
      this.pesitAuthType = pesitAuthType;
   }

   public KeyLocation getCertificateKeyLocation()
   {
      return certificateKeyLocation;
   }

   public void setCertificateKeyLocation(KeyLocation certificateKeyLocation)
   {
      this.certificateKeyLocation = certificateKeyLocation;
   }

   public String getCertificateKeyLocationCode()
   {
      // Requires certificateKeyLocation to be set; a null location makes this throw a
      // NullPointerException.
      return this.certificateKeyLocation.getCode();
   }

   public void setCertificateKeyLocationCode(String code)
   {
      // The stored location is whatever KeyLocation.parseByCode returns for the code.
      this.certificateKeyLocation = KeyLocation.parseByCode(code);
   }

   public String getCertificateKeyVaultName()
   {
      return certificateKeyVaultName;
   }

   public void setCertificateKeyVaultName(String certificateKeyVaultName)
   {
      this.certificateKeyVaultName = certificateKeyVaultName;
   }

   public String getEmail()
   {
      return email;
   }

   public void setEmail(String email)
   {
      this.email = email == null ? email : email.trim();
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    * A user is usable for login only when both flags are true; an enabled account still waiting
    * for approval returns false.
    */
   public boolean isEnabledForLogin()
   {
      return enabled && approved;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public boolean isApproved()
   {
      return approved;
   }

   public void setApproved(boolean approved)
   {
      this.approved = approved;
   }

   public int getServicePermissions()
   {
      return servicePermissions;
   }

   public void setServicePermissions(int servicePermissions)
   {
      this.servicePermissions = servicePermissions;
   }

   public int getSecureMailPermissions()
   {
      return secureMailPermissions;
   }

   public void setSecureMailPermissions(int secureMailPermissions)
   {
      this.secureMailPermissions = secureMailPermissions;
   }

   public Timestamp getSecureMailActivationDate()
   {
      return secureMailActivationDate;
   }

   public void setSecureMailActivationDate(Timestamp secureMailActivationDate)
   {
      this.secureMailActivationDate = secureMailActivationDate;
   }

   public boolean getChangePasswordPermission()
   {
      return changePasswordPermission;
   }

   public void setChangePasswordPermission(boolean changePasswordPermission)
   {
      this.changePasswordPermission = changePasswordPermission;
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public Timestamp getLastLoginDate()
   {
      return lastLoginDate;
   }

   public void setLastLoginDate(Timestamp lastLoginDate)
   {
      this.lastLoginDate = lastLoginDate;
   }

   public String getModifiedBy()
   {
      return modifiedBy;
   }

   public void setModifiedBy(String modifiedBy)
   {
      this.modifiedBy = modifiedBy;
   }

   public Timestamp getModifiedOn()
   {
      return modifiedOn;
   }

   public void setModifiedOn(Timestamp modifiedOn)
   {
      this.modifiedOn = modifiedOn;
   }

   /**
    * Get the name.
    * 
    * @return the name.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Set the name.
    * 
    * @param name
    *           The name to set.
    */
   public void setName(String name)
   {
      // Unlike the other text setters this trims without a null check, so a null name throws; the
      // trimmed name later becomes a path segment in getLoginDirectory.
      this.name = name.trim();
   }

   public String getPassword()
   {
      return password;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public boolean isPasswordIsEncrypted()
   {
      return passwordIsEncrypted;
   }

   public void setPasswordIsEncrypted(boolean passwordIsEncrypted)
   {
      this.passwordIsEncrypted = passwordIsEncrypted;
   }

   public PasswordHashAlgorithm getPasswordHashAlgorithm()
   {
      return passwordHashAlgorithm;
   }

   public void setPasswordHashAlgorithm(PasswordHashAlgorithm passwordHashAlgorithm)
   {
      this.passwordHashAlgorithm = passwordHashAlgorithm;
   }

   public String getPhone()
   {
      return phone;
   }

   public void setPhone(String phone)
   {
      this.phone = phone == null ? phone : phone.trim();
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

   public String getGoFastFingerprint()
   {
      return goFastFingerprint;
   }

   public void setGoFastFingerprint(String goFastFingerprint)
   {
      this.goFastFingerprint = goFastFingerprint;
   }

   public String getPesitFingerprint()
   {
      return pesitFingerprint;
   }

   public void setPesitFingerprint(String pesitFingerprint)
   {
      this.pesitFingerprint = pesitFingerprint;
   }

   public int getLoginAttempts()
   {
      return loginAttempts;
   }

   public void setLoginAttempts(int loginAttempts)
   {
      this.loginAttempts = loginAttempts;
   }

   /**
    * Uses the stored defaultWebUserPrincipal by passing a null principal to the overload.
    */
   public ServiceFile getLoginDirectory() throws FileSystemException
   {
      return getLoginDirectory(null);
   }
   
   /**
    * Builds and caches the user's home directory as a ServiceVirtualFile rooted at "/"; later
    * calls return the cached object regardless of the principal passed.
    */
   public ServiceFile getLoginDirectory(DefaultPrincipal principal) throws FileSystemException
   {
      // A cached directory is returned as is, so a principal passed on a later call has no effect
      // until resetFileSystem clears the cache.
      if(loginDirectory != null)
         return loginDirectory;
      
      // The user name is about to be appended to a directory path, so a name that
      // WebUserValidationUtils rejects stops the build before any path is formed.
      if(!WebUserValidationUtils.isValueAllowedInPath(this.name))
         throw new FileSystemException("Unable to load home directory");

      try
      {
         // The path is derived only when the home directory has none stored; this needs both
         // homeDirectory and domain to be non-null, otherwise a NullPointerException escapes.
         if(homeDirectory.getPath() == null)
         {
            if(domain.isWebDocsSMB())
            {
               // SMB Web Docs Directory
               String webDocsSetting = domain.getWebDocsSetting();
               String separator = domain.getWebDocsDirectory().getSeparator();
               
               // Adds the separator only when missing, so a setting of "root" with separator "/"
               // and user "alice" becomes "root/alice", and "root/" gives the same result.
               if(webDocsSetting != null && !webDocsSetting.endsWith(separator))
                  webDocsSetting += separator;
               
               String path = webDocsSetting + this.name;
               this.homeDirectory.setPath(path);
            }
            else
               this.homeDirectory.setPath(domain.getWebDocsDirectory().resolve(this.name).getPath());
         }
         
         // The resolved path starts equal to the stored path so that resolveVirtualFilePaths has a
         // value to work from.
         this.homeDirectory.setResolvedPath(this.homeDirectory.getPath());         
         WebUserCreationUtilities.resolveVirtualFilePaths(this.homeDirectory, this.homeDirectory);
               
         // A principal passed by the caller takes precedence over the stored default principal;
         // the user id is passed along in both cases.
         if(principal == null)
            this.loginDirectory = new ServiceVirtualFile(homeDirectory, this.defaultWebUserPrincipal, this.id);
         else
            this.loginDirectory = new ServiceVirtualFile(homeDirectory, principal, this.id);
         // Sets the virtual path to "/" so clients see the home directory as the root of their
         // file tree.
         this.loginDirectory.getServiceFileInfo().setVirtualPath("/");
      }
      catch(WebUserCreationException e)
      {
         // Creation errors are logged with their detail but surface only as a generic
         // FileSystemException, and the cache is cleared so the next call retries from scratch.
         LOGGER.error(e.getMessage(), e);
         this.loginDirectory = null;
         throw new FileSystemException("Unable to load home directory");
      }
      catch(FileSystemException e)
      {
         // File system errors are logged and rethrown unchanged after the cache is cleared.
         LOGGER.error(e.getMessage(), e);
         this.loginDirectory = null;
         throw e;
      }

      // Only local directories are passed to the domain access check, with the domain id and the
      // directory path; other kinds of file skip it.
      if(this.loginDirectory.isLocalFile())
      {
         DomainAPI.hasAccess(this.domain.getId(), this.loginDirectory.getPath());
      }
      
      return this.loginDirectory;
   }

   public String getOrganization()
   {
      return organization;
   }

   public void setOrganization(String organization)
   {
      this.organization = organization == null ? organization : organization.trim();
   }

   public Timestamp getAccountExpiresOn()
   {
      return accountExpiresOn;
   }

   public void setAccountExpiresOn(Timestamp accountExpiresOn)
   {
      this.accountExpiresOn = accountExpiresOn;
   }

   public int getPasswordExpirationInterval()
   {
      return passwordExpirationInterval;
   }

   public void setPasswordExpirationInterval(int passwordExpirationInterval)
   {
      this.passwordExpirationInterval = passwordExpirationInterval;
   }

   public Timestamp getPasswordChangedOn()
   {
      return passwordChangedOn;
   }

   public void setPasswordChangedOn(Timestamp passwordChangedOn)
   {
      this.passwordChangedOn = passwordChangedOn;
   }

   public boolean isForcePasswordChange()
   {
      return forcePasswordChange;
   }

   public void setForcePasswordChange(boolean forcePasswordChange)
   {
      this.forcePasswordChange = forcePasswordChange;
   }

   /**
    * Reads the consolidated value, so a group that grants password changes allows it even when the
    * user's own flag is false.
    */
   public boolean isChangePasswordAllowed()
   {
      return getConsolidatedChangePasswordPermission();
   }

   public boolean isGHTTPSServiceAllowed()
   {
      // Each service check masks the merged permissions with one bit; for example a user with 0x01
      // in a group with 0x10 has 0x11, so GHTTPS and AS2 are allowed and GFTP (bit 2) is not.
      return (getConsolidatedServicePermissions() & 1) >= 1;
   }

   public boolean isGFTPServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 2) >= 1;
   }

   public boolean isGFTPSServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 4) >= 1;
   }

   public boolean isGSFTPServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 8) >= 1;
   }

   public boolean isAS2ServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 0x10) >= 1;
   }

   /**
    * AS4 uses bit 0x100 and PeSIT bit 0x200, so they sit above the GoFast bit 0x20 rather than
    * next to it.
    */
   public boolean isAS4ServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 0x100) >= 1;
   }
   
   public boolean isGoFastServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 0x20) >= 1;
   }

   public boolean isPesitServiceAllowed()
   {
      return (getConsolidatedServicePermissions() & 0x200) >= 1;
   }

   public boolean isAccountExpired()
   {
      // A null expiry date means the account never expires; otherwise it is expired once the
      // expiry instant is strictly earlier than the current time.
      return this.accountExpiresOn != null && this.accountExpiresOn.getTime() < System.currentTimeMillis();
   }

   public boolean isPasswordExpired()
   {
      // A forced change counts as expired before any interval is considered.
      if(this.forcePasswordChange)
         return true;

      if(this.passwordExpirationInterval == 0)
         return false;

      int exp = this.passwordExpirationInterval;
      
      // -1 means the global password policy applies
      if(exp == -1)
         exp = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().getPasswordExpirationInterval();

      // Only a positive interval can expire the password; a global policy value of 0 or less falls
      // through to false, and passwordChangedOn must be set whenever this branch runs.
      if(exp > 0)
      {
         // The 24L factor makes the product long: 90 days is 7,776,000,000 ms, which would
         // overflow an int; the password is expired once passwordChangedOn plus that span is
         // earlier than now.
         long millis = this.passwordChangedOn.getTime() + exp * 24L * 60L * 60L * 1000L;
         if(millis < System.currentTimeMillis())
               return true;
      }

      return false;
   }
   
   public boolean isSendMailAllowed()
   {
      // Only bit 1 of the merged secure mail mask is tested here.
      return (getConsolidatedSecureMailPermissions() & 1) >= 1;
   }

   public boolean isInviteUserAllowed()
   {
      return getConsolidatedInviteUserPermission();
   }

   public List<WebGroupVO> getGroups()
   {
      // A null list yields a fresh empty list that is not stored, so adding to the returned list
      // has no effect on the user; use setGroups instead.
      if(groups != null)
         return groups;

      return new ArrayList<WebGroupVO>(0);
   }

   public void setGroups(List<WebGroupVO> groups)
   {
      this.groups = groups;
   }

   /**
    * Computes the merged mask once and caches it; synchronized so concurrent first readers see a
    * single computation, though the other consolidated getters are not synchronized.
    */
   public synchronized int getConsolidatedServicePermissions()
   {
      if(this.consolidatedServicePermissions == -1)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedServicePermissions = this.servicePermissions;
         else
         {
            // Starts from the user's own mask and ORs in each group: user 0x01 with groups 0x10
            // and 0x100 gives 0x111 (273).
            this.consolidatedServicePermissions = this.servicePermissions;
            for(WebGroupVO vo : this.groups)
            {
               this.consolidatedServicePermissions |= vo.getServicePermissions();
            }
         }
      }

      return this.consolidatedServicePermissions;
   }

   /**
    * Same caching and OR merge as the service mask, applied to the secure mail mask, again using
    * -1 as the not-yet-computed marker.
    */
   public int getConsolidatedSecureMailPermissions()
   {
      if(this.consolidatedSecureMailPermissions == -1)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedSecureMailPermissions = this.secureMailPermissions;
         else
         {
            this.consolidatedSecureMailPermissions = this.secureMailPermissions;
            for(WebGroupVO vo : this.groups)
            {
               this.consolidatedSecureMailPermissions |= vo.getSecureMailPermissions();
            }
         }
      }

      return this.consolidatedSecureMailPermissions;
   }

   public boolean getConsolidatedChangePasswordPermission()
   {
      // The boolean merges follow one pattern: the user's own flag is taken first and the groups
      // are scanned only when it is false, stopping at the first group that grants it.
      if(this.consolidatedChangePasswordPermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedChangePasswordPermission = this.changePasswordPermission;
         else
         {
            this.consolidatedChangePasswordPermission = this.changePasswordPermission;
            if(!this.consolidatedChangePasswordPermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getChangePasswordPermission())
                  {
                     this.consolidatedChangePasswordPermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedChangePasswordPermission;
   }
   
   public boolean getConsolidatedInviteUserPermission()
   {
      if(this.consolidatedInviteUserPermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedInviteUserPermission = this.inviteUserPermission;
         else
         {
            this.consolidatedInviteUserPermission = this.inviteUserPermission;
            if(!this.consolidatedInviteUserPermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getInviteUserPermission())
                  {
                     this.consolidatedInviteUserPermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedInviteUserPermission;
   }
   
   public boolean getConsolidatedViewActivityPermission()
   {
      if(this.consolidatedViewActivityPermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedViewActivityPermission = this.viewActivityPermission;
         else
         {
            this.consolidatedViewActivityPermission = this.viewActivityPermission;
            if(!this.consolidatedViewActivityPermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getViewActivityPermission())
                  {
                     this.consolidatedViewActivityPermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedViewActivityPermission;
   }
   
   public int getGeneratePassword()
   {
      return generatePassword;
   }

   public void setGeneratePassword(int generatePassword)
   {
      this.generatePassword = generatePassword;
   }

   public boolean isDisplayPassword()
   {
      return displayPassword;
   }

   public void setDisplayPassword(boolean displayPassword)
   {
      this.displayPassword = displayPassword;
   }

   public boolean isEmailPassword()
   {
      return emailPassword;
   }

   public void setEmailPassword(boolean emailPassword)
   {
      this.emailPassword = emailPassword;
   }

   public int getLoginMethod()
   {
      return loginMethod;
   }

   public void setLoginMethod(int loginMethod)
   {
      this.loginMethod = loginMethod;
   }

   public void setLoginMethodName(String loginMethodName)
   {
      this.loginMethodName = loginMethodName;
   }

   public String getLoginMethodName()
   {
      return loginMethodName;
   }

   public boolean isInternalLoginMethod()
   {
      // 101 is the internal login method id; 0 means the default login method applies
      if(this.loginMethod == 101)
         return true;

      // With loginMethod 0 the answer depends on the site-wide default from LoginSettings, so it
      // can change if that setting changes.
      if(this.loginMethod == 0 && LoginSettings.getInstance().getWebUserDefaultLoginMethodId() == 101)
         return true;

      return false;
   }

   public void setInactiveDays(int inactiveDays)
   {
      this.inactiveDays = inactiveDays;
   }

   public int getInactiveDays()
   {
      return inactiveDays;
   }

   public void setAs2Id(String as2Id)
   {
      this.as2Id = as2Id;
   }

   public String getAs2Id()
   {
      return as2Id;
   }

   public KeyLocation getAs2SignatureKeyLocation()
   {
      return as2SignatureKeyLocation;
   }

   public void setAs2SignatureKeyLocation(KeyLocation as2SignatureKeyLocation)
   {
      this.as2SignatureKeyLocation = as2SignatureKeyLocation;
   }

   public String getAs2SignatureKeyLocationCode()
   {
      return this.as2SignatureKeyLocation.getCode();
   }

   public void setAs2SignatureKeyLocationCode(String code)
   {
      this.as2SignatureKeyLocation = KeyLocation.parseByCode(code);
   }

   public String getAs2SignatureKeyVaultName()
   {
      return as2SignatureKeyVaultName;
   }

   public void setAs2SignatureKeyVaultName(String as2SignatureKeyVaultName)
   {
      this.as2SignatureKeyVaultName = as2SignatureKeyVaultName;
   }
   
   public String getAs2SignatureKeyName()
   {
      return as2SignatureKeyName;
   }

   public void setAs2SignatureKeyName(String as2SignatureKeyName)
   {
      this.as2SignatureKeyName = as2SignatureKeyName;
   }

   public void setAs2SignatureAlias(String as2SignatureAlias)
   {
      this.as2SignatureAlias = as2SignatureAlias;
   }

   public String getAs2SignatureAlias()
   {
      return as2SignatureAlias;
   }

   public void setAs2UploadDir(String as2UploadDir)
   {
      this.as2UploadDir = as2UploadDir;
   }

   public String getAs2UploadDir()
   {
      return as2UploadDir;
   }

   public void setAs2WhenFileExist(int as2WhenFileExist)
   {
      this.as2WhenFileExist = as2WhenFileExist;
   }

   public int getAs2WhenFileExist()
   {
      return as2WhenFileExist;
   }

   public void setAs2RequireEncryption(String as2RequireEncryption)
   {
      this.as2RequireEncryption = as2RequireEncryption;
   }

   public String getAs2RequireEncryption()
   {
      return as2RequireEncryption;
   }

   public void setAs2RequireSignature(String as2RequireSignature)
   {
      this.as2RequireSignature = as2RequireSignature;
   }

   public String getAs2RequireSignature()
   {
      return as2RequireSignature;
   }

   public void setAs2RequireAuthentication(String as2RequireAuthentication)
   {
      this.as2RequireAuthentication = as2RequireAuthentication;
   }

   public String getAs2RequireAuthentication()
   {
      return as2RequireAuthentication;
   }

   public void setAs2MdnApprovalAutomatic(String as2MdnApprovalAutomatic)
   {
      this.as2MdnApprovalAutomatic = as2MdnApprovalAutomatic;
   }

   public String getAs2MdnApprovalAutomatic()
   {
      return as2MdnApprovalAutomatic;
   }

   public void setAs2MDNSignatureAlgorithmFormatCode(String as2MDNSignatureAlgorithmFormatCode)
   {
      this.as2MDNSignatureAlgorithmFormatCode = as2MDNSignatureAlgorithmFormatCode;
   }

   public String getAs2MDNSignatureAlgorithmFormatCode()
   {
      return as2MDNSignatureAlgorithmFormatCode;
   }

   public String getApprovedBy()
   {
      return approvedBy;
   }

   public void setApprovedBy(String approvedBy)
   {
      this.approvedBy = approvedBy;
   }

   public Timestamp getApprovedOn()
   {
      return approvedOn;
   }

   public void setApprovedOn(Timestamp approvedOn)
   {
      this.approvedOn = approvedOn;
   }

   public Timestamp getPwdExpSentOn()
   {
      return pwdExpSentOn;
   }

   public void setPwdExpSentOn(Timestamp pwdExpSentOn)
   {
      this.pwdExpSentOn = pwdExpSentOn;
   }

   public int getMaxSessions()
   {
      return maxSessions;
   }

   public void setMaxSessions(int maxSessions)
   {
      this.maxSessions = maxSessions;
   }   

   /**
    * Builds the file system on the first call from the login directory and reuses it afterwards; a
    * FileSystemException from getLoginDirectory leaves the field null.
    */
   public ServiceFileSystem getFileSystem() throws FileSystemException
   {
      if(this.fileSystem == null)
         this.fileSystem = new ServiceFileSystem(getLoginDirectory());
      return this.fileSystem;
   }
   
   /**
    * The principal only matters when nothing is cached yet; once a file system exists it is
    * returned for any principal until resetFileSystem runs.
    */
   public ServiceFileSystem getFileSystem(DefaultPrincipal principal) throws FileSystemException
   {
      if(this.fileSystem == null)
         this.fileSystem = new ServiceFileSystem(getLoginDirectory(principal));
      return this.fileSystem;
   }

   public boolean getInviteUserPermission()
   {
      return inviteUserPermission;
   }

   public void setInviteUserPermission(boolean inviteUserPermission)
   {
      this.inviteUserPermission = inviteUserPermission;
   }

   public String getInvitedBy()
   {
      return invitedBy;
   }

   public void setInvitedBy(String invitedBy)
   {
      this.invitedBy = invitedBy;
   }

   public Timestamp getInvitedOn()
   {
      return invitedOn;
   }

   public void setInvitedOn(Timestamp invitedOn)
   {
      this.invitedOn = invitedOn;
   }

   public VirtualFileVO getHomeDirectory()
   {
      return homeDirectory;
   }

   public void setHomeDirectory(VirtualFileVO homeDirectory)
   {
      this.homeDirectory = homeDirectory;
   }

   public static enum ConsolidatedStatus
   {
      ENABLED, DISABLED, PENDING_APPROVAL, EXPIRED, DISABLED_EXPIRED, PENDING_APPROVAL_EXPIRED;
   }

   /**
    * Approval is checked before the enabled flag, so an unapproved user reads as pending even if
    * enabled; an unapproved user whose expiry has passed gives PENDING_APPROVAL_EXPIRED, and an
    * approved disabled user not yet expired gives DISABLED.
    */
   public ConsolidatedStatus getConsolidatedStatus()
   {
      boolean accountExpired = this.isAccountExpired();

      if(!approved)
      {
         return accountExpired ? ConsolidatedStatus.PENDING_APPROVAL_EXPIRED : ConsolidatedStatus.PENDING_APPROVAL;
      }

      if(enabled)
         return accountExpired ? ConsolidatedStatus.EXPIRED : ConsolidatedStatus.ENABLED;

      return accountExpired ? ConsolidatedStatus.DISABLED_EXPIRED : ConsolidatedStatus.DISABLED;
   }
   
   public EmailAddress getEmailAddress()
   {
      // Without an email address there is nothing to address, so null is returned instead of an
      // address with a blank mailbox.
      if(StringUtilities.isEmpty(this.email))
         return null;
      
      // The display name joins the non-empty parts with one space: "Jane" and "Doe" give "Jane
      // Doe", only "Doe" gives "Doe", and neither gives an empty name.
      String fullname = "";
      if(!StringUtilities.isEmpty(this.firstName))
         fullname += firstName.trim();
      
      if(!StringUtilities.isEmpty(this.lastName))
      {
         if(!StringUtilities.isEmpty(this.firstName))
            fullname += " ";
         fullname += this.lastName.trim();
      }
      
      return new EmailAddress(fullname, this.email);
   }
   
   public void setDefaultWebUserPrincipal(DefaultWebUserPrincipal defaultWebUserPrincipal)
   {
      this.defaultWebUserPrincipal = defaultWebUserPrincipal;
   }
   
   public DefaultWebUserPrincipal getDefaultWebUserPrincipal()
   {
      return defaultWebUserPrincipal;
   }

   public int getLimitTime()
   {
      return limitTime;
   }

   public void setLimitTime(int limitTime)
   {
      this.limitTime = limitTime;
   }

   public String getLimitTimeStart()
   {
      return limitTimeStart;
   }
   
   /**
    * Null times are returned as null without calling the formatter; stored values go through
    * TimeOfDayUtilities for display.
    */
   public String getDisplayLimitTimeStart()
   {
      if(this.limitTimeStart != null)
         return TimeOfDayUtilities.formatTimeForDisplay(this.limitTimeStart);
      
      return null;
   }

   public void setLimitTimeStart(String limitTimeStart)
   {
      this.limitTimeStart = limitTimeStart;
   }

   public String getLimitTimeEnd()
   {
      return limitTimeEnd;
   }

   public String getDisplayLimitTimeEnd()
   {
      if(this.limitTimeEnd != null)
         return TimeOfDayUtilities.formatTimeForDisplay(this.limitTimeEnd);
      
      return null;
   }
   
   public void setLimitTimeEnd(String limitTimeEnd)
   {
      this.limitTimeEnd = limitTimeEnd;
   }

   public int getLimitDays()
   {
      return limitDays;
   }

   public void setLimitDays(int limitDays)
   {
      this.limitDays = limitDays;
   }

   public int getLimitDaysOfWeek()
   {
      return limitDaysOfWeek;
   }

   public String getDisplayLimitDaysOfWeek()
   {
      // A value of 0 or below means no display text, so callers get null instead of a formatted
      // day list.
      if(this.limitDaysOfWeek > 0)
         return DayOfWeekUtilities.formatDaysForDisplay(this.limitDaysOfWeek);
      
      return null;
   }
   
   public void setLimitDaysOfWeek(int limitDaysOfWeek)
   {
      this.limitDaysOfWeek = limitDaysOfWeek;
   }
   
   public boolean getViewActivityPermission()
   {
      return viewActivityPermission;
   }

   public void setViewActivityPermission(boolean viewActivityPermission)
   {
      this.viewActivityPermission = viewActivityPermission;
   }

   public boolean isAnonymous()
   {
      // 100 is the anonymous login method id
      return this.loginMethod == 100;
   }
   
   /**
    * Checks run from cheapest to the cached merge: anonymous users, an unlicensed GoDrive feature
    * or GoDrive switched off all deny before the group permissions are consulted.
    */
   public boolean isGoDriveAllowed()
   {
      if(isAnonymous())
         return false;
      
      if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.GODRIVE))
         return false;
      
      if(!GoDriveSettings.getInstance().isEnabled())
         return false;
      
      return getConsolidatedGoDrivePermission();
   }
   
   public boolean getConsolidatedGoDrivePermission()
   {
      if(this.consolidatedGoDrivePermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedGoDrivePermission = this.goDrivePermission;
         else
         {
            this.consolidatedGoDrivePermission = this.goDrivePermission;
            if(!this.consolidatedGoDrivePermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getGoDrivePermission())
                  {
                     this.consolidatedGoDrivePermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedGoDrivePermission;
   }

   public boolean getGoDrivePermission()
   {
      return goDrivePermission;
   }
   
   public void setGoDrivePermission(boolean driveAccessPermission)
   {
      this.goDrivePermission = driveAccessPermission;
   }
   
   public boolean isGoDriveAccessFull()
   {
      if(isAnonymous())
         return false;
      
      if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.GODRIVE))
         return false;
      
      if(!GoDriveSettings.getInstance().isEnabled())
         return false;
      
      return getConsolidatedGoDriveFullAccess();
   }
   
   /**
    * Full access needs permission and the FULLACCESS type from the same source: a group with
    * permission but another type does not count, nor does the user's type without the user's
    * permission.
    */
   public boolean getConsolidatedGoDriveFullAccess()
   {
      if(this.consolidatedGoDriveFullAccess == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedGoDriveFullAccess = this.goDrivePermission && (this.goDriveAccessType == GoDriveAccessType.FULLACCESS);
         else
         {
            this.consolidatedGoDriveFullAccess = this.goDrivePermission && (this.goDriveAccessType == GoDriveAccessType.FULLACCESS);
            if(!this.consolidatedGoDriveFullAccess)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getGoDrivePermission() && (vo.getGoDriveAccessType() == GoDriveAccessType.FULLACCESS))
                  {
                     this.consolidatedGoDriveFullAccess = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedGoDriveFullAccess;
   }
   
   public GoDriveAccessType getGoDriveAccessType()
   {
      return goDriveAccessType;
   }
   
   public void setGoDriveAccessType(GoDriveAccessType goDriveAccessType)
   {
      this.goDriveAccessType = goDriveAccessType;
   }
   
   public String getGoDriveAccessTypeCode()
   {
      return this.goDriveAccessType.getCode();
   }
   
   public void setGoDriveAccessTypeCode(String phaseCode)
   {
      // The access type becomes whatever GoDriveAccessType.parse returns for the code.
      this.goDriveAccessType = GoDriveAccessType.parse(phaseCode);
   }

   
   /**
    * Gated only by the license; the consolidated permission is read once the feature is licensed.
    */
   public boolean isSecureFolderAllowed()
   {
      if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_FOLDERS))
         return false;
      
      return this.getConsolidatedSecureFolderPermission();
   }
   
   public boolean getConsolidatedSecureFolderPermission()
   {
      if(this.consolidatedSecureFolderPermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedSecureFolderPermission = this.secureFolderPermission;
         else
         {
            this.consolidatedSecureFolderPermission = this.secureFolderPermission;
            if(!this.consolidatedSecureFolderPermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getSecureFolderPermission())
                  {
                     this.consolidatedSecureFolderPermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedSecureFolderPermission;
   }
   
   public boolean getSecureFolderPermission()
   {
      return secureFolderPermission;
   }
   
   public void setSecureFolderPermission(boolean driveAccessPermission)
   {
      this.secureFolderPermission = driveAccessPermission;
   }
   
   /**
    * Both the license and the SecureFormsSettings switch must allow forms before the consolidated
    * permission is read.
    */
   public boolean isSecureFormAllowed()
   {
      if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_FORMS))
         return false;
      
      if(!SecureFormsSettings.getInstance().isEnabled())
         return false;
      
      return this.getConsolidatedSecureFormPermission();
   }
   
   public boolean getConsolidatedSecureFormPermission()
   {
      if(this.consolidatedSecureFormPermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedSecureFormPermission = this.secureFormPermission;
         else
         {
            this.consolidatedSecureFormPermission = this.secureFormPermission;
            if(!this.consolidatedSecureFormPermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getSecureFormPermission())
                  {
                     this.consolidatedSecureFormPermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedSecureFormPermission;
   }
   
   public boolean getSecureFormPermission()
   {
      return secureFormPermission;
   }
   
   public void setSecureFormPermission(boolean driveAccessPermission)
   {
      this.secureFormPermission = driveAccessPermission;
   }
   
   /**
    * Looks only at the user's own option; isGoDriveDiskSpaceLimited gives the merged answer that
    * includes groups.
    */
   public boolean isUserGoDriveDiskSpaceLimited()
   {
      return this.userGoDriveDiskQuotaOption == DiskQuotaOption.YES;
   }
   
   public DiskQuotaOption getUserGoDriveDiskQuotaOption()
   {
      return this.userGoDriveDiskQuotaOption;
   }
   
   public void setUserGoDriveDiskQuotaOption(DiskQuotaOption option)
   {
      this.userGoDriveDiskQuotaOption = option;
   }
   
   public String getUserGoDriveDiskQuotaOptionCode()
   {
      return this.userGoDriveDiskQuotaOption.getCode(); 
   }
   
   public void setUserGoDriveDiskQuotaOptionCode(String code)
   {
      this.userGoDriveDiskQuotaOption = DiskQuotaOption.parse(code);
   }
   
   public long getGoDriveAllowedDiskSpaceInBytes()
   {
      // Returns -1 whenever the merged option is not YES; otherwise the merged size in bytes, so a
      // merged 5 GB gives 5,368,709,120.
      if(!this.goDriveDiskQuotaConsolidated)
         this.calculateConsolidatedGoDriveDiskQuota();
         
      if(this.consolidatedGoDriveDiskQuotaOption != DiskQuotaOption.YES)
         return -1;

      return this.getAmountInBytes(consolidatedGoDriveDiskSpace.intValue(), this.consolidatedGoDriveDiskSpaceUnit);
   }
   
   public boolean isGoDriveDiskSpaceLimited()
   {
      return this.isConsolidatedGoDriveDiskSpaceLimited();
   }
   
   public boolean isConsolidatedGoDriveDiskSpaceLimited()
   {
      return this.getConsolidatedGoDriveDiskQuotaOption() == DiskQuotaOption.YES;
   }
   
   public DiskQuotaOption getConsolidatedGoDriveDiskQuotaOption()
   {
      // Each consolidated quota getter runs the merge on first use, then returns the stored
      // result.
      if(!this.goDriveDiskQuotaConsolidated)
         this.calculateConsolidatedGoDriveDiskQuota();
      return this.consolidatedGoDriveDiskQuotaOption;
   }
   
   public String getConsolidatedGoDriveDiskQuotaOptionCode()
   {
      if(!this.goDriveDiskQuotaConsolidated)
         this.calculateConsolidatedGoDriveDiskQuota();
      return this.consolidatedGoDriveDiskQuotaOption.getCode();
   }
   
   public int getConsolidatedGoDriveDiskSpace()
   {
      if(!this.goDriveDiskQuotaConsolidated)
         this.calculateConsolidatedGoDriveDiskQuota();
      return consolidatedGoDriveDiskSpace;
   }
   
   public DiskQuotaUnit getConsolidatedGoDriveDiskSpaceUnit()
   {
      if(!this.goDriveDiskQuotaConsolidated)
         this.calculateConsolidatedGoDriveDiskQuota();
      return consolidatedGoDriveDiskSpaceUnit;
   }
   
   public String getConsolidatedGoDriveDiskSpaceUnitCode()
   {
      if(!this.goDriveDiskQuotaConsolidated)
         this.calculateConsolidatedGoDriveDiskQuota();
      return consolidatedGoDriveDiskSpaceUnit.getCode();
   }
   
   /**
    * Multiplies in long arithmetic: 5 GB is 1024*1024*1024*5 = 5,368,709,120 and 500 MB is
    * 524,288,000.
    */
   private long getAmountInBytes(long amount, DiskQuotaUnit unit)
   {
      long result = 0;
      switch(unit)
      {
         case TB:
            result = 1024L * 1024L * 1024L * 1024L * amount;
            break;

         case GB:
            result = 1024L * 1024L * 1024L * amount;
            break;

         case MB:
            result = 1024L * 1024L * amount;
            break;

         case KB:
            result = 1024L * amount;
            break;
            
         // A unit other than TB, GB, MB or KB yields 0 bytes.
         default:
            break;
      }
      return result;
   }

   public int getUserGoDriveDiskSpace()
   {
      return userGoDriveDiskSpace;
   }
   
   public void setUserGoDriveDiskSpace(int space)
   {
      this.userGoDriveDiskSpace = space;
   }
   
   public DiskQuotaUnit getUserGoDriveDiskSpaceUnit()
   {
      return userGoDriveDiskSpaceUnit;
   }
   
   public void setUserGoDriveDiskSpaceUnit(DiskQuotaUnit unit)
   {
      this.userGoDriveDiskSpaceUnit = unit;
   }
   
   public String getUserGoDriveDiskSpaceUnitCode()
   {
      return this.userGoDriveDiskSpaceUnit.getCode();
   }
   
   public void setUserGoDriveDiskSpaceUnitCode(String code)
   {
      this.userGoDriveDiskSpaceUnit = DiskQuotaUnit.parse(code);
   }
   
   public Timestamp getGodriveActivationDate()
   {
      return godriveActivationDate;
   }
   
   public void setGodriveActivationDate(Timestamp godriveActivationDate)
   {
      this.godriveActivationDate = godriveActivationDate;
   }
   
   /**
    * Merges the quota of the user and of each full-access group; without groups the user's own
    * option, size and unit are copied directly.
    */
   public void calculateConsolidatedGoDriveDiskQuota()
   {
      if(this.groups == null || this.groups.isEmpty())
      {
         this.consolidatedGoDriveDiskQuotaOption = this.userGoDriveDiskQuotaOption;
         this.consolidatedGoDriveDiskSpace = this.userGoDriveDiskSpace;
         this.consolidatedGoDriveDiskSpaceUnit = this.userGoDriveDiskSpaceUnit;
      }
      else
      {
         //Initial Values
         if(this.goDrivePermission && (this.goDriveAccessType == GoDriveAccessType.FULLACCESS))
         {
            // The user's own quota is the starting point only when the user has GoDrive permission
            // with FULLACCESS.
            this.consolidatedGoDriveDiskQuotaOption = this.userGoDriveDiskQuotaOption;
            this.consolidatedGoDriveDiskSpace = this.userGoDriveDiskSpace;
            this.consolidatedGoDriveDiskSpaceUnit = this.userGoDriveDiskSpaceUnit;
         }
         else
         {
            // Otherwise the merge starts as NOT_SPECIFIED with 0 KB, so the first full-access
            // group with a YES quota replaces it completely.
            this.consolidatedGoDriveDiskQuotaOption = DiskQuotaOption.NOT_SPECIFIED;
            this.consolidatedGoDriveDiskSpace = 0;
            this.consolidatedGoDriveDiskSpaceUnit = DiskQuotaUnit.KB;
         }
         
         for(WebGroupVO vo : this.groups)
         {
            // Groups without GoDrive permission or without FULLACCESS are skipped, as are groups
            // whose option is neither YES nor NO.
            if(vo.getGoDrivePermission() && (vo.getGoDriveAccessType() == GoDriveAccessType.FULLACCESS))
            {
               DiskQuotaOption gDiskOption = vo.getGoDriveDiskQuotaOption();
               if(gDiskOption == DiskQuotaOption.YES)
               {
                  // The first YES quota replaces an unspecified result including its size and
                  // unit.
                  if(this.consolidatedGoDriveDiskQuotaOption == DiskQuotaOption.NOT_SPECIFIED)
                  {
                     this.consolidatedGoDriveDiskQuotaOption = vo.getGoDriveDiskQuotaOption();
                     this.consolidatedGoDriveDiskSpace = vo.getGoDriveDiskSpace();
                     this.consolidatedGoDriveDiskSpaceUnit = vo.getGoDriveDiskSpaceUnit();
                     continue;
                  }
                  else if(this.consolidatedGoDriveDiskQuotaOption == DiskQuotaOption.YES)
                  {
                     // Sizes are compared in bytes so units can differ: a current 500 MB
                     // (524,288,000) loses to a group's 1 GB (1,073,741,824), and the larger quota
                     // is kept.
                     long current = this.getAmountInBytes(consolidatedGoDriveDiskSpace.intValue(), this.consolidatedGoDriveDiskSpaceUnit);
                     long compare = this.getAmountInBytes(vo.getGoDriveDiskSpace(), vo.getGoDriveDiskSpaceUnit());
                     if(current < compare)
                     {
                        this.consolidatedGoDriveDiskSpace = vo.getGoDriveDiskSpace();
                        this.consolidatedGoDriveDiskSpaceUnit = vo.getGoDriveDiskSpaceUnit();
                     }
                     continue;
                  }
               }
               else if(gDiskOption == DiskQuotaOption.NO)
               {
                  // A NO option overrides the result, and later YES groups cannot change it
                  // because they only act when the result is NOT_SPECIFIED or YES; for example a
                  // user at 5 GB and groups YES 10 GB then NO yields NO.
                  this.consolidatedGoDriveDiskQuotaOption = DiskQuotaOption.NO;
                  continue;
               }
            }
         }
      }
      
      // Marks the merge as done so the getters stop recomputing; calling this method directly
      // forces a fresh merge.
      this.goDriveDiskQuotaConsolidated = true;
   }

   public boolean isPastExpiration()
   {
      return pastExpiration;
   }
   
   public void setPastExpiration(boolean pastExpiration)
   {
      this.pastExpiration = pastExpiration;
   }
   
   public String getGhttpsTwoFactorAuthTypeCode()
   {
      return ghttpsTwoFactorAuthTypeCode;
   }

   public void setGhttpsTwoFactorAuthTypeCode(String twoFactorAuthTypeCode)
   {
      this.ghttpsTwoFactorAuthTypeCode = twoFactorAuthTypeCode;
   }

   public TwoFactorAuthType getTwoFactorAuthType()
   {
      TwoFactorAuthType type = null;
      try
      {
         // A code TwoFactorAuthType.parse rejects with an IllegalArgumentException is logged and
         // returns null, so callers must handle a null type.
         type = TwoFactorAuthType.parse(this.ghttpsTwoFactorAuthTypeCode);
      }
      catch(IllegalArgumentException e)
      {
         LOGGER.error("Error parsing two factor auth type", e);
      }
      return type;
   }

   public DomainVO getDomain()
   {
      return domain;
   }

   public void setDomain(DomainVO domain)
   {
      this.domain = domain;
   }

   public List<SecureFormVO> getForms()
   {
      // Unlike getGroups, a missing forms list is created and stored, so forms added to the
      // returned list stay with the user.
      if(this.forms == null)
         this.forms = new ArrayList<SecureFormVO>(0);

      return forms;
   }

   public void setForms(List<SecureFormVO> forms)
   {
      this.forms = forms;
   }
   
   public boolean getGoDriveLinkPermission()
   {
      return this.goDriveLinkPermission;
   }
   
   public void setGoDriveLinkPermission(boolean goDriveLinkPermission)
   {
      this.goDriveLinkPermission = goDriveLinkPermission;
   }
   
   /**
    * Checks the license and the GoDriveSettings switch, then the consolidated link permission.
    */
   public boolean isGoDriveLinkPermissionAllowed()
   {
      if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.GODRIVE))
         return false;
      
      if(!GoDriveSettings.getInstance().isEnabled())
         return false;
      
      return this.getConsolidatedGoDriveLinkPermission();
   }

   public boolean getConsolidatedGoDriveLinkPermission()
   {
      if(this.consolidatedGoDriveLinkPermission == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedGoDriveLinkPermission = this.goDriveLinkPermission;
         else
         {
            this.consolidatedGoDriveLinkPermission = this.goDriveLinkPermission;
            if(!this.consolidatedGoDriveLinkPermission)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.getGoDriveLinkPermission())
                  {
                     this.consolidatedGoDriveLinkPermission = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedGoDriveLinkPermission;
   }

   public boolean isFileBasedKeysConfigured()
   {
      // True when any of the four keys (certificate, AS2 signature, AS2 MDN signature, AS2
      // decryption) is located in a file; the last two are read from the extension.
      return this.certificateKeyLocation == KeyLocation.FILE || this.as2SignatureKeyLocation == KeyLocation.FILE
         || this.extension.getAs2MdnSignatureKeyLocation() == KeyLocation.FILE
         || this.extension.getAs2DecryptionKeyLocation() == KeyLocation.FILE;
   }

   public boolean hasTOTPSecret()
   {
      // Checks the stored encrypted value only, without decrypting it.
      return this.encryptedTOTPSecret != null;
   }

   public String getEncryptedTOTPSecret()
   {
      return encryptedTOTPSecret;
   }

   public String getUnencryptedTOTPSecret() throws CryptoException
   {
      // Decrypts on every call through AESEncryptor; a null stored secret returns null without
      // touching the encryptor.
      if(this.encryptedTOTPSecret != null)
         return AESEncryptor.getInstance().decrypt(this.encryptedTOTPSecret);
      return null;
   }

   public void setEncryptedTOTPSecret(String totpSecret)
   {
      this.encryptedTOTPSecret = totpSecret;
   }

   public void setUnencryptedTOTPSecret(String totpSecret) throws CryptoException
   {
      // Encrypts before storing; passing null clears the secret.
      if(totpSecret != null)
         this.encryptedTOTPSecret = AESEncryptor.getInstance().encrypt(totpSecret);
      else
         this.encryptedTOTPSecret = null;
   }

   public String getSmsCountryName()
   {
      return smsCountryName;
   }

   public void setSmsCountryName(String smsCountryName)
   {
      this.smsCountryName = smsCountryName;
   }

   public String getMobilePhone()
   {
      return mobilePhone;
   }

   public void setMobilePhone(String mobilePhone)
   {
      this.mobilePhone = mobilePhone;
   }
   
   /**
    * Clears both caches together, so the next getFileSystem or getLoginDirectory rebuilds the
    * directory with the current name, domain and principal.
    */
   public void resetFileSystem()
   {
      this.fileSystem = null;
      this.loginDirectory = null;
   }

   public KeyLocation getAs2DecryptionKeyLocation()
   {
      // The AS2 decryption and MDN signature accessors below store nothing here; they read and
      // write the extension object.
      return this.extension.getAs2DecryptionKeyLocation();
   }

   public void setAs2DecryptionKeyLocation(KeyLocation as2DecryptionKeyLocation)
   {
      this.extension.setAs2DecryptionKeyLocation(as2DecryptionKeyLocation);
   }

   public String getAs2DecryptionKeyLocationCode()
   {
      return this.extension.getAs2DecryptionKeyLocationCode();
   }

   public void setAs2DecryptionKeyLocationCode(String code)
   {
      this.extension.setAs2DecryptionKeyLocationCode(code);
   }

   public String getAs2DecryptionKeyVaultName()
   {
      return this.extension.getAs2DecryptionKeyVaultName();
   }

   public void setAs2DecryptionKeyVaultName(String as2DecryptionKeyVaultName)
   {
      this.extension.setAs2DecryptionKeyVaultName(as2DecryptionKeyVaultName);
   }

   public String getAs2DecryptionKeyName()
   {
      return this.extension.getAs2DecryptionKeyName();
   }

   public void setAs2DecryptionKeyName(String as2DecryptionKeyName)
   {
      this.extension.setAs2DecryptionKeyName(as2DecryptionKeyName);
   }

   public String getAs2DecryptionKeyPassword()
   {
      return this.extension.getAs2DecryptionKeyPassword();
   }

   public void setAs2DecryptionKeyPassword(String as2DecryptionKeyPassword)
   {
      this.extension.setAs2DecryptionKeyPassword(as2DecryptionKeyPassword);
   }

   public boolean isAs2DecryptionKeyPasswordIsEncrypted()
   {
      return this.extension.isAs2DecryptionKeyPasswordIsEncrypted();
   }

   public void setAs2DecryptionKeyPasswordIsEncrypted(boolean as2DecryptionKeyPasswordIsEncrypted)
   {
      this.extension.setAs2DecryptionKeyPasswordIsEncrypted(as2DecryptionKeyPasswordIsEncrypted);
   }

   public String getDecryptedAs2DecryptionKeyPassword() throws CryptoException
   {
      return this.extension.getDecryptedAs2DecryptionKeyPassword();
   }

   public void setEncryptedAs2DecryptionKeyPassword(String as2DecryptionEncryptedKeyPassword) throws CryptoException
   {
      this.extension.setEncryptedAs2DecryptionKeyPassword(as2DecryptionEncryptedKeyPassword);
   }

   public String getAs2DecryptionCertificateAlias()
   {
      return this.extension.getAs2DecryptionCertificateAlias();
   }

   public void setAs2DecryptionCertificateAlias(String as2DecryptionCertificateAlias)
   {
      this.extension.setAs2DecryptionCertificateAlias(as2DecryptionCertificateAlias);
   }

   public KeyLocation getAs2MdnSignatureKeyLocation()
   {
      return this.extension.getAs2MdnSignatureKeyLocation();
   }

   public void setAs2MdnSignatureKeyLocation(KeyLocation as2MdnSignatureKeyLocation)
   {
      this.extension.setAs2MdnSignatureKeyLocation(as2MdnSignatureKeyLocation);
   }

   public String getAs2MdnSignatureKeyLocationCode()
   {
      return this.extension.getAs2MdnSignatureKeyLocationCode();
   }

   public void setAs2MdnSignatureKeyLocationCode(String code)
   {
      this.extension.setAs2MdnSignatureKeyLocationCode(code);
   }

   public String getAs2MdnSignatureKeyVaultName()
   {
      return this.extension.getAs2MdnSignatureKeyVaultName();
   }

   public void setAs2MdnSignatureKeyVaultName(String as2MdnSignatureKeyVaultName)
   {
      this.extension.setAs2MdnSignatureKeyVaultName(as2MdnSignatureKeyVaultName);
   }

   public String getAs2MdnSignatureKeyName()
   {
      return this.extension.getAs2MdnSignatureKeyName();
   }

   public void setAs2MdnSignatureKeyName(String as2MdnSignatureKeyName)
   {
      this.extension.setAs2MdnSignatureKeyName(as2MdnSignatureKeyName);
   }

   public String getAs2MdnSignatureKeyPassword()
   {
      return this.extension.getAs2MdnSignatureKeyPassword();
   }

   public void setAs2MdnSignatureKeyPassword(String as2MdnSignatureKeyPassword)
   {
      this.extension.setAs2MdnSignatureKeyPassword(as2MdnSignatureKeyPassword);
   }

   public boolean isAs2MdnSignatureKeyPasswordIsEncrypted()
   {
      return this.extension.isAs2MdnSignatureKeyPasswordIsEncrypted();
   }

   public void setAs2MdnSignatureKeyPasswordIsEncrypted(boolean as2MdnSignatureKeyPasswordIsEncrypted)
   {
      this.extension.setAs2MdnSignatureKeyPasswordIsEncrypted(as2MdnSignatureKeyPasswordIsEncrypted);
   }

   public String getDecryptedAs2MdnSignatureKeyPassword() throws CryptoException
   {
      return this.extension.getDecryptedAs2MdnSignatureKeyPassword();
   }

   public void setEncryptedAs2MdnSignatureKeyPassword(String as2MdnSignatureEncryptedKeyPassword) throws CryptoException
   {
      this.extension.setEncryptedAs2MdnSignatureKeyPassword(as2MdnSignatureEncryptedKeyPassword);
   }

   public String getAs2MdnSignatureCertificateAlias()
   {
      return this.extension.getAs2MdnSignatureCertificateAlias();
   }

   public void setAs2MdnSignatureCertificateAlias(String as2MdnSignatureCertificateAlias)
   {
      this.extension.setAs2MdnSignatureCertificateAlias(as2MdnSignatureCertificateAlias);
   }

   public WebUserExtensionVO getExtension()
   {
      return extension;
   }

   public void setExtension(WebUserExtensionVO extension)
   {
      this.extension = extension;
   }

   public boolean isAllowPersonalAddressBook()
   {
      return allowPersonalAddressBook;
   }

   public void setAllowPersonalAddressBook(boolean allowPersonalAddressBook)
   {
      this.allowPersonalAddressBook = allowPersonalAddressBook;
   }

   public boolean isRestrictToSharedAddressBook()
   {
      return restrictToSharedAddressBook;
   }

   public void setRestrictToSharedAddressBook(boolean restrictToSharedAddressBook)
   {
      this.restrictToSharedAddressBook = restrictToSharedAddressBook;
   }

   /**
    * Granted when the user or any group allows a personal address book.
    */
   public boolean getConsolidatedAllowPersonalAddressBook()
   {
      if(this.consolidatedAllowPersonalAddressBook == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedAllowPersonalAddressBook = this.allowPersonalAddressBook;
         else
         {
            this.consolidatedAllowPersonalAddressBook = this.allowPersonalAddressBook;
            if(!this.consolidatedAllowPersonalAddressBook)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.isAllowPersonalAddressBook())
                  {
                     this.consolidatedAllowPersonalAddressBook = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedAllowPersonalAddressBook;
   }

   /**
    * Also an OR merge: any group that restricts to the shared address book makes the merged value
    * true even if the user's own flag is false.
    */
   public boolean getConsolidatedRestrictToSharedAddressBook()
   {
      if(this.consolidatedRestrictToSharedAddressBook == null)
      {
         if(this.groups == null || this.groups.isEmpty())
            this.consolidatedRestrictToSharedAddressBook = this.restrictToSharedAddressBook;
         else
         {
            this.consolidatedRestrictToSharedAddressBook = this.restrictToSharedAddressBook;
            if(!this.consolidatedRestrictToSharedAddressBook)
            {
               for(WebGroupVO vo : this.groups)
               {
                  if(vo.isRestrictToSharedAddressBook())
                  {
                     this.consolidatedRestrictToSharedAddressBook = true;
                     break;
                  }
               }
            }
         }
      }

      return this.consolidatedRestrictToSharedAddressBook;
   }

   public List<AddressBookVO> getAddressBooks()
   {
      return books;
   }

   public void setAddressBooks(List<AddressBookVO> books)
   {
      this.books = books;
   }
   
   public String getGas4AuthType()
   {
      // Stored in the extension, which the constructor seeds with the password auth code.
      return this.extension.getGas4AuthType();
   }

   public void setGas4AuthType(String gas4AuthType)
   {
      extension.setGas4AuthType(gas4AuthType);
   }
   
   public int getUserSanDnValidationCode()
   {
      // The extension stores the code as text; an empty value means 0, and text Integer.parseInt
      // cannot read throws a NumberFormatException.
      if(StringUtilities.isEmpty(this.extension.getUserSanDnValidationCode()))
         return 0;

      return Integer.parseInt(this.extension.getUserSanDnValidationCode());
   }

   public void setUserSanDnValidationCode(int userSanDnValidationCode)
   {
      // Stored back as decimal text, so a value of 3 becomes "3".
      this.extension.setUserSanDnValidationCode(String.valueOf(userSanDnValidationCode));
   }

   public boolean isValidateDnUserName(UserSANDNValidationType type)
   {
      // Both validation checks pass the stored code and the given type to
      // UserSANDNValidationType.check and differ only in name.
      return UserSANDNValidationType.check(this.getUserSanDnValidationCode(), type);
   }

   public boolean isValidateSanDnEmailAddress(UserSANDNValidationType type)
   {
      return UserSANDNValidationType.check(this.getUserSanDnValidationCode(), type);
   }
   
   public String getAs4PartnerId()
   {
      // The AS4 accessors delegate to the partner info object created in the constructor.
      return this.as4PartnerInfo.getAs4PartnerId();
   }

   public void setAs4PartnerId(String as4PartnerId)
   {
      this.as4PartnerInfo.setAs4PartnerId(as4PartnerId);
   }
   
   public String getAs4Fingerprint()
   {
      return this.as4PartnerInfo.getAs4Fingerprint();
   }

   public void setAs4Fingerprint(String as4Fingerprint)
   {
      this.as4PartnerInfo.setAs4Fingerprint(as4Fingerprint);
   }
   
   public boolean isAS4PartnerInfoLoaded()
   {
      return this.as4PartnerInfo.isPartnerInfoLoaded();
   }

   public boolean isPesitEnabled()
   {
      return this.pesitEnabled;
   }

   public void setPesitEnabled(boolean enabled)
   {
      this.pesitEnabled = enabled;
   }
   
   public PesitPartnerVO getPesitPartner()
   {
      return this.pesitPartner;
   }

   public void setPesitPartner(PesitPartnerVO pesitPartner)
   {
      this.pesitPartner = pesitPartner;
   }

   public String getAuthenticationAlias()
   {
      return this.authenticationAlias;
   }

   public void setAuthenticationAlias(String alias)
   {
      // Stored through StringUtilities.safeTrim instead of a direct trim.
      this.authenticationAlias = StringUtilities.safeTrim(alias);
   }
}
