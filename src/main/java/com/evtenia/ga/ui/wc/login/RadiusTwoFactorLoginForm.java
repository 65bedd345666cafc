package com.evtenia.ga.ui.wc.login;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to represent Radius two-factor calls.
 */

//-----------------------------------------------------------------------------------------------------------------------

public class RadiusTwoFactorLoginForm extends TwoFactorLoginForm
{
	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * A reference to the class logger
	 */

	private final static Logger LOGGER = LoggerFactory.getLogger(RadiusTwoFactorLoginForm.class);

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * True once the initial request to the radius endpoint has been sent
	 */

	protected boolean initialized = false;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * The password for the initial verification call.
	 */

	private String password = null;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * If radius is the method, we need to know the state to include in the final call.
	 */

	private byte[] radiusState = null;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * The RADIUS challenge text that is returned by the RADIUS server
	 */

	private String radiusChallenge = null;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Indicates whether the user must specify a response to the initial RADIUS challenge
	 */

	private boolean radiusChallengeMode = false;

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param user The web user
	 * @param password The password for the verification call
	 * @param config The supplier that returns the methods configurator text
	 * @param desc The supplier that returns the method description text
	 * @param msg The supplier that returns the message displayed during verification
	 * @param parmMap A map optionally containing parameters
	 */

	public RadiusTwoFactorLoginForm(WebUserVO user, String password, Supplier<String> config, Supplier<String> desc, Supplier<String> msg, Map<String, Object> parmMap)
	{
		super(user, config, desc, msg, parmMap);

		this.password = password;
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public void initialize()
	{

		if (!initialized)
		{
			// The first RADIUS request is sent automatically only when the bypass setting is on;
			// otherwise initialized stays false and nothing is sent.
			if (LoginSettings.getInstance().isTwoFactorRadiusInitialRequestBypassed())
			{
				// Send the password as the initial RADIUS request so that the server issues its challenge,
				// which is then shown to the user as the prompt.

				initialized = true;

				// The stored password is reused as the answer so the first request carries it
				// instead of waiting for user input.
				answer = password;

				WebClientLoginContext context = getLoginContext();
				// The context is built from webUser and the current answer, so answer must be set
				// before getLoginContext is called.
				context.setWebUser(webUser);

				try
				{
					// Setting initialized before this call means a failed exchange is not resent
					// on the next render.
					login(context);
				}
				catch(LoginException e)
				{
					//  A challenge is expected here and has already been recorded by login()
				}
			}
		}

	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public void login(WebClientLoginContext context) throws LoginException
	{
		try
		{
			LoginMethods.getCache().loginWebUserTwoFactor(context);
		}

		catch (ChallengeRequiredLoginException e)
		{
			// A challenge switches the prompt to the server's text, and the returned state must go
			// with the next request so the server can match the reply to this exchange.
			setRadiusChallengeMode(true);
			setRadiusChallenge(e.getChallenge());
			radiusState = e.getState();
			
			String remark = WebClientMessages.getEnglishString("auditRemarks.challengeRequested");
			GHTTPSEventUtilities.fireGhttpsMFAInitiatedSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),webUser.getName(), System.currentTimeMillis(), remark);
			// The exception is rethrown so callers still treat the attempt as not finished;
			// initialize relies on catching it.
			throw (e);
		}
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public String getPrompt()
	{

		if (isRadiusChallengeMode())
			return getRadiusChallenge();

		return getBundleString("label.twofactorRadius");
	}

	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public WebClientLoginContext getLoginContext()
	{
		// A new context is built each time from the current answer and the latest RADIUS state,
		// which is null before the first challenge.
		WebClientLoginContext context = new WebClientLoginContext(webUser.getName(), answer,radiusState,GHTTPSListenerInfoCache.getInstance().findInfoByAddress(UIUtilities.getRequest()));
		return context;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return The RADIUS challenge text that is returned by the RADIUS server
	 */

	public String getRadiusChallenge()
	{
		return radiusChallenge;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Sets the RADIUS challenge text that is returned by the RADIUS server
	 *
	 * @param radiusChallenge The radius challenged response.
	 */

	public void setRadiusChallenge(String radiusChallenge)
	{
		this.radiusChallenge = radiusChallenge;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * @return Indicates if a radius challenge is required
	 */

	public boolean isRadiusChallengeMode()
	{
		return radiusChallengeMode;
	}

	//-------------------------------------------------------------------------------------------------------------------

	/**
	 * Indicates if a radius challenge is required
	 *
	 * @param radiusChallengeMode True = a challenge is required.
	 */

	public void setRadiusChallengeMode(boolean radiusChallengeMode)
	{
		this.radiusChallengeMode = radiusChallengeMode;
	}
}
