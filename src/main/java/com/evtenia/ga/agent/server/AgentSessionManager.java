/*
 * Keeps the shared registry of live agent sessions in two concurrent maps: session id to session,
 * and socket address to id. createSession files a new session under a random UUID and the
 * channel's remote address, and removeSession finds and removes both entries by that same address.
 * The lookup by agent id scans every session.
 */
package com.evtenia.ga.agent.server;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AgentSessionManager {

	private Map<String, AgentSession> sessionsById = null;
	private Map<InetSocketAddress, String> idsByAddress = null;

	private AgentSessionManager() {
		sessionsById = new ConcurrentHashMap<String, AgentSession>();
		idsByAddress = new ConcurrentHashMap<InetSocketAddress, String>();
	}

	private static class AgentSessionManagerHolder {
		public static final AgentSessionManager INSTANCE = new AgentSessionManager();
	}

	public static synchronized AgentSessionManager getInstance() {
		return AgentSessionManagerHolder.INSTANCE;
	}

	public AgentSession get(String id) {
		return sessionsById.get(id);
	}

	/**
	 * Two-step lookup through the id map; returns null when either step finds nothing.
	 */
	public AgentSession get(InetSocketAddress localAddress) {
		String id = idsByAddress.get(localAddress);
		if (id != null) {
			return sessionsById.get(id);
		}
		return null;
	}

	/**
	 * Linear scan that returns the first match. If several sessions share an agentId, which one
	 * comes back depends on the map's unspecified iteration order.
	 */
	public AgentSession get(int agentId) {
		synchronized (sessionsById) {
			Iterator<AgentSession> sessions = sessionsById.values().iterator();
			while (sessions.hasNext()) {
				AgentSession s = sessions.next();
				if (s.getAgentId() == agentId) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * A later put with the same id or address replaces the earlier entry.
	 */
	public void put(String id, InetSocketAddress localAddress, AgentSession session) {
		sessionsById.put(id, session);
		idsByAddress.put(localAddress, id);
	}

	public AgentSession createSession(Channel channel) {
		String id = UUID.randomUUID().toString();
		AgentSession session = new AgentSession(id, channel);
		sessionsById.put(id, session);
		// The cast assumes a socket-based channel; any other address type throws
		// ClassCastException.
		idsByAddress.put((InetSocketAddress) channel.remoteAddress(), id);
		return session;
	}

	/**
	 * Returns the map's live values view, not a copy, so it reflects later additions and removals.
	 */
	public Collection<AgentSession> getAll() {
		return sessionsById.values();
	}

	public void removeSession(Channel channel) {
		AgentSession session = get((InetSocketAddress) channel.remoteAddress());
		if (session != null) {
			sessionsById.remove(session.getId());
			idsByAddress.remove(session.getConnection().getRemoteSocketAddress());
		}
	}

	/**
	 * Empties both maps without closing any channels.
	 */
	public void shutdown() {
		sessionsById.clear();
		idsByAddress.clear();
	}

}
