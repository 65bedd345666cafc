package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent to open a data pipeline and receive an upgrade file.
 */
public class ServerDownloadUpgradeTransferRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private int agentId;
	private String path;
	private String filename;

	/**
	 * Unlike ServerDownloadTransferRequest, there is no lock flag or timeout; the values are
	 * stored unchecked.
	 */
	public ServerDownloadUpgradeTransferRequest(int agentId, String path, String filename) {
		this.agentId = agentId;
		this.path = path;
		this.filename = filename;
	}

	@Override
	public MessageType getType() {
		return MessageType.SERVER_DOWNLOAD_UPGRADE_TRANSFER_REQUEST;
	}
}
