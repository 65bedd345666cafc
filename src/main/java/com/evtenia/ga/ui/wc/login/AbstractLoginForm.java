/*
 * Runs the web client's username-and-password login and returns JSF navigation outcomes. `login()`
 * checks the input and authenticates through `login(request, user, password)`. It may then hand
 * off to a two-factor form. Otherwise it calls the subclass authorization check, copies selected
 * pre-login session attributes into the current session, and audits success. After that it serves
 * a pending email action or secure form, or else calls `processLoginSuccessful`.
 * Challenge-response state lives on this serializable bean between requests: a challenge exception
 * stores it, the next `login()` call sends it back, and failures or `cancelChallenge` clear it.
 */
package com.evtenia.ga.ui.wc.login;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountConfigurationException;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.RestrictedIPException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserMaxSessionsException;
import com.evtenia.dpa.security.WebUserPasswordExpiredException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.email.EmailActionAPI;
import com.evtenia.ga.core.email.EmailActionRequest;
import com.evtenia.ga.core.email.EmailActionResponse;
import com.evtenia.ga.core.email.ShareItemEmailResponse;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.changepassword.ForcePasswordChangeForm;
import com.evtenia.ga.ui.wc.secureform.SecureFormRenderUtility;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLoginForm implements Serializable {

    private static final long serialVersionUID = -1490318650909010438L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractLoginForm.class);

    /**
     * Bound to the login form. `login()` clears both after most failures. The password is also
     * copied into the user principal and handed to the RADIUS two-factor form.
     */
    protected String user = null;
    protected String password = null;

    /**
     * These three fields are set together when authentication throws
     * `ChallengeRequiredLoginException`. `challengeState` is put back into the
     * `WebClientLoginContext` on the next attempt, so the login method continues the same
     * exchange. `cancelChallenge` and any other `LoginException` reset all three.
     */
    private boolean challengeRequested = false;
    private String challengeText = null;
    private byte[] challengeState = null;

    /**
     * Starts as null and is passed unchanged to `setLoginMethodId` on every attempt.
     */
    protected Integer preferredLoginMethod = null;

    public AbstractLoginForm() {
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChallengeRequested() {
        return challengeRequested;
    }

    public void setChallengeRequested(boolean challengeRequested) {
        this.challengeRequested = challengeRequested;
    }

    public String getChallengeText() {
        return challengeText;
    }

    public void setChallengeText(String challengeText) {
        this.challengeText = challengeText;
    }

    /**
     * The three abstract outcome methods are called directly by `login()` and `cancelChallenge`.
     * They are also captured as lambdas in the two-factor forms, so finishing the second factor
     * ends in the same subclass navigation.
     */
    public abstract String processLoginSuccessful(WebUserVO wvo);

    public abstract String processLoginFailed();

    public abstract String processLoginChallengeCancelled();

    /**
     * Collects the values of every `SessionAttributes` entry whose `transferAttribute()` is true,
     * keyed by attribute key. A null session gives an empty map, and null values are skipped.
     * `login()` reads this before authenticating, so values set before login can be written into
     * the session that exists afterwards.
     */
    protected Map<String, Object> getSessionAttributesToTransfer(HttpSession session) {
        HashMap<String, Object> userAttributes = new HashMap<String, Object>();
        if (session == null) {
            return userAttributes;
        }
        for (SessionAttributes sessionAttr : SessionAttributes.stream()
                .filter(attr -> attr.transferAttribute())
                .toList()) {
            Object value = session.getAttribute(sessionAttr.getAttributeKey());
            if (value != null) {
                userAttributes.put(sessionAttr.getAttributeKey(), value);
            }
        }
        return userAttributes;
    }

    public String login() {

        // One timestamp, taken before any work, is shared by every audit event fired for this
        // attempt, whether it succeeds or fails.
        long eventTimestamp = System.currentTimeMillis();
        HttpServletRequest request = UIUtilities.getRequest();

        // A blank user name never reaches authentication. It is audited as a
        // `FailedLoginException`, both credentials are cleared and the failure outcome is
        // returned.
        if (StringUtilities.isEmpty(user)) {
            UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.login.badLogin"));
            auditLoginFailedEvent(request, eventTimestamp, user, new FailedLoginException("Missing or blank parameters"));
            user = null;
            password = null;
            return processLoginFailed();
        }

        try {

            GHTTPSService httpsService = GHTTPSService.getInstance();
            // The before-login event fires ahead of authentication, so it is raised even for
            // attempts that then fail.
            GHTTPSEventUtilities.fireGhttpsBeforeLoginEvent(httpsService, request, user);

            WebUserVO webUser = null;
            request.getSession(false);
            Map<String, Object> userAttributes = getSessionAttributesToTransfer(UIUtilities.getSession(false));
            webUser = login(request, user, password);

            // When two-factor is on, `login(request, user, password)` did not create the session.
            // If a form exists for the user's type, it goes into the request and the
            // `twoFactorLogin` outcome defers the rest to that form. If there is no form for the
            // type, the session is created here and the login carries on as single-factor.
            if (LoginUtilities.isTwoFactorAuthEnabled(webUser)) {
                TwoFactorLoginForm twoFactorLoginForm = getTwoFactorLoginFormForUser(webUser, userAttributes);
                if (twoFactorLoginForm != null) {
                    String remark = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.firstFactor"), user);
                    GHTTPSEventUtilities.fireGhttpsMFAInitiatedSuccessfulEvent(GHTTPSService.getInstance(), request, webUser, eventTimestamp, remark);
                    UIUtilities.getRequest().setAttribute("twoFactorLoginForm", twoFactorLoginForm);
                    return "twoFactorLogin";
                }
                WebClientUIUtilities.createSession(webUser);
            }

            // Authorization is checked only after the session exists. It is left to the subclass.
            checkAuthorization(webUser);

            HttpSession nextSession = request.getSession(false);

            Map<String, String> emailTokenParams = null;
            SecureFormVO secureForm = null;

            // Copies each captured attribute into the current session, matching keys
            // case-insensitively. The secure form is held back and not copied. Email token
            // parameters are both copied and kept locally, but only when the value is a Map.
            for (String attributeName : userAttributes.keySet()) {
                Object attributeValue = userAttributes.get(attributeName);
                if (attributeName.equalsIgnoreCase(SessionAttributes.EMAIL_TOKEN_PARAMS.getAttributeKey())) {
                    if (attributeValue instanceof Map) {
                        emailTokenParams = (Map<String, String>) attributeValue;
                    }
                }
                if (attributeName.equalsIgnoreCase(SessionAttributes.SECURE_FORM.getAttributeKey())) {
                    secureForm = (SecureFormVO) attributeValue;
                    continue;
                }
                nextSession.setAttribute(attributeName, attributeValue);
            }

            WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(request);
            // A device ID in the session selects the device audit path instead of the HTTPS login
            // event. For the HTTPS event, the remark uses the alias wording when the typed name
            // differs, ignoring case, from the session's user name. For example, typing "ALIAS"
            // for an account named "primary" logs both names.
            String deviceId = (String) nextSession.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());
            if (StringUtilities.isEmpty(deviceId)) {
                String remark = null;
                if (user.equalsIgnoreCase(webUserSession.getUserName())) {
                    remark = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.successful"), user);
                } else {
                    remark = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.successfulWithAlias"), webUserSession.getUserName(), user);
                }
                GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(httpsService, request, eventTimestamp, remark);
            } else {
                // On the device path the session is updated before the device ID is set on it. The
                // device event carries the user's domain ID.
                GHTTPSService.getInstance().updateSession(webUserSession);
                webUserSession.setDeviceId(deviceId);
                GoDriveEventIssuer issuer = new GoDriveEventIssuer(webUserSession);
                issuer.fireDeviceLoginSuccessfulEvent(eventTimestamp, System.currentTimeMillis(), webUser.getDomain().getId(), true);
            }

            // A pending email action takes precedence over a secure form and over the normal
            // success outcome.
            if (emailTokenParams != null) {
                EmailActionRequest emailActionRequest = new EmailActionRequest(webUserSession, emailTokenParams);
                EmailActionResponse emailActionResponse = EmailActionAPI.handleEmailAction(emailActionRequest);
                return handleEmailActionResponse(webUser, emailActionResponse);
            }

            // A secure form is served only when it is web-client enabled. Returning null after the
            // redirect stops JSF navigation. If the redirect throws `IOException`, the error is
            // logged and the code falls through to the normal success outcome.
            if (secureForm != null && secureForm.isWebClientEnabled()) {
                String resourceId = SecureFormRenderUtility.processPrivateForm(secureForm, webUser, request, UIUtilities.getResponse());
                try {
                    FacesContext.getCurrentInstance().getExternalContext().redirect(resourceId);
                    return null;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

            return processLoginSuccessful(webUser);

        } catch (WebUserPasswordExpiredException e) {
            UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.login.passwordExpired"));
            WebUserVO webUser = e.getUser();
            WebUserDAO wuDao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
            try {
                webUser = wuDao.getDetails(webUser, true, false, false, false, webUser.getDomain().getId());
                ForcePasswordChangeForm form = new ForcePasswordChangeForm(webUser);
                UIUtilities.getRequest().setAttribute("forcePasswordChangeForm", form);
                auditLoginFailedEvent(request, eventTimestamp, user, e);
                return "forcePasswordChange";
            } catch (DAOException e1) {
                e1.printStackTrace();
                UIUtilities.addError(e1);
                password = null;
                user = null;
                return null;
            }
        } catch (ChallengeRequiredLoginException e) {
            this.challengeRequested = true;
            this.challengeState = e.getState();
            this.challengeText = e.getChallenge();
            this.password = null;
            //Must write a remark also for this
            String remark = WebClientMessages.getEnglishString("auditRemarks.challengeRequested");
            GHTTPSEventUtilities.fireGhttpsMFAInitiatedSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), user, System.currentTimeMillis(), remark);
            return null;

        } catch (LoginException e) {
            handleLoginException(e, request, eventTimestamp, user);
            this.challengeRequested = false;
            this.challengeState = null;
            this.challengeText = null;
            this.password = null;
            this.user = null;
            return processLoginFailed();
        }
    }

    /**
     * Maps the user's two-factor type code to a form that receives this bean's outcome callbacks
     * and the captured attributes. Only the RADIUS form also gets the password already entered. An
     * unrecognized type returns null, which makes `login()` fall back to single-factor.
     */
    private TwoFactorLoginForm getTwoFactorLoginFormForUser(WebUserVO webUser, Map<String, Object> userAttributes) {

        TwoFactorAuthType type = TwoFactorAuthType.parse(webUser.getGhttpsTwoFactorAuthTypeCode());
        if (type == TwoFactorAuthType.RADIUS) {
            return new RadiusTwoFactorLoginForm(webUser, password, () -> processLoginSuccessful(webUser), () -> processLoginFailed(), () -> processLoginChallengeCancelled(), userAttributes);
        } else if (type == TwoFactorAuthType.TOTP) {
            return new TOTPTwoFactorLoginForm(webUser, () -> processLoginSuccessful(webUser), () -> processLoginFailed(), () -> processLoginChallengeCancelled(), userAttributes);
        } else if (type == TwoFactorAuthType.GOTP) {
            return new GOTPTwoFactorLoginForm(webUser, () -> processLoginSuccessful(webUser), () -> processLoginFailed(), () -> processLoginChallengeCancelled(), userAttributes);
        }
        return null;
    }

    protected abstract void checkAuthorization(WebUserVO webUser) throws NoAuthorizationException;

    /**
     * Clears credentials and challenge state the same way a failed login does, then returns the
     * subclass cancel outcome.
     */
    public String cancelChallenge() {
        challengeRequested = false;
        challengeState = null;
        challengeText = null;
        password = null;
        user = null;
        return processLoginChallengeCancelled();
    }

    /**
     * Audits the failure first, then adds exactly one of three messages. Credential and account
     * problems all share the generic bad-login text. Too many sessions gets its own text, and
     * anything else is an internal error.
     */
    private void handleLoginException(LoginException e, HttpServletRequest request, long eventTimestamp, String user) {

        auditLoginFailedEvent(request, eventTimestamp, user, e);

        final String message;

        if (e instanceof FailedLoginException
                || e instanceof AccountConfigurationException
                || e instanceof RestrictedIPException
                || e instanceof GenericLoginException
                || e instanceof AccountDisabledException
                || e instanceof AccountExpiredException) {

            // This is checked only inside the first branch. So the account-disabled event fires
            // only when the exception is also one of the types listed there.
            if (e instanceof AccountJustDisabledException) {
                GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(GHTTPSService.getInstance(), request, eventTimestamp, user);
            }

            message = WebClientMessages.getLocalizedFacesString("error.login.badLogin");

        } else if (e instanceof WebUserMaxSessionsException) {
            message = WebClientMessages.getLocalizedFacesString("error.login.maxSessions");
        } else {
            message = WebClientMessages.getLocalizedFacesString("error.login.internalError");
        }

        UIUtilities.addError(message);
    }

    /**
     * `request.getSession()` creates a session if none exists, so auditing works for a first
     * request too. With a device ID, a `WebUserSession` is built from the request and session
     * details, because no logged-in session exists yet to describe the device.
     */
    private void auditLoginFailedEvent(HttpServletRequest request, long eventTimestamp, String user, LoginException e) {

        HttpSession session = request.getSession();
        String deviceId = (String) session.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());

        if (StringUtilities.isEmpty(deviceId)) {
            GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, eventTimestamp, user, e.getMessage(), e);
        } else {
            WebUserSession webUserSession = WebUserSession.webUserSessionBuilder()
                    .setId(session.getId())
                    .setTrackingId(GHTTPSService.getInstance().getTrackingId(session.getId()))
                    .setUserName(user)
                    .setLocalAddress(request.getLocalAddr())
                    .setLocalPort(request.getLocalPort())
                    .setRemoteAddress(request.getRemoteAddr())
                    .setRemotePort(request.getRemotePort())
                    .setDeviceId(deviceId)
                    .setThroughGateway((Boolean) session.getAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey()))
                    .build();
            GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(webUserSession);
            eventIssuer.fireDeviceLoginFailedEvent(eventTimestamp, System.currentTimeMillis(), e, -1);
        }
    }

    /**
     * Reports whether an external login error class name is waiting in the session. Any exception,
     * including one from reading the session, is logged and yields false.
     */
    public Boolean getExternalExceptionMessagePresent() {
        boolean retval = false;
        try {
            HttpSession session = UIUtilities.getSession(false);
            if ((String) session.getAttribute("saml.error.classname") != null)
                retval = true;
        } catch (Exception e) {
            LOGGER.error("Error parsing external error message", e);
        }
        return retval;
    }

    /**
     * Turns a stored external error class name into one of the same three login messages,
     * comparing names case-insensitively. Then it removes the attribute so the message appears
     * only once. Any exception is logged and yields null.
     */
    public String getExternalExceptionMessage() {
        String retval = null;
        try {
            HttpSession session = UIUtilities.getSession(false);
            String classname = (String) session.getAttribute("saml.error.classname");
            if (classname != null) {
                if (classname.equalsIgnoreCase(FailedLoginException.class.getName())
                        || classname.equalsIgnoreCase(RestrictedIPException.class.getName())
                        || classname.equalsIgnoreCase(GenericLoginException.class.getName())
                        || classname.equalsIgnoreCase(AccountDisabledException.class.getName())
                        || classname.equalsIgnoreCase(AccountExpiredException.class.getName())) {
                    retval = WebClientMessages.getLocalizedFacesString("error.login.badLogin");
                } else if (classname.equalsIgnoreCase(WebUserMaxSessionsException.class.getName())) {
                    retval = WebClientMessages.getLocalizedFacesString("error.login.maxSessions");
                } else {
                    retval = WebClientMessages.getLocalizedFacesString("error.login.internalError");
                }
                session.removeAttribute("saml.error.classname");
            }
        } catch (Exception e) {
            LOGGER.error("Error parsing external error message", e);
        }
        return retval;
    }

    /**
     * Reads and removes the info message, so it is shown at most once. It expects the session to
     * exist already.
     */
    public String getInfoMessage() {
        HttpSession session = UIUtilities.getSession(false);
        String retval = (String) session.getAttribute(SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey());
        session.removeAttribute(SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey());
        return retval;
    }

    /**
     * Authenticates through the login method cache, which signals failure or a challenge by
     * throwing `LoginException` subtypes. While a challenge is active, the stored state goes into
     * the context. After that it loads the user's details and attaches a principal holding the
     * password. It then rejects users without HTTPS service permission, users whose auth type
     * requires certificates, and users whose login directory is missing or not a directory. File
     * system errors are rethrown as `UnexpectedLoginException`.
     */
    public WebUserVO login(HttpServletRequest remoteRequest, String user, String password) throws LoginException {

        InetSocketAddress remoteAddress = new InetSocketAddress(remoteRequest.getRemoteAddr(), remoteRequest.getRemotePort());
        WebClientLoginContext loginContext = new WebClientLoginContext(user, password, remoteAddress, GHTTPSListenerInfoCache.getInstance().findInfoByAddress(remoteRequest));
        loginContext.setLoginMethodId(preferredLoginMethod);

        if (challengeRequested) {
            loginContext.setState(challengeState);
        }

        LoginMethods.getCache().loginWebUser(loginContext);

        WebUserVO webUser = WebUserLoginUtilities.getWebUserDetails(user);

        DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
        principal.setId(webUser.getId());
        principal.setName(webUser.getName());
        principal.setPassword(password);
        webUser.setDefaultWebUserPrincipal(principal);

        if (!webUser.isGHTTPSServiceAllowed()) {
            throw new GenericLoginException("User does not have permission to access HTTPS service");
        }

        if (AuthType.CERTIFICATE.getCode().equals(webUser.getGhttpsAuthType())) {
            throw new GenericLoginException("User account requires digital certificates to login");
        }

        try {
            ServiceFile loginDirectory = webUser.getLoginDirectory();
            if (loginDirectory == null || !loginDirectory.exists() || !loginDirectory.isDirectory()) {
                throw new UnexpectedLoginException("Home directory '" + loginDirectory + "' does not exist");
            }
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            throw new UnexpectedLoginException(e.getMessage(), e);
        }
        // Creating the session is deferred for two-factor users. It happens after the second
        // factor, or in `login()` when no form matches.
        if (!LoginUtilities.isTwoFactorAuthEnabled(webUser)) {
            WebClientUIUtilities.createSession(webUser);
        }
        return webUser;
    }

    /**
     * Share-item responses store a severity and message key in the session and redirect to the
     * GoDrive page. An `InvalidParameterException` redirects to the shared items page without a
     * message. Any other response type falls back to the normal success outcome.
     */
    protected String handleEmailActionResponse(WebUserVO webUser, EmailActionResponse response) {
        if (response instanceof ShareItemEmailResponse) {
            ShareItemEmailResponse itemResponse = (ShareItemEmailResponse) response;
            final String messageKey;
            final Message.Severity severity;
            if (itemResponse.isSuccessful()) {
                severity = Message.Severity.INFO;
                if (itemResponse.isAccepted()) {
                    messageKey = "info.item.share.accepted";
                } else {
                    messageKey = "info.item.share.rejected";
                }
            } else {
                severity = Message.Severity.ERROR;
                Exception e = itemResponse.getException();
                if (e instanceof InvalidParameterException) {
                    return "/webclient/godrive/SharedItems.xhtml?faces-redirect=true";
                } else if (e instanceof DiskQuotaException) {
                    messageKey = "error.user.disk.quota.exceeded";
                } else if (e instanceof NoAccessException) {
                    messageKey = "error.share.invalid.token";
                } else if (e instanceof SharedItemNotPendingException) {
                    messageKey = "error.shared.item.not.pending";
                } else {
                    messageKey = "error.unknown";
                }
            }
            Message message = new Message(severity, messageKey);
            UIUtilities.getSession().setAttribute("message", message);
            return "/webclient/godrive/GoDrive.xhtml?faces-redirect=true";
        }
        return processLoginSuccessful(webUser);
    }

}
