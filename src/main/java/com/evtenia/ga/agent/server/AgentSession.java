/*
 * Holds the state of one agent connection. It wraps the Netty channel in a Connection, and callers
 * fill in the authentication flag, failed-login count, protocol version and agent identity as the
 * conversation proceeds.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.agent.common.version.AgentProtocolVersion;

import io.netty.channel.Channel;

public class AgentSession {

	private String sessionId = null;
	private Connection connection = null;
	private boolean authenticated = false;
	private int failedLoginAttempts = 0;
	private AgentProtocolVersion protocolVersion = null;
	/**
	 * Stays 0 until setAgentId is called, so AgentSessionManager.get(0) can match sessions that
	 * have not yet been identified.
	 */
	private int agentId = 0;
	private String agentName = null;

	public AgentSession(String sessionId, Channel channel) {
		super();
		this.sessionId = sessionId;
		this.connection = new Connection(channel);
		agentName = "";
	}

	public String getId() {
		return sessionId;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * Only closes the channel; the session stays in AgentSessionManager until removeSession is
	 * called for that channel.
	 */
	public void kill() {
		connection.getChannel().close();
	}

	public int getFailedLoginAttempts() {
		return failedLoginAttempts;
	}

	public void setFailedLoginAttempts(int failedLoginAttempts) {
		this.failedLoginAttempts = failedLoginAttempts;
	}

	public AgentProtocolVersion getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(AgentProtocolVersion clientVersion) {
		this.protocolVersion = clientVersion;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

}
