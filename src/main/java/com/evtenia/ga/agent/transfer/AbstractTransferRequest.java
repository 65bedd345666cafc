package com.evtenia.ga.agent.transfer;

import io.netty.channel.Channel;

/**
 * This class is the parent class of all transfer request objects.
 */
public class AbstractTransferRequest {
	/**
	 * The id is the id of the request message sent to the agent, and is the key under which
	 * AgentTransferManager stores this request.
	 */
	protected int id = -1;
	protected Channel channel = null;
	protected int agentId = -1;
	protected String path = null;
	protected String filename = null;
	
	/**
	 * Creates a new transfer request object
	 * 
	 * @param id transfer request's id
	 * @param channel Transfer request's underlying channel
	 * @param agentId Connected agent's id
	 * @param path Path of file in GA
	 * @param filename Name of file in GA
	 */
	public AbstractTransferRequest(int id, Channel channel, int agentId, String path, String filename) {
		// Arguments are stored as given, without null checks on channel, path or filename.
		this.id = id;
		this.channel = channel;
		this.agentId = agentId;
		this.path = path;
		this.filename = filename;
	}
	
	/**
	 * Returns transfer request's id.
	 * @return transfer request's id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Return connected agent's id.
	 * @return Connected agent's id.
	 */
	public int getAgentId() {
		return agentId;
	}
	
	/**
	 * Returns the name of GA's file.
	 * @return Name of GA's file.
	 */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Returns the path of GA's file.
	 * @return Path of GA's file.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns the underlying channel.
	 * @return Underlying channel.
	 */
	public Channel getChannel() {
		return channel;
	}
}
