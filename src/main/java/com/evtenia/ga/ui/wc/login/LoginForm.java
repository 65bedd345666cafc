package com.evtenia.ga.ui.wc.login;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.loginmethod.LoginRoutingRule;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.preferences.PreferencesAPI;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.saml.SAMLAPI;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.message.APIExceptionResolver;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//-------------------------------------------------------------------------------------------------------------------
/**
 * Form delivering the main login dialog.
 */
//-------------------------------------------------------------------------------------------------------------------

public class LoginForm extends AbstractLoginForm
{
	private static final long serialVersionUID = -2771472685384863413L;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * A reference to a class logger
	 */

	private final static Logger LOGGER = LoggerFactory.getLogger(LoginForm.class);

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * The view name
	 */

	public final static String VIEW_NAME = "login";

	//-------------------------------------------------------------------------------------------------------------------

	private final static String DASHBOARD_PAGE = "/webclient/Dashboard.xhtml";

	//-------------------------------------------------------------------------------------------------------------------

	private final static String SSO_AUTOSUBMIT_PAGE = "SubmitSSOAuthRequest.xhtml";

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Error message to display
	 */

	private String errorMessage = null;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * True if initialised, False otherwise
	 *
	 */

	private boolean initialized = false;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Set to true to disable the user field
	 */
	private boolean disableUserField = false;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Step 1 = Enter the user name (routing enabled)
	 * Step 2 = Login
	 */
	private int step = 0;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Field that should get focus when switching states
	 */

	private String focusField = null;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Reinitializes the login form attributes.
	 */

