package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells that the download started by the request with the given id has finished.
 */
public class DownloadCompleteRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private int downloadRequestId;

	/**
	 * This is the id of the download request, not of this message; the receiver finds the finished
	 * download by it.
	 */
	public DownloadCompleteRequest(int downloadRequestId) {
		this.downloadRequestId = downloadRequestId;
	}

	@Override
	public MessageType getType() {
		return MessageType.DOWNLOAD_COMPLETE_REQUEST;
	}

	public int getDownloadRequestId() {
		return downloadRequestId;
	}
}
