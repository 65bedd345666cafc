/*
 * Static helpers that turn PeSIT session activity into platform events. Most methods look up the
 * WebUserSession tied to a PesitUserSession. They then build an event that carries the event time,
 * remarks and any transfer or error details, and pass it to the matching fire method of the
 * GPesitService singleton. A successful login also records the last-login date and clears the
 * failed-attempt count before the event is fired. A rejected connection happens before any session
 * exists, so its web session is built from the two socket addresses instead.
 */
package com.evtenia.ga.core.auditlog.pesit;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.ConnectEvent;
import com.evtenia.dpa.services.events.ConnectionRejectedEvent;
import com.evtenia.dpa.services.events.DisconnectEvent;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.auditlog.pesit.event.PesitConnectFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitLoginFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitLoginSuccessfulEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitReceiveFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitReceiveSuccessfulEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitSendFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitSendSuccessfulEvent;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.core.pesit.impl.TransferContextImpl;
import com.evtenia.ga.core.services.pesit.GPesitService;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import java.net.InetSocketAddress;
import java.sql.Timestamp;

public class PesitEventUtilities {

	public static void fireAccountDisabledEvent(PesitUserSession session, long eventTime) {
		GPesitService service = GPesitService.getInstance();
		WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(session);
		WebUserSecuritySettings security = WebUserSecuritySettings.getCurrentSettings();
		// The remarks come from the standard disabled-user message for the LOGIN command. That
		// message is built with the maximum login attempts from the settings current at firing
		// time.
		String remarks = WebUserLoginUtilities.getWebUserDisabledMessage(webUserSession.getUserName(), Command.LOGIN, security.getMaxLoginAttempts());
		AccountDisabledEvent event = new AccountDisabledEvent(service, webUserSession, eventTime, remarks, Command.LOGIN);
		service.fireAccountDisabledEvent(event);
	}

	public static void fireLoginFailedEvent(PesitUserSession session,
			long eventTime, String remarks, LoginException exception,
			PeSITErrorCode errorCode, PeSITPhase phase,
			String serializedClient, String serialized) {

		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		// domainId stays -1 when the web session has no resolved user. Otherwise it is the id of
		// that user's domain.
		int domainId = -1;
		if (webUserSession.getUser() != null) {
			domainId = webUserSession.getUser().getDomain().getId();
		}
		PesitLoginFailedEvent event = new PesitLoginFailedEvent(GPesitService.getInstance(), webUserSession, domainId, eventTime, remarks, exception, errorCode,
				phase, session.getServerId(), serializedClient, serialized);
		GPesitService.getInstance().fireLoginFailedEvent(event);
	}

	public static void fireLoginSuccessfulEvent(PesitUserSession session,
			long eventTime, String remarks) {
		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		// The last login is stamped with the current clock time, not eventTime. The failed-attempt
		// counter is then reset, and only after both calls is the event built and fired.
		WebUserLoginUtilities.saveLastLoginDate(webUserSession, new Timestamp(System.currentTimeMillis()));
        WebUserLoginUtilities.resetLoginAttempts(webUserSession);
		// The preconnect and requester ids are read from the session's partner context, so that
		// context must be present here.
		PesitLoginSuccessfulEvent event = new PesitLoginSuccessfulEvent(GPesitService.getInstance(), webUserSession, eventTime, remarks, session.getServerId(),
				session.getPartnerContext().getPreconnectId(), session.getPartnerContext().getRequesterId());
		GPesitService.getInstance().fireLoginSuccessfulEvent(event);
	}

	public static void fireSendFailedEvent(PesitUserSession session,
			PeSITErrorCode error, PeSITPhase phase, long eventTime,
			String remarks, TransferContextImpl transferContext) {
		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		// The severity is the ERROR code. The error code, phase, transfer context and preconnect
		// id are set after construction rather than passed to the constructor.
		PesitSendFailedEvent event = new PesitSendFailedEvent(GPesitService.getInstance(), webUserSession, Message.Severity.ERROR.getCode(), eventTime, remarks);
		event.setErrorCode(error);
		event.setPhase(phase);
		event.setTransferContext(transferContext);
		event.setPreconnectId(session.getPartnerContext().getPreconnectId());
		GPesitService.getInstance().firePesitSendFailedEvent(event);
	}

