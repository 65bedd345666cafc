/*
 * Exchanges a client grant for bearer tokens on a JSON POST. process parses the body into
 * TokenParameters and branches on the grant type. Each branch either builds a WebUserSession from
 * the servlet session id and the request's socket addresses, or (for migration) reads the HTTP
 * session, then hands off to a private processor that calls AuthenticationAPI and writes a JSON
 * token body. The processors turn the failures they catch into RestException with a 400, 401 or
 * 500 status, and invalid tokens are also reported to the brute-force monitor.
 */
package com.evtenia.ga.ws.rest.auth.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.autoblacklist.BruteforceAttackMonitor;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.InvalidOAuthChallengeException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.KerberosAuthenticator;
import com.evtenia.ga.core.auth.OAuthConstants;
import com.evtenia.ga.core.auth.OAuthCompleteResponse;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.auth.parameter.TokenParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * POST /v1/token with a JSON body.
 * Supported grant_type values: authorization_code, refresh_token, kerberos, migration.
 */

@RestPath("/v1/token")
@SupportedMethods(methods={HTTPMethod.POST})
public class TokenHandler extends AbstractHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(TokenHandler.class);

	@Override
	public boolean isGenericAuthentication() {
		return false;
	}	

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters, Map<String, Object> attributes) throws AuthorizationException, Throwable {
		validateContentTypeIsJSON(request);
		
		TokenParameters parameters = null;
		// Malformed JSON or a failed read of the body writes a 400 INVALID_INPUT_PARAMETER error
		// and returns without throwing, so the grant branches and the device registration below
		// never run.
		try {
			parameters = inflateJSON(request.getInputStream(), TokenParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		}catch(JsonSyntaxException | IOException ex) {
			writeErrorResponse(response, 400, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}

		// getSession() creates a servlet session if none exists. Its id keys the WebUserSession
		// built below and the device registration at the end of this method.
		String sessionId = request.getSession().getId();		
		
		// String switch matching uses equals, so the grant type is case-sensitive: "Refresh_Token"
		// falls through to default.
		switch(parameters.getGrantType()) {
			case "authorization_code" : 
				// The device id must already map to a user; if the lookup returns null,
				// the request is rejected as an invalid grant.
				WebUserVO user = WebUserAPI.findByDeviceId(parameters.getDeviceId());
				if(user == null)
					throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
				// The user id and name come from the user bound to the device, not from the
				// request body. The locale is always the admin interface locale.
				WebUserSession session = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), user.getId(), user.getName(), user, 
															request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), SystemInfo.getAdminInterfaceLocale());
				processAuthCode(session, response, parameters);				
				break;
			case "refresh_token" :
				// The refresh branch repeats the device-to-user lookup and rejects an unknown
				// device with the same 400 INVALID_GRANT.
				user = WebUserAPI.findByDeviceId(parameters.getDeviceId());
				if(user == null)
					throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
				session = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), user.getId(), user.getName(), user, 
											 request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), SystemInfo.getAdminInterfaceLocale());
				processRefreshToken(session, response, parameters);
				break;				
			case "kerberos" :
				// The user is not known yet, so the session starts with id -1, a null user and the
				// client-supplied name. loginWithTicket fills in the real id and user once the
				// ticket validates.
				session = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), -1, parameters.getUserName(), null, 
											  request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), SystemInfo.getAdminInterfaceLocale());
				processKerberosToken(session, response, parameters);
				break;
				
			case "migration"	:
				// Migration does not build a WebUserSession; it takes the user already logged into
				// the HTTP session.
				processMigration(request, response, parameters);
				break;
				
			default : 
				// An unrecognised grant type escapes process as IllegalArgumentException rather
				// than as a RestException.
				throw new IllegalArgumentException("Invalid grant_type");
		}
		
		// Reached only when the chosen branch returns without throwing. A failed grant therefore
		// leaves the device unregistered, while a response-write error, which the construct
		// methods only log, still registers it.
		DeviceNotificationHub.getInstance().registerDevice(parameters.getDeviceId(), request.getSession().getId());
	}
	
	// Issues device tokens for a user who already has a logged-in HTTP session. A missing session
	// or a missing "webUserVO" attribute logs a localized message and throws
	// InvalidOAuthChallengeException, which the catch below maps to 400 INVALID_GRANT. Any other
	// exception, such as a failing migrate call, becomes a 500.
	private void processMigration(HttpServletRequest request, HttpServletResponse response, TokenParameters parameters) throws RestException {
		try {
			// getSession(false) only looks up an existing session and never creates one.
			HttpSession session = request.getSession(false);
			if(session == null) {
				String message = RESTMessages.getString("error.migrate.noSession");
				LOGGER.error(message);
				throw new InvalidOAuthChallengeException();
			}
			
			WebUserVO user = (WebUserVO) session.getAttribute("webUserVO");		
			if(user == null) {
				String message = RESTMessages.getString("error.migrate.notLoggedIn");
				LOGGER.error(message);
				throw new InvalidOAuthChallengeException();
			}
					
			OAuthCompleteResponse oauthResponse = AuthenticationAPI.migrate(user, parameters.getDeviceId(), parameters.getClientType());
			// The flag is stored as the string "true", and only after migrate returns. A failed
			// migration therefore leaves the session attributes unchanged.
			session.setAttribute(SessionAttributes.OAUTH_ACCESS_TOKEN_REQUIRED.getAttributeKey(), "true");
			
			constructRegistrationCompleteResponse(response, oauthResponse);
		} catch(InvalidOAuthChallengeException ex) {
			LOGGER.error("Invalid OAuth Challenge", ex);
			throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
		} catch(Exception ex) {
			LOGGER.error("Error processing authorization grant: " + ex.getMessage(), ex);
			throw new RestException(500, "Invalid authorization grant", RestErrorStatus.INTERNAL_ERROR.name());
		}
	}	
	
	// Order matters here. loginWithTicket validates the ticket and puts the user on the session,
	// authorizeUserToDevice then reads session.getUser(), and only after that is the challenge
	// completed with the PKCE code verifier. Login failures such as a disabled or expired account
	// are not caught separately, so they surface as 500.
	private void processKerberosToken(WebUserSession session, HttpServletResponse response, TokenParameters parameters) throws RestException {
		try {					
			loginWithTicket(session, parameters.getUserName(), parameters.getServiceTicket(), parameters.getDeviceId());
			AuthenticationAPI.authorizeUserToDevice(parameters.getDeviceId(), session.getUser());
			OAuthCompleteResponse oauthResponse = AuthenticationAPI.completeKerberosChallenge(session, parameters.getDeviceId(), parameters.getCodeVerifier());			
			constructRegistrationCompleteResponse(response, oauthResponse);
		} catch(InvalidOAuthChallengeException ex) {
			LOGGER.error("Invalid OAuth Challenge: " + ex.getMessage(), ex);
			throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
		} catch(Exception ex) {
			LOGGER.error("Error processing kerberos authorization grant: " + ex.getMessage(), ex);
			throw new RestException(500, "Invalid authorization grant", RestErrorStatus.INTERNAL_ERROR.name());
		}		
	}
	

	// Validates a Kerberos service ticket and runs the account checks, then fires a device-login
	// success or failure event. Both events carry the start time taken here and the time at which
	// the event is fired. On success it returns the user; on failure it fires the failure event
	// and rethrows the original exception.
	protected WebUserVO loginWithTicket(WebUserSession session, String username, String serviceticket, String deviceId) throws Exception {		
		WebUserVO vo = null;
		long ts = System.currentTimeMillis();

        try {
      		LoginSettings loginSettings = LoginSettings.getInstance();
			// The authenticator is built on each call from the current LoginSettings, so a
			// settings change applies to the next request.
			KerberosAuthenticator authenticator = new KerberosAuthenticator(loginSettings.getKerberosHost(),
        																    loginSettings.getKerberosRealm(),
																			loginSettings.isKerberosDebugEnabled(),
																			loginSettings.getKerberosServicePrincipalName(),
																			loginSettings.getKerberosServicePrincipalPassword());

			String name = authenticator.validateTicket(serviceticket);
			if(loginSettings.isKerberosParseUsername()) {
	            Matcher matcher = Pattern.compile(loginSettings.getKerberosParseUsernamePattern()).matcher(name);
				if(matcher.find())
	                name = matcher.group(1);
			}
			
			// The comparison with the client-supplied user name ignores case. The mismatch message
			// is formatted with the claimed name first and the validated name second.
			if(!name.equalsIgnoreCase(username)) {
				String message = MessageFormat.format(SecurityMessages.getSystemString("error.kerberos.mismatch"), username, name);
				throw new UnexpectedLoginException(message);
			}
					
            vo = WebUserAPI.findWebUserForLogin(name, true);			
			// The user is put on the session before the checks below run. A later failing check
			// still leaves it there, and the failure event can then report the user's domain.
			session.setUserId(vo.getId());
			session.setUser(vo);
			
			// The IP check uses the client's remote address and port. The domain restriction check
			// uses the listener found for the local address and port the request arrived on. Each
			// check signals rejection by throwing, which the catch below handles.
			WebUserLoginUtilities.checkIP(vo, new InetSocketAddress(session.getRemoteAddress(), session.getRemotePort()));
			WebUserLoginUtilities.checkSessions(vo);
			WebUserLoginUtilities.checkLimits(vo);
			WebUserLoginUtilities.checkDomainRestriction(vo, 
													     GHTTPSListenerInfoCache.getInstance().findInfoByAddress(session.getLocalAddress(), 
																											     session.getLocalPort()));		
	
			if(!vo.isEnabledForLogin())
				throw new AccountDisabledException("Account is disabled");

			if(vo.isAccountExpired())
				throw new AccountExpiredException("Account is expired");

			DefaultWebUserPrincipal wup = new DefaultWebUserPrincipal();
			wup.setId(vo.getId());
			wup.setName(vo.getName());
			vo.setDefaultWebUserPrincipal(wup);

			// These two rejections come after the principal is attached, so the user object
			// already carries it when they throw.
			if(!vo.isGHTTPSServiceAllowed())
			  throw new GenericLoginException("User does not have permission to access HTTPS service");
			
			if(AuthType.CERTIFICATE.getCode().equals(vo.getGhttpsAuthType()))				
			  throw new GenericLoginException("User account requires digital certificates to login");
			
			// The device id is set before either event is built, in both paths, so the event
			// issuer sees it on the session.
			session.setDeviceId(deviceId);			
			(new GoDriveEventIssuer(session)).fireDeviceLoginSuccessfulEvent(ts, System.currentTimeMillis(), vo.getDomain().getId(), false);
        } catch(Exception ex){
			session.setDeviceId(deviceId);
			// The domain id stays -1 when the failure happened before the user was loaded.
			int domainId = -1;
			if(vo != null)
				domainId = vo.getDomain().getId();
			
			(new GoDriveEventIssuer(session)).fireDeviceLoginFailedEvent(ts, System.currentTimeMillis(), ex, domainId);
			throw ex;
        }
       
		return(vo);
	}
		

	// Completes an authorization-code grant, verified against the PKCE code verifier. An
	// InvalidTokenException counts toward brute-force detection before the 400, while an
	// InvalidOAuthChallengeException yields the same 400 without being counted. Any other
	// exception becomes a 500.
	private void processAuthCode(WebUserSession session, HttpServletResponse response, TokenParameters parameters) throws RestException {
		try {
			OAuthCompleteResponse oauthResponse = AuthenticationAPI.completeChallenge(session, parameters.getDeviceId(), parameters.getAuthCode(), parameters.getCodeVerifier());
			constructRegistrationCompleteResponse(response, oauthResponse);
		} catch(InvalidTokenException ex) {
			processBruteforceAttack(session, RESTMessages.getString("error.invalidToken"), ex);
			LOGGER.error("Invalid OAuth Challenge: " + ex.getMessage(), ex);
			throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
		} catch(InvalidOAuthChallengeException ex) {
			LOGGER.error("Invalid OAuth Challenge: " + ex.getMessage(), ex);
			throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
		} catch(Exception ex) {
			LOGGER.error("Error processing authorization grant: " + ex.getMessage(), ex);
			throw new RestException(500, "Invalid authorization grant", RestErrorStatus.INTERNAL_ERROR.name());
		}
	}


	// Swaps a refresh token for a new access token. Only the exceptions listed below are
	// translated; any other exception propagates unchanged.
	private void processRefreshToken(WebUserSession session, HttpServletResponse response, TokenParameters parameters) throws RestException {
		try {
			String accessToken = AuthenticationAPI.refreshAccessToken(session, parameters.getDeviceId(), parameters.getRefreshToken());
			constructRefreshTokenResponse(response, accessToken);
		} catch(ReverifyCredentialsException ex) {
			String msg = RESTMessages.getString("error.verifyCredentials");
			// The header is added before the 401 is thrown, e.g. Bearer
			// error="verify_credentials", error_description="<localized message>".
			response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "verify_credentials", msg)); 
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, msg, RestErrorStatus.UNAUTHORIZED.name());
		} catch(InvalidTokenException ex) {
			processBruteforceAttack(session, RESTMessages.getString("error.invalidToken"), ex);
			LOGGER.error("Invalid refresh token: " + ex.getMessage(), ex);
			throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
		} catch(InvalidDeviceStatusException ex) {
			LOGGER.error("Invalid device status", ex);
			throw new RestException(400, "Invalid authorization grant", RestErrorStatus.INVALID_GRANT.name());
		} catch(AccountDisabledException ex) {
			LOGGER.error("Error processing authorization code: " + ex.getMessage(), ex);
			// The account-disabled exception's own message is passed through as the 401 message.
			throw new RestException(401, ex.getMessage(), RestErrorStatus.UNAUTHORIZED.name());			
		} catch(DAOException ex) {
			LOGGER.error("Error processing authorization code: " + ex.getMessage(), ex);
			throw new RestException(500, "Unable to process authorization code", RestErrorStatus.INTERNAL_ERROR.name());
		}		 
	}
	
	
	
	// Reports a failed token use as a login failure, with user id -1 and the current time, to the
	// brute-force monitor. This method does not read any result from the monitor.
	private void processBruteforceAttack(WebUserSession session, String errorDescr, InvalidTokenException ex) {
		LoginFailedEvent fail = new LoginFailedEvent(GHTTPSService.getInstance(), session, -1, System.currentTimeMillis(), errorDescr, ex);
		BruteforceAttackMonitor.getInstance().afterLogin(fail);		
	}
	
	// Writes {"access_token":..., "expires_in":3600}. The 3600 seconds is a fixed lifetime, not read
	// from the token. Write errors are only logged, because the status has already been set to
	// 200.
	private void constructRefreshTokenResponse(HttpServletResponse response, String accessToken) {
		response.setContentType("application/json");
		// The status is set before anything is written, so it stays 200 even if the body fails.
		response.setStatus(200);
		ServletOutputStream os = null;
		try {			
			os = response.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// The chain is wrapped so that tokens are written as UTF-8 and buffered until the
			// writer is closed.
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(bos, "UTF-8"));
			
			writer.beginObject();
			writer.name("access_token");
			writer.value(accessToken);
			writer.name("expires_in");
			writer.value(OAuthConstants.ACCESS_TOKEN_LIFETIME);		
			writer.endObject();
			// Closing the writer flushes the buffer and closes the stream chain. The quiet close
			// in finally then also covers the case where an exception skipped this line.
			writer.close();
		} catch (Throwable e) {
			LOGGER.error("Error writing output message",e);
		} finally {
			IOUtils.closeQuietly(os);
		}	
	}
	

	// Writes the full token response: token_type "bearer", access and refresh tokens, the fixed
	// expires_in lifetime, the device status code, the user name and a message. Any exception
	// while building the body, including one from the response getters, is only logged, and the
	// 200 status already set stays in place.
	private void constructRegistrationCompleteResponse(HttpServletResponse response, OAuthCompleteResponse oauthResponse) {
		response.setContentType("application/json");
		response.setStatus(200);
		ServletOutputStream os = null;
		try {			
			os = response.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os);
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(bos, "UTF-8"));
			
			writer.beginObject();
			writer.name("token_type");
			writer.value("bearer");
			writer.name("access_token");
			writer.value(oauthResponse.getAccessToken());
			writer.name("expires_in");
			writer.value(OAuthConstants.ACCESS_TOKEN_LIFETIME);
			writer.name("refresh_token");
			writer.value(oauthResponse.getRefreshToken());
			writer.name("device_status");
			writer.value(oauthResponse.getDevice().getStatus().getCode());
			writer.name("user_name");
			writer.value(oauthResponse.getUserName());
			writer.name("message");
			writer.value(oauthResponse.getMessage());
			writer.endObject();
			writer.close();
		} catch (Throwable e) {
			LOGGER.error("Error writing output message",e);
		} finally {
			IOUtils.closeQuietly(os);
		}	
	}
}
