/*
 * Judges multi-factor coverage for HTTPS web users by combining SAML connector settings,
 * one-time-password SMS settings and each user's two-factor code. execute first passes each HTTPS
 * service's root component through processComponents; if every one forces identity-provider login,
 * the check ends as a warning carrying the SAML note. Otherwise it detects SAML from connectors or
 * from routing rules with SSO settings, and sets the SMS flags. It then fails users lacking an
 * enabled two-factor type, with isRadiusWebUser diverting RADIUS users into the warning list. The
 * flags and lists are instance state read by checkWarning and checkFailed, so those run after
 * execute.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginMethodRoutingSettings;
import com.evtenia.ga.core.loginmethod.LoginRoutingRule;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSConnector;

import java.util.ArrayList;
import java.util.List;

public class AuditWebUserMFAHTTPSCheck extends AbstractAuditCheck {

    /**
     * Filled by isRadiusWebUser; stays null on the path where every service forces IDP login.
     */
    private List<WebUserVO> warnTwoFactorCheckUsers = null;
    private List<WebUserVO> failedTwoFactorCheckUsers = null;
    /**
     * True only when every examined HTTPS service forces IDP login; it selects the short warning
     * in checkWarning.
     */
    private boolean samlEnabledAndForced = false;
    /**
     * Set either by processComponents, from a connector's login method, or by the routing-rule
     * scan.
     */
    private boolean samlEnabled = false;
    /**
     * Set when both email and SMS notifications are allowed for one-time passwords but SMS is
     * globally off.
     */
    private boolean smsWarning = false;
    /**
     * Set when SMS is the default one-time-password option but SMS is globally off.
     */
    private boolean smsFailure = false;

    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception {

        if (data.isHttpsLicensed()) {
            // SAML: check whether every HTTPS connector forces IDP login
            samlEnabledAndForced = true;
            // samlEnabledAndForced starts true, so with no HTTPS services, or only services
            // lacking a root component, it stays true and the check ends as a SAML warning.
            for (ServerConfiguration config : data.getHttpsServices()) {
                // A service without a root component is skipped. Services after it are still
                // examined.
                if (config.getRootComponent() == null) {
                    continue;
                }
                // processComponents also sets samlEnabled as a side effect, so SAML can already
                // count as present before the routing rules are examined.
                if (!processComponents(config.getRootComponent())) {
                    samlEnabledAndForced = false;
                }
            }
            // they have saml and IDP forced
            if (samlEnabledAndForced) {
                // No user lists are built on this path; checkWarning tests samlEnabledAndForced
                // first and so never reads the null warning list.
                checkWarning();
            } else {
                // prepare settings for evaluation
                LoginMethodRoutingSettings routeSet = LoginSettings.getInstance().getWebClientRouting();

                // look for some SAML
                if (!samlEnabled && routeSet.isEnabled()) {
                    // look at login methods
                    for (LoginRoutingRule rule : routeSet.getRoutingRules()) {
                        // check for sso settings
                        if (LoginMethods.getCache().getSSOSettings(rule.getLoginMethod()) != null) {
                            // Any routing rule whose login method has SSO settings marks SAML as
                            // present.
                            samlEnabled = true;
                            // One match is enough, so the scan stops here.
                            break;
                        }
                    }
                }

                // if gotp looks at check settings and validate sms true if needed
                if (data.getLoginSettings().isGotpAllowed()) {
                    // checks to see if sms is not enabled and whether gotp uses SMS as the default 2FA method
                    if (data.getLoginSettings().getDefaultTwoFactorGOTPOption().equals(TwoFactorAuthType.SMS.getCode()) && !DPASettings.getCurrentSettings().isSmsEnabled()) {
                        // This alone forces FAILED later, even when no user fails.
                        smsFailure = true;
                    }
                    if (data.getLoginSettings().isEmailGOTPNotificationAllowed() && data.getLoginSettings().isSMSGOTPNotificationAllowed() && !DPASettings.getCurrentSettings().isSmsEnabled()) {
                        // Can be set together with smsFailure; smsWarning only affects the outcome
                        // when nothing forces FAILED.
                        smsWarning = true;
                    }
                }

                // Created only on the non-forced path, so checkWarning and checkFailed can read
                // them afterwards.
                warnTwoFactorCheckUsers = new ArrayList<WebUserVO>(10);
                failedTwoFactorCheckUsers = new ArrayList<WebUserVO>(10);

                /**
                 * HTTPS has special consideration of RADIUS login method
                 */
                for (WebUserVO user : data.getNonMultiFactorWebUsers()) {
                    // Permission code 1 selects the users. A user passes only with a non-empty
                    // two-factor code that is in data.getTwoFactorEnabledInLoginSettings(); an
                    // empty code, or a code not enabled there, leads to the RADIUS test.
                    if (ServicePermission.hasPermission(1, user.getConsolidatedServicePermissions())) {
                        // fail unless the user has one of the two-factor types enabled in the login settings
                        if (StringUtilities.isEmpty(user.getGhttpsTwoFactorAuthTypeCode())
                                || !data.getTwoFactorEnabledInLoginSettings().contains(user.getGhttpsTwoFactorAuthTypeCode())) {
                            // isRadiusWebUser adds a RADIUS user to the warning list itself; only
                            // non-RADIUS users are recorded as failed here.
                            if (!isRadiusWebUser(data, user)) {
                                failedTwoFactorCheckUsers.add(user);
                            }
                        }
                    }
                }

                // determine checking level of the output
                if (failedTwoFactorCheckUsers.size() > 0 || smsFailure) {
                    // For example, zero failed users but smsFailure set still gives FAILED, with
                    // only the SMS message and, if SAML is present, the SAML note.
                    checkFailed();
                } else if (warnTwoFactorCheckUsers.size() > 0 || smsWarning || samlEnabled) {
                    // SAML present but not forced is enough on its own for a warning; when nothing
                    // matches, the status is left as it was.
                    checkWarning();
                }
            }
        } else {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
        }
    }

    /**
     * Returns false if any direct child of the component is a GHTTPSConnector that does not force
     * IDP login. Only immediate children are examined and other component types are ignored, so a
     * null or empty child list yields true. The loop does not stop early, so every connector's
     * login method is checked for setting samlEnabled.
     */
    private boolean processComponents(ServerComponent comp) throws Exception {

        boolean isForced = true;

        List<ServerComponent> children = comp.getChildren();

        if (!CollectionsUtilities.isEmpty(children)) {
            for (ServerComponent child : children) {
                if (child instanceof GHTTPSConnector) {
                    GHTTPSConnector con = (GHTTPSConnector) child;
                    if (!con.isForceIDPLogin()) {
                        isForced = false;
                    }
                    if (!StringUtilities.isEmpty(con.getLoginMethod())) {
                        samlEnabled = true;
                    }
                }
            }
        }

        return isForced;
    }

    /**
     * A web user counts as RADIUS when their method is a listed RADIUS id, or is 0 while RADIUS is
     * the default. A match is appended to warnTwoFactorCheckUsers here, so calling this twice for
     * one user would list them twice.
     */
    private boolean isRadiusWebUser(SecurityAuditData data, WebUserVO webUser) {
        // the default web user login method is RADIUS
        if (data.isDefaultWebUserLoginRadius()) {
            if (data.getRadiusLoginMethodIds().contains(webUser.getLoginMethod()) || webUser.getLoginMethod() == 0) {
                warnTwoFactorCheckUsers.add(webUser);
                return true;
            }
        } else {
            // is using a different loginmethodid
            // if it is associated to RADIUS
            if (data.getRadiusLoginMethodIds() != null && data.getRadiusLoginMethodIds().contains(webUser.getLoginMethod())) {
                warnTwoFactorCheckUsers.add(webUser);
                return true;
            }
        }
        // False sends the caller's user to the failure list.
        return false;
    }

    @Override
    protected void defineSecurityCheck() {
        auditCheck.setSecurityCheck("All Web Users are utilizing multi-factor authentication for 'HTTPS'.");
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("8.3.2");
    }

    /**
     * Sets WARNING. In the forced-SAML case the message is only the IDP note. Otherwise up to
     * three sections are joined by blank lines: the SAML-not-forced note, the SMS note and the
     * RADIUS users. For example, samlEnabled and smsWarning with no RADIUS users gives the SAML
     * line, a blank line, then the SMS line.
     */
    private void checkWarning() {
        auditCheck.setStatus(SecurityAuditStatus.WARNING);
        String recommendation = "";

        // Must be tested first, because warnTwoFactorCheckUsers is null on the forced path.
        if (samlEnabledAndForced) {
            recommendation += "SAML Single Sign-on is currently enabled and all users are required to authenticate against the configured identity provider. GoAnywhere cannot guarantee that the identity provider is using multi-factor authentication.\n";
        } else {
            if (samlEnabled) {
                recommendation += "SAML is enabled, however it is not configured to force IDP authentication.\n";
                if (smsWarning) {
                    recommendation += "\n";
                }
            }
            if (smsWarning) {
                recommendation += "GoAnywhere One-Time Password is enabled as a two factor authentication method, however, the SMS global setting is not enabled and can't be used.\n";
            }
            if (warnTwoFactorCheckUsers.size() > 0) {
                if (samlEnabled || smsWarning) {
                    recommendation += "\n";
                }
                recommendation += "The following Web Users are authenticating against an external RADIUS server as their primary login method. GoAnywhere cannot guarantee that the external RADIUS server is configured for muti-factor authentication.\n";
                recommendation += mapWebUsersListFromVO(warnTwoFactorCheckUsers);
            }
        }

        auditCheck.setRecommendation(recommendation);
    }

    /**
     * Sets FAILED and joins up to three sections with blank lines: the SAML-not-forced note, the
     * SMS failure note and the failed users. For example, smsFailure with two failed users and no
     * SAML gives the SMS line, a blank line, the heading, then the list.
     */
    @Override
    public void checkFailed() {
        String recommendation = "";
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        if (samlEnabled) {
            recommendation += "SAML is enabled, however it is not configured to force IDP authentication.\n";
            if (smsFailure) {
                recommendation += "\n";
            }
        }
        if (smsFailure) {
            recommendation += "GoAnywhere One-Time Password is enabled as a two factor authentication method, however, the SMS global setting is not enabled and can't be used.\n";
        }
        if (failedTwoFactorCheckUsers.size() > 0) {
            if (samlEnabled || smsFailure) {
                recommendation += "\n";
            }
            recommendation += "The following Web Users should be configured to use multi-factor authentication for 'HTTPS':\n";
            recommendation += mapWebUsersListFromVO(failedTwoFactorCheckUsers);
        }
        auditCheck.setRecommendation(recommendation);
    }
}
