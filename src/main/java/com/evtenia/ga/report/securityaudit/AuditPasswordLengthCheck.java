/*
 * Requires that web-user password strength is enforced and that the minimum length is at least 7.
 * When enforcement is off the check fails whatever length is configured. Without the service
 * module license it is not applicable.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;

public class AuditPasswordLengthCheck extends AbstractAuditCheck
{
    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        if (!data.isServiceModuleLicensed())
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        // Enforcement is tested first, so a disabled policy fails even when its minimum length is
        // high.
        boolean enforce = WebUserSecuritySettings.getCurrentSettings()
                .getPasswordPolicy().isStrengthEnforced();
        if (!enforce)
        {
            this.checkFailed();
            return;
        }
        int minLength = WebUserSecuritySettings.getCurrentSettings()
                .getPasswordPolicy().getMinimumLength();
        // Boundary example: a minimum of 7 passes, while 6 falls through to checkFailed.
        if (minLength >= 7)
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        this.checkFailed();
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("Minimum password length for Web Users is at least 7 characters.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("8.2.3");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Configure the Password Policy in the Web User Settings to require a "
                + "'Minimum Password Length' of 7 or more characters.");
    }
}
