/*
 * Authenticates admin web-service requests. It first tries a client digital certificate. If that
 * gives no login, it reads the Authorization header as either Basic "user:password" or a Bearer
 * API key. It then resolves the user, rejects users with no domains, records the last login date,
 * replaces the HTTP session, and returns a map holding the user, user session, principal and
 * roles. Failures after header parsing fire an admin-login-failed event and end in a login
 * exception. A missing header or an unsupported scheme raises
 * BasicOrBearerAuthenticationRequiredException instead.
 */
package com.evtenia.ga.ws;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.ExpiredAPIKeyException;
import com.evtenia.ga.core.auth.InvalidAPIKeyException;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceAdminSecurityHandler {

    // Authorization header, sent by the client
    public static final String HEADER_AUTHORIZATION = "Authorization";

    // Keys of the map returned by authenticate
    public static final String AUTH_CONTEXT_USER = "user";
    public static final String AUTH_CONTEXT_USER_ROLES = "userRoles";
    public static final String AUTH_CONTEXT_USER_SESSION = "userSession";
    public static final String AUTH_CONTEXT_PRINCIPAL = "principal";

    private static final Logger LOGGER = LoggerFactory.getLogger(WebServiceAdminSecurityHandler.class);

    /**
     * Attempts to login an admin user via a digital certificate or, failing that, via
     * the Authorization header, which must contain either basic credentials
     * (a base 64 encoded user and password) or a bearer API key.
     * 
     * @param httpServletRequest
     * @return a map with the user, user session, principal and user roles
     * @throws LoginException
     * @throws BasicOrBearerAuthenticationRequiredException
     */
    public static Map<String, Object> authenticate(
        final HttpServletRequest httpServletRequest)
        throws LoginException, BasicOrBearerAuthenticationRequiredException
    {
        final Map<String, Object> result = new HashMap<String, Object>(3);
        final String authorization = httpServletRequest.getHeader(HEADER_AUTHORIZATION);

        // Get encoded user and password, comes after "Basic"
        String userAndPassword = null;

        // The Basic path sets only userName and password, and the Bearer path sets only key. The
        // second try block chooses its login route by whether userName is null.
        String key = null;
        String userName = null;
        String password = null;
        AdminUserAPIKeyVO adminUserAPIKey = null;
        
        // A non-null value means certificate login succeeded: the header is then ignored and the
        // user comes from this context.
        AdminClientLoginContext adminClientLoginContext = null;

        try {
            // A null return means there is no certificate login, so the code falls back to the
            // Authorization header.
            adminClientLoginContext = ServletUtilities.loginWithDigitalCertificate(httpServletRequest, SubmittedFromType.GACMD);
            if(adminClientLoginContext == null)
            {
                if (authorization == null)
                {
                    throw new BasicOrBearerAuthenticationRequiredException("Missing Authorization Header");
                }
                // Split "Basic dXNlcjpwYXNzd29yZA==" into "Basic" and the encoded "user:password"
                String[] authParts = authorization.split(" ");
                // The header must be exactly two tokens separated by one space. For example,
                // "Basic  abc" with two spaces splits into "Basic", "" and "abc" and is rejected.
                if (authParts.length != 2)
                {
                    throw new GenericLoginException("Invalid Authorization Header");
                }
                // The scheme is matched case-insensitively, so "BASIC" and "basic" are both
                // accepted.
                if (authParts[0].equalsIgnoreCase("basic"))
                {
                    // "user:password" in base 64
                    userAndPassword = authParts[1]; 

                    // Decode the data back to original string
                    userAndPassword = new String(Base64.decodeBase64(userAndPassword), "UTF-8");

                    // Grab user name and password
                    int p = userAndPassword.indexOf(":");
                    // The split is at the first colon only, so the password may contain colons.
                    // For example, "admin:a:b" gives the user "admin" and the password "a:b".
                    if (p == -1)
                    {
                        throw new GenericLoginException("Invalid Authorization Header");
                    }
                    userName = userAndPassword.substring(0, p);
                    password = userAndPassword.substring(p+1);
                }
                else if(authParts[0].equalsIgnoreCase("bearer"))
                {
                    // The raw token is kept as is and is resolved later through KeyAPI.
                    key = authParts[1];
                }
                else
                {
                    // Other schemes, such as "Digest", get this exception rather than a
                    // failed-login error, so the caller can ask for Basic or Bearer.
                    throw new BasicOrBearerAuthenticationRequiredException("Invalid Authorization Header");
                }
            }
        }
        catch(BasicOrBearerAuthenticationRequiredException e) 
        {
            // The exception is rethrown unchanged. Without this branch, the generic catch below
            // would turn it into FailedLoginException.
            throw e;
        }
        catch(Exception e) 
        {
            // Malformed headers, decoding errors and certificate-login errors all end up here.
            // They are logged and reported with one generic message that does not say which part
            // failed.
            LOGGER.error(e.getMessage(), e);
            throw new FailedLoginException("Invalid user and/or password");
        }

        // This session object is built before the user is known: the id is 0 and the name is the
        // Basic user, or null for Bearer or certificate login. It is used only in the failure
        // events below. getSession() also creates an HTTP session if none exists yet.
        UserSession wsUserSession = new UserSession(httpServletRequest.getSession().getId(),
                                                    AdminService.getInstance().getTrackingId(httpServletRequest.getSession().getId()),
                                                    0,
                                                    userName,
                                                    httpServletRequest.getLocalAddr(), 
                                                    httpServletRequest.getLocalPort(),
                                                    httpServletRequest.getRemoteAddr(), 
                                                    httpServletRequest.getRemotePort(), 
                                                    SystemInfo.getAdminInterfaceLocale());

        UserVO user = null;

        try
        {
            // Attempt logging in the user through the standard login method
            if(adminClientLoginContext == null)
            {
                // On the Basic path the credentials are checked by loginUser. A LoginException
                // from it reaches the last catch, where no API key is set, so it is reported as
                // Invalid Username/Password.
                if(userName != null)
                {
                    adminClientLoginContext = new AdminClientLoginContext(userName, password, true);
                    LoginMethods.getCache().loginUser(adminClientLoginContext); 
                }
                else
                {
                    try
                    {
                        // A missing key value gives NoDataFoundException, which becomes
                        // InvalidAPIKeyException. An empty password stands in because the key
                        // replaces it.
                        adminUserAPIKey = KeyAPI.findAdminAPIKeyByValue(key);
                        userName = adminUserAPIKey.getUserName();
                        password = "";
                        wsUserSession.setUserName(adminUserAPIKey.getUserName());
                        wsUserSession.setUserId(adminUserAPIKey.getUserId());
                    }
                    catch(NoDataFoundException e)
                    {
                        throw new InvalidAPIKeyException("API Key is invalid");
                    }

                    // check to make sure the key is not expired
                    if(adminUserAPIKey.getExpiresOn() != null && 
                       adminUserAPIKey.getExpiresOn().before(new Timestamp(System.currentTimeMillis())))
                    {
                        throw new ExpiredAPIKeyException("API Key is expired");
                    }
                }

                // Get the user object to include in the return map
                user = LoginUtilities.getUserDetails(userName);
                // The Basic and Bearer paths both load the user by name here. The password copied
                // onto the user is the submitted one, or empty for an API key.
                user.setPassword(password);
            }
            else
            {
                // On the certificate path no header credentials exist, so the admin user comes
                // straight from the login context.
                user = adminClientLoginContext.getAdminUser();
            }
            // Set the user's name on the session
            wsUserSession.setUserName(user.getName());

            result.put(AUTH_CONTEXT_USER, user);
            
            // Throw an exception if the user has no domains
            // (which implies information about the user or the database may
            // not be complete)
            if (user.getDomains().size() == 0)
            {
                // This check runs after the user is put in the result map, but the exception means
                // the map is never returned.
                throw new GenericLoginException(SecurityMessages.getSystemString("error.noDomains"));
            }
            
            // Update the user object with the last login date
            LoginUtilities.saveLastLoginDate(user.getId(), new Timestamp(System.currentTimeMillis()));

            // Cleanup any existing sessions and update the session information with user admin information
            HttpSession previousSession = httpServletRequest.getSession(false);
            // An earlier getSession() call created a session if none existed, so one is normally
            // present. Its tracking id is carried over to the new session so the login keeps the
            // same tracking id.
            String trackingId = null;
            if (previousSession != null)
            {
                previousSession.invalidate();
                trackingId = AdminService.getInstance().getTrackingId(previousSession.getId());                
            }

            HttpSession session = httpServletRequest.getSession(true);
            // If the old session had no tracking id, one is looked up for the newly created
            // session.
            if(StringUtilities.isEmpty(trackingId))
            {
                trackingId = AdminService.getInstance().getTrackingId(session.getId());
            }
            
            // Update the session related to the client information
            UserSession userSession = new UserSession(session.getId(),
                                                      trackingId,
                                                      user.getId(),
                                                      user.getName(),
                                                      httpServletRequest.getLocalAddr(), 
                                                      httpServletRequest.getLocalPort(),
                                                      httpServletRequest.getRemoteAddr(), 
                                                      httpServletRequest.getRemotePort(),
                                                      SystemInfo.getAdminInterfaceLocale());

            // Together with the user stored earlier, these three entries complete the four keys
            // callers read. The principal and roles are both derived from the same user object.
            result.put(AUTH_CONTEXT_USER_SESSION, userSession);
            result.put(AUTH_CONTEXT_PRINCIPAL, LoginUtilities.toPrincipal(user));
            result.put(AUTH_CONTEXT_USER_ROLES, UserAPI.getAuthorizedRoles(user));

            // Initialize the session
            AdminService.getInstance().updateSession(session, 
                                                     httpServletRequest.getRemoteAddr(),
                                                     httpServletRequest.getRemotePort(),
                                                     httpServletRequest.getLocalAddr(),
                                                     httpServletRequest.getLocalPort(),
                                                     userName,
                                                     trackingId);

            // Create log message
            String msg = MessageFormat.format(SecurityMessages.getSystemString("log.successfulLogin"), userName);
            
            // Update the user session
            userSession.setId(session.getId());
            // This tags the session with SubmittedFromType.GACMD, the same value passed to
            // certificate login and set in each failure branch below.
            AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.GACMD);
            
            // User has now been authenticated, log it accordingly
            AdminEventUtilities.fireAdminLoginSuccessfulEvent(AdminService.getInstance(), userSession, msg);
        }
        catch(DAOException e)
        {
            // Database errors are reported with the pre-login session details and a generic
            // message, so no database detail reaches the client.
            HttpSession session = httpServletRequest.getSession(false);
            if (session != null) AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.GACMD);
            AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), wsUserSession, "Error occurred authenticating admin user for web service");
            throw new UnexpectedLoginException("Internal Error Occurred");
        }
        catch(InvalidAPIKeyException e)
        {
            HttpSession session = httpServletRequest.getSession(false);
            if (session != null) AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.GACMD);
            // The key's owner is unknown here, so the event records user id -2 and the name
            // "None".
            wsUserSession.setUserId(-2);
            wsUserSession.setUserName("None");
            AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), wsUserSession, "User failed to login with API Key");
            throw e;
        }
        catch(ExpiredAPIKeyException e)
        {
            HttpSession session = httpServletRequest.getSession(false);
            if (session != null) AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.GACMD);
            // adminUserAPIKey is non-null here, because the expiry check runs only after a
            // successful key lookup.
            AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), wsUserSession, "API Key '" + adminUserAPIKey.getName() + "' is expired.");
            throw e;
        }
        catch(LoginException e)
        {
            HttpSession session = httpServletRequest.getSession(false);
            if (session != null) AdminService.getInstance().setSessionSubmittedFrom(session.getId(), SubmittedFromType.GACMD);
            // If a key was resolved, a later LoginException, such as the no-domains check, is
            // reported as an invalid API key. The Basic and certificate paths take the else
            // branch.
            if(adminUserAPIKey != null)
            {
                wsUserSession.setUserId(-2);
                wsUserSession.setUserName("None");
                AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), wsUserSession, "User failed to login with API Key");
                throw new InvalidAPIKeyException("API Key is invalid", e);
            }
            else
            {
                AdminEventUtilities.fireAdminLoginFailedEvent(AdminService.getInstance(), wsUserSession, "Invalid Username/Password");
                throw new UnexpectedLoginException("Invalid Username/Password");
            }
        }
        // The map is returned only when every step above succeeds. Every failure path throws
        // instead.
        return result;
    }
}
