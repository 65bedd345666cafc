/*
 * Audits whether the admin security settings forbid browsers from saving login credentials. The
 * check passes only when saving is disallowed. Otherwise it fails with a recommendation to turn
 * that setting off.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.SettingsAPI;

public class AuditAdminBrowserPwdCheck extends AbstractAuditCheck {
  public void execute(UserSession adminUserSession, SecurityAuditData data) throws Exception {
    AdminSecuritySettings adminSecuritySettings = SettingsAPI.getAdminSecuritySettings();
    if (!adminSecuritySettings.isAllowSavingCredentials()) {
      this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    } else {
      checkFailed();
    } 
  }
  
  protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("Do not allow browsers to save login credentials for Admin Users.");
    }
  
  protected void definePCISection() {
    this.auditCheck.setPciSection("2.2.4");
  }
  
  /**
   * Status and recommendation are set together, so a failed VO from this check always carries
   * advice.
   */
  public void checkFailed() {
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      auditCheck.setRecommendation("Within the Admin Security Settings, disable the 'Allow Browsers to Save Login Credentials' setting.");
    }
}
