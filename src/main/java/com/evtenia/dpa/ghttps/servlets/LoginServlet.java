/*
 * Handles a login POST for the HTTPS file service. doPost refuses a request that already has a
 * logged-in user and refuses a missing or blank username, then fires a before-login event and
 * calls login. login authenticates with the client address and the listener info, loads the user's
 * details and attaches a principal. It then checks service access and auth type, and only then
 * swaps any existing session for a new one holding the user and a working directory of "/". On
 * success doPost reads the user back from that session; any LoginException goes to
 * handleLoginException, which fires a failed event and maps the exception type to a status and a
 * localized message.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.dao.WebUserVO;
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
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1435394024419838780L;

	public void doPost(HttpServletRequest req,HttpServletResponse resp) throws
			ServletException, IOException {
		// The start time goes into every event fired below, so each event can span the whole
		// request.
		long eventStart = System.currentTimeMillis();
		// Replies use the admin interface locale, not the browser's.
		Locale locale = SystemInfo.getAdminInterfaceLocale();

		// A session that already holds a user gets 531 rather than a second login over it.
		if (GHTTPSServletUtilities.getCurrentUser(req) != null) {
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, eventStart, null,
					"Already Logged in",	new GenericLoginException("Already Logged in"));
			GHTTPSServletUtilities.sendResponse(resp, 531, GDXMessages.
														   getAlreadyLoggedInError(
					locale));
			return;
		}

		// A missing username gets 511 with a "parameter required" text. A present but
		// whitespace-only one gets 511 with an "invalid value" text below.
		String user = req.getParameter("username");
		if (user == null){
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, eventStart, null,
					"User parameter is missing",	new FailedLoginException("User parameter is missing"));
			GHTTPSServletUtilities.sendResponse(resp, 511, GDXMessages.
														   getParameterRequiredError(
					locale, "username"));
			return;
		}
		String pass = req.getParameter("password");

		// A missing password becomes empty, so authentication still runs and decides the result.
		if(pass == null)
			pass = "";

		// trim makes "   " count as blank; the event still carries the raw typed value.
		if(user.trim().length()<1){
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, eventStart, user,
					"User parameter is blank",	new FailedLoginException("User parameter is blank"));
			GHTTPSServletUtilities.sendResponse(resp,511, GDXMessages.
														  getInvalidParameterValueError(
					locale, "username", user));
			return;
		}

		// Fired only after the username passes both checks.
		GHTTPSEventUtilities.fireGhttpsBeforeLoginEvent(GHTTPSService.getInstance(), req, user);

		try {
			login(req, user, pass);
			// login returns normally only after it has stored "webUserVO" in a new session, so the
			// attribute is read from there.
			WebUserVO wuvo = (WebUserVO)req.getSession(false).getAttribute("webUserVO");

			String eventMessage = null;
			// The comparison ignores case, so typing "USER1" for the stored "user1" logs the plain
			// success message. Any other difference uses the alias message key with both the
			// stored and the typed name.
			if (user.equalsIgnoreCase(wuvo.getName())) {
				eventMessage = MessageFormat.format(SecurityMessages.getSystemString("log.successfulLogin"), user);
			} else {
				eventMessage = MessageFormat.format(SecurityMessages.getSystemString("log.successfulLoginWithAlias"), wuvo.getName(), user);
			}
			GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(GHTTPSService.getInstance(), req, eventStart, eventMessage);
			// The greeting uses the stored account name from the session, not the typed one.
			GHTTPSServletUtilities.sendResponse(resp,200, GDXMessages.
														  getLoginMessage(
					locale, GHTTPSServletUtilities.getCurrentUser(req).
					getName()));
		}
		catch(LoginException e) {
			handleLoginException(e, req, resp, locale, eventStart, user);
		}
	}

	/**
	 * Fires the failed-login event first, then picks the reply by exception type in the order
	 * tested. FailedLoginException, RestrictedIPException and GenericLoginException all share the
	 * 532 incorrect-login reply. AccountJustDisabledException is tested only inside that branch,
	 * so it is acted on only when it is also one of those three types.
	 */
	private void handleLoginException(LoginException loginex, HttpServletRequest req, HttpServletResponse resp,
			Locale locale, long eventStar, String username) {
		GHTTPSService ghttpsService = GHTTPSService.getInstance();

		GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(ghttpsService, req, eventStar, username, loginex.getMessage(), loginex);

		String text = null;
		int status = 0;
		if (loginex instanceof FailedLoginException ||
				loginex instanceof RestrictedIPException ||
				loginex instanceof GenericLoginException) {
			if (loginex instanceof AccountJustDisabledException) {
				// The extra account-disabled event is fired, but the client still gets the same
				// 532 reply as a plain failed login.
				GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(ghttpsService, req, eventStar, username);
			}
			text = GDXMessages.getIncorrectLoginError(locale);
			status = 532;
		} else if (loginex instanceof AccountDisabledException) {
			text = GDXMessages.getAccountDisabledError(locale);
			status = 533;
		} else if (loginex instanceof AccountExpiredException) {
			text = GDXMessages.getAccountExpiredError(locale);
			status = 535;
		} else if (loginex instanceof PasswordExpiredException) {
			text = GDXMessages.getPasswordExpiredError(locale);
			status = 534;
		} else if (loginex instanceof WebUserMaxSessionsException) {
			text = GDXMessages.getMaxSessionsError(locale);
			status = 536;
		} else {
			// Any other LoginException gets 500 with the internal-error text.
			text = GDXMessages.getInternalError(locale);
			status = 500;
		}
		GHTTPSServletUtilities.sendResponse(resp,status, text);
	}

	/**
	 * Every check that can throw runs before the session is touched, so a rejected login leaves
	 * any earlier session as it was.
	 */
	public static void login(HttpServletRequest req, String user, String pass) throws
			LoginException {

		// The client's address and port go into the login context along with the credentials.
		InetSocketAddress clientIPAddress = new InetSocketAddress(
				req.getRemoteAddr(),
				req.getRemotePort());

		GHTTPSListenerInfo info = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(req);

		WebClientLoginContext loginCtxt = new WebClientLoginContext(user, pass,
				clientIPAddress, info);
		// Throws LoginException on rejection, and nothing below runs in that case.
		LoginMethods.getCache().loginWebUser(loginCtxt);

		WebUserVO webUserVO = WebUserLoginUtilities.getWebUserDetails(user);
		DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
		principal.setId(webUserVO.getId());
		principal.setName(webUserVO.getName());
		principal.setPassword(pass);
		webUserVO.setDefaultWebUserPrincipal(principal);

		// These checks run after the credentials were accepted. A user without HTTPS-service
		// access, or one whose HTTPS auth type is certificate-only, still gets
		// GenericLoginException, which the client sees as 532.
		if (!webUserVO.isGHTTPSServiceAllowed())
			throw new GenericLoginException(
					"User does not have permission to access HTTPS service");
		else if (AuthType.CERTIFICATE.getCode().equals(webUserVO.getGhttpsAuthType()))
			throw new GenericLoginException(
					"User account requires digital certificates to login");

		// Invalidating the old session and asking for a new one gives the logged-in user a fresh
		// session id instead of the pre-login one.
		HttpSession session = req.getSession(false);
		if (session != null) {
			session.invalidate();
		}

		session = req.getSession(true);
		session.setAttribute("webUserVO", webUserVO);
		// Each new login starts in the virtual root "/".
		session.setAttribute("cwd", "/");
	}

}
