/*
 * Screens each new FTP connection against the shared GlobalIPFilter and reports refusals to the
 * service. For a refused client it builds a session record from the socket addresses and fires a
 * connection-rejected event stamped with the time the check began. The returned verdict decides
 * whether the server keeps the connection.
 */
package com.evtenia.dpa.gftp;

import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.services.AbstractFtpService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.ConnectionRejectedEvent;

import java.net.InetSocketAddress;

import org.apache.ftpserver.ipfilter.SessionFilter;
import org.apache.mina.core.session.IoSession;

/**
 * Rejects FTP connections from addresses blocked by the global IP filter.
 */
public class IPFilter implements SessionFilter {
	private AbstractFtpService service = null;

	public IPFilter(AbstractFtpService service) {
		this.service = service;
	}

	/**
	 * Check whether the IP can connect.
	 */
	public boolean accept(IoSession session) {
		// Taken before the lookup, so the event records when screening started.
		long timeStart = System.currentTimeMillis();
		InetSocketAddress client = (InetSocketAddress) session.getRemoteAddress();
		boolean checked = GlobalIPFilter.getInstance().accept(client);
		
		if (!checked) {
			InetSocketAddress servAddr = (InetSocketAddress) session.getLocalAddress();
			// No user exists yet, so only the server and client hosts and ports are filled in, and
			// the other arguments are null or 0.
			WebUserSession webUserSession = new WebUserSession(null, null, 0, null, null,servAddr.getAddress().getHostAddress(), servAddr.getPort(), client.getAddress().getHostAddress(), client.getPort(), null);
			ConnectionRejectedEvent event = new ConnectionRejectedEvent(service, webUserSession, timeStart, "Restricted IP address");
			service.fireConnectionRejectedEvent(event);
		}
		
		return checked;
	}
}
