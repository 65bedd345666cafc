/*
 * Handles a version 2 device login. The request XML is parsed into a LoginRequestV2, and its auth
 * type picks one of three methods: password login through the inherited login method, Kerberos
 * ticket validation in loginWithTicket, or an access token taken from the request parameters.
 * After authentication succeeds, the device's last-connected time is updated. The response then
 * carries the web user, the preferred locale, any device version parameters and a user session.
 * Each handled failure comes back as a response with success false and an XML body built from a
 * numeric status and a localized message, rather than as an exception.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.KerberosAuthenticator;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.LoginRequestV2;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inherits from DeviceLoginV1 the password login, handleLoginException, inflate and the
 * getUserSession overloads that this class calls.
 */
public class DeviceLoginV2 extends DeviceLoginV1 {
    private static Logger LOGGER = LoggerFactory.getLogger(DeviceLoginV2.class);

    /**
     * Malformed input, a missing auth type or an unknown auth type answer 510, a failed device
     * update answers 500, and success answers 200. Exceptions other than LoginException from the
     * password or ticket branches, and any exception from access-token authentication, are not
     * caught and leave this method.
     */
    @Override
    public ExternalDeviceResponse process(Locale locale,
            ExternalDeviceRequest request) throws Exception {
        ExternalDeviceResponse edr = new ExternalDeviceResponse();
        WebUserVO webUserVO = null;
        // Marks the start of the attempt and is handed to handleLoginException with each login
        // failure.
        long startTime = System.currentTimeMillis();
        LoginRequestV2 loginRequest;

        // Any exception while parsing, not only a JAXB one, ends the request with status 510
        // before any field is read.
        try {
            loginRequest = (LoginRequestV2) inflate(request.getRequestXML(),
                    LoginRequestV2.class);
        } catch (Exception e) {
            LOGGER.error("Unable to parse request", e);
            LOGGER.error("bad xml:", request.getRequestXML());
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    510,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.invalid.request")));
            return edr;
        }

        String authType = loginRequest.getAuthType();
        String username = loginRequest.getUsername();
        String password = loginRequest.getPassword();
        String ticket = loginRequest.getTicket();
        String deviceID = loginRequest.getDeviceID();

        String lang = loginRequest.getLocale();

        // l starts as the admin interface locale and becomes a language-only Locale when the
        // request names one, so "fr" gives new Locale("fr"). It is used for login failure
        // messages, the success message and the preferredLocale session item, while the 510 and
        // 500 messages use the caller's locale argument.
        Locale l = SystemInfo.getAdminInterfaceLocale();

        if (!StringUtilities.isEmpty(lang)) {
            l = new Locale(lang);
        }

        // A missing auth type is rejected with 510 before the branches below compare it.
        if (StringUtilities.isEmpty(authType)) {
            LOGGER.error("Device Login V2: Missing Auth Type");
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    510,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.invalid.request")));
            return edr;
        }

        // P = password, T = Kerberos ticket, O = OAuth access token
        if (authType.equalsIgnoreCase("P")) {
            // Only LoginException is turned into a failure response here, with its text localized
            // to l through handleLoginException.
            try {
                webUserVO = login(username, password, deviceID, request);
            } catch (LoginException e) {
                edr.setSuccess(false);

                edr.setResponseXML(handleLoginException(e, l, startTime,
                        username, request, deviceID));

                return edr;
            }
        } else if (authType.equalsIgnoreCase("T")) {

            try {
                webUserVO = loginWithTicket(username, ticket, deviceID,
                        request);
            } catch (LoginException e) {
                edr.setSuccess(false);
                edr.setResponseXML(handleLoginException(e, l, startTime,
                        username, request, deviceID));
                return edr;
            }
        } else if (authType.equalsIgnoreCase("O")) {
            // This flag goes onto the response before the token is checked, so it is present even
            // when the token is missing and the login fails.
            edr.addSessionItem(
                    SessionAttributes.OAUTH_ACCESS_TOKEN_REQUIRED
                            .getAttributeKey(), "true");

            // The token is read from the request parameters under "AccessToken", not from the
            // parsed XML body.
            String accesstoken = (String) request.getParameters().get(
                    "AccessToken");

            // A missing token reaches handleLoginException with a null exception instead of a
            // LoginException.
            if (accesstoken == null) {
                edr.setSuccess(false);
                edr.setResponseXML(handleLoginException(null, l, startTime,
                        username, request, deviceID));
                return edr;
            }

            webUserVO = AuthenticationAPI.authenticateAccessToken(
                    accesstoken, true);

        } else {
            // Any other value, such as "K", is logged and answered with 510.
            LOGGER.error("Device Login V2: Invalid Auth Type=" + authType);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    510,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.invalid.request")));
            return edr;
        }

        try {
            // This runs only after one of the three branches produced a user. If it fails, the
            // response is 500 and none of the session items below are added.
            DeviceAPI.updateLastConnected(deviceID);

        } catch (Exception e) {
            String failureStr = MessageFormat
                    .format(DeviceSystemMessages
                            .getEnglishString("sys.error.unknown"), deviceID,
                            webUserVO.getName());
            LOGGER.error(failureStr, e);
            edr.setSuccess(false);
            edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                    500,
                    DeviceClientMessages.getLocalizedString(locale,
                            "error.internal")));
            return edr;
        }

        // DeviceLogoutV1 and DeviceMoveFileV1 read the logged-in user back from the session items
        // under this "webUserVO" key.
        edr.addSessionItem("webUserVO", webUserVO);

        edr.addSessionItem("preferredLocale", l);

        // Each DeviceVersionParameter found in the request parameters is copied into the session
        // under its own name. Absent ones are skipped, so no null values are stored.
        for (DeviceVersionParameter param : DeviceVersionParameter.values()) {
            Object value = request.getParameters().get(param.getName());

            if (value != null) {
                edr.addSessionItem(param.getName(), value);
            }
        }

        // The user session is built last, from the caller's locale rather than l, and set on the
        // successful response.
        UserSession userSession = getUserSession(webUserVO, deviceID, request,
                locale);

        edr.setUserSession(userSession);
        edr.setSuccess(true);
        edr.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
                200,
                DeviceClientMessages.getLocalizedString(l, "info.success")));

        return edr;
    }

    /**
     * The ticket is validated with the configured Kerberos settings and mapped to a username that
     * must equal the request's username. The user is then loaded and checked, and a success event
     * is fired. Any exception fires a failure event and is rethrown unchanged, so process sees the
     * original LoginException.
     */
    protected WebUserVO loginWithTicket(String username, String ticket,
            String deviceID, ExternalDeviceRequest request) throws Exception {
        WebUserVO webUserVO = null;
        long startTime = System.currentTimeMillis();

        try {
            LoginSettings loginSettings = LoginSettings.getInstance();

            KerberosAuthenticator auth = new KerberosAuthenticator(
                    loginSettings.getKerberosHost(),
                    loginSettings.getKerberosRealm(),
                    loginSettings.isKerberosDebugEnabled(),
                    loginSettings.getKerberosServicePrincipalName(),
                    loginSettings.getKerberosServicePrincipalPassword());

            String principalName = auth.validateTicket(ticket);

            String kerberosUsername = principalName;

            // When parsing is enabled, the pattern's first capture group replaces the principal.
            // For example, the pattern "^([^@]+)@" applied to "user1@REALM" gives "user1". find()
            // lets the pattern match part of the name, and if nothing matches the full principal
            // is kept.
            if (loginSettings.isKerberosParseUsername()) {
                Pattern patt = Pattern.compile(loginSettings
                        .getKerberosParseUsernamePattern());

                Matcher m = patt.matcher(principalName);

                if (m.find()) {
                    kerberosUsername = m.group(1);
                }

            }

            // The comparison ignores case. A mismatch throws UnexpectedLoginException, which the
            // catch below turns into a failure event before rethrowing.
            if (!kerberosUsername.equalsIgnoreCase(username)) {
                String msg = MessageFormat
                        .format(SecurityMessages
                                .getSystemString("error.kerberos.mismatch"),
                                username, kerberosUsername);

                throw new UnexpectedLoginException(msg);
            }

            // The lookup uses the name derived from the ticket, which may differ from the
            // requested username in case only.
            webUserVO = WebUserAPI.findWebUserForLogin(kerberosUsername, true);

            WebUserLoginUtilities.checkIP(webUserVO,
                    request.getRemoteClientAddress());

            WebUserLoginUtilities.checkSessions(webUserVO);
            WebUserLoginUtilities.checkLimits(webUserVO);
            // The domain restriction is checked against the listener found by the local address
            // and port the request arrived on.
            WebUserLoginUtilities.checkDomainRestriction(
                    webUserVO,
                    GHTTPSListenerInfoCache.getInstance().findInfoByAddress(
                            request.getLocalClientAddress().getAddress()
                                    .getHostAddress(),
                            request.getLocalClientAddress().getPort()));

            // The enabled and expiry checks run after the IP, session, limit and domain checks.
            if (!webUserVO.isEnabledForLogin()) {
                throw new AccountDisabledException("Account is disabled");
            }

            if (webUserVO.isAccountExpired()) {
                throw new AccountExpiredException("Account is expired");
            }

            // A principal holding the user's id and name is attached to the user object that
            // process later stores in the session.
            DefaultWebUserPrincipal defaultWebUserPrincipal = new DefaultWebUserPrincipal();
            defaultWebUserPrincipal.setId(webUserVO.getId());
            defaultWebUserPrincipal.setName(webUserVO.getName());
            webUserVO.setDefaultWebUserPrincipal(defaultWebUserPrincipal);

            // The user is refused without HTTPS service permission, and also when the account's
            // HTTPS auth type is the certificate code, since this path cannot supply a
            // certificate.
            if (!webUserVO.isGHTTPSServiceAllowed()) {
                throw new GenericLoginException(
                        "User does not have permission to access HTTPS service");
            }

            if (AuthType.CERTIFICATE.getCode().equals(
                    webUserVO.getGhttpsAuthType())) {
                throw new GenericLoginException(
                        "User account requires digital certificates to login");
            }

            // This session, built with a null locale, is used only to fire the success event.
            UserSession userSession = getUserSession(webUserVO, deviceID,
                    request, null);

            GoDriveEventIssuer ged = new GoDriveEventIssuer(userSession);

            ged.fireDeviceLoginSuccessfulEvent(startTime,
                    System.currentTimeMillis(), webUserVO.getDomain().getId());

        } catch (Exception e) {
            // The user may not have been found, so the failure session is built from id -1 and the
            // requested username. domainId stays -1 unless the lookup succeeded before the
            // failure.
            UserSession userSession = getUserSession(-1, username, request, null);
            userSession.setDeviceId(deviceID);

            GoDriveEventIssuer ged = new GoDriveEventIssuer(userSession);

            int domainId = -1;

            if (webUserVO != null) {
                domainId = webUserVO.getDomain().getId();
            }

            ged.fireDeviceLoginFailedEvent(startTime,
                    System.currentTimeMillis(), e, domainId);

            throw e;
        }

        return webUserVO;
    }

    @Override
    public boolean validateSyncAccess() {
        return false;
    }
}
