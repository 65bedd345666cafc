package com.evtenia.ga.core.auth;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Static facade over the OAuth and user-authentication controllers; every OAuth method delegates
 * unchanged to OAuthController, so its exceptions and null results pass straight through.
 */
public class AuthenticationAPI 
{
	/**
	 * Tells if a device is in the reverifying status
	 * @param deviceId
	 * @return
	 */
	public static boolean isDeviceReverifying(String deviceId)
	{
		// Answers from whatever device state OAuthController holds; nothing is checked here.
		return OAuthController.isDeviceReverifying(deviceId);
	}
	
	/**
	 * Performs the second steps of the Kerberos authentication flow.  It will attempt to
	 * authenticate (validate) the Kerberos token.  Then it will redirect to the redirect URI
	 * using the specified authorization code.
	 * @param session The credentials of this user will be updated (WebUserVO)
	 * @param deviceId The device ID returned by the initial request to /authzserver/register
	 * @param codeVerifier The PKCE code verifier from the original request
	 * @return The redirect URI and auth code if the token is successfully validated
	 * @throws InvalidOAuthChallengeException The specified challenge ID is invalid/doesn't exist
	 * @throws DAOException A database error occurred
	 */
	public static OAuthCompleteResponse completeKerberosChallenge(WebUserSession session, String deviceId, String codeVerifier) 
			throws InvalidOAuthChallengeException, DAOException
	{
		// Unlike completeChallenge, no auth code is passed, so only the code verifier is
		// checked.
		return OAuthController.completeKerberosChallenge(session, deviceId, codeVerifier);
	}
	
	/**
	 * Forces a reverification of the users credentials
	 * @param deviceId The device that we need to reverify
	 * @throws DAOException A database error occurred
	 */
	public static void forceReverifyCredentials(String deviceId) throws DAOException
	{
		// Delegates directly; which status the device ends up in is decided by OAuthController.
		OAuthController.forceReverifyCredentials(deviceId);
	}

	/**
	 * Initializes the device (not user) for reverification of credentials
	 * @param redirectURI The URI that follows successful authentication
	 * @param codeChallenge The SHA256 of the verifier
	 * @param deviceId - The IMEI number
	 * @throws DAOException A database error occurred
	 */
	public static void initReverify(String redirectURI, String codeChallenge, 
			String deviceId) throws DAOException
	{
		// Stores the redirect URI and code challenge against the device ID; the user stays as
		// already bound to that device.
		OAuthController.initReverify(redirectURI, codeChallenge, deviceId);
	}
	
	/**
	 * Performs the migration flow, from the offline (old) mobile to the online GoDrive mobile.
	 * 
	 * This will provide a redirect URI will an authorization code.  The mobile device should then
	 * use this auth code to get an access + refresh token
	 * @param webUser
	 * @param deviceId
	 * @param clientTypeCode
	 * @return
	 * @throws DAOException
	 * @throws InvalidOAuthChallengeException
	 */
	public static OAuthCompleteResponse migrate(WebUserVO webUser, String deviceId, String clientTypeCode) 
			throws DAOException, InvalidOAuthChallengeException
	{
		// The caller must already have authenticated webUser; this method receives no password or
		// token.
		return OAuthController.migrate(webUser, deviceId, clientTypeCode);
	}
	
	/**
	 * Returns the authorization code for a specified device ID.
	 * 
	 * @param deviceId The IMEI number of the mobile device
	 * @return The authorization code
	 * @throws DAOException A database error occurred
	 */
	public static String getAuthorizationCode(String deviceId) throws DAOException
	{
		// Delegates directly; the result reflects the last auth code stored for the device.
		return OAuthController.getAuthorizationCode(deviceId);
	}
	
	/**
	 * Returns the OAuth redirect URI
	 * @param deviceId The IMEI of the mobile device
	 * @return The redirect URI that the client should redirect to
	 * @throws DAOException A database error occurred
	 */
	public static String getOAuthRedirectURI(String deviceId) throws DAOException
	{
		// Delegates directly to OAuthController.getRedirectURI.
		return OAuthController.getRedirectURI(deviceId);
	}
	
