/*
 * Completes a SAML single sign-on for the web client and chooses the page the user goes to next.
 * getSingleSignOnSettings supplies the settings. authenticate then receives them with the asserted
 * user and the query string, and authenticates the user. It then picks a destination: a secure
 * form kept in the session, the dashboard after handling a device id from the query string, or the
 * user's landing page. The HTTP session carries state both into and out of this flow.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.servlet.SAMLConsumerServlet;
import com.evtenia.ga.ui.wc.secureform.SecureFormRenderUtility;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class WebClientSAMLConsumerServlet extends SAMLConsumerServlet 
{
	private static final long serialVersionUID = 723468156792324346L;
	
	/**
	 * Captures everything after the first "?deviceId=" in the query string: for "?deviceId=abc"
	 * group 1 is "abc", and any text after the id, such as further parameters, is captured too.
	 */
	private static final Pattern DEVICE_ID_PATTERN = Pattern.compile("\\?deviceId=(.*)");

	@Override
	protected SingleSignOnSettings getSingleSignOnSettings(HttpServletRequest request) 
	{
		// Settings held in the session take precedence, and the listener's settings are used only
		// when the session holds none.
		GHTTPSSingleSignOnSettings settings = WebUserLoginUtilities.getSessionSSOSettings(request);
		
		if(settings == null)
			settings = WebUserLoginUtilities.getListenerSSOSettings(request);
		
		return(settings);
	}
	
	@Override
	public String getErrorURL() 
	{
		return("/webclient/Login.xhtml");
	}

	@Override
	public String authenticate(HttpServletRequest request, SingleSignOnSettings settings, String utente, String queryString) throws Exception 
	{
		// Read before authentication so that a secure form requested earlier in the session can be
		// rendered once the user is known; it stays null when there is no request.
		SecureFormVO secureFormVO = null;
		if (request != null) 
			secureFormVO = (SecureFormVO) request.getSession().getAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());

		String deviceId = null;
		Matcher matcher = DEVICE_ID_PATTERN.matcher(queryString);
		
		if (matcher.find())
			deviceId = matcher.group(1);

		// The device id may still be null here and is passed along with the asserted user name.
		WebUserVO webUserVO = AuthenticationAPI.authenticateWebUser(settings, request, utente, deviceId, false);
				
		// A secure form takes priority over device handling, but only when the user may use secure
		// forms and the form is enabled for the web client; otherwise control falls through.
		if (secureFormVO != null 
				&& webUserVO.isSecureFormAllowed())
		{
			if (secureFormVO.isWebClientEnabled())
				return SecureFormRenderUtility.processPrivateForm(secureFormVO, webUserVO, request, UIUtilities.getResponse());
		}
		
		if (!StringUtilities.isEmpty(deviceId)) 
		{
			try 
			{
				GoDriveDeviceVO vo = DeviceAPI.getDevice(deviceId);
				// Clients other than iOS and Android are authorized here, and the session gets a
				// non-mobile flag, the OAuth redirect URI and an info message; iOS and Android
				// clients only get the acknowledge-prompt flag.
				if (vo.getClientType() != DeviceClientType.IOSClient
						&& vo.getClientType() != DeviceClientType.AndroidClient) 
				{
					request.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI_MOBILE.getAttributeKey(), false);
					AuthenticationAPI.authorizeUserToDevice(deviceId, webUserVO);
					
					String oAuthRedirectURI = AuthenticationAPI.getOAuthRedirectURI(deviceId);
					request.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI.getAttributeKey(), oAuthRedirectURI);
					request.getSession().setAttribute(SessionAttributes.DASHBOARD_INFO_MESSAGE.getAttributeKey(), DeviceClientMessages.getLocalizedString(request.getLocale(), "info.device.authorized"));
					
					// Macintosh clients also get a warning, and MessageFormat fills its first
					// placeholder with the authorization code.
					if (vo.getClientType() == DeviceClientType.MacintoshClient) 
					{	
						String authorizationCode = AuthenticationAPI.getAuthorizationCode(deviceId);
						String warnDeviceAuthorizedMessage = DeviceClientMessages.getLocalizedString(request.getLocale(), "warn.device.authorized");
						request.getSession().setAttribute(SessionAttributes.DASHBOARD_WARN_MESSAGE.getAttributeKey(), MessageFormat.format(warnDeviceAuthorizedMessage, authorizationCode));
					}
				} 
				else 
				{
					request.getSession().setAttribute(SessionAttributes.DEVICE_ACKNOWLEDGE_PROMPT.getAttributeKey(), "true");
				}
				
				// Stored for every device that reaches this point, mobile or not, before going to
				// the dashboard.
				request.getSession().setAttribute(SessionAttributes.DEVICE_ID.getAttributeKey(), deviceId);
				return("/webclient/Dashboard.xhtml");
				
			} 
			catch(Exception e) 
			{
				// A failure while looking up or authorizing the device is logged and shown as a
				// dashboard error, and the user then gets the normal landing page below.
				LOGGER.error("Unable to authorize user to device", e);
				request.getSession().setAttribute(SessionAttributes.DASHBOARD_ERROR_MESSAGE.getAttributeKey(), DeviceClientMessages.getLocalizedString(request.getLocale(), "error.internal"));
			}
		}
		
		// Reached when no secure form was rendered and either no device id was given or device
		// handling threw.
		return(WebUserLoginUtilities.getLandingPage(webUserVO, WebUserSessionUtilities.getPreferences(request)));
	}

}
