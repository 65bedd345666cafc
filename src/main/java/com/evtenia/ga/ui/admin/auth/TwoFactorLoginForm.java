package com.evtenia.ga.ui.admin.auth;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.ChallengeRequiredLoginException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Backs the second step of an admin login, for a user whose first factor (the password) has
 * passed: the user answers the second factor's challenge, and once it is accepted the login is
 * finished the way the login page finishes a one-step login (new session, principal, roles,
 * preferences, domains, audit event). A subclass supplies the prompt and, where the factor needs
 * it, its own context or extra page content.
 */
public class TwoFactorLoginForm
{
	protected UserVO user = null;
	protected String answer = null;
	protected boolean displayLoginForm = true;
	protected boolean additionalContentDisplayed = false;
	/**
	 * Empty view names mean no extra content; a subclass sets them together with the displayed
	 * flags.
	 */
	protected String additionalContentView = "";
	protected boolean additionalSubContentDisplayed = false;
	protected String additionalSubContentView = "";

	private String loginSuccessfulOutcome = null;
	private String loginFailedOutcome = null;
	private Map<String, Object> sessionAttributesToTransfer = null;

	/**
	 * @param user the user who passed the first factor
	 * @param loginSuccessfulOutcome where to go once the login is finished
	 * @param loginFailedOutcome where to go when the second factor is refused
	 * @param sessionAttributesToTransfer the attributes of the login session that the new session
	 *        keeps
	 */
	public TwoFactorLoginForm(UserVO user, String loginSuccessfulOutcome, String loginFailedOutcome,
			Map<String, Object> sessionAttributesToTransfer)
	{
		this.user = user;
		this.loginSuccessfulOutcome = loginSuccessfulOutcome;
		this.loginFailedOutcome = loginFailedOutcome;
		this.sessionAttributesToTransfer = sessionAttributesToTransfer;
	}

	/**
	 * Called when the page is shown; nothing to do unless a factor starts on its own.
	 */
	public void initialize()
	{
	}

	public String getPrompt()
	{
		return "";
	}

	/**
	 * The user's name with the typed answer.
	 */
	public AdminClientLoginContext getLoginContext()
	{
		// The answer is passed as typed and may be null when nothing was entered.
		return new AdminClientLoginContext(user.getName(), answer);
	}

	/**
	 * Checks the second factor.
	 *
	 * @throws LoginException when it is refused, or another challenge is needed
	 */
	public void login(AdminClientLoginContext loginContext) throws LoginException
	{
		// The second factor is checked through the cached login method.
		LoginMethods.getCache().loginUserTwoFactor(loginContext);
	}

	/**
	 * Hook called once the login is finished.
	 */
	public void loginWasSuccess()
	{
	}

	/**
	 * Checks the answer and, when accepted, finishes the login.
	 *
	 * @return the outcome of the next page; null to stay for another challenge
	 */
	public String processTwoFactor()
	{
		HttpServletRequest request = UIUtilities.getRequest();
		// The user session is built before the try so the failure branches can log with it. It
		// starts with the login session's id, which is replaced below.
		UserSession userSession = new UserSession(request.getSession().getId(),
				AdminService.getInstance().getTrackingId(request.getSession().getId()), user.getId(), user.getName(),
				request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(),
				SystemInfo.getAdminInterfaceLocale());
		try
		{
			AdminClientLoginContext loginContext = getLoginContext();
			// The admin user is set on the context before the check, for every factor's context.
			loginContext.setAdminUser(user);
			login(loginContext);

			// The last login date is saved only once the second factor has been accepted.
			LoginUtilities.saveLastLoginDate(user.getId(), new Timestamp(System.currentTimeMillis()));

			// The login session is replaced, so the signed-in user gets a new session id; the
			// tracking id carries over.
			HttpSession oldSession = request.getSession(false);
			String trackingId = null;
			if (oldSession != null)
			{
				trackingId = AdminService.getInstance().getTrackingId(oldSession.getId());
				oldSession.invalidate();
			}
			HttpSession newSession = request.getSession(true);
			// If the old session had no tracking id, the new session's own tracking id is used.
			if (trackingId == null || trackingId.isEmpty())
				trackingId = AdminService.getInstance().getTrackingId(newSession.getId());
			// The transferred attributes are set before the principal, roles and preferences, so
			// those three always win on the same key.
			if (sessionAttributesToTransfer != null)
			{
				for (Map.Entry<String, Object> entry : sessionAttributesToTransfer.entrySet())
					newSession.setAttribute(entry.getKey(), entry.getValue());
			}
			newSession.setAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL, LoginForm.getPrincipal(user));
			newSession.setAttribute(SecurityConstants.SESSION_KEY_USER_ROLES, LoginForm.getAuthorizedRoles(user));
			newSession.setAttribute(SessionAttributes.USER_PREFERENCES.getAttributeKey(), LoginForm.getUserPreferences(user));
			newSession.setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(), false);

			AdminService service = AdminService.getInstance();
			service.updateSession(newSession, request.getRemoteAddr(), request.getRemotePort(), request.getLocalAddr(),
					request.getLocalPort(), user.getName(), trackingId);
			service.setSessionSubmittedFrom(newSession.getId(), SubmittedFromType.ADMIN);
			// UIUtilities.getSession is called after the old session was invalidated, so the
			// domains go into the new session.
			DomainAPI.loadAvailableDomains(user, UIUtilities.getSession(), request.getLocale());

			// The id is switched to the new session so the login event names the session the user
			// keeps.
			userSession.setId(newSession.getId());
			AdminEventUtilities.fireAdminLoginSuccessfulEvent(service, userSession,
					MessageFormat.format(SecurityMessages.getSystemString("log.successfulLogin"), user.getName()));
			loginWasSuccess();
			return loginSuccessfulOutcome;
		}
		catch (ChallengeRequiredLoginException e)
		{
			// Another challenge is needed, so the user stays on the page with no error shown.
			return null;
		}
		catch (FailedLoginException e)
		{
			// A refused answer is logged with the user session and sends the user to the failed
			// outcome.
			LoginForm.logLoginError(user.getName(), e, userSession);
			UIUtilities.addError(SecurityMessages.getUIString("error.loginFailed", request.getLocale()));
			return loginFailedOutcome;
		}
		catch (LoginException e)
		{
			LoginForm.logLoginError(user.getName(), e, userSession);
			UIUtilities.addError(SecurityMessages.getUIString("error.other", request.getLocale()));
			return loginFailedOutcome;
		}
	}

	/**
	 * Gives up the second step and goes back to the login page.
	 */
	public String cancelTwoFactor()
	{
		return loginFailedOutcome;
	}

	public String getAnswer()
	{
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}

	public boolean isDisplayLoginForm()
	{
		return displayLoginForm;
	}

	public boolean isAdditionalContentDisplayed()
	{
		return additionalContentDisplayed;
	}

	public String getAdditionalContentView()
	{
		return additionalContentView;
	}

	public boolean isAdditionalSubContentDisplayed()
	{
		return additionalSubContentDisplayed;
	}

	public String getAdditionalSubContentView()
	{
		return additionalSubContentView;
	}

	/**
	 * A string of the login page's bundle, in the browser's language.
	 */
	protected static String getBundleString(String key)
	{
		// The browser's locale is used here, not the admin interface locale used for the user
		// session.
		return LoginForm.getBundleString(key, UIUtilities.getRequest().getLocale());
	}
}
