/*
 * Passes when the admin security settings do not allow viewing resource passwords, and otherwise
 * fails with a recommendation to turn that setting off; the audit data is not consulted.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.settings.SettingsAPI;

public class AuditAdminViewResourcePasswordCheck extends AbstractAuditCheck
{
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception 
    {
        // The setting is read on each execute, so the result reflects the settings at the moment
        // the audit runs.
        if(!SettingsAPI.getAdminSecuritySettings().isViewResourcePasswords())
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        else        
        {
            checkFailed();
            return;
        }
    }

    @Override
    protected void defineSecurityCheck() {
       auditCheck.setSecurityCheck("Administrators with the Resource Manager role are not allowed to view passwords on Resources.");
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("2.2.4");         
    }
    
    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Disable the \u0091Allow Viewing of Resource Passwords\u0092 setting in the Admin Security Settings.");
    }
}
