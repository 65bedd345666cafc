/*
 * Fails the audit when the HTTPS Web Client settings allow the session ID in the URL. execute
 * gives NOT_APPLICABLE without a Web Client license and PASSED when the current GHTTPSSettings
 * forbid it; otherwise it calls checkFailed, which sets FAILED and the recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

public class AuditSessionIdInURLCheck extends AbstractAuditCheck {
    
    public AuditSessionIdInURLCheck() {}

    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception {
        
        if (!data.isWebClientLicensed()) {
            
            this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        
        // The license test runs first, so no settings are read for an unlicensed Web Client.
        GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
        
        if (!settings.isAllowSessionIdInURL()) {
            
            this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        
        checkFailed();
    }

    @Override
    protected void defineSecurityCheck() {
        
        String check = "HTTPS Web Client does not allow the Session ID to be stored in the URL.";
        this.auditCheck.setSecurityCheck(check);
    }

    @Override
    protected void definePCISection() {
        
       this.auditCheck.setPciSection("6.5.10, 6.6");
    }
        
    @Override
    public void checkFailed() {
        
        this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
        this.auditCheck.setRecommendation("In the Service Manager, configure the HTTPS Web Client preferences to disable 'Allow Session ID in URL'.");
    }
}
