/*
 * Deactivates the device behind a bearer access token and answers 204 with no body. The token is
 * taken from the Authorization header and resolved through DeviceAuthCache to a device, client
 * type and web user. Outlook Windows plugin devices first get their last-connected time refreshed.
 * The device is then deactivated under a WebUserSession built from the user's profile and the
 * connection's addresses.
 */
package com.evtenia.ga.ws.rest.auth.handler;

import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.DeviceAuthCache;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.OAuthChallengeMessages;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/deactivate")
@SupportedMethods(methods=HTTPMethod.POST)
public class DeactivateHandler extends AbstractHandler {
	private static final Logger LOGGER=LoggerFactory.getLogger(DeactivateHandler.class);
	
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters, Map<String, Object> attributes) throws AuthorizationException, Throwable {	
		String accessToken=null;
		String authToken=null;
		DeviceAuthCache.CacheData data=null;
		
		// A missing header and a non-Bearer scheme both end in the same
		// BearerAuthenticationRequiredException.
		authToken= request.getHeader("Authorization");	
	
		//A Bearer Authorization header is required.
		if (authToken == null) {
			throw new BearerAuthenticationRequiredException("Missing Bearer Authorization Header");
		}
		
		// The prefix check ignores case, so "bearer abc" and "BEARER abc" are both accepted.
		if (authToken.toUpperCase().startsWith("bearer".toUpperCase()))
		{
			try {
				// This strips a fixed 7 characters. A header of exactly "Bearer" (6 characters)
				// makes substring throw, which is caught below.
				accessToken = authToken.substring("Bearer ".length());
			} catch (IndexOutOfBoundsException e) {
				// The empty token still goes on to the cache lookup.
				accessToken = "";
			}	
			
			// getSession() creates a session when none exists, so a session id is always available
			// for the WebUserSession and tracking id below.
			HttpSession session=request.getSession();

			try
			{
				data=DeviceAuthCache.getInstance().lookupByAccessToken(accessToken);
			}
			catch(NoDataFoundException nd)
			{
				// The message pattern is formatted with the rejected token before logging, and the
				// client gets InvalidTokenException instead of the not-found error.
				String msg = OAuthChallengeMessages.getString("error.accessToken.noDataFound");				
				LOGGER.error(MessageFormat.format(msg, accessToken));
				throw new InvalidTokenException();
			}
			
			// Only this client type has its last-connected time updated. Any failure is logged and
			// swallowed, so deactivation still runs.
			if(data.getClientType() == DeviceClientType.OutlookPluginWindows) {
				try {
					DeviceAPI.updateLastConnected(data.getAuth().getDeviceId());
				} catch (Exception e) {
				   LOGGER.error("Failed to update device last connected on: "+e.getMessage(), e);
				}
			}
			
			
			WebUserProfile profile=WebUserProfileCache.getInstance().getProfile(data.getWebUserId());
			// The fifth constructor argument is passed as null, and the admin interface locale is
			// used rather than the request locale.
			DeviceAPI.deactivateDevice(new WebUserSession(session.getId(), GHTTPSService.getInstance().getTrackingId(session.getId()), profile.getId(),
										profile.getUserName(), null, request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(),
										request.getRemotePort(), SystemInfo.getAdminInterfaceLocale()), data.getAuth().getDeviceId());
			
			constructJSONResponse(response);
			
		}
		else {
			throw new BearerAuthenticationRequiredException("Missing Bearer Authorization Header");
		}
						

	}

	private void constructJSONResponse(HttpServletResponse response) {
		// The status is set before the stream is opened. Closing the empty stream sends a 204 with
		// no body.
		response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		ServletOutputStream output=null;
		
		try {
			output=response.getOutputStream();
		} catch(Throwable t) {
			LOGGER.error("Error writing output message",t);
			return;
		} finally {
			IOUtils.closeQuietly(output);
		}
	}
	

	@Override
	public boolean isGenericAuthentication() {
		return false;
	}
}
