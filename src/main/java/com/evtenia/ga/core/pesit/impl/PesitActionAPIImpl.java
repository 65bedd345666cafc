package com.evtenia.ga.core.pesit.impl;

import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.ga.core.auditlog.pesit.PesitEventUtilities;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.core.services.pesit.PesitSessionManager;
import com.evtenia.ga.data.db.pesit.PesitTransferType;
import com.otonet_lab.interfaces.PeSITActionAPI;
import com.otonet_lab.interfaces.PeSITAuthentication;
import com.otonet_lab.interfaces.PeSITConnection;
import com.otonet_lab.interfaces.PeSITListener;
import com.otonet_lab.interfaces.contexts.TransferContext;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITException;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class overrides all the methods available in PeSITActionAPI.
 * 
 */
public class PesitActionAPIImpl implements PeSITActionAPI {
	private final Logger LOGGER = LoggerFactory.getLogger(PesitActionAPIImpl.class);

	/**
	 * This method is called when a connection is established.
	 * 
	 * @param startTime The time when the connection started.
	 * @param channel   The Netty channel.
	 * @param listener  The PeSIT listener associated with the connection.
	 * @return The tracking ID of the session.
	 * @throws PeSITException If a connection error occurs.
	 */
	public String fireConnectEvent(long startTime, Channel channel, PeSITListener listener) throws PeSITException {

		// The IP filter runs before any session is created, so a rejected caller never gets a
		// session and only a connection-rejected event is logged.
		if (isChannelBlacklisted(channel)) {
			InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
			PesitEventUtilities.fireConnectionRejectedEvent((InetSocketAddress) channel.localAddress(), remote,
					System.currentTimeMillis(), "Restricted IP");

			// Throwing here refuses the connection during the F_CONNECT phase.
			throw new PeSITException("Restricted IP", PeSITErrorCode.UNAUTHORIZED_CALLER, PeSITPhase.F_CONNECT);
		}

		PesitUserSession session = null;
		String serverId = null;

		// If createSession returns null, a failure event is fired and null is returned as the
		// tracking ID instead of throwing.
		session = PesitSessionManager.getInstance().createSession(channel);
		if (session != null) {
			// The tracking ID comes from the session manager's active-session entry keyed by the
			// channel's long ID, not from the session object.
			serverId = PesitSessionManager.getInstance().getActiveSession(session.getChannel().id().asLongText())
					.getTrackingId();
			session.setListener(listener);
			PesitEventUtilities.fireConnectionSuccessfulEvent(session, System.currentTimeMillis());
		} else {
			PesitEventUtilities.fireConnectionFailedEvent(PeSITErrorCode.UNKNOWN_PARTY, PeSITPhase.F_CONNECT,
					System.currentTimeMillis(), "Failed to connect due to unknown error.");
		}

		return serverId;
	}

	/**
	 * This method is called when a fatal unhandled error occurs.
	 * 
	 * @param code    The error code.
	 * @param phase   The PeSIT phase in which the error occurred.
	 * @param remote  Whether the caller is local or remote.
	 * @param channel The Netty channel of the connection.
	 */
	public void fireErrorEvent(PeSITErrorCode code, PeSITPhase phase, boolean remote, Channel channel) {
		// The details go only to the debug log; nothing is rethrown or recorded as an audit event.
		StringBuilder buf = new StringBuilder();
		buf.append("=== Internal Error ===").append("\n");
		buf.append("Session ID: " + channel.id().asLongText()).append("\n");
		buf.append("Error Code: " + code).append("\n");
		buf.append("Phase: " + phase.getName()).append("\n");
		buf.append("Remote: " + remote).append("\n");
		buf.append("======================");

		LOGGER.debug(buf.toString());
	}

