/*
 * Queued work item that tells the transfer manager its channel has closed, so the manager hears of
 * the close only after every item queued ahead of it has run.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.ga.agent.transfer.UploadTransferManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelClosedRequest extends AbstractUploadRequest {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ChannelClosedRequest.class); 

	public ChannelClosedRequest(UploadTransferManager uploadTransferManager, Long priority) {
		super(uploadTransferManager, priority);
	}

	@Override
	public boolean execute() {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Executing Channel Closed Request");
		}
		this.uploadTransferManager.channelClosed();
		// Returns false, as the transfer-complete item does, while data and exception items return
		// true; what the flag means is up to the consumer that runs the item.
		return false;
	}

}
