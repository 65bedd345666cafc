/*
 * Logs in a device user from an XML login request and, on success, returns session items that
 * later processors read, such as "webUserVO", which DeviceDownloadV1 uses. process parses the
 * request, picks a locale for messages, calls login, then stores the user, the locale and any
 * device-version parameters from the request as session items. login runs the configured login
 * methods and loads the user's details. It then rejects users without HTTPS service access or with
 * certificate-only login, and fires a success or failure event either way. handleLoginException
 * turns the LoginException subtype into a status code and a localized message.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.GDXMessages;
import com.evtenia.dpa.security.AccountConfigurationException;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.PasswordExpiredException;
import com.evtenia.dpa.security.RestrictedIPException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserMaxSessionsException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.LoginRequestV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;

import java.util.Locale;

import org.owasp.esapi.StringUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLoginV1 extends AbstractDeviceProcessor implements IDeviceProcessor {
    private static Logger LOGGER = LoggerFactory.getLogger(DeviceLoginV1.class);

    /**
     * Answers false because this is the call that creates the session the other processors rely
     * on.
     */
    public boolean validateSyncAccess() {
        return false;
    }

    public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest request) throws Exception {
        ExternalDeviceResponse response = new ExternalDeviceResponse();
        WebUserVO webUserVO;
        // This time is passed to handleLoginException for the account-disabled event; login
        // records its own start time for the login events.
        final long curTime = System.currentTimeMillis();
        String userName;
        String password;
        String deviceID;
        LoginRequestV1 req = null;
        try {
            req = (LoginRequestV1) inflate(request.getRequestXML(), LoginRequestV1.class);
        } catch (Exception e) {
            LOGGER.error("Unable to parse request", e);
            LOGGER.error("bad xml:", request.getRequestXML());
            response.setSuccess(false);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(510, DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")));
            return response;
        }
        userName = req.getUsername();
        password = req.getPassword();
        deviceID = req.getDeviceID();
        String pLocale = req.getLocale();
        // Messages default to the admin interface locale. A non-empty locale string from the
        // request becomes the language of a new Locale used for the login messages, while the
        // session still uses the locale passed in.
        Locale userLocale = SystemInfo.getAdminInterfaceLocale();
        if (!StringUtilities.isEmpty(pLocale)) {
            userLocale = new Locale(pLocale);
        }
        try {
            // Only LoginException is turned into an XML error here; any other exception from login
            // propagates out of process.
            webUserVO = login(userName, password, deviceID, request);
            response.addSessionItem("webUserVO", webUserVO);
            response.addSessionItem("preferredLocale", userLocale);
            // Each version parameter present in the request parameters is copied into the session
            // under the same name; absent ones are skipped, so no null values are stored.
            for (DeviceVersionParameter dvp : DeviceVersionParameter.values()) {
                Object value = request.getParameters().get(dvp.getName());
                if (value != null) {
                    response.addSessionItem(dvp.getName(), value);
                }
            }
            response.setUserSession(getUserSession(webUserVO, null, request, locale));
            response.setSuccess(true);
            response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(200, DeviceClientMessages.getLocalizedString(userLocale, "info.success")));
        } catch (LoginException le) {
            response.setSuccess(false);
            // handleLoginException may also fire an account-disabled event before building the
            // error XML.
            response.setResponseXML(handleLoginException(le, userLocale, curTime, userName, request, deviceID));
        }
        return response;
    }

    protected WebUserVO login(String userName, String password, String deviceID, ExternalDeviceRequest request) throws Exception {
        WebUserVO webUserVO = null;
        final long curTime = System.currentTimeMillis();
        try {
            // The context pairs the credentials and remote address with the HTTPS listener info
            // found from the local host address and port the request arrived on.
            WebClientLoginContext context = new WebClientLoginContext(userName, password, request.getRemoteClientAddress(),
                    GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request.getLocalClientAddress().getAddress().getHostAddress(), request.getLocalClientAddress().getPort()));
            // loginWebUser signals a failed login by throwing, so user details are loaded only
            // after authentication passes.
            LoginMethods.getCache().loginWebUser(context);
            webUserVO = WebUserLoginUtilities.getWebUserDetails(userName);
            DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
            principal.setId(webUserVO.getId());
            principal.setName(webUserVO.getName());
            principal.setPassword(password);
            webUserVO.setDefaultWebUserPrincipal(principal);
            // These checks run after authentication succeeds and throw GenericLoginException,
            // which handleLoginException reports as 532, the same code as a wrong password.
            if (!webUserVO.isGHTTPSServiceAllowed()) {
                throw new GenericLoginException("User does not have permission to access HTTPS service");
            }
            if (AuthType.CERTIFICATE.getCode().equals(webUserVO.getGhttpsAuthType())) {
                throw new GenericLoginException("User account requires digital certificates to login");
            }
            UserSession userSession = getUserSession(webUserVO, deviceID, request, null);
            GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(userSession);
            // The success event records the start and end time of this login and the user's domain
            // id.
            eventIssuer.fireDeviceLoginSuccessfulEvent(curTime, System.currentTimeMillis(), webUserVO.getDomain().getId());
            return webUserVO;
        } catch (Exception e) {
            // The user may not be loaded, so the failure session uses id -1 and the submitted
            // name. The domain stays -1 unless the details were loaded, for example when a
            // permission check failed. The original exception is rethrown for process to map.
            UserSession userSession = getUserSession(-1, userName, request, null);
            userSession.setDeviceId(deviceID);
            GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(userSession);
            int domainID = -1;
            if (webUserVO != null) domainID = webUserVO.getDomain().getId();
            eventIssuer.fireDeviceLoginFailedEvent(curTime, System.currentTimeMillis(), e, domainID);
            throw e;
        }
    }

    protected String handleLoginException(LoginException exception, Locale requestLocale, long curTime, String userName, ExternalDeviceRequest request, String deviceID) throws Exception {
        String text = null;
        int code = 0;
        // The branches are tested in order, so an exception of any of these four types gets 532
        // and the incorrect-login message, even if it also belongs to a later type. The client
        // sees the same code and message for all four.
        if (exception instanceof FailedLoginException ||
                exception instanceof AccountConfigurationException ||
                exception instanceof RestrictedIPException ||
                exception instanceof GenericLoginException) {
            // This check is reached only for exceptions of the four types above, and then fires an
            // account-disabled event before the usual 532 response.
            if (exception instanceof AccountJustDisabledException) {
                GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(GHTTPSService.getInstance(), getWebUserSession(userName, deviceID, request, requestLocale), curTime, userName);
            }
            text = GDXMessages.getIncorrectLoginError(requestLocale);
            code = 532;
        } else if (exception instanceof AccountDisabledException) {
            text = GDXMessages.getAccountDisabledError(requestLocale);
            code = 533;
        } else if (exception instanceof AccountExpiredException) {
            text = GDXMessages.getAccountExpiredError(requestLocale);
            code = 535;
        } else if (exception instanceof PasswordExpiredException) {
            text = GDXMessages.getPasswordExpiredError(requestLocale);
            code = 534;
        } else if (exception instanceof WebUserMaxSessionsException) {
            text = GDXMessages.getMaxSessionsError(requestLocale);
            code = 536;
        } else {
            code = 500;
            text = GDXMessages.getInternalError(requestLocale);
        }
        return JAXBDeviceUtility.buildXMLResponse(code, text);
    }
}
