/*
 * Judges whether admin logins are held to multi-factor authentication, and records a FAILED or
 * WARNING status with a recommendation on the inherited auditCheck. execute fails at once when
 * root or administrator is enabled. Otherwise it looks at the HTTPS connectors of the admin
 * servers for forced IDP login, then at the login routing rules, the one-time-password SMS
 * settings and each admin user without an enabled two-factor type. Findings collect in the
 * instance fields, which checkWarning and checkFailed then read, so those two only build full text
 * after execute has filled them.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginMethodRoutingSettings;
import com.evtenia.ga.core.loginmethod.LoginRoutingRule;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSConnector;

import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.StringUtilities;

public class AuditAdminTwoFactorAuthCheck extends AbstractAuditCheck
{
    /**
     * Names of users that have no enabled two-factor type and do not count as RADIUS users; any
     * entry makes the check fail.
     */
    private List<String> failedTwoFactorCheckUsers = new ArrayList<String>();
    /**
     * Names added by isRadiusUser; these users only lead to a warning.
     */
    private List<String> warnTwoFactorCheckUsers = new ArrayList<String>();
    /**
     * When set, checkFailed replaces every other message with the default-account text.
     */
    private boolean defaultUsersEnabled = false;
    /**
     * Stays true only if every admin server with a root component forces IDP login on all its
     * HTTPS connectors; when true, execute ends in the SAML warning before any user is examined.
     */
    private boolean samlEnabledAndForced = false;
    /**
     * Set when any HTTPS connector names a login method, or else when an enabled routing rule
     * points to a login method with cached SSO settings.
     */
    private boolean samlEnabled = false;
    /**
     * Set when both email and SMS one-time-password notifications are allowed but SMS is globally
     * disabled; this only warns.
     */
    private boolean smsWarning = false;
    /**
     * Set when the default one-time-password option is SMS while SMS is globally disabled; this
     * makes the check fail.
     */
    private boolean smsFailure = false;

    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception 
    {
        if(!data.isAdminEnabled() && !data.isRootEnabled())
        {
            // Assumed true until a server proves otherwise, so with no admin servers, or none with
            // a root component, the result is the SAML warning.
            samlEnabledAndForced = true;

            for(ServerConfiguration config : data.getAdminServers())
            {
                // A server with no root component is skipped, and the servers after it are still
                // examined.
                if(config.getRootComponent() == null)
                    continue;
                if(!processComponents(config.getRootComponent()))
                    samlEnabledAndForced = false;
            }

            if(samlEnabledAndForced)
            {
                checkWarning();
                return;
            }
                
            LoginMethodRoutingSettings routing = LoginSettings.getInstance().getAdminClientRouting();

            // Routing rules are consulted only when no connector has already set samlEnabled, and
            // the first rule with cached SSO settings is enough.
            if(!samlEnabled && routing.isEnabled())
            {
                for(LoginRoutingRule rule : routing.getRoutingRules())
                {
                    if(LoginMethods.getCache().getSSOSettings(rule.getLoginMethod()) != null)
                    {
                        samlEnabled = true;
                        break;
                    }
                }
            }            

            if(data.getLoginSettings().isGotpAllowed())
            {                
                if(data.getLoginSettings().getDefaultTwoFactorGOTPOption().equals(TwoFactorAuthType.SMS.getCode()) && !DPASettings.getCurrentSettings().isSmsEnabled())                
                    smsFailure = true;

                if(data.getLoginSettings().isEmailGOTPNotificationAllowed() && data.getLoginSettings().isSMSGOTPNotificationAllowed())
                {
                    if(!DPASettings.getCurrentSettings().isSmsEnabled())
                        smsWarning = true;
                }               
            }

            for(UserVO user : UserAPI.getNonTwoFactorAuthUsers(data.getTwoFactorEnabledInLoginSettings()))
            {
                // A returned user still passes if its two-factor type is among the types enabled
                // in the login settings.
                if(!StringUtilities.isEmpty(user.getTwoFactorAuthType()) && data.getTwoFactorEnabledInLoginSettings().contains(user.getTwoFactorAuthType()))
                    continue;

                // isRadiusUser adds the user to the warning list itself, so each user ends up on
                // at most one of the two lists.
                if(isRadiusUser(data, user))
                    continue;

                failedTwoFactorCheckUsers.add(user.getName());
            }

            // Failure outranks warning: when there are failed users and RADIUS users, only
            // checkFailed runs and the RADIUS names are not reported.
            if(failedTwoFactorCheckUsers.size() > 0 || smsFailure)
            {
                checkFailed();
                return;
            }

            // If none of these holds, execute returns without setting a status here.
            if(warnTwoFactorCheckUsers.size() > 0 || smsWarning || samlEnabled)
            {
                checkWarning();
                return;
            }
        }
        else
        {
            defaultUsersEnabled = true;
            checkFailed();
            return;
        }
    }

    /**
     * Returns false as soon as one direct child HTTPS connector does not force IDP login, and true
     * for no children or no HTTPS connectors. It also sets samlEnabled whenever a connector has a
     * login method, even on a server that forces IDP login.
     */
    private boolean processComponents(ServerComponent component) throws Exception
    {
        boolean idpLogin = true;
        List<ServerComponent> children = component.getChildren();
        if (!CollectionsUtilities.isEmpty(children))
        {
            for (ServerComponent child : children)
            {
                if (child instanceof GHTTPSConnector)
                {
                    GHTTPSConnector connector = (GHTTPSConnector) child;
                    
                    if(!(connector.isForceIDPLogin()))
                        idpLogin = false;
                    
                    if(!StringUtilities.isEmpty(connector.getLoginMethod()))
                        samlEnabled = true;
                }
            }
        }      

        return idpLogin;
    }

    /**
     * When the admin default login method is itself a RADIUS method, a login method of 0 also
     * counts. For example, with RADIUS ids {4} and default 4, users with method 4 or 0 match; with
     * default 2, only method 4 does.
     */
    private boolean isRadiusUser(SecurityAuditData data, UserVO user)
    {
        if(data.getRadiusLoginMethodIds().contains(data.getLoginSettings().getAdminUserDefaultLoginMethodId()))
        {
            if(data.getRadiusLoginMethodIds().contains(user.getLoginMethod()) || user.getLoginMethod() == 0)
            {
                warnTwoFactorCheckUsers.add(user.getName());
                return true;
            }
        }
        else
        {
            if(data.getRadiusLoginMethodIds().contains(user.getLoginMethod()))
            {
                warnTwoFactorCheckUsers.add(user.getName());
                return true;
            }
        }

        return false;
    }

    @Override
    protected void defineSecurityCheck() {
        auditCheck.setSecurityCheck("All Admin Users are utilizing multi-factor authentication.");
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("8.3.1");        
    }

    /**
     * The forced-SAML text stands alone; otherwise the SAML, SMS and RADIUS parts are joined with
     * a blank line between any two present, e.g. samlEnabled plus smsWarning gives the SAML line,
     * an empty line, then the SMS line.
     */
    private void checkWarning()
    {
        auditCheck.setStatus(SecurityAuditStatus.WARNING);
        String recommendation = "";
        
        if(samlEnabledAndForced)
            recommendation = "SAML Single Sign-on is currently enabled and all users are required to authenticate against the configured identity provider. GoAnywhere cannot guarantee that the identity provider is using multi-factor authentication.";
        else
        {
            if(samlEnabled)
            {
                recommendation = "SAML is enabled, however it is not configured to force IDP authentication.\n";

                if(smsWarning)
                    recommendation += "\n";
            }

            if(smsWarning)
                recommendation += "GoAnywhere One-Time Password is enabled as a two factor authentication method, however, the SMS global setting is not enabled and can't be used.\n";

            if(warnTwoFactorCheckUsers.size() > 0)
            {
                if(samlEnabled || smsWarning)
                    recommendation += "\n";

                recommendation += "The following Admin Users are authenticating against an external RADIUS server as their primary login method. GoAnywhere cannot guarantee that the external RADIUS server is configured for muti-factor authentication.\n";
                recommendation += mapUsersList(warnTwoFactorCheckUsers, true);
            }
        }

        auditCheck.setRecommendation(recommendation);
    }
    
    @Override
    public void checkFailed()
    {
        String recommendation = "";

        auditCheck.setStatus(SecurityAuditStatus.FAILED);

        if(defaultUsersEnabled)
            recommendation = "The 'root' and/or 'administrator' users are currently enabled. These are default accounts that only use the internal GoAnywhere login method and cannot be configured for multi-factor authentication.\n";
        else
        {    
            if(samlEnabled)
            {
                recommendation = "SAML is enabled, however it is not configured to force IDP authentication.\n";

                if(smsFailure)
                    recommendation += "\n";
            }

            if(smsFailure)
                recommendation += "GoAnywhere One-Time Password is enabled as a two factor authentication method, however, the SMS global setting is not enabled and can't be used.\n";

            if(failedTwoFactorCheckUsers.size() > 0)
            {
                if(samlEnabled || smsFailure)
                    recommendation += "\n";

                recommendation += "The following Admin Users should be configured to utilize multi-factor authentication:\n";
                recommendation += mapUsersList(failedTwoFactorCheckUsers, true);
            }
        }

        auditCheck.setRecommendation(recommendation);
    }
}
