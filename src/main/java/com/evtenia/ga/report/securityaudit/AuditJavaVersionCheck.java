/*
 * Decides between PASSED and WARNING by testing the running Java version string against a prefix.
 * No license test applies, so execute sets one of those two statuses on every run that does not
 * throw. Only a version string beginning with 1.7 gets the warning, whose recommendation quotes
 * the actual version; every other string passes.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;

public class AuditJavaVersionCheck extends AbstractAuditCheck
{
    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        String sysProp = SystemInfo.JAVA_VERSION;
        if (!sysProp.startsWith("1.7"))
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        // The warning path sets status and recommendation directly instead of calling checkFailed.
        auditCheck.setStatus(SecurityAuditStatus.WARNING);
        String recommendation = "The current JRE is at version '" + sysProp + "'. The JRE should be upgraded "
                + "to at least version 1.8 and any security patches should be applied.";
        auditCheck.setRecommendation(recommendation);
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("Java Runtime Environment (JRE) for the GoAnywhere product is at version 1.8 or higher.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("6.2");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
    }
}
