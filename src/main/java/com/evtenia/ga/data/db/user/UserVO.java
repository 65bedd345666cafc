/*
 * Holds a user account as a serializable bean: identity, password hash and its algorithm, audit
 * stamps, roles, groups, domains, login method, two-factor secret, phone details and
 * certificate-validation flags. Most members are plain accessors. A few call shared services on
 * every use: isLoginMethodInternal resolves the login method through LoginSettings and
 * LoginMethodAPI, isPasswordExpired reads the password policy from SettingsAPI, and the TOTP
 * accessors encrypt and decrypt through the AESEncryptor singleton. The user name is the value
 * used for sorting through StringValueComparable.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.core.comparator.StringValueComparable;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserVO implements Serializable,StringValueComparable
{
  private static final long serialVersionUID=-5152173451528895369L;
  /**
   * Used only by isLoginMethodInternal to log failed login-method lookups.
   */
  private static Logger LOGGER=LoggerFactory.getLogger(UserVO.class);
  private int id=0;
  private String name=null;
  private String description=null;
  private String password=null;
  private PasswordHashAlgorithm passwordHashAlgorithm=null;
  private String email=null;
  private boolean enabled=false;
  private String homeDirectory=null;
  private boolean restrictedToHomeDir=false; 
  private int filePermissions=0;
  private boolean systemUser=false;
  // user specific configuration
  private Timestamp lastLoginDate=null;
  private String createdBy=null;
  private Timestamp createdOn=null;
  private String modifiedBy=null;
  private Timestamp modifiedOn=null;

  private List<RoleVO> roles=null;
  private List<GroupVO> groups=null;
  /**
   * A value of 0 makes isLoginMethodInternal use the default login method id from LoginSettings
   * instead.
   */
  private int loginMethod=0;
  private String twoFactorAuthType=null;
  private String encryptedTOTPSecret=null;
  private List<DomainVO> domains=null;
  private Timestamp passwordChangedOn=null;
  private Timestamp pwdExpSentOn = null;
  private boolean passwordIsEncrypted=false;
  private String loginMethodName=null;
  private String phone=null;
  private String smsCountryName=null;
  private String mobilePhone=null;
  private AdminUserAuthType authType=null;
  private String fingerprint=null;
  /**
   * A single code from which both SAN/DN validation flags are read through
   * UserSANDNValidationType.check.
   */
  private int userSanDnValidationCode=0;
  private String authenticationAlias = null;
  private String encryptedSecretKey;

  /**
   * A new user starts with PASSWORD as its authentication type; every other field keeps its
   * declared default.
   */
  public UserVO()
  {authType = AdminUserAuthType.PASSWORD;}

  public String getCreatedBy()
  {return createdBy;}

  public void setCreatedBy(String createdBy)
  {this.createdBy=createdBy;}

  public Timestamp getCreatedOn()
  {return createdOn;}

  public void setCreatedOn(Timestamp createdOn)
  {this.createdOn=createdOn;}

  public String getDescription()
  {return description;}

  public void setDescription(String description)
  {this.description=description;}

  public String getEmail()
  {return email;}

  public void setEmail(String email)
  {this.email=email;}

  public boolean isEnabled()
  {return enabled;}

  public void setEnabled(boolean enabled)
  {this.enabled=enabled;}

  public String getHomeDirectory()
  {return homeDirectory;}

  public void setHomeDirectory(String homeDirectory)
  {this.homeDirectory=homeDirectory;}

  public boolean isRestrictedToHomeDir()
  {return restrictedToHomeDir;}

  public void setRestrictedToHomeDir(boolean restrictedToHomeDir)
  {this.restrictedToHomeDir=restrictedToHomeDir;}

  public int getFilePermissions()
  {return filePermissions;}

  public void setFilePermissions(int filePermissions)
  {this.filePermissions=filePermissions;}

  public boolean isSystemUser()
  {return systemUser;}

  public void setSystemUser(boolean systemUser)
  {this.systemUser=systemUser;}

  public List<GroupVO> getGroups()
  {return groups;}

  public void setGroups(List<GroupVO> groups)
  {this.groups=groups;}

  public int getId()
  {return id;}

  public void setId(int id)
  {this.id=id;}

  public Timestamp getLastLoginDate()
  {return lastLoginDate;}

  public void setLastLoginDate(Timestamp lastLoginDate)
  {this.lastLoginDate=lastLoginDate;}

  public String getModifiedBy()
  {return modifiedBy;}

  public void setModifiedBy(String modifiedBy)
  {this.modifiedBy=modifiedBy;}

  public Timestamp getModifiedOn()
  {return modifiedOn;}

  public void setModifiedOn(Timestamp modifiedOn)
  {this.modifiedOn=modifiedOn;}

  public String getName()
  {return name;}

  public void setName(String name)
  {this.name=name;}

  public String getPassword()
  {return password;}

  public void setPassword(String password)
  {this.password=password;}

  public PasswordHashAlgorithm getPasswordHashAlgorithm()
  {return passwordHashAlgorithm;}

  public void setPasswordHashAlgorithm(PasswordHashAlgorithm passwordHashAlgorithm)
  {this.passwordHashAlgorithm=passwordHashAlgorithm;}

  public List<RoleVO> getRoles()
  {return roles;}

  public void setRoles(List<RoleVO> roles)
  {this.roles=roles;}

  /**
   * Admin status is the systemUser flag itself; no separate field is kept for it.
   */
  public boolean isAdmin()
  {return systemUser;}

  public int getLoginMethod()
  {return loginMethod;}

  public void setLoginMethod(int loginMethod)
  {this.loginMethod=loginMethod;}

  /**
   * Reports whether the user's resolved login method has type INTERNAL. For example, loginMethod 0
   * first looks up the default admin method id and then fetches that method's details.
   */
  public boolean isLoginMethodInternal()
  {
    LoginMethodVO lmVO=new LoginMethodVO();
    int iVal=loginMethod;

    if (loginMethod==0)
      iVal=LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();

    // If the lookup fails, the error is logged and the blank LoginMethodVO created above is used,
    // so the answer comes from that object's type and no exception reaches the caller.
    try
    {lmVO=LoginMethodAPI.getDetails(iVal);}
    catch(final DAOException e)
    {LOGGER.error(e.getMessage(),e);}

    final LoginMethodType type=lmVO.getType();
    if (type==LoginMethodType.INTERNAL) 
      return true;
    
    return false;
  }
  
  public boolean isPasswordExpired()
  {
    // The expiration interval is in days and is read from the admin password policy on each call.
    final int iExpInterval=SettingsAPI.getAdminSecuritySettings().getPasswordPolicy().
                           getPasswordExpirationInterval();

    // Zero or a negative interval turns expiration off, and passwordChangedOn is then never read.
    if (iExpInterval<=0)
      return false;

    // The 24L forces long arithmetic: 90 days is 7,776,000,000 ms, beyond the int range. The
    // password counts as expired once its change time plus that span lies before now.
    // passwordChangedOn must be set whenever the interval is positive, since it is dereferenced
    // here.
    if ((passwordChangedOn.getTime()+(iExpInterval*24L*60L*60L*1000L))<System.currentTimeMillis())
      return true;

    return false;
  }

  public String getTwoFactorAuthType()
  {return twoFactorAuthType;}

  public void setTwoFactorAuthType(String twoFactorAuthType)
  {this.twoFactorAuthType=twoFactorAuthType;}
  
  public List<DomainVO> getDomains()
  {return domains;}
  
  public void setDomains(List<DomainVO> domains)
  {this.domains=domains;}

  public Timestamp getPasswordChangedOn()
  {return passwordChangedOn;}
 
  public void setPasswordChangedOn(Timestamp passwordChangedOn)
  {this.passwordChangedOn=passwordChangedOn;}

  public Timestamp getPwdExpSentOn()
  {return pwdExpSentOn;}
  public void setPwdExpSentOn(Timestamp pwdExpSentOn)
  {this.pwdExpSentOn = pwdExpSentOn;}
  
  /**
   * Tells only whether a ciphertext is stored, without decrypting it.
   */
  public boolean hasTOTPSecret()
  {return encryptedTOTPSecret!=null;}
  
  public String getEncryptedTOTPSecret()
  {return encryptedTOTPSecret;}
  
  /**
   * Decrypts the stored value with the shared AESEncryptor on each call. It returns null when
   * nothing is stored, and decryption errors surface as CryptoException.
   */
  public String getUnencryptedTOTPSecret() throws CryptoException
  {
    if(encryptedTOTPSecret!=null)
      return AESEncryptor.getInstance().decrypt(encryptedTOTPSecret);
    
    return null;
  }
  
  public void setEncryptedTOTPSecret(String encryptedTOTPSecret)
  {this.encryptedTOTPSecret=encryptedTOTPSecret;}

  /**
   * Takes the plain secret and encrypts it before storing it; null clears the stored secret. The
   * setter above, by contrast, stores its argument unchanged.
   */
  public void setUnencryptedTOTPSecret(String encryptedTOTPSecret)
  throws CryptoException
  {
    if(encryptedTOTPSecret!=null)
      this.encryptedTOTPSecret=AESEncryptor.getInstance().encrypt(encryptedTOTPSecret);
    else
      this.encryptedTOTPSecret=null;
  }

  public boolean isPasswordIsEncrypted()
  {return passwordIsEncrypted;}

  public void setPasswordIsEncrypted(boolean passwordIsEncrypted)
  {this.passwordIsEncrypted=passwordIsEncrypted;}

  public void setLoginMethodName(String loginMethodName)
  {this.loginMethodName=loginMethodName;}
  
  public String getLoginMethodName()
  {return loginMethodName;}

  public String getPhone()
  {return phone;}
  
  /**
   * Trims surrounding whitespace; null stays null.
   */
  public void setPhone(String phone)
  {this.phone=phone==null?phone:phone.trim();}

  public String getSmsCountryName()
  {return smsCountryName;}
  
  public void setSmsCountryName(String smsCountryName)
  {this.smsCountryName=smsCountryName;}

  public String getMobilePhone()
  {return mobilePhone;}
  
  public void setMobilePhone(String mobilePhone)
  {this.mobilePhone=mobilePhone;}

  public AdminUserAuthType getAuthType()
  {return authType;}
  
  public void setAuthType(AdminUserAuthType authType)
  {this.authType=authType;}

  public String getFingerprint()
  {return fingerprint;}
  
  public void setFingerprint(String fingerprint)
  {this.fingerprint=fingerprint;}

  /**
   * Each flag checks the shared userSanDnValidationCode against its own UserSANDNValidationType
   * constant.
   */
  public boolean isValidateDnUserName()
  {return UserSANDNValidationType.check(userSanDnValidationCode,UserSANDNValidationType.ADMIN_USERNAME);}
  
  public boolean isValidateSanDnEmailAddress()
  {return UserSANDNValidationType.check(userSanDnValidationCode,UserSANDNValidationType.ADMIN_EMAIL);}

  public void setUserSanDnValidationCode(int userSanDnValidationCode)
  {this.userSanDnValidationCode=userSanDnValidationCode;}
  
  public int getUserSanDnValidationCode()
  {return userSanDnValidationCode;}

  /**
   * Sorting and comparison through StringValueComparable use the user name.
   */
  @Override
  public String getComparableStringValue()
  {return name;}

  public String getAuthenticationAlias()
  { return authenticationAlias; }

  /**
   * The alias is stored after passing through StringUtilities.safeTrim.
   */
  public void setAuthenticationAlias(final String alias)
  { authenticationAlias = StringUtilities.safeTrim(alias); }

  public String getEncryptedSecretKey() {
    return encryptedSecretKey;
  }

  public void setEncryptedSecretKey(String encryptedSecretKey) {
    this.encryptedSecretKey = encryptedSecretKey;
  }
}
