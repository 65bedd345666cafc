/*
 * Lists the live connections of an Apache FtpServer-based service as GFTPActiveSession records,
 * closes one of them by id, and reads custom reply messages from a configuration element. Listing
 * and killing sessions both do nothing unless the status is STARTED, and both reach the listeners
 * by casting the server field to DefaultFtpServer. killSession matches ids in the same string form
 * that the listing produces.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.gftp.GFTPMessageResource;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.util.SystemInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.Listener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractFtpService extends AbstractService {

	protected FtpServer server = null;
	
	@Override
	protected List<ActiveSession> getServiceSessions() {
		
		// Any status other than STARTED returns an immutable empty list without reading the
		// server.
		if (status != ServiceStatus.STARTED) return Collections.emptyList();
		
		Map<String, Listener> map = ((DefaultFtpServer) server).getListeners();
		List<ActiveSession> result = new ArrayList<ActiveSession>();
		
		for(Listener listener : map.values()) {
			for(FtpIoSession session : listener.getActiveSessions()) {
				GFTPActiveSession actSession = new GFTPActiveSession();
				
				// Implicit SSL on the listener takes priority over the session's own secure flag.
				// A session on an implicit-SSL listener is reported as ftps, a session on a plain
				// listener that has become secure is reported as ftpes, and any other session as
				// ftp.
				if (listener.isImplicitSsl()) {
					actSession.setProtocol("ftps");
				}
				else if (session.isSecure()) {
					actSession.setProtocol("ftpes");
				}
				else {
					actSession.setProtocol("ftp");
				}
				
				actSession.setId(String.valueOf(session.getSessionId()));
				// A null user leaves the user field of the record unset.
				User u = session.getUser();
				
				if (u != null) {
					actSession.setUser(u.getName());
				}
				
				// Both endpoints are cast to InetSocketAddress, and their textual host address and
				// port are copied into the record.
				InetSocketAddress sa = (InetSocketAddress) session.getRemoteAddress();
				
				actSession.setRemoteAddress(sa.getAddress().getHostAddress());
				actSession.setRemotePort(sa.getPort());
				
				sa = (InetSocketAddress) session.getLocalAddress();
				
				actSession.setLocalAddress(sa.getAddress().getHostAddress());
				actSession.setLocalPort(sa.getPort());
				
				actSession.setCreationTime(session.getCreationTime());
				
				actSession.setBytesReceived(session.getReadBytes());
				actSession.setBytesSent(session.getWrittenBytes());
				
				// The live FtpIoSession is kept in the record, and the record is marked as
				// belonging to this node of the cluster.
				actSession.setWrappedSession(session);
				actSession.setServiceCode(getServiceCode());
				
				actSession.setSystemName(SystemInfo.getName());
				actSession.setSystemAddress(ClusterManager.getInstance().getMyAddress());
				actSession.setLocalSystem(true);
				
				result.add(actSession);
			}
		}
		
		return result;
	}

	@Override
	public boolean killSession(String sessionId) {
		
		if (status != ServiceStatus.STARTED) return false;
		
		try {
			Map<String, Listener> map = ((DefaultFtpServer) server).getListeners();
			
			for(Listener listener : map.values()) {
				for(Iterator<FtpIoSession> iter = listener.getActiveSessions().iterator(); 
						iter.hasNext();) {
					FtpIoSession session = iter.next();
					
					// The id is compared in the same string form that getServiceSessions stores,
					// so an id taken from that list finds its session. The first match is closed
					// at once and the search stops.
					if (session.getSessionId().toString().equals(sessionId)) {
						session.closeNow();
						return true;
					}
				}
			}
		}
		catch (Throwable t) {
			// Any error while walking the listeners or closing the session, including a failed
			// cast, returns false, the same result as finding no match.
			return false;
		}
		return false;
	}

	/**
	 * Loads all user's custom messages.
	 *
	 * @param element	The parent tag
	 * @return a GFTPMessageResource instance or null if no messages have been found.
	 */
	protected GFTPMessageResource loadCustomMessages(Element element) {
		// getElementsByTagName searches all descendants, so only the first messages element in
		// document order is used. For example, a messages tag holding a message with type "login"
		// and text "Hello", plus one with an empty type, gives the one-entry map login=Hello.
		NodeList list = element.getElementsByTagName("messages");
		
		if (list == null || list.getLength() == 0) {
			return null;
		}
		
		//get first messages tag
		element = (Element) list.item(0);
		list = element.getElementsByTagName("message");
		
		if (list == null || list.getLength() == 0) {
			return null;
		}
		
		Map<String, String> messages = new HashMap<String, String>(3);
		int len = list.getLength();
		
		for(int i = 0; i < len; i++) {
			Element el = (Element) list.item(i);
			String code = el.getAttribute("type");
			
			// Entries with an empty type or empty text are skipped, and a repeated type overwrites
			// the earlier text.
			if (!StringUtilities.isEmpty(code)) {
				String msg = el.getTextContent();
				if (!StringUtilities.isEmpty(msg)) {
					messages.put(code, msg);
				}
			}
				
		}
		
		// Returning null rather than an empty resource tells the caller that no usable messages
		// were found.
		if (messages.size() == 0) {
			return null;
		}
		
		return new GFTPMessageResource(messages);
		
	}
	
}