	/**
	 * Verifies the specified refresh token and returns an access token.  The client must provide a deviceId
	 * with the refrsh token.  If the refresh token is valid but the device has a status of "VERIFYING",
	 * a ReverifyException will be thrown!  This is so that the client can know the specific difference.
	 * @param session The credentials of this user will be updated (WebUserVO)
	 * @param deviceId This IMEI of the mobile device
	 * @param refreshToken The refresh token
	 * @return An access token
	 * @throws InvalidTokenException The refresh token is expired, invalid, or empty
	 * @throws DAOException A database error occurred
	 * @throws AccountDisabledException
	 * @throws ReverifyCredentialsException 
	 * @throws InvalidDeviceStatusException
	 */
	public static String refreshAccessToken(WebUserSession session, String deviceId, String refreshToken) 
			throws InvalidTokenException, DAOException, AccountDisabledException, 
			ReverifyCredentialsException, InvalidDeviceStatusException
	{
		// Callers must handle ReverifyCredentialsException separately from InvalidTokenException,
		// because it means the token was valid but the device must re-verify.
		return OAuthController.refreshAccessToken(session, deviceId, refreshToken);
	}
	
	/**
	 * Validates the specified access token and returns the authenticated web user.
	 * @param accessToken The access token
	 * @param populateSession Whether the web user is looked up and returned
	 * @param webUserId The id of the web user the token must belong to, or -1 for any
	 * @return The authenticated web user
	 * @throws InvalidTokenException The access token is invalid or empty
	 * @throws DAOException A database error occurred
	 * @throws ExpiredAccessTokenException The access token has expired
	 * @throws ReverifyCredentialsException 
	 * @throws InvalidDeviceStatusException
	 */
	public static WebUserVO authenticateAccessToken(String accessToken, boolean populateSession, int webUserId) 
			throws DAOException, ExpiredAccessTokenException, InvalidTokenException, ReverifyCredentialsException, InvalidDeviceStatusException
	{
		// Same as the two-argument overload, but passes webUserId on to OAuthController.
		return OAuthController.authenticateAccessToken(accessToken, populateSession, webUserId);
	}
	
	/**
	 * Validates the specified access token and returns the authenticated web user
	 * @param accessToken The access token
	 * @param populateSession Whether the web user is looked up and returned
	 * @return The authenticated web user
	 * @throws InvalidTokenException The access token is invalid or empty
	 * @throws DAOException A database error occurred
	 * @throws ExpiredAccessTokenException The access token has expired
	 * @throws ReverifyCredentialsException 
	 * @throws InvalidDeviceStatusException 
	 */
	public static WebUserVO authenticateAccessToken(String accessToken, boolean populateSession) 
			throws DAOException, ExpiredAccessTokenException, InvalidTokenException, ReverifyCredentialsException, InvalidDeviceStatusException
	{
		// Passes no web user id, so OAuthController skips the user check.
		return OAuthController.authenticateAccessToken(accessToken, populateSession);
	}
	
	/**
	 * Performs the second steps of the OAuth authentication flow.  It will attempt to authenticate 
	 * (validate) the Web User as well as the verifierString parameter.  Then it will redirect to
	 * the redirect URI using the specified authorization code.
	 * @param session The credentials of this user will be updated (WebUserVO)
	 * @param deviceId The device ID returned by the initial request to /authzserver/register
	 * @param authCode The auth code specified by the client in the initial request
	 * @param verifierString The cleartext verifier string that the client specified in the initial request
	 * @return The redirect URI and auth code if the authentication was successful.
	 * @throws InvalidOAuthChallengeException The specified challenge ID is invalid/doesn't exist
	 * @throws DAOException A database error occurred
	 * @throws InvalidTokenException The verification string does pass the code challenge
	 */
	public static OAuthCompleteResponse completeChallenge(WebUserSession session, String deviceId, 
			String authCode, String verifierString) 
			throws InvalidOAuthChallengeException, DAOException, InvalidTokenException
	{	
		// The verifier is checked against the code challenge that registerChallenge stored for
		// deviceId.
		return OAuthController.completeChallenge(session, deviceId, authCode, verifierString);
	}
	
