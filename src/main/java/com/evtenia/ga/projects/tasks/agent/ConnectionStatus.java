package com.evtenia.ga.projects.tasks.agent;

/**
 * Live connection state of agents; an agent variable asks it each time its connection values are
 * read, so they are current rather than taken when the variable was built.
 */
public interface ConnectionStatus
{
	/**
	 * Called with the agent id each time a variable reads a connection value; the variable keeps
	 * no copy of the answer.
	 */
	public boolean isConnected(int agentId);

	public boolean isAvailableForMessages(int agentId);

	/**
	 * The system the agent reported when it connected; an empty string when none.
	 */
	public String getConnectedSystem(int agentId);

	/**
	 * The remote address of the connected agent; an empty string when not connected.
	 */
	public String getRemoteIPAddress(int agentId);

	/**
	 * The remote port of the connected agent as text; an empty string when not connected.
	 */
	public String getRemotePort(int agentId);
}
