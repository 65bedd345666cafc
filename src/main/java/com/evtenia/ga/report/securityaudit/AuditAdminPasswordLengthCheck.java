/*
 * Checks that the admin password policy is enforced and requires at least 7 characters. A policy
 * that is not enforced fails whatever its minimum length.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.SettingsAPI;

public class AuditAdminPasswordLengthCheck extends AbstractAuditCheck {
  public void execute(UserSession adminUserSession, SecurityAuditData data) throws Exception {
    AdminSecuritySettings adminSecuritySettings = SettingsAPI.getAdminSecuritySettings();
    if (!adminSecuritySettings.getPasswordPolicy().isEnforced()) {
      checkFailed();
    } else if (adminSecuritySettings.getPasswordPolicy().getMinimumLength() >= 7) {
      this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    } else {
      checkFailed();
    } 
  }
  
  protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("Minimum password length for Admin Users is at least 7 characters.");
    }
  
  protected void definePCISection() {
    this.auditCheck.setPciSection("8.2.3");
  }
  
  public void checkFailed() {
    // Both failure paths end here, so an unenforced policy and a short minimum give the same
    // recommendation.
    this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
    this.auditCheck.setRecommendation("Enforce and configure the Password Policy in the Admin Security Settings to require a 'Minimum Password Length' of 7 or more characters.");
  }
}
