package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A {@link ServerUploadTransferRequest} that reads the file from an offset.
 */
public class ServerUploadTransferRequestV2 extends ServerUploadTransferRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, so offsets beyond Integer.MAX_VALUE fit; the constructor does not reject a negative
	 * one.
	 */
	private long offset;

	public ServerUploadTransferRequestV2(int agentId, String path, String filename, boolean acquireLock, int acquireLockTimeout, long offset) {
		super(agentId, path, filename, acquireLock, acquireLockTimeout);
		this.offset = offset;
	}

	@Override
	public MessageType getType() {
		return MessageType.SERVER_UPLOAD_TRANSFER_REQUEST_V2;
	}

	public long getOffset() {
		return offset;
	}
}
