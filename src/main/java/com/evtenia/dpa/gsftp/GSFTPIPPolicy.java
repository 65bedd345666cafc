/*
 * Decides whether to accept an incoming socket by asking the global IP filter. For a refused
 * address it fires a ConnectionRejectedEvent through GSFTPService before returning false.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.ConnectionRejectedEvent;
import com.maverick.sshd.IPPolicy;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class GSFTPIPPolicy extends IPPolicy {
	
	protected boolean assertConnection(SocketAddress remoteAddress, SocketAddress localAddress) {
		// Taken before the filter check, so the rejection event records when the check began.
		long now = System.currentTimeMillis();
		InetSocketAddress remote = (InetSocketAddress)remoteAddress;
		boolean result = GlobalIPFilter.getInstance().accept(remote);
		if (!result) {
			GSFTPService system = GSFTPService.getInstance();
			InetSocketAddress local = (InetSocketAddress)localAddress;
			// No user is known yet, so the session has null ids, a user id of 0 and only the local
			// and remote host addresses and ports.
			WebUserSession session = new WebUserSession(null, null, 0, null, null, local.getAddress().getHostAddress(), local.getPort(),
					remote.getAddress().getHostAddress(), remote.getPort(), null);
			ConnectionRejectedEvent evt = new ConnectionRejectedEvent(system, session, now,	"Restricted IP address");
			system.fireConnectionRejectedEvent(evt);
		}
		
		return result;
	}
}
