/*
 * Passes the web client audit only when the current HTTPS settings forbid browsers from saving
 * login credentials, and fails with a fixed recommendation otherwise. It reports not applicable
 * when the web client is unlicensed, and because the license test runs first, the settings are not
 * read for an unlicensed client.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

public class AuditWebClientBrowserPwdCheck extends AbstractAuditCheck {

  @Override
  public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {
    if (auditData.isWebClientLicensed() == false) {
      auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
      return;
    }

    // Settings are read on each run through getCurrentSettings rather than from auditData.
    if (GHTTPSSettings.getCurrentSettings().isAllowSavingBrowserCredentials() == false) {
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
    auditCheck.setSecurityCheck(
        "Do not allow browsers to save login credentials for Web Users.");
  }

  @Override
  protected void definePCISection() {
    auditCheck.setPciSection("2.2.4");
  }

  @Override
  public void checkFailed() {
    auditCheck.setStatus(SecurityAuditStatus.FAILED);

    String recommendation = "Within the Service Manager, disable the 'Allow Browsers to Save Login Credentials' for the HTTPS Web Client.";
    auditCheck.setRecommendation(recommendation);
  }
}