	public static void fireSendSuccessfulEvent(PesitUserSession session,
			long eventTime, String remarks, TransferContextImpl transferContext) {
		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		// This follows the same shape as the failed variant, but with INFO severity and no error
		// code or phase.
		PesitSendSuccessfulEvent event = new PesitSendSuccessfulEvent(GPesitService.getInstance(), webUserSession, Message.Severity.INFO.getCode(), eventTime, remarks);
		event.setTransferContext(transferContext);
		event.setPreconnectId(session.getPartnerContext().getPreconnectId());
		GPesitService.getInstance().firePesitSendSuccessfulEvent(event);
	}

	public static void fireReceiveSuccessfulEvent(PesitUserSession session,
			long eventTime, String remarks, TransferContextImpl transferContext) {
		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		// Receive events mirror the send events, with INFO severity on success.
		PesitReceiveSuccessfulEvent event = new PesitReceiveSuccessfulEvent(GPesitService.getInstance(), webUserSession, Message.Severity.INFO.getCode(), eventTime, remarks);
		event.setTransferContext(transferContext);
		event.setPreconnectId(session.getPartnerContext().getPreconnectId());
		GPesitService.getInstance().firePesitReceiveSuccessfulEvent(event);
	}

	public static void fireReceiveFailedEvent(PesitUserSession session,
			PeSITErrorCode error, PeSITPhase phase, long eventTime,
			String remarks, TransferContextImpl transferContext) {
		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		// A failed receive carries ERROR severity plus the PeSIT error code and phase, just as a
		// failed send does.
		PesitReceiveFailedEvent event = new PesitReceiveFailedEvent(GPesitService.getInstance(), webUserSession, Message.Severity.ERROR.getCode(), eventTime, remarks);
		event.setErrorCode(error);
		event.setPhase(phase);
		event.setTransferContext(transferContext);
		event.setPreconnectId(session.getPartnerContext().getPreconnectId());
		GPesitService.getInstance().firePesitReceiveFailedEvent(event);
	}

	public static void fireDisconnectEvent(PesitUserSession session,
			long eventTime) {
		// This is the only method here that accepts a null session, in which case the event is
		// fired with a null web session.
		WebUserSession webUserSession = null;
		if (session != null) {
			webUserSession = WebUserSessionUtilities.getWebUserSession(session);
		}
		// The third constructor argument is fixed at -1 for every disconnect.
		DisconnectEvent event = new DisconnectEvent(GPesitService.getInstance(), webUserSession, -1, eventTime);
		GPesitService.getInstance().fireDisconnectEvent(event);
	}

	public static void fireConnectionSuccessfulEvent(PesitUserSession session,
			long eventTime) {
		WebUserSession webUserSession = WebUserSessionUtilities
				.getWebUserSession(session);
		ConnectEvent event = new ConnectEvent(GPesitService.getInstance(), webUserSession, eventTime);
		GPesitService.getInstance().fireConnectEvent(event);
	}

	public static void fireConnectionFailedEvent(PeSITErrorCode error,
			PeSITPhase phase, long eventTime, String remarks) {
		// No session is involved in this event. It is fired through fireConnectEvent, the same
		// call used for a successful connect, and its remarks and ERROR severity are set after
		// construction.
		PesitConnectFailedEvent event = new PesitConnectFailedEvent(GPesitService.getInstance(), eventTime, error, phase);
		event.setRemarks(remarks);
		event.setSeverity(Message.Severity.ERROR.getCode());
		GPesitService.getInstance().fireConnectEvent(event);
	}

	/**
	 * Connection rejected is fired when a connection is denied, but before a
	 * session has been created.
	 * 
	 */
	public static void fireConnectionRejectedEvent(InetSocketAddress localAddress, InetSocketAddress clientAddress, long eventTime, String remarks) {
		// Only the local and client host addresses and ports are filled in; the other fields are
		// null or 0. Both socket addresses must be resolved, because getAddress() returns null for
		// an unresolved InetSocketAddress.
		WebUserSession webUserSession = new WebUserSession(null, null, 0, null, null, localAddress.getAddress().getHostAddress(), localAddress.getPort(), clientAddress.getAddress()
				.getHostAddress(), clientAddress.getPort(), null);
		GPesitService service = GPesitService.getInstance();
		ConnectionRejectedEvent event = new ConnectionRejectedEvent(service, webUserSession, eventTime, remarks);
		service.fireConnectionRejectedEvent(event);
	}
}
