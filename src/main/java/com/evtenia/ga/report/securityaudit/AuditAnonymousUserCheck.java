/*
 * Reports NOT_APPLICABLE without the service module, PASSED when the anonymous web-user login
 * method is disabled and FAILED otherwise.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;

public class AuditAnonymousUserCheck extends AbstractAuditCheck
{

    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception 
    {
        // Licensing is checked first, so an unlicensed system is never failed even if anonymous
        // login is enabled in the settings.
        if(!data.isServiceModuleLicensed())
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }

        if(!WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled())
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
        auditCheck.setSecurityCheck("Anonymous users are not allowed to access services.");
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("8.5");
    }
    
    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Configure the Web User Settings to disable the Anonymous Web User.");
    }
}
