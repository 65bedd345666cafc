/*
 * Authenticates a web-service caller from an HTTP Basic Authorization header and, on success,
 * replaces any existing HTTP session with a new one. authenticateWebUser parses the header into a
 * user name and password, logs the user in through the login cache, and checks the account's HTTPS
 * permission and certificate setting. It then builds a WebUserSession and fires the success event.
 * The returned map holds the user record under AUTH_CONTEXT_USER and the session under
 * AUTH_CONTEXT_USER_SESSION; failures fire GHTTPS failure events before a login exception is
 * thrown.
 */
package com.evtenia.ga.ws;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceWebUserSecurityHandler {

    public final static String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Keys under which a successful authenticateWebUser result holds the WebUserVO and the
     * WebUserSession.
     */
    public final static String AUTH_CONTEXT_USER = "webUser";
    public final static String AUTH_CONTEXT_USER_SESSION = "webUserSession";

    private static final Logger LOGGER = LoggerFactory.getLogger(WebServiceWebUserSecurityHandler.class);
    /**
     * Performs authentication for web users invoking web services.
     */
    public static Map<String, Object> authenticateWebUser(HttpServletRequest request)
            throws LoginException, BasicAuthenticationRequiredException {
        // Defaults to rejecting accounts whose HTTPS auth type is the certificate code.
        return authenticateWebUser(request, false);
    }

    /**
     * Performs authentication for web users invoking web services.
     * When ignoreCertificate is false, accounts requiring certificate authentication are rejected.
     */
    public static Map<String, Object> authenticateWebUser(HttpServletRequest request,
                                                          boolean ignoreCertificate) throws LoginException,
            BasicAuthenticationRequiredException {

        // Start time shared by every event this call fires, so each event reports when the attempt
        // began.
        long firedOn = System.currentTimeMillis();
        // Sized for the two entries a successful call stores.
        Map<String, Object> result = new HashMap<String, Object>(2);

        String userName = null;
        String password = null;
        WebClientLoginContext loginContext;
        WebUserVO vo;


        String authzHeader = request.getHeader(HEADER_AUTHORIZATION);
        try {
            // Fired before the header is parsed, so the user name passed is still null.
            GHTTPSEventUtilities.fireGhttpsBeforeLoginEvent(GHTTPSService.getInstance(), request, userName);
            if (authzHeader == null) {
                // Rethrown untouched by its own catch below, so a missing header fires no failure
                // event and stays distinguishable from a bad header.
                throw new BasicAuthenticationRequiredException("Missing Authorization Header");
            }

            // The header must be exactly a scheme and a credential separated by one space; a value
            // with two spaces between them splits into three parts and is rejected.
            String[] parts = authzHeader.split(" ");
            if (parts.length != 2) {
                throw new GenericLoginException("Invalid Authorization Header");
            }

            if (!parts[0].equalsIgnoreCase("Basic")) {
                throw new GenericLoginException("Invalid Authorization Header");
            }

            // A malformed encoding or charset problem raises an exception that the generic catch
            // turns into a FailedLoginException.
            String header = new String(Base64.decodeBase64(parts[1]), "UTF-8");
            int index = header.indexOf(":");

            if (index == -1) {
                throw new GenericLoginException("Invalid Authorization Header");
            }

            // Split at the first colon only, so a decoded value of user:pa:ss gives user name user
            // and password pa:ss.
            userName = header.substring(0, index);
            password = header.substring(index + 1);
        } catch (BasicAuthenticationRequiredException ex) {
            throw ex;
        } catch (Exception ex) {
            GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, firedOn,
                    userName, "Invalid Authorization Header", new FailedLoginException("Invalid Authorization Header"));
            throw new FailedLoginException(ex.getMessage());
        }

        try {
            InetSocketAddress remoteAddress = new InetSocketAddress(request.getRemoteAddr(), request.getRemotePort());

            GHTTPSListenerInfo listenerInfo = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);
            loginContext = new WebClientLoginContext(userName, password, remoteAddress, listenerInfo);
            // Verifies the credentials; a rejection surfaces as a LoginException handled at the
            // end of the method.
            LoginMethods.getCache().loginWebUser(loginContext);
            // Details are fetched by the name the caller supplied, which can differ from
            // vo.getName().
            vo = WebUserLoginUtilities.getWebUserDetails(userName);

            if (!vo.isGHTTPSServiceAllowed()) {
                throw new GenericLoginException("User does not have permission to access HTTPS service");
            }

            // Unless ignoreCertificate is set, accounts whose HTTPS auth type is the certificate
            // code are refused here.
            if (!ignoreCertificate) {
                if (AuthType.CERTIFICATE.getCode().equals(vo.getGhttpsAuthType())) {
                    throw new GenericLoginException("User account requires digital certificates to login");
                }
            }

            result.put(AUTH_CONTEXT_USER, vo);

            // Any session the request already has is invalidated before a new one is created, so
            // the authenticated user never continues a session from before login.
            HttpSession existingSession = request.getSession(false);

            if (existingSession != null) {
                existingSession.invalidate();
            }

            request.getSession(true);
            String sid = request.getSession().getId();

            WebUserSession session = new WebUserSession(
                    sid,
                    GHTTPSService.getInstance().getTrackingId(sid),
                    vo.getId(),
                    vo.getName(),
                    vo,
                    request.getLocalAddr(),
                    request.getLocalPort(),
                    request.getRemoteAddr(),
                    request.getRemotePort(),
                    SystemInfo.getAdminInterfaceLocale());

            String remarks = null;

            // Compared case-insensitively; a login under a different name records both the account
            // name and the name used.
            if (userName.equalsIgnoreCase(vo.getName())) {
                remarks = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.successful"), userName);
            } else {
                remarks = MessageFormat.format(WebClientMessages.getEnglishString("auditRemarks.login.successfulWithAlias"),
                        vo.getName(), userName);
            }

            GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(GHTTPSService.getInstance(), session, firedOn, remarks);
            result.put(AUTH_CONTEXT_USER_SESSION, session);

            return result;
        } catch (LoginException ex) {
            // A just-disabled account fires its own event in addition to the login-failed event.
            if (ex instanceof AccountJustDisabledException) {
                GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(GHTTPSService.getInstance(), request, firedOn, userName);
            }

            GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), request, firedOn, userName, ex.getMessage(), ex);
            throw new UnexpectedLoginException("Invalid Username/Password");
        }
    }
}
