/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The application's side of the engine: called on connect, authentication, transfer requests and
 * disconnect.
 */
package com.otonet_lab.interfaces;

import com.otonet_lab.interfaces.contexts.TransferContext;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITException;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import io.netty.channel.Channel;

public interface PeSITActionAPI {

	String fireConnectEvent(long startTime, Channel channel, PeSITListener listener) throws PeSITException;

	void fireErrorEvent(PeSITErrorCode code, PeSITPhase phase, boolean remote, Channel channel);

	PeSITConnection authenticate(PeSITAuthentication authentication) throws PeSITException;

	TransferContext receiveFile(PeSITConnection connection, String application, String origin, String destination,
			int size, TransferPriority priority) throws PeSITException;

	TransferContext sendFile(PeSITConnection connection, String application, TransferPriority priority)
			throws PeSITException;

	void fireDisconnectEvent(Channel channel);
}
