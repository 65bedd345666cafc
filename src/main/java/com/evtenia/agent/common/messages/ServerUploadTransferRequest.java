package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent to open a data pipeline and send a file to this server.
 */
public class ServerUploadTransferRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private int agentId;
	private String path;
	private String filename;
	private boolean acquireLock;
	private int acquireLockTimeout;

	/**
	 * Nothing is checked: a null path or filename, or a negative timeout, is stored as given.
	 */
	public ServerUploadTransferRequest(int agentId, String path, String filename, boolean acquireLock, int acquireLockTimeout) {
		this.agentId = agentId;
		this.path = path;
		this.filename = filename;
		this.acquireLock = acquireLock;
		this.acquireLockTimeout = acquireLockTimeout;
	}

	/**
	 * Subclass ServerUploadTransferRequestV2 overrides this, so code that switches on the type can
	 * tell the forms apart.
	 */
	@Override
	public MessageType getType() {
		return MessageType.SERVER_UPLOAD_TRANSFER_REQUEST;
	}

	public int getAgentId() {
		return agentId;
	}

	public String getPath() {
		return path;
	}

	public String getFilename() {
		return filename;
	}

	public boolean isAcquireLock() {
		return acquireLock;
	}

	public int getAcquireLockTimeout() {
		return acquireLockTimeout;
	}
}
