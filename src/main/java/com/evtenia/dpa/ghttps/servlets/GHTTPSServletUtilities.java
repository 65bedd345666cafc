/*
 * Shared helpers for the HTTPS servlets: a request-scoped message list, session lookups of the
 * logged-in user and file system, the reply header, session close, and client-certificate login.
 * The session attribute "webUserVO" is the shared state. getCurrentUser, getFileSystem and
 * isSecureFoldersAllowed read it, and isAuthenticatedWithDigitalCertificate writes it on success
 * together with "cwd" and "preferences". isAuthenticated checks the session first, so once a
 * certificate login succeeds, later calls take the session path. Refused certificate logins are
 * reported through auditLoginFailedEvent.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.AccountExpiredException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.preferences.PreferencesAPI;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.ssl.UserSANDNValidationType;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GHTTPSServletUtilities
{
	private static final Logger LOGGER = LoggerFactory
			.getLogger(GHTTPSServletUtilities.class);

	public GHTTPSServletUtilities()
	{
	}

	/**
	 * Forwards on the server to "/ilist" within the same request; the response must not yet be
	 * committed, or the container throws IllegalStateException.
	 */
	public static void forwardToListPage(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException
	{
		RequestDispatcher rd = req.getRequestDispatcher("/ilist");
		rd.forward(req, resp);
	}

	/**
	 * Creates the list on first use and stores it on the request, so every caller during one
	 * request appends to the same list.
	 */
	public static List<Message> getMessages(HttpServletRequest req)
	{
		List<Message> list = (List) req.getAttribute("messages");
		if (list == null)
		{
			list = new ArrayList(1);
			req.setAttribute("messages", list);
		}
		return list;
	}

	public static WebUserVO getCurrentUser(HttpServletRequest req)
	{
		return (WebUserVO) req.getSession().getAttribute("webUserVO");
	}

	/**
	 * Returns null both when no user is in the session and when the user's file system raises
	 * FileSystemException, so callers cannot tell the two cases apart.
	 */
	public static ServiceFileSystem getFileSystem(HttpServletRequest req)
	{
		WebUserVO webUserVO = (WebUserVO) req.getSession().getAttribute(
				"webUserVO");
		if (webUserVO != null)
			try
			{
				return webUserVO.getFileSystem();
			}
			catch (FileSystemException localFileSystemException)
			{
			}
		return null;
	}

	/**
	 * The session user is checked first, which avoids repeating the certificate checks on every
	 * request after a login has stored "webUserVO".
	 */
	public static boolean isAuthenticated(HttpServletRequest req)
	{
		if (getCurrentUser(req) != null)
			return true;
		if (isAuthenticatedWithDigitalCertificate(req))
			return true;
		return false;
	}

	/**
	 * Logs the user in from the TLS client certificate. The steps run in this order: fingerprint
	 * lookup, account enabled and not expired, auth type, service permission, certificate chain
	 * trust, IP, session and limit checks, domain restriction, then session setup and a success
	 * event. Any failure is audited and yields false; no exception leaves the method.
	 */
	public static boolean isAuthenticatedWithDigitalCertificate(
			HttpServletRequest req)
	{
		long startTime = System.currentTimeMillis();
		WebUserVO vo = null;
		// The request parameter is used only in failure audits; when it is absent, the stored
		// account's name is used instead.
		String username = req.getParameter("username");
		String fingerprint = null;
		try
		{

			X509Certificate[] certificate = (X509Certificate[]) req
					.getAttribute("javax.servlet.request.X509Certificate");
			if (certificate == null)
				return false;
			// The container puts the client's own certificate first in the array. Its SHA-1
			// fingerprint keys the user lookup, and an unknown fingerprint lands in the
			// NoDataFoundException handler.
			fingerprint = (new CertificateInfo(certificate[0]))
					.getSha1Fingerprint();
			vo = WebUserAPI.findWebUserByHttpsFingerprint(fingerprint);
			if (username == null)
				username = vo.getName();

			if (!vo.isEnabledForLogin())
				throw new AccountDisabledException("Account is disabled");

			if (vo.isAccountExpired())
				throw new AccountExpiredException("Account is expired");
			String authType = vo.getGhttpsAuthType();
			// A user whose auth type matches the password code is turned away here without any
			// failure event.
			if (AuthType.PASSWORD.getCode().equals(authType))
				return false;
			if (!vo.isGHTTPSServiceAllowed())
			{
				throw new GenericLoginException(
						"User does not have permission to access HTTPS service");
			}
			EnumSet contexts = EnumSet.of(CertificateTrustContext.CLIENT);
			try
			{
				CertificateTrustPolicy trustPolicy = new CertificateTrustPolicy();
				trustPolicy.setContexts(contexts);
				// The username and email checks are switched on per user, and subjectInfo supplies
				// the account values they are compared against.
				trustPolicy
						.setCheckingUsernameAgainstDn(vo
								.isValidateDnUserName(UserSANDNValidationType.HTTPS_USERNAME));
				trustPolicy
						.setCheckingEmailsAgainstSanDn(vo
								.isValidateSanDnEmailAddress(UserSANDNValidationType.HTTPS_EMAIL));
				CertificateTrustSubject subjectInfo = new CertificateTrustSubject();
				subjectInfo.setUsername(vo.getName());
				subjectInfo.setEmail(vo.getEmail());

				CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(
								certificate, trustPolicy, subjectInfo);
			}
			catch (CertificateException e)
			{
				// Trust failures are rewrapped as a LoginException so the handler below audits
				// them like other login refusals.
				throw new GenericLoginException(e.getMessage(), e);
			}
			// The remote address and port together form the client endpoint passed to the IP
			// check.
			String remoteHost = req.getRemoteAddr();
			int remotePort = req.getRemotePort();
			WebUserLoginUtilities.checkIP(vo, new InetSocketAddress(remoteHost,
					remotePort));
			WebUserLoginUtilities.checkSessions(vo);
			WebUserLoginUtilities.checkLimits(vo);

			WebUserLoginUtilities.checkDomainRestriction(
							vo,
							GHTTPSListenerInfoCache.getInstance()
									.findInfoByAddress(req));
			// Session attributes are written only after every check has passed, so a refused login
			// leaves the session untouched by this method.
			WebUserLoginUtilities.loadWebUserVirtualFileSystem(vo);
			req.getSession().setAttribute("webUserVO", vo);
			req.getSession().setAttribute("cwd", "/");

			WebUserPreferences preferences = PreferencesAPI
					.getWebUserPreferences(vo.getId());
			req.getSession().setAttribute("preferences", preferences);

			String deviceId = (String) req.getSession().getAttribute(
					SessionAttributes.DEVICE_ID.getAttributeKey());
			// A device ID already in the session marks a device client. Its session is updated and
			// tagged with the device, and a device login event with start and end times is fired
			// before device authorization. Otherwise a plain HTTPS login event is fired.
			if (deviceId != null)
			{
				WebUserSession webUserSession = WebUserSessionUtilities
						.getWebUserSession(req);
				GHTTPSService.getInstance().updateSession(webUserSession);
				webUserSession.setDeviceId(deviceId);

				new GoDriveEventIssuer(webUserSession)
						.fireDeviceLoginSuccessfulEvent(
								startTime,
								System.currentTimeMillis(),
								vo.getDomain().getId(),true);

				LoginUtilities.authenticatedDeviceAuthorization(req, deviceId,
						vo);
			}
			else
			{
				GHTTPSEventUtilities.fireGhttpsLoginSuccessfulEvent(GHTTPSService
								.getInstance(), req, startTime, "User "
								+ vo.getName()
								+ " logged in using digital certificate authentication");
			}
			return true;
		}
		catch (NoDataFoundException e)
		{
			auditLoginFailedEvent(req, startTime, username,
					new FailedLoginException("SHA1 Fingerprint "
							+ fingerprint + " not registered"));
			return false;
		}
		catch (LoginException e)
		{
			auditLoginFailedEvent(req, startTime, username, e);
			return false;
		}
		catch (Throwable e)
		{
			// Any other error, including runtime exceptions, is wrapped so it is audited as
			// unexpected, and it is also logged with its stack trace.
			auditLoginFailedEvent(req, startTime, username,
					new UnexpectedLoginException(e.getMessage(), e));
			LOGGER.error("An unexpected error occurred while validating the user's digital certificate",e);
			return false;
		}
	}

	/**
	 * Reads the device ID through getSession(), which creates a session if none exists. Without a
	 * device ID, a generic HTTPS login-failed event is fired. With one, a WebUserSession is built
	 * from the session id, tracking id and local and remote endpoints, so the device failure event
	 * carries the connection details.
	 */
	private static void auditLoginFailedEvent(HttpServletRequest req,
			long startTime, String username, LoginException loginException)
	{
		HttpSession session = req.getSession();
		String deviceId = (String) session
				.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());
		if (StringUtilities.isEmpty(deviceId))
		{
			GHTTPSEventUtilities.fireGhttpsLoginFailedEvent(
							GHTTPSService.getInstance(), req, startTime,
							username, loginException.getMessage(),
							loginException);
		}
		else
		{
			WebUserSession webUserSession = new WebUserSession(
					session.getId(), GHTTPSService.getInstance().getTrackingId(
							session.getId()), 0, username, null, req
							.getLocalAddr(), req.getLocalPort(), req
							.getRemoteAddr(), req.getRemotePort(), null);
			webUserSession.setDeviceId(deviceId);

			new GoDriveEventIssuer(webUserSession)
					.fireDeviceLoginFailedEvent(startTime,
							System.currentTimeMillis(), loginException,-1);
		}
	}

	public static boolean isSecureFoldersAllowed(HttpServletRequest req)
	{
		WebUserVO webUserVO = getCurrentUser(req);
		if (webUserVO == null)
			return false;
		return webUserVO.isSecureFolderAllowed();
	}

	/**
	 * Only sets the "X-GDX-Reply" header to the code, a space and the text; for example, 200 and
	 * "Session information retrieved successfully" give "200 Session information retrieved
	 * successfully". The HTTP status is left as it is, and a later call replaces the header value.
	 */
	public static void sendResponse(HttpServletResponse response, int code,
			String defMessage)
	{
		response.setHeader("X-GDX-Reply", code + " " + defMessage);
	}

	/**
	 * getSession(false) avoids creating a session just to discard it; when no session exists,
	 * nothing happens.
	 */
	public static void closeSession(HttpServletRequest req)
	{
		HttpSession session = req.getSession(false);
		if (session != null)
			session.invalidate();
	}
}
