/*
 * Passes when the HTTPS web client settings forbid embedding the web client in an IFrame, and
 * fails through checkFailed when embedding is allowed. It is not applicable when the web client is
 * not licensed. The flag is read from the current settings each time execute runs.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

public class AuditIFrameCheck extends AbstractAuditCheck
{
    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        if (!data.isWebClientLicensed())
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        boolean allow = GHTTPSSettings.getCurrentSettings()
                .isAllowWebClientEmbeddedInIFrame();
        // The flag is inverted relative to the result: a false allow value is what passes.
        if (!allow)
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        this.checkFailed();
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("HTTPS Web Client does not allow embedding within an IFrame.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("6.5.7, 6.6");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("In the Service Manager, configure the HTTPS Web Client preferences "
                + "to disable 'Allow Embedding within an IFrame'.");
    }
}
