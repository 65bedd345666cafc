/*
 * Passes only when web-user password strength is enforced and the policy demands at least one
 * letter and at least one digit. A positive upper-case minimum or a positive lower-case minimum
 * satisfies the letter part, since their sum is what is tested. Without the service module license
 * the check is not applicable, and every other combination fails through checkFailed.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;

public class AuditPasswordPolicyCheck extends AbstractAuditCheck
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
        boolean enforce = WebUserSecuritySettings.getCurrentSettings()
                .getPasswordPolicy().isStrengthEnforced();
        if (!enforce)
        {
            this.checkFailed();
            return;
        }
        boolean fail = true;
        int total = 0;
        total += WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().getMinimumUpperCaseLetters();
        total += WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().getMinimumLowerCaseLetters();
        int minimumDigits = WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy().getMinimumDigits();
        // Example: upper 0, lower 1 and digits 1 passes; upper 2, lower 0 and digits 0 fails
        // because no digit is required.
        if (total > 0)
        {
            if (minimumDigits > 0)
            {
                fail = false;
            }
        }
        if (fail)
        {
            this.checkFailed();
            return;
        }
        auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("Passwords for Web Users should contain both numeric and alphabetic characters.");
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
        auditCheck.setRecommendation("Configure the Password Policy in the Web User Settings to require at "
                + "least one Letter and one Digit.");
    }
}