	/**
	 * Begins the OAuth authentication flow.  It will persist the specified redirect URI and code 
	 * challenge in a short-lived database entry
	 * @param redirectURI The URI that follows successful authentication
	 * @param codeChallenge The SHA256 of the verifier
	 * @param clientSystemName The client system name
	 * @param operatingSystem The client operating system
	 * @param clientTypeCode The client type code
	 * @param lang The client's locale
	 * @return The device ID.  Will be sent by the client in all subsequent calls.
	 * @throws DAOException A database error occurred
	 */
	public static String registerChallenge(String redirectURI, String codeChallenge, String clientSystemName, String operatingSystem, String clientTypeCode, Locale lang) 
			throws DAOException
	{	
		// The returned device ID is the key that later calls use to find this stored challenge.
		return OAuthController.registerChallenge(redirectURI, codeChallenge, clientSystemName, operatingSystem, clientTypeCode, lang);
	}
	
	/**
	 * Authorizes the specified web user to the specified device ID
	 * @param deviceId
	 * @param wvo
	 * @throws DAOException
	 * @throws InvalidOAuthChallengeException
	 */
	public static void authorizeUserToDevice(String deviceId, WebUserVO wvo) throws DAOException, InvalidOAuthChallengeException
	{
		// Delegates directly; the declared exception covers a device that has no pending
		// challenge.
		OAuthController.authorizeUserToDevice(deviceId, wvo);
	}
	
	/**
	 * Authenticates a web user internally by BASIC or WSTRUST
	 * @param settings A SSO settings object
	 * @param rq The servlet request
	 * @param login
	 * @param password
	 * @param wstrust
	 * @return
	 * @throws Exception
	 */
	public static WebUserVO authenticateWebUser(SingleSignOnSettings settings, HttpServletRequest rq, String login, String password, boolean wstrust) 
			throws Exception
	{
		// A new controller is built on every call, so settings changes apply on the next login.
		WebUserAuthenticationController acc = new WebUserAuthenticationController(settings);
		WebUserVO wvo = null;
		// In the WS-Trust branch only the login is passed to authenticateWSTrust.
		if(wstrust) 
		{
			wvo = acc.authenticateWSTrust(login);
		} else
		{
			// Only the BASIC branch uses the request and the password.
			wvo = acc.authenticate(rq, login, password);
		}
		return wvo;
	}
	
	/**
	 * Tests user authentication.  This should only be used to test connectivity of first-time setup
	 * @param settings Admin settings object
	 * @param login
	 * @param wsTrust If WS-Trust is enabled
	 * @return The authenticated web user
	 * @throws Exception
	 */
	public static WebUserVO testAuthenticateWebUser(SingleSignOnSettings settings, String login, boolean wsTrust) 
			throws Exception
	{
		// Builds a fresh controller from the given settings so a test run does not depend on saved
		// configuration.
		WebUserAuthenticationController acc = new WebUserAuthenticationController(settings);
		return acc.testAuthenticate(login, wsTrust);
	}
	
	/**
	 * Authenticates an admin user internally by BASIC or WSTRUST
	 * @param settings A SSO settings object
	 * @param rq The servlet request
	 * @param login
	 * @param wstrust
	 * @return
	 * @throws Exception
	 */
	public static UserVO authenticateAdminUser(SingleSignOnSettings settings, HttpServletRequest rq, String login, boolean wstrust) 
			throws Exception
	{
		// Admin login takes no password parameter; the credentials come from the request or from
		// WS-Trust.
		AdminUserAuthenticationController acc = new AdminUserAuthenticationController(settings);
		UserVO wvo = null;
		if(wstrust) 
		{
			wvo = acc.authenticateWSTrust(login);
		} else
		{
			// BASIC branch; the request supplies whatever the controller needs beyond the login.
			wvo = acc.authenticate(rq, login);
		}
		return wvo;
	}
	
	/**
	 * Tests user authentication.  This should only be used to test connectivity of first-time setup
	 * @param settings Admin settings object
	 * @param login
	 * @param wsTrust If WS-Trust is enabled
	 * @return The authenticated admin user
	 * @throws Exception
	 */
	public static UserVO testAuthenticateAdminUser(SingleSignOnSettings settings, String login, boolean wsTrust) 
			throws Exception
	{
		// Same test path as the web-user version, but it returns an admin UserVO.
		AdminUserAuthenticationController acc = new AdminUserAuthenticationController(settings);
		return acc.testAuthenticate(login, wsTrust);
	}
}
