/*
 * Checks that the admin password policy is enforced and demands at least one letter and one digit.
 * The letter requirement is the sum of the upper-case and lower-case minimums, so either case
 * alone satisfies it. An unenforced policy fails at once.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.SettingsAPI;

public class AuditAdminPasswordPolicyCheck extends AbstractAuditCheck {
  public void execute(UserSession adminUserSession, SecurityAuditData data) throws Exception {
    AdminSecuritySettings adminSecuritySettings = SettingsAPI.getAdminSecuritySettings();
    if (!adminSecuritySettings.getPasswordPolicy().isEnforced()) {
      checkFailed();
    } else {
      int countAlpha = 0;
      // Example: 0 upper-case and 2 lower-case gives 2, which counts as requiring letters.
      countAlpha += adminSecuritySettings.getPasswordPolicy().getMinimumUpperCaseLetters() + adminSecuritySettings.getPasswordPolicy().getMinimumLowerCaseLetters();
      int countDigits = adminSecuritySettings.getPasswordPolicy().getMinimumDigits();
      // Example: 1 upper-case with 0 digits fails, and 1 digit with no letter minimums also fails.
      // Only a positive value on both sides passes.
      if (countAlpha <= 0 || countDigits <= 0) {
        checkFailed();
      } else {
        this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
      } 
    } 
  }
  
  protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("Passwords for Admin Users should contain both numeric and alphabetic characters.");
    }
  
  protected void definePCISection() {
    this.auditCheck.setPciSection("8.2.3");
  }
  
  public void checkFailed() {
    this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
    this.auditCheck.setRecommendation("Enforce and configure the Password Policy in the Admin Security Settings to require at least one Letter and one Digit.");
  }
}
