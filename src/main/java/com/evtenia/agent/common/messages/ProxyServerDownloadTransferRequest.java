package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A {@link ServerDownloadTransferRequest} forwarded by another server, with the address and port of that server.
 */
public class ProxyServerDownloadTransferRequest extends ServerDownloadTransferRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Address and control port of the forwarding server, sent along with the inherited download
	 * fields. The array is kept without copying.
	 */
	private byte[] requestingServerControlAddress;
	private int requestingServerControlPort;

	public ProxyServerDownloadTransferRequest(int agentId, String path, String filename, boolean acquireLock, int acquireLockTimeout, byte[] requestingServerControlAddress, int requestingServerControlPort) {
		super(agentId, path, filename, acquireLock, acquireLockTimeout);
		this.requestingServerControlAddress = requestingServerControlAddress;
		this.requestingServerControlPort = requestingServerControlPort;
	}

	@Override
	public MessageType getType() {
		return MessageType.PROXY_SERVER_DOWNLOAD_TRANSFER_REQUEST;
	}

	public byte[] getRequestingServerControlAddress() {
		return requestingServerControlAddress;
	}

	public int getRequestingServerControlPort() {
		return requestingServerControlPort;
	}
}