	/**
	 * This method is called to authenticate a connection.
	 * 
	 * @param authentication The authentication context.
	 * @return The PeSIT connection properties.
	 * @throws PeSITException If an authentication error occurs.
	 */
	public PeSITConnection authenticate(PeSITAuthentication authentication) throws PeSITException {

		long startTime = System.currentTimeMillis();
		// The session is looked up by channel ID; a missing session leads to a
		// NullPointerException on the isAuthenticated call below.
		PesitUserSession session = PesitSessionManager.getInstance().get(authentication.getChannel().id().asLongText());
		// PesitAPI.authenticate is expected to mark the session authenticated and set its partner
		// context, which the success branch reads.
		PesitAPI.authenticate(session, authentication);

		if (session.isAuthenticated()) {
			String partnerName = session.getPartnerContext().getPartnerName();
			PesitEventUtilities.fireLoginSuccessfulEvent(session, startTime,
					MessageFormat.format(SecurityMessages.getSystemString("log.successfulLogin"), partnerName));
		} else {
			// Every unauthenticated outcome is reported with this missing-session message, even
			// when the session was found.
			throw new PeSITException(
					"Internal error due to missing session for channel " + authentication.getChannel().id().asLongText(),
					PeSITErrorCode.OTHER, PeSITPhase.F_CONNECT);
		}

		// The session itself is the PeSITConnection returned to the protocol layer.
		return session;
	}

	/**
	 * This method is called after authentication to allow for the receiving of a
	 * file.
	 * 
	 * @param connection   The PeSIT connections associated with the receiving of
	 *                     the file.
	 * @param applicantion The application name.
	 * @param origin       The origin.
	 * @param destination  The destination.
	 * @param size         The size of the file.
	 * @param priority     The transfer priority.
	 * @return The PeSIT transfer context.
	 * @throws PeSITException If an error occurs while file receiving.
	 */
	public TransferContext receiveFile(PeSITConnection connection, String applicantion, String origin,
			String destination, int size, TransferPriority priority) throws PeSITException {

		// The cast requires the session's partner context to be a PesitPartnerContextImpl.
		PesitPartnerContextImpl partnerContext = (PesitPartnerContextImpl) connection.getPartnerContext();
		TransferContext context = null;

		context = PesitAPI.verifyAndBuildTransferRequest(partnerContext, applicantion, PesitTransferType.RECEIVE,
				origin, destination, size, priority);

		if (context != null) {
			return context;
		} else {
			// A null context is turned into a PeSITException with no message or code.
			throw new PeSITException();
		}
	}

	/**
	 * This method is called after authentication to allow for the sending of a
	 * file.
	 * 
	 * @param connection   The PeSIT connections associated with the sending of the
	 *                     file.
	 * @param applicantion The application name.
	 * @param priority     The transfer priority.
	 * @return The PeSIT transfer context.
	 * @throws PeSITException If an error occurs while file sending.
	 */
	public TransferContext sendFile(PeSITConnection connection, String applicantion, TransferPriority priority)
			throws PeSITException {

		PesitPartnerContextImpl partnerContext = (PesitPartnerContextImpl) connection.getPartnerContext();
		TransferContext context = null;
		// The transfer ID is drawn from 1000 to 8388606 inclusive; values are not checked for
		// uniqueness across sessions.
		int tid = ThreadLocalRandom.current().nextInt(1000, 8388607);

		context = PesitAPI.verifyAndBuildTransferRequest(partnerContext, applicantion, PesitTransferType.SEND, tid,
				priority);

		if (context != null) {
			return context;
		} else {
			throw new PeSITException();
		}
	}

	@Override
	public void fireDisconnectEvent(Channel channel) {
		PesitUserSession session = PesitSessionManager.getInstance().get(channel.id().asLongText());

		// The filter is checked again at disconnect; if the IP filter changed since connect, the
		// disconnect event may be skipped or logged for a rejected caller.
		if (!isChannelBlacklisted(channel)) {
			/* If IP was blacklisted, connection rejected event already fired */
			PesitEventUtilities.fireDisconnectEvent(session, System.currentTimeMillis());
		}

		/*
		 * Always remove the session, even if the IP has not yet accessed the application
		 */
		PesitSessionManager.getInstance().removeSession(channel);
	}

	private boolean isChannelBlacklisted(Channel channel) {
		InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
		if (!GlobalIPFilter.getInstance().accept(remote)) {
			return true;
		} else {
			return false;
		}
	}
}
