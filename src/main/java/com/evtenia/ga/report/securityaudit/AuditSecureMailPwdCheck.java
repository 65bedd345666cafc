/*
 * Checks whether Secure Mail passwords can travel in the primary notification email and records
 * the outcome in the inherited auditCheck. execute gives NOT_APPLICABLE when Secure Mail is
 * unlicensed, and PASSED when password notifications by email are disallowed or the password goes
 * in a separate email. Otherwise it calls checkFailed, which sets FAILED with a recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.services.UserSession;

public class AuditSecureMailPwdCheck extends AbstractAuditCheck {
    
    public AuditSecureMailPwdCheck() {}

    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception {
        
        if (!data.isSecureMailLicensed()) {
            
            this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        
        // Either setting alone is enough to pass; both come from the SecureMailSettings instance
        // when execute runs.
        if (!SecureMailSettings.getInstance().isPasswordNotificationsAllowedEmail()) {
            
            this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        
        if (SecureMailSettings.getInstance().isSendPasswordInSeparateEmail()) {
            
            this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        
        checkFailed();
    }

    @Override
    protected void defineSecurityCheck() {
        
        String check = "Secure Mail passwords are not included in the primary email notification.";
        
        this.auditCheck.setSecurityCheck(check);
    }

    @Override
    protected void definePCISection() {
        
        this.auditCheck.setPciSection("2.2.4");
    }

    @Override
    public void checkFailed() {
        
        this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
        
        this.auditCheck.setRecommendation("In the Secure Mail Settings, disable the ability to include passwords in email notifications or require that those passwords are sent in a separate email.");
    }
}