	public void reinitializeLogin()
	{
		// Clearing the flag first forces initializeLogin to run its whole sequence again instead
		// of returning at once.
		initialized = false;
		initializeLogin();
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * The initialisation of the login dialog.
	 */

	public void initializeLogin()
	{
		// The body runs once per form instance; a JSF view may call this on every render, so the
		// flag keeps messages and redirects from repeating.
		if (!initialized)
		{
			try
			{
				//  Check whether an external exception has been raised
				Boolean externalExceptionMessagePresent = getExternalExceptionMessagePresent();

				// Check for a message from a redirect
				String infoMessage = getInfoMessage();

				if (infoMessage != null)
				{
					UIUtilities.addInfo(infoMessage);
				}

				// A drive client opens the login with the id of the device it registered, which the
				// sign-in then authorizes for the user
				String deviceId = UIUtilities.getRequest().getParameter(SessionAttributes.DEVICE_ID.getAttributeKey());

				if (!StringUtilities.isEmpty(deviceId))
				{
					UIUtilities.getSession().setAttribute(SessionAttributes.DEVICE_ID.getAttributeKey(), deviceId);
				}

				// A certified delivery mail links to the site with the package id as "p": the
				// forwarding filter opens that package once the user is signed in
				String packageId = UIUtilities.getRequest().getParameter("p");

				if (!StringUtilities.isEmpty(packageId))
				{
					UIUtilities.getSession().setAttribute(SessionAttributes.PACKAGE_REDIRECT_TOKEN.getAttributeKey(), packageId);
				}

				// If user verification after going through a redirect is happening, set the login name user and disable it
				String currentAuthUser = (String)UIUtilities.getSession().getAttribute(SessionAttributes.DEVICE_REVERIFY_USER.getAttributeKey());

				if (!StringUtilities.isEmpty(currentAuthUser))
				{
					user = currentAuthUser;
					disableUserField = true;
				}

				// The step is set before any redirect check, so it is decided even when the method
				// returns early for an authenticated user. A step that an action of this request chose
				// (nextStep) is kept: the form lives for one request.
				if (step == 0 && isRoutingEnabled())
					step = 1;
				else if (step == 0)
					step = 2;

				if (externalExceptionMessagePresent)
				{
					//  If an external exception was raised, display it
					errorMessage = getExternalExceptionMessage();

					UIUtilities.addError(errorMessage);
				}

				else
				{
					boolean isMobileLogin = false;

					// A non-empty "outcome" session attribute marks a login after a device logout;
					// it is read and removed in one pass so it only affects the next
					// initialization.
					String deviceLogout = (String)UIUtilities.getSession().getAttribute("outcome");
					isMobileLogin = !StringUtilities.isEmpty(deviceLogout);
					UIUtilities.getSession().removeAttribute("outcome");

					// Forced identity provider login and the dashboard redirect are both skipped
					// for a device logout, so the user sees the login dialog.
					if (!isMobileLogin)
					{
						if (!GHTTPSServletUtilities.isAuthenticated(UIUtilities.getRequest()))
						{
							GHTTPSListenerInfo ghttpInfo = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest());
							GHTTPSSingleSignOnSettings ssoSettings = ghttpInfo.getSSOSettings();

							// Only unauthenticated requests on a listener that forces IdP login
							// are sent to SAML; without SSO settings the details are logged and
							// the user only sees a generic error.
							if (ghttpInfo.isForceIDPLogin())
							{
								if (ssoSettings != null)
								{
									// A SSO binding supported has been defined so process the SAML authentication request
									performSAMLLogin(ssoSettings);
								}

								else
								{
									String errorMsg = SecurityMessages.getSystemString("error.saml.login");

									errorMsg = MessageFormat.format(errorMsg, ghttpInfo.getName());

									LOGGER.error(errorMsg);

									UIUtilities.addError(SecurityMessages.getUIString("error.other", UIUtilities.getRequest().getLocale()));
								}
							}
						}

						else
						{
							// Already authenticated, redirect to dashboard

							FacesContext fc = FacesContext.getCurrentInstance();
							ExternalContext ec = fc.getExternalContext();

							try
							{
								// The redirect is skipped when the response is already committed,
								// since a redirect at that point would throw.
								if (!ec.isResponseCommitted())
									ec.redirect(UIUtilities.getRequest().getContextPath() + DASHBOARD_PAGE);

								// Returning here leaves initialized false, so a later call on this
								// instance checks authentication again.
								return;
							}
							catch(Exception e)
							{
								LOGGER.error(SecurityMessages.getSystemString("error.redirect"),e);
							}
						}
					}
				}

			} catch (Throwable t)
			{
				// Any failure is logged and initialization is still marked done, so a broken step
				// is not retried on each render.
				LOGGER.error(SecurityMessages.getSystemString("error.initialize"),t);
			}

			// Reached on every path except the successful dashboard redirect.
			initialized = true;
		}
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return True if user routing is enabled.  Exposed for UI purposes.
	 */

	public boolean isRoutingEnabled()
	{
		return LoginSettings.getInstance().isWebClientRoutingEnabled();
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return The current step (1 = User Name Form, 2 = Login Form)
	 */

	public int getStep()
	{
		return step;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Called periodically by the login form while polling is enabled
	 * in order to allow the automatic and background renewal of the session.
	 */

	public void stayAlive()
	{
		//  The invocation of this method is enough to reset the session timeout, no need to do anything here
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	protected void checkAuthorization(WebUserVO webUser) throws NoAuthorizationException
	{
		//  A normal user is automatically granted access
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public String processLoginFailed()
	{
		// Keep the user field locked to the user being reverified

		String currentAuthUser = (String)UIUtilities.getSession().getAttribute(SessionAttributes.DEVICE_REVERIFY_USER.getAttributeKey());

		// After a failed attempt during device reverification, the user name is restored and
		// locked so a different account cannot be typed in.
		if (!StringUtilities.isEmpty(currentAuthUser))
		{
			user = currentAuthUser;
			disableUserField = true;
		}

		return VIEW_NAME;
	}

	@Override
	public String processLoginChallengeCancelled()
	{
		return VIEW_NAME;
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public String processLoginSuccessful(WebUserVO webUser)
	{
		// A device ID in the session means the login came from a device authorization flow, which
		// always goes to the dashboard whether or not authorization succeeded.
		String deviceID = (String)UIUtilities.getSession().getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());

		if (!StringUtilities.isEmpty(deviceID))
		{

			try
			{
				AuthenticationAPI.authorizeUserToDevice(deviceID, webUser);

				String oAuthRedirectURI = AuthenticationAPI.getOAuthRedirectURI(deviceID);
				GoDriveDeviceVO device = DeviceAPI.getDevice(deviceID);
				// Only iOS and Android clients are flagged as mobile in the session with the OAuth
				// redirect URI.
				boolean mobile = (device.getClientType() == DeviceClientType.IOSClient) || (device.getClientType() == DeviceClientType.AndroidClient);

				UIUtilities.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI_MOBILE.getAttributeKey(),mobile);
				UIUtilities.getSession().setAttribute(SessionAttributes.OAUTH_REDIRECT_URI.getAttributeKey(),oAuthRedirectURI);

				UIUtilities.addInfo(DeviceClientMessages.getLocalizedString(UIUtilities.getRequest().getLocale() , "info.device.authorized"));

				// Macintosh clients also get the authorization code shown as a warning, formatted
				// into the localized message.
				if (device.getClientType() == DeviceClientType.MacintoshClient)
				{
					String authorizationCode = AuthenticationAPI.getAuthorizationCode(deviceID);

					UIUtilities.addWarn(MessageFormat.format(DeviceClientMessages.getLocalizedString(UIUtilities.getRequest().getLocale() , "warn.device.authorized"),
							authorizationCode));
				}
			}
			catch (Exception e)
			{
				LOGGER.error("Failed to authorize user to device", e);
				UIUtilities.addError(DeviceClientMessages.getLocalizedString(UIUtilities.getRequest().getLocale() , "error.internal"));
			}

			return DASHBOARD_PAGE;
		}

		WebUserPreferences preferences = PreferencesAPI.getWebUserPreferences(webUser.getId());

		String landingPage = WebUserLoginUtilities.getLandingPage(webUser, preferences);

		// The faces-redirect parameter makes JSF send a client redirect rather than forwarding, so
		// the browser address shows the landing page.
		String fallbackLandingPage = landingPage+"?faces-redirect=true";

		return fallbackLandingPage;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * This processes the next steps after the username is entered.
	 * If the routing rule defers to the user's own login method, the user is looked up in the database.
	 */

	public String nextStep()
	{
		// The routing rule picks the login method from the entered user name; a user-defined rule
		// means the method is stored on the user record.
		LoginRoutingRule rule = LoginSettings.getInstance().getWebClientRoutingFilter().getRule(user);
		preferredLoginMethod = rule.getLoginMethod();

		if (rule.isUserDefined())
		{
			try
			{
				//  Lookup user to see if its login method uses SSO.
				WebUserVO webUser = WebUserAPI.findWebUserForLogin(user);

				// If the user cannot be found, the DAOException below leaves the form on the
				// normal password step, giving no sign of whether the user exists.
				SingleSignOnSettings settings = LoginMethods.getCache().getSSOSettings(webUser.getLoginMethod());

				if (settings != null)
				{
					performSAMLLogin(settings);
					// Returning null keeps JSF on the current view while the SAML redirect or POST
					// page takes over the response.
					return null;
				}
			}
			catch (DAOException e)
			{
				//  DAOException thrown so no special SSO for the user
			}
		}

		else
		{
			// The login method comes from the rule so no lookup into the database
			SingleSignOnSettings settings = LoginMethods.getCache().getSSOSettings(rule.getLoginMethod());

			if (settings != null)
			{
				performSAMLLogin(settings);
				return null;
			}
		}

		// Reached when no SSO applies, moving from the user name form to the password form.
		step = 2;

		// The view is expected to focus the field named "value" when this step is shown.
		focusField = "value";

		return VIEW_NAME;
	}

	//-------------------------------------------------------------------------------------------------------------------

	private void performSAMLLogin(SingleSignOnSettings settings)
	{
		// Store settings in session for reference in the callback post
		UIUtilities.getSession().setAttribute(SessionAttributes.SSO_SETTINGS.getAttributeKey(), settings);

		try
		{
			FacesContext context = FacesContext.getCurrentInstance();
			ExternalContext ec = context.getExternalContext();

			HttpServletRequest request = (HttpServletRequest) ec.getRequest();

			// Relay State set to the dashboard
			String redirectBackUrl = settings.getSsoBaseSiteUrl() + "/webclient/Dashboard.xhtml";

			// A device ID is carried in the RelayState so the device flow can continue after the
			// IdP returns to the dashboard.
			String deviceID = (String)UIUtilities.getSession().getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());

			if (!StringUtilities.isEmpty(deviceID))
			{
				redirectBackUrl += "?deviceId=" + deviceID;
			}

			// Bindings other than HTTP POST and HTTP redirect do nothing here, leaving the user on
			// the current page.
			if (settings.getSupportedBinding() == SingleSignOnSettings.FlowBinding.HTTP_POST)
			{
				// A SAML Post binding has been defined so use an auto submitting web form page to post the authn request
				String postURL = settings.getIdentityProviderPostURL();
				String samlAuthenticationRequest = SAMLAPI.buildSAMLAuthenticationRequest(settings);

				// These request attributes feed the auto-submit page, which posts the SAML request
				// and RelayState to the IdP.
				request.setAttribute("ActionURL",postURL);
				request.setAttribute("SAMLRequest",samlAuthenticationRequest);
				request.setAttribute("RelayState",redirectBackUrl);

				context.getApplication().getNavigationHandler().handleNavigation(context, null, SSO_AUTOSUBMIT_PAGE);
			}

			else if (settings.getSupportedBinding() == SingleSignOnSettings.FlowBinding.HTTP_REDIRECT)
				ec.redirect(SAMLAPI.buildSAMLAuthenticationRequestURL(settings,redirectBackUrl,UIUtilities.getRequest().getLocale()));
		}

		catch (APIException e)
		{
			APIExceptionResolver.processForLog(e);
		}

		catch (Exception e)
		{
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.login.internalError"));

			LOGGER.error(SecurityMessages.getSystemString("error.saml.unknown"),e);
		}
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * This cancels the login process.
	 */

	public String cancelLogin()
	{
		user = null;
		password = null;
		focusField = null;

		// Cancelling returns to step 1 only when routing is on, matching initializeLogin.
		if (isRoutingEnabled())
			step = 1;
		else
			step = 2;

		return VIEW_NAME;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return True if the polling should be enabled, False otherwise.
	 */

	public boolean isPollingEnabled()
	{
		// A timeout of zero turns polling off.
		return GHTTPSSettings.getCurrentSettings().getSessionTimeout()!=0;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return The interval for the polling call.
	 */

	public int getPollingInterval()
	{
		// Polling two units before the timeout keeps the session alive; for example, a timeout of
		// 30 gives an interval of 28.
		return GHTTPSSettings.getCurrentSettings().getSessionTimeout()-2;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return Boolean indicating the initialization state of this class.
	 */

	public boolean isInitialized()
	{
		return initialized;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Sets the initialization state of this class.
	 */

	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return Indicates if the user field is disabled.
	 */

	public boolean isDisableUserField()
	{
		return disableUserField;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Set to true to disable the user field
	 */

	public void setDisableUserField(boolean disableUserField)
	{
		this.disableUserField = disableUserField;
	}

	//-------------------------------------------------------------------------------------------------------------------

	public String getFocusField()
	{
		return focusField;
	}
}
