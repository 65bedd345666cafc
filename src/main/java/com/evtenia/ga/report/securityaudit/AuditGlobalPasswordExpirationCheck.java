/*
 * Rates the web-user password expiration interval as a security audit check. The check is not
 * applicable without the service module license. It passes when no web users use the counted login
 * method, or when the expiration interval is 90 days or less, and otherwise fails through
 * checkFailed. Every outcome is written into the inherited auditCheck, and defineSecurityCheck and
 * definePCISection supply its fixed description and PCI section text.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;

public class AuditGlobalPasswordExpirationCheck extends AbstractAuditCheck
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
        // 101 identifies the GoAnywhere login method
        int userCount = RDBMSDAOFactory.getInstance().getWebUserDAO().getWebUsersByLoginMethod(
                101, LoginSettings.getInstance().getWebUserDefaultLoginMethodId() == 101).size();
        if (userCount <= 0)
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        int expirationInterval = WebUserSecuritySettings.getCurrentSettings()
                .getPasswordPolicy().getPasswordExpirationInterval();
        // Boundary example: an interval of 90 passes, while 91 falls through to checkFailed.
        if (expirationInterval <= 90)
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        this.checkFailed();
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("For Web Users that authenticate against the GoAnywhere login method, the maximum password age is 90 days or less.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("8.2.4");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Configure the Password Policy in the Web User Setting to require the "
                + "'Maximum Password Age' of 90 days or less.");
    }
}
