/*
 * Fails when WebUserAPI reports any dormant web users for a 90-day window, passes when it reports
 * none, and is not applicable without the service module license. checkFailed reports only the
 * count from the users field that execute fills, not the names, so it must run after execute.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.util.List;

public class AuditWebUserLastLoginDateCheck extends AbstractAuditCheck {

  private List<String> users = null;

  @Override
  public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {
    if (auditData.isServiceModuleLicensed() == false) {
      auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
      return;
    }

    users = WebUserAPI.getDormantUsers(90);
    if (users.size() <= 0) {
      auditCheck.setStatus(SecurityAuditStatus.PASSED);
    } else {
      this.checkFailed();
    }
  }

  /**
   * @see com.evtenia.ga.report.securityaudit.AbstractAuditCheck#defineSecurityCheck()
   */
  @Override
  protected void defineSecurityCheck() {
    auditCheck.setSecurityCheck("All Web User accounts have been active within the last 90 days.");
  }

  @Override
  protected void definePCISection() {
    auditCheck.setPciSection("8.1.4");
  }

  @Override
  public void checkFailed() {
    auditCheck.setStatus(SecurityAuditStatus.FAILED);

    // With three dormant users the text begins '3 Web User accounts are enabled'.
    String recommendation = users.size()
        + " Web User accounts are enabled and have not logged in within the last 90 days. These accounts should be disabled or deleted.";
    auditCheck.setRecommendation(recommendation);
  }
}
