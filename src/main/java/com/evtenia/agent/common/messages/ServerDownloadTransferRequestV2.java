package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A {@link ServerDownloadTransferRequest} that writes from an offset of the file or appends to it.
 */
public class ServerDownloadTransferRequestV2 extends ServerDownloadTransferRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * A long, so offsets beyond Integer.MAX_VALUE fit; the constructor does not reject a negative
	 * one.
	 */
	private long offset;
	private boolean append;

	public ServerDownloadTransferRequestV2(int agentId, String path, String filename, boolean acquireLock, int acquireLockTimeout, long offset, boolean append) {
		super(agentId, path, filename, acquireLock, acquireLockTimeout);
		this.offset = offset;
		this.append = append;
	}

	/**
	 * This type differs from the base request's, so a receiver that goes by the type reads offset
	 * and append.
	 */
	@Override
	public MessageType getType() {
		return MessageType.SERVER_DOWNLOAD_TRANSFER_REQUEST_V2;
	}

	public long getOffset() {
		return offset;
	}

	public boolean isAppend() {
		return append;
	}
}
