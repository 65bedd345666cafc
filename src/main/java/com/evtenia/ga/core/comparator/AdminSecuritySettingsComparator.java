/*
 * Compares new and old administrative security settings and returns the differing fields as
 * DifferenceResult entries. compare() walks session, embedding, upload, content security policy
 * and HSTS values, then default resource permissions bit by bit, then the password policy and API
 * key age. The constructor takes the new settings first, and every checkField call passes the new
 * value before the old one. Some fields are compared only when the new settings enable the feature
 * they belong to.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.resource.ResourcePermissions;
import com.evtenia.ga.core.settings.AdminSecuritySettings;

import java.util.List;
import java.util.ResourceBundle;

public class AdminSecuritySettingsComparator extends GenericComparator
{
  /**
   * Both snapshots are dereferenced throughout compare(), as are their password policies and
   * policy types, so none may be null.
   */
  private AdminSecuritySettings oldSecuritySettings = null;
  private AdminSecuritySettings newSecuritySettings = null;
  
	public AdminSecuritySettingsComparator(AdminSecuritySettings newSettings, AdminSecuritySettings oldSettings)
	{
	  newSecuritySettings = newSettings;
	  oldSecuritySettings = oldSettings;
	}
	
  @Override
  public List<DifferenceResult> compare()
  {
    checkField("label.sessionTimeout", newSecuritySettings.getSessionTimeout(), oldSecuritySettings.getSessionTimeout());
    checkField("label.allowSavingCredentials", newSecuritySettings.isAllowSavingCredentials(), oldSecuritySettings.isAllowSavingCredentials());
    checkField("label.viewResourcePasswords", newSecuritySettings.isViewResourcePasswords(), oldSecuritySettings.isViewResourcePasswords());
    checkField("label.allowSessionIdInURL", newSecuritySettings.isAllowSessionIdInURL(), oldSecuritySettings.isAllowSessionIdInURL());
    checkField("label.allowEmbeddingInIFrame", newSecuritySettings.isAllowInterfaceEmbeddedInIFrame(), oldSecuritySettings.isAllowInterfaceEmbeddedInIFrame());
    checkField("label.fileManagerMaxUploadSizeMB", newSecuritySettings.getFileManagerMaxUploadSize(), oldSecuritySettings.getFileManagerMaxUploadSize());
    // The policy type is compared by its localized label text, each type's label key resolved
    // through this class's own bundle.
    checkField("label.cspPolicy", getBundleString(newSecuritySettings.getContentSecurityPolicyType().getLabel()), getBundleString(oldSecuritySettings.getContentSecurityPolicyType().getLabel()));
    checkField("label.cspValue", newSecuritySettings.getContentSecurityPolicyValue(), oldSecuritySettings.getContentSecurityPolicyValue());
    checkField("label.hstsIncludeHeader", newSecuritySettings.isHstsIncludeHeader(), oldSecuritySettings.isHstsIncludeHeader());
    checkField("label.hstsMaxAge", newSecuritySettings.getHstsMaxAge(), oldSecuritySettings.getHstsMaxAge());
    checkField("label.hstsIncludeDomains", newSecuritySettings.isHstsIncludeSubdomains(), oldSecuritySettings.isHstsIncludeSubdomains());
    checkField("label.hstsIncludePreload", newSecuritySettings.isHstsIncludePreload(), oldSecuritySettings.isHstsIncludePreload());
    
    // Expands the default permission mask into one comparison per permission instead of a single
    // integer comparison.
    compareDefaultResourcePermissions();
    
    checkField("label.enforced", newSecuritySettings.getPasswordPolicy().isEnforced(), oldSecuritySettings.getPasswordPolicy().isEnforced());
    checkField("label.minimumLength", newSecuritySettings.getPasswordPolicy().getMinimumLength(), oldSecuritySettings.getPasswordPolicy().getMinimumLength());
    checkField("label.minimumUpperCaseLetters", newSecuritySettings.getPasswordPolicy().getMinimumUpperCaseLetters(), oldSecuritySettings.getPasswordPolicy().getMinimumUpperCaseLetters());
    checkField("label.minimumLowerCaseLetters", newSecuritySettings.getPasswordPolicy().getMinimumLowerCaseLetters(), oldSecuritySettings.getPasswordPolicy().getMinimumLowerCaseLetters());
    checkField("label.minimumDigits", newSecuritySettings.getPasswordPolicy().getMinimumDigits(), oldSecuritySettings.getPasswordPolicy().getMinimumDigits());
    checkField("label.minimumSpecialCharacters", newSecuritySettings.getPasswordPolicy().getMinimumSpecialCharacters(), oldSecuritySettings.getPasswordPolicy().getMinimumSpecialCharacters());
    checkField("label.allowableSpecialCharacters", newSecuritySettings.getPasswordPolicy().getAllowableSpecialCharacters(), oldSecuritySettings.getPasswordPolicy().getAllowableSpecialCharacters());
    // Day counts are compared as text with a unit suffix, so an age of 1 on both sides reads "1
    // Days"; the suffix changes only the displayed value, not whether the two match.
    checkField("label.minPasswordAge", newSecuritySettings.getPasswordPolicy().getMinimumPasswordAge() + " Days", oldSecuritySettings.getPasswordPolicy().getMinimumPasswordAge() + " Days");
    checkField("label.maxPasswordAge", newSecuritySettings.getPasswordPolicy().getPasswordExpirationInterval() + " Days", oldSecuritySettings.getPasswordPolicy().getPasswordExpirationInterval() + " Days");
    // Read from the settings object itself, not from its password policy like the neighbouring
    // fields.
    checkField("label.expirationNotifications", newSecuritySettings.getExpirationNotifications() + " Days Before", oldSecuritySettings.getExpirationNotifications() + " Days Before");
    checkField("label.passwordHistoryEnforced", newSecuritySettings.getPasswordPolicy().isHistoryEnforced(), oldSecuritySettings.getPasswordPolicy().isHistoryEnforced());

    // The reuse threshold counts only when the new settings enforce history; if just the old
    // settings did, only the enforced flag above is compared.
    if (newSecuritySettings.getPasswordPolicy().isHistoryEnforced())
      checkField("label.reuseOfLast", newSecuritySettings.getPasswordPolicy().getPasswordHistoryThreshold() + " Passwords", oldSecuritySettings.getPasswordPolicy().getPasswordHistoryThreshold() + " Passwords");

    checkField("label.allowKeysThatNeverExpire", newSecuritySettings.isAllowApiKeysNeverExpire(), oldSecuritySettings.isAllowApiKeysNeverExpire());
    
    // Key age counts only when the new settings forbid never-expiring keys, mirroring the history
    // rule above.
    if (!newSecuritySettings.isAllowApiKeysNeverExpire())
      checkField("label.maxApiKeyAge", newSecuritySettings.getMaximumApiKeyAge() + " Days", oldSecuritySettings.getMaximumApiKeyAge() + " Days");
    
		return compareResults;
  }

  private void compareDefaultResourcePermissions()
  {
    // When both masks are the same integer, every per-permission check is skipped.
    if (newSecuritySettings.getDefaultResourcePermissions() != oldSecuritySettings.getDefaultResourcePermissions())
    {
      int oldPermissions = newSecuritySettings.getDefaultResourcePermissions();
      int newPermissions = oldSecuritySettings.getDefaultResourcePermissions();
      
      // permission bits: 1 edit, 2 delete, 4 export, 8 promote, 16 test, 32 view, 64 use, 128 manage
      if (isResourcePermissionChanged(1, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.edit", ResourcePermissions.isPermissionAllowed(1, oldPermissions), ResourcePermissions.isPermissionAllowed(1, newPermissions));
      // Example for bit 2: if one mask grants delete and the other does not, the helper returns
      // true and checkField receives true and false for this label.
      if (isResourcePermissionChanged(2, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.delete", ResourcePermissions.isPermissionAllowed(2, oldPermissions), ResourcePermissions.isPermissionAllowed(2, newPermissions));
      if (isResourcePermissionChanged(4, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.export", ResourcePermissions.isPermissionAllowed(4, oldPermissions), ResourcePermissions.isPermissionAllowed(4, newPermissions));
      if (isResourcePermissionChanged(8, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.promote", ResourcePermissions.isPermissionAllowed(8, oldPermissions), ResourcePermissions.isPermissionAllowed(8, newPermissions));
      if (isResourcePermissionChanged(16, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.test", ResourcePermissions.isPermissionAllowed(16, oldPermissions), ResourcePermissions.isPermissionAllowed(16, newPermissions));
      if (isResourcePermissionChanged(32, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.view", ResourcePermissions.isPermissionAllowed(32, oldPermissions), ResourcePermissions.isPermissionAllowed(32, newPermissions));
      if (isResourcePermissionChanged(64, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.use", ResourcePermissions.isPermissionAllowed(64, oldPermissions), ResourcePermissions.isPermissionAllowed(64, newPermissions));
      if (isResourcePermissionChanged(128, oldPermissions, newPermissions))
        checkField("label.defaultResourcePermissions.manage", ResourcePermissions.isPermissionAllowed(128, oldPermissions), ResourcePermissions.isPermissionAllowed(128, newPermissions));
    }    
  }
  
  /**
   * Returns false only when isPermissionAllowed grants the bit in both masks; a bit missing from
   * either one, or from both, gives true.
   */
  private boolean isResourcePermissionChanged(int permission, int oldPermissions, int newPermissions)
  {
    return !ResourcePermissions.isPermissionAllowed(permission, oldPermissions) || 
           !ResourcePermissions.isPermissionAllowed(permission, newPermissions);
  }
  
  @Override
  public String getBundleString(String code)
  {
    // The bundle named after this class is looked up on every call in the system log locale; an
    // unknown key makes getString throw MissingResourceException.
    ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AdminSecuritySettingsComparator", DPASettings.getCurrentSettings().getSystemLogLocale());
    return rb.getString(code);
  }
}
