/*
 * Logs a web user in from a Kerberos service ticket sent in a POST, first checking in order that
 * no user is already logged in, that username and ticket are present, that the username is not
 * blank, and that Kerberos login is enabled. Each rejected check fires a login-failed event and
 * sends a numeric status with a localized message. login validates the ticket, matches the
 * principal to the requested username, runs account checks, and replaces the HTTP session with a
 * new one holding the user record. Any LoginException it throws is mapped by handleLoginException
 * to a status code and message.
 */
package com.evtenia.ga.ui.wc.servlet;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.GDXMessages;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.PasswordExpiredException;
import com.evtenia.dpa.security.RestrictedIPException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.security.WebUserMaxSessionsException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.KerberosAuthenticator;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KerberosSSOServlet extends HttpServlet {

	private static final long serialVersionUID = -670893019654366079L;
	private static Logger LOGGER = LoggerFactory.getLogger(KerberosSSOServlet.class);
	/**
	 * Used both to read the ticket and to name it in the missing-parameter error.
	 */
	private static final String TICKET_PARAMETER = "ticket";

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// Captured once at the start so every event fired for this attempt carries the same
		// timestamp.
		final long timeStamp = System.currentTimeMillis();
		// Messages use the admin interface locale from SystemInfo, not the request locale.
		final Locale locale = SystemInfo.getAdminInterfaceLocale();

		//if already logged in, then sends back error
		if (GHTTPSServletUtilities.getCurrentUser(req) != null) {
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, timeStamp, null, "Already Logged in", new GenericLoginException("Already Logged in"));
			GHTTPSServletUtilities.sendResponse(resp, 531, GDXMessages.getAlreadyLoggedInError(locale));
			return;
		}

		// Failed events pass a null username until this parameter has been read and checked; from
		// the blank check onward the supplied value is included.
		final String username = req.getParameter("username");
		// The username is checked before the ticket, so a request lacking both reports only
		// username as required.
		if (username == null) {
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, timeStamp, null, "User parameter is missing", new FailedLoginException("User parameter is missing"));
			GHTTPSServletUtilities.sendResponse(resp, 511, GDXMessages.getParameterRequiredError(locale, "username"));
			return;
		}

		//verify if Ticket parameter was passed
		final String ticket = req.getParameter(TICKET_PARAMETER);
		if (ticket == null) {
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, timeStamp, null, "Ticket parameter is missing", new FailedLoginException("Ticket parameter is missing"));
			GHTTPSServletUtilities.sendResponse(resp, 511, GDXMessages.getParameterRequiredError(locale, TICKET_PARAMETER));
			return;
		}

		// Blankness is tested only once both parameters are known to be present; a username of
		// three spaces trims to length 0 and is rejected with an invalid-value error that echoes
		// the untrimmed value.
		if (username.trim().length() < 1) {
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, timeStamp, username, "User parameter is blank", new FailedLoginException("User parameter is blank"));
			GHTTPSServletUtilities.sendResponse(resp, 511, GDXMessages.getInvalidParameterValueError(locale, "username", username));
			return;
		}

		// The Kerberos switch is tested last among the preconditions, so malformed requests are
		// rejected the same way whether or not Kerberos is enabled.
		if (!LoginSettings.getInstance().isKerberosEnabled()) {
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(GHTTPSService.getInstance(), req, timeStamp, username, "User attempted login with Kerberos but it is not enabled", new FailedLoginException("Kerberos is not enabled for authentication"));
			GHTTPSServletUtilities.sendResponse(resp, 510, GDXMessages.getIncorrectLoginError(locale));
			return;
		}

		// The before-login event fires only after all preconditions pass; after it comes either
		// the success event or, through handleLoginException, a failed event.
		GHTTPSEventUtilities.fireGhttpsBeforeLoginEvent(GHTTPSService.getInstance(), req, username);
		try {
			//login is successful, creates session and sends valid response back to client
			login(req, username, ticket);
			final String logMsg = MessageFormat.format(SecurityMessages.getSystemString("log.successfulSSO"), username);
			GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(GHTTPSService.getInstance(), req, timeStamp, logMsg);
			// The name in the reply is read from GHTTPSServletUtilities.getCurrentUser after login
			// rather than echoing the username parameter.
			GHTTPSServletUtilities.sendResponse(resp, HttpServletResponse.SC_OK, GDXMessages.getLoginMessage(locale, GHTTPSServletUtilities.getCurrentUser(req).getName()));
		}
		catch (LoginException e) {
			this.handleLoginException(e, req, resp, locale, timeStamp, username);
		}
	}

	/**
	 * Fires the failed event with the exception message, then picks a status code and message by
	 * exception type. Branches are tested in order, so an exception matching an earlier branch
	 * takes that branch, and any other LoginException gets the internal-error message with status
	 * 500.
	 */
	private void handleLoginException(LoginException e, HttpServletRequest req, HttpServletResponse resp, Locale locale, long timeStamp, String username) {
		final GHTTPSService instance = GHTTPSService.getInstance();
		GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(instance, req, timeStamp, username, e.getMessage(), e);
		String message = null;
		int errorCode = 0;

		if (e instanceof FailedLoginException || e instanceof RestrictedIPException || e instanceof GenericLoginException) {

			// AccountJustDisabledException is only examined inside this branch, so it triggers the
			// extra account-disabled event only when it is also one of the three types tested
			// above.
			if (e instanceof AccountJustDisabledException)
				GHTTPSEventUtilities.fireGhttpsAccountDisabledEvent(instance, req, timeStamp, username);

			message = GDXMessages.getIncorrectLoginError(locale);
			errorCode = 532;
		}
		else if (e instanceof AccountDisabledException) {
			message = GDXMessages.getAccountDisabledError(locale);
			errorCode = 533;
		}
		else if (e instanceof AccountExpiredException) {
			message = GDXMessages.getAccountExpiredError(locale);
			errorCode = 535;
		}
		else if (e instanceof PasswordExpiredException) {
			message = GDXMessages.getPasswordExpiredError(locale);
			errorCode = 534;
		}
		else if (e instanceof WebUserMaxSessionsException) {
			message = GDXMessages.getMaxSessionsError(locale);
			errorCode = 536;
		}
		else {
			message = GDXMessages.getInternalError(locale);
			errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}

		GHTTPSServletUtilities.sendResponse(resp, errorCode, message);

	}

	/**
	 * Performs login if user is a valid user and there were no login errors
	 *
	 * @param req the request
	 * @param user the user
	 * @param ticket the Kerberos ticket
	 * @throws LoginException the login exception
	 */
	public static void login(HttpServletRequest req, String user, String ticket) throws LoginException {

		// The try wraps every step: LoginException subclasses thrown inside, including the
		// mismatch and account checks, pass through unchanged, while any other exception, such as
		// a ticket validation failure, is logged and rethrown as UnexpectedLoginException.
		try {

			// The client address is captured up front because checkIP needs it later.
			final InetSocketAddress remoteAddress = new InetSocketAddress(req.getRemoteAddr(), req.getRemotePort());
			final LoginSettings settings = LoginSettings.getInstance();
			// A new authenticator is built on every call from the current LoginSettings, so
			// changes to host, realm, debug flag or service principal take effect on the next
			// login.
			final KerberosAuthenticator authenticator = new KerberosAuthenticator(settings.getKerberosHost(), settings.getKerberosRealm(), settings.isKerberosDebugEnabled(), settings.getKerberosServicePrincipalName(), settings.getKerberosServicePrincipalPassword());
			final String verifiedPrincipalName = authenticator.validateTicket(ticket);
			String parsedPrincipalName = verifiedPrincipalName;

			// When parsing is enabled, group 1 of the first match of the configured pattern
			// becomes the name; for example, ^([^@]+)@ turns user@REALM into user. If nothing
			// matches, the full verified principal is kept.
			if (settings.isKerberosParseUsername()) {
				Pattern pattern = Pattern.compile(settings.getKerberosParseUsernamePattern());
				Matcher matcher = pattern.matcher(verifiedPrincipalName);
				if (matcher.find()) {
					parsedPrincipalName = matcher.group(1);
				}
			}

			// The comparison ignores case, so a ticket for Alice satisfies the username alice; a
			// mismatch throws UnexpectedLoginException carrying both names.
			if (!parsedPrincipalName.equalsIgnoreCase(user)) {
				final String errorMessage = MessageFormat.format(SecurityMessages.getSystemString("error.kerberos.mismatch"), user, parsedPrincipalName);
				throw new UnexpectedLoginException(errorMessage);
			}
			else {
				//find out if user exists in the engine
				final WebUserVO webUserVO = WebUserAPI.findWebUserForLogin(parsedPrincipalName, true);

				//Let's perform checks before letting users in.
				WebUserLoginUtilities.checkIP(webUserVO, remoteAddress);
				// IP, session count, limits and domain restriction are checked in that order, and
				// the first to throw ends the login before any session is touched.
				WebUserLoginUtilities.checkSessions(webUserVO);
				WebUserLoginUtilities.checkLimits(webUserVO);
				WebUserLoginUtilities.checkDomainRestriction(webUserVO, GHTTPSListenerInfoCache.getInstance().findInfoByAddress(req));

				//check account status
				if (!webUserVO.isEnabledForLogin())
					throw new AccountDisabledException("Account is disabled");
				if (webUserVO.isAccountExpired())
					throw new AccountExpiredException("Account is expired");

				//set data from the VO onto the principal. Both objects share the "id" field
				final DefaultWebUserPrincipal webUserPrincipal = new DefaultWebUserPrincipal();
				// The principal copies only id and name from the record and is then attached to
				// it, so the record later stored in the session carries its principal.
				webUserPrincipal.setId(webUserVO.getId());
				webUserPrincipal.setName(webUserVO.getName());

				//We now set the principal reference in the VO.
				webUserVO.setDefaultWebUserPrincipal(webUserPrincipal);

				//make sure user has access to GHTTPS server and is not using client certificates to login
				if (!webUserVO.isGHTTPSServiceAllowed())
					throw new GenericLoginException("User does not have permission to access HTTPS service");
				// Service permission and certificate auth type are checked after the principal is
				// attached but before the session is replaced, so a rejected user keeps any
				// existing session.
				if (AuthType.CERTIFICATE.getCode().equals(webUserVO.getGhttpsAuthType()))
					throw new GenericLoginException("User account requires digital certificates to login");

				// Invalidating any old session and creating a fresh one leaves no pre-login
				// attribute behind and gives the client a new session id, which then holds the
				// user record and cwd set to "/".
				HttpSession session = req.getSession(false);
				if (session != null)
					session.invalidate();

				session = req.getSession(true);
				session.setAttribute("webUserVO", webUserVO);
				session.setAttribute("cwd", "/");

			}
		}
		catch (LoginException e) {
			// Rethrown as is so the catch below does not wrap login errors into
			// UnexpectedLoginException.
			throw e;
		}
		catch (Exception inve) {
			LOGGER.error("Error validating ticket", inve);
			throw new UnexpectedLoginException("Unable to verify Kerberos Ticket", inve);
		}
	}
}
