/*
 * Turns the connection state of each supported protocol into a common WebUserSession, covering
 * servlet requests, PeSIT sessions, SSH connections, FTP sessions and gofast UserSession objects.
 * Apart from getPreferences, which only reads a session attribute, each overload given usable
 * input gathers a session id, a tracking id, the user's id and name, the WebUserVO if one is
 * known, and the local and remote address and port. It then passes these to the WebUserSession
 * constructor or builder. The overloads that set a user id use 0 when no WebUserVO is found, and
 * the class keeps no state besides its logger.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.gftp.GFTPUser;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.services.pesit.GPesitActiveSession;
import com.evtenia.ga.core.services.pesit.PesitSessionManager;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.gofast.server.UserSession;
import com.maverick.sshd.Connection;

import java.net.InetSocketAddress;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.ftpserver.ftplet.FtpSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserSessionUtilities {

	private static Logger LOGGER = LoggerFactory.getLogger(WebUserSessionUtilities.class);

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the request parameter</p>
	 * @param request
	 * @return
	 */
	public static WebUserSession getWebUserSession(HttpServletRequest request) {
		// Uses the "webUserVO" session attribute; request.getSession() creates a session when none
		// exists, and a missing attribute reaches the next method as null.
		return getWebUserSession(request, (WebUserVO) request.getSession().getAttribute(
				"webUserVO"));
	}

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the parameters</p>
	 * @param request
	 * @param webUserVO
	 * @return
	 */
	public static WebUserSession getWebUserSession(HttpServletRequest request, WebUserVO webUserVO) {
		HttpSession session = request.getSession();

		String name = "";
		int userId = 0;
		// Without a user object the session carries an empty name and user id 0.
		if (webUserVO != null) {
			name = webUserVO.getName();
			userId = webUserVO.getId();
		}

		// The tracking id is looked up from GHTTPSService by the servlet session id, and the
		// gateway flag comes from the session attribute keyed by
		// SessionAttributes.WC_THROUGH_GATEWAY, which is null when that attribute is absent.
		return WebUserSession.webUserSessionBuilder()
		    .setId(session.getId())
		    .setTrackingId(GHTTPSService.getInstance().getTrackingId(session.getId()))
		    .setUserId(userId)
		    .setUserName(name)
		    .setWebUserVO(webUserVO)
		    .setLocalAddress(request.getLocalAddr())
		    .setLocalPort(request.getLocalPort())
		    .setRemoteAddress(request.getRemoteAddr())
		    .setRemotePort(request.getRemotePort())
		    .setThroughGateway(
			    (Boolean) session.getAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey()))
		    .build();
	}

	/**
	 * <p> Returns the {@link WebUserPreferences} stored in the request's session</p>
	 * @param request
	 * @return
	 */
	public static WebUserPreferences getPreferences(HttpServletRequest request) {
		WebUserPreferences preferences = null;
		HttpSession session = request.getSession();
		// Returns null when the session has no "preferences" attribute.
		if (session != null) {
			preferences =
			    (WebUserPreferences) session
				    .getAttribute("preferences");
		}
		return preferences;
	}

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the parameters</p>
	 * @param session
	 * @return
	 */
	public static WebUserSession getWebUserSession(PesitUserSession session) {
		// The session is identified by its channel's long-text id, which must already be
		// registered with PesitSessionManager, because the tracking id and remote endpoint come
		// from that active session while the local endpoint comes from the listener.
		String sessionId = session.getChannel().id().asLongText();
		GPesitActiveSession activeSession =
		    PesitSessionManager.getInstance().getActiveSession(sessionId);

		String trackingId = activeSession.getTrackingId();
		String localAddress = session.getListener().getLocalAddress();
		int localPort = session.getListener().getPort();
		String remoteAddress = activeSession.getRemoteAddress();

		int remotePort = activeSession.getRemotePort();
		int userId = 0;
		// Unlike the HTTP path, a session without a user object gets a null user name here, and
		// the locale is fixed to English.
		String userName = null;
		WebUserVO webUserVO = session.getWebUserVO();
		if (webUserVO != null) {
			userId = webUserVO.getId();
			userName = webUserVO.getName();
		}

		return new WebUserSession(sessionId, trackingId, userId, userName, webUserVO, localAddress,
		    localPort, remoteAddress, remotePort, Locale.ENGLISH);
	}

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the parameters</p>
	 * @param connection
	 * @return
	 */
	public static WebUserSession getWebUserSession(Connection connection) {
		WebUserSession webUserSession = null;
		// A null connection yields a null result.
		if (connection != null) {
			String sessionId = connection.getSessionId();
			String localAddress = connection.getLocalAddress();
			int localPort = connection.getLocalPort();
			String remoteAddress = connection.getRemoteAddress();
			int remotePort = connection.getRemotePort();
			int userId = 0;
			String userName = null;
			// The user object is looked up under this connection property; when it is absent the
			// connection's own user name is used with user id 0.
			WebUserVO webUserVO = (WebUserVO) connection.getProperty(
						"com.evtenia.dpa.services.webuser");
			if (webUserVO != null) {
				userName = webUserVO.getName();
				userId = webUserVO.getId();
			} else {
				userName=connection.getUsername();
			}
			// The SSH session id doubles as the tracking id, and no locale is set.
			webUserSession =
			    new WebUserSession(sessionId, sessionId, userId, userName, webUserVO,
				localAddress, localPort, remoteAddress, remotePort, null);
		}
		return webUserSession;
	}

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the parameters</p>
	 * @param session
	 * @return
	 */
	public static WebUserSession getWebUserSession(FtpSession session) {
		GFTPUser ftpUser = (GFTPUser) session.getUser();
		String userName = null;
		int userId = 0;
		WebUserVO webUserVO = null;
		// A logged-in FTP user is expected to carry a WebUserVO, whose id is read directly; before
		// login the name comes from session.getUserArgument() and the id stays 0.
		if (ftpUser != null) {
			userName = ftpUser.getName();
			webUserVO = ftpUser.getWebUserVO();
			userId = webUserVO.getId();
		} else {
			userName=session.getUserArgument();
		}

		String sessionId = session.getSessionId().toString();

		// Endpoints are the numeric host addresses and ports of the server and client socket
		// addresses, and the FTP session id also serves as the tracking id.
		return new WebUserSession(sessionId, sessionId, userId, userName, webUserVO, session.getServerAddress().getAddress().getHostAddress(),
		    session.getServerAddress().getPort(), session.getClientAddress().getAddress().getHostAddress(), session.getClientAddress().getPort(), null);
	}

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the parameters</p>
	 * @param gofastUserSession
	 * @param name
	 * @param loginFlag
	 * @return
	 */
	public static WebUserSession getWebUserSession(UserSession gofastUserSession, String name, boolean loginFlag) {
		WebUserVO webUserVO = null;
		int userId = 0;
		// An empty name skips the lookup; NoDataFoundException silently leaves the user object
		// null and the id 0, while a DAOException is logged with the same result. The given name
		// is kept as the user name even when no account matches.
		if (!StringUtilities.isEmpty(name)) {
			try {
				webUserVO = WebUserAPI.findWebUserForLogin(name, loginFlag);
				userId = webUserVO.getId();
			} catch (NoDataFoundException e) {
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}



		InetSocketAddress localInetAddress = gofastUserSession.getConnection().getLocalSocketAddress();

		InetSocketAddress remoteInetAddress = gofastUserSession.getConnection().getRemoteSocketAddress();

		// The session id doubles as the tracking id, and both endpoints come from the connection's
		// socket addresses as numeric host strings.
		return WebUserSession.webUserSessionBuilder()
		    .setId(gofastUserSession.getId())
		    .setTrackingId(gofastUserSession.getId())
		    .setUserId(userId)
		    .setUserName(name)
		    .setWebUserVO(webUserVO)
		    .setLocalAddress(localInetAddress.getAddress().getHostAddress())
		    .setLocalPort(localInetAddress.getPort())
		    .setRemoteAddress(remoteInetAddress.getAddress().getHostAddress())
		    .setRemotePort(remoteInetAddress.getPort())
		    .build();
	}

	/**
	 * <p> Creates a {@link WebUserSession} object derived from the parameters</p>
	 * @param gofastUserSession
	 * @param loginFlag
	 * @return
	 */
	public static WebUserSession getWebUserSession(UserSession gofastUserSession, boolean loginFlag) {

		// With a user attached, delegates to the three-argument form so the account is looked up
		// by that user's name.
		if(gofastUserSession.getUser()!=null)
		{
			String userName = gofastUserSession.getUser().getName();
			return getWebUserSession(gofastUserSession, userName, loginFlag);
		}

		InetSocketAddress localInetAddress = gofastUserSession.getConnection().getLocalSocketAddress();

		InetSocketAddress remoteInetAddress = gofastUserSession.getConnection().getRemoteSocketAddress();

		// With no user, builds a session with an empty name and sets neither a user id nor a user
		// object.
		return WebUserSession.webUserSessionBuilder()
		    .setId(gofastUserSession.getId())
		    .setTrackingId(gofastUserSession.getId())
		    .setUserName("")
		    .setLocalAddress(localInetAddress.getAddress().getHostAddress())
		    .setLocalPort(localInetAddress.getPort())
		    .setRemoteAddress(remoteInetAddress.getAddress().getHostAddress())
		    .setRemotePort(remoteInetAddress.getPort())
		    .build();
	}
}
