/*
 * Fails the audit when any admin account has gone 90 days without logging in, using
 * UserAPI.getDormantUsers(90). The failure reports how many such accounts were found.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.user.UserAPI;

import java.util.List;

public class AuditAdminLastLoginDateCheck extends AbstractAuditCheck {
  /**
   * Filled by execute() and read by checkFailed(), so checkFailed() needs execute() to have run
   * first or users is still null.
   */
  private List<String> users = null;
  
  public void execute(UserSession adminUserSession, SecurityAuditData data) throws Exception {
    this.users = UserAPI.getDormantUsers(90);
    if (this.users.size() <= 0) {
      this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    } else {
      checkFailed();
    } 
  }
  
  protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("All Admin User accounts have been active within the last 90 days.");
    }
  
  protected void definePCISection() {
    this.auditCheck.setPciSection("8.1.4");
  }
  
  public void checkFailed() {
    this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
    // Example: 3 dormant accounts give a recommendation starting "3 Admin User accounts are
    // enabled".
    String recommendation = String.valueOf(this.users.size()) + " Admin User accounts are enabled and have not logged in within the last 90 days. These accounts should be disabled or deleted.";
    this.auditCheck.setRecommendation(recommendation);
  }
}
