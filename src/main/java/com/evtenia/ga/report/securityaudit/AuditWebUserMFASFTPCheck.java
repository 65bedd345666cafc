/*
 * Audits web users who hold the SFTP service permission without multi-factor authentication, gated
 * on the SFTP licence. execute classifies each such user as a RADIUS-based warning or a failure,
 * storing them in two instance lists. It then calls checkFailed when any user failed, or else
 * checkWarning when any was warned; both read those lists and so follow execute.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AuditWebUserMFASFTPCheck extends AbstractAuditCheck {

    /**
     * Named in the security check text and the failure heading.
     */
    private static String serviceName = "SFTP";
    /**
     * Null until a licensed execute; read by checkWarning.
     */
    private List<WebUserVO> warnTwoFactorCheckUsers = null;
    /**
     * Null until a licensed execute; read by checkFailed.
     */
    private List<WebUserVO> failedTwoFactorCheckUsers = null;

    /**
     * Ends NOT_APPLICABLE without an SFTP licence, otherwise FAILED, WARNING or unchanged.
     */
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception {

        if (data.isSftpLicensed()) {
            warnTwoFactorCheckUsers = new ArrayList<WebUserVO>(10);
            // Rebuilt each licensed run so earlier results do not leak into this report.
            failedTwoFactorCheckUsers = new ArrayList<WebUserVO>(10);

            // Only users holding permission code 8 whose SFTP auth type is not "B"
            // (case-insensitive) are classified; the auth type must be non-null.
            for (WebUserVO user : data.getNonMultiFactorWebUsers()) {
                // if they have the permission
                if (ServicePermission.hasPermission(8, user.getConsolidatedServicePermissions())) {
                    // look at authtypecode
                    if (!user.getGsftpAuthType().equalsIgnoreCase("B")) {
                        // see if this user is associated to RADIUS
                        if (data.isDefaultWebUserLoginRadius()) {
                            // is using RADIUS at 'login' (add to warn list)
                            if (data.getRadiusLoginMethodIds().contains(user.getLoginMethod()) || user.getLoginMethod() == 0) {
                                // A user on login method 0 follows the RADIUS default.
                                warnTwoFactorCheckUsers.add(user);
                            } else {
                                // RADIUS is the default, but the user's method is neither a RADIUS
                                // id nor 0; e.g. ids {3}, method 4 fails.
                                failedTwoFactorCheckUsers.add(user);
                            }
                        } else {
                            // is using a different loginmethodid
                            // if it is associated to RADIUS
                            if (data.getRadiusLoginMethodIds() != null && data.getRadiusLoginMethodIds().contains(user.getLoginMethod())) {
                                // No RADIUS default, so only a listed RADIUS method id warns.
                                warnTwoFactorCheckUsers.add(user);
                            } else {
                                // Includes method 0 and the case where the RADIUS id list is null.
                                failedTwoFactorCheckUsers.add(user);
                            }
                        }
                    }
                }
            }

            // Failures win over warnings; when both lists are empty execute sets no status.
            if (failedTwoFactorCheckUsers.size() > 0) {
                checkFailed();
            } else if (warnTwoFactorCheckUsers.size() > 0) {
                checkWarning();
            }
        } else {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
        }
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("8.3.2");
    }

    @Override
    protected void defineSecurityCheck() {
        String securityCheck = "All Web Users are utilizing multi-factor authentication for '" + serviceName + "'.";
        auditCheck.setSecurityCheck(securityCheck);
    }

    /**
     * WARNING status with the RADIUS note and the formatted warned users.
     */
    private void checkWarning() {
        auditCheck.setStatus(SecurityAuditStatus.WARNING);
        String recommendation = "";
        recommendation += "The following Web Users are authenticating against an external RADIUS server as their primary login method. GoAnywhere cannot guarantee that the external RADIUS server is configured for muti-factor authentication.\n";
        recommendation += mapWebUsersListFromVO(warnTwoFactorCheckUsers);
        auditCheck.setRecommendation(recommendation);
    }

    /**
     * FAILED status with a heading naming the service and the formatted failed users.
     */
    @Override
    public void checkFailed() {
        String recommendation = "";
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        recommendation += "The following Web Users should be configured to use multi-factor authentication for '" + serviceName + "':";
        recommendation += mapWebUsersListFromVO(failedTwoFactorCheckUsers);
        auditCheck.setRecommendation(recommendation);
    }
}
