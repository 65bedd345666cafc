/*
 * Fails the audit when any web user on login method 101 has a password expiration interval of 0 or
 * above 90; an interval of -1 is exempt. execute fetches the users through the DAO, reloads each
 * one's details to read the interval, and collects the offending names in badUsers, which
 * checkFailed formats. An unlicensed service module gives not applicable.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Perform checks Ensuring Web Users have a password expiration interval of 90
 * days or less
 *
 */
public class AuditWebUserPasswordExpirationCheck extends AbstractAuditCheck {

    /**
     * Reset on every execute before the licence test, so it is empty rather than null on the
     * not-applicable path.
     */
    public List<String> badUsers = null;

    @Override
    public void execute(UserSession us, SecurityAuditData data) throws Exception {
        badUsers = new ArrayList<String>();

        if (!data.isServiceModuleLicensed()) {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }

        // The second argument passed to getWebUsersByLoginMethod tells the DAO whether 101 is also
        // the default web-user login method.
        WebUserDAO dao = RDBMSDAOFactory.getInstance().getWebUserDAO();
        // 101 is the GoAnywhere login method
        for (WebUserVO user : dao.getWebUsersByLoginMethod(101, (LoginSettings.getInstance().getWebUserDefaultLoginMethodId() == 101))) {
            // The interval is read from the detail record that getDetails returns, not from the
            // listed user.
            WebUserVO record = dao.getDetails(user);
            int interval = record.getPasswordExpirationInterval();
            // For example, -1 is skipped, 0 and 91 are flagged, and 90 or 30 pass.
            if (interval != -1
                    && (interval == 0 || interval > 90)) {
                badUsers.add(user.getName());
            }
        }

        // Unlike the MFA checks, an empty result sets PASSED explicitly.
        if (badUsers.size() > 0) {
            checkFailed();
        } else {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
        }
    }

    @Override
    protected void defineSecurityCheck() {
        auditCheck.setSecurityCheck("For Web Users that authenticate against the GoAnywhere login method, the password expiration interval is 90 days or less.");
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("8.2.4");
    }

    /**
     * Lists the names gathered by execute under a heading, via the inherited mapWebUsersList.
     */
    @Override
    public void checkFailed() {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        String recommendation = "The following Web Users should be configured to have a 'Password Expiration Interval' of 90 days or less:\n";
        recommendation += mapWebUsersList(badUsers);
        auditCheck.setRecommendation(recommendation);
    }
}
