/*
 * Queued work item that tells the transfer manager the upload has finished, then writes a status-0
 * reply to the sender on the consumer thread.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.DataTransferCompleteRequest;
import com.evtenia.ga.agent.transfer.UploadTransferManager;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadTransferCompleteRequest extends AbstractUploadRequest {
	
	private static Logger LOGGER = LoggerFactory.getLogger(UploadTransferCompleteRequest.class);
	private Channel channel = null;
	private DataTransferCompleteRequest transferCompleteRequest = null;

	public UploadTransferCompleteRequest(UploadTransferManager uploadTransferManager, Long priority, Channel channel, DataTransferCompleteRequest transferCompleteRequest) {
		super(uploadTransferManager, priority);
		this.channel = channel;
		this.transferCompleteRequest = transferCompleteRequest;
	}

	public boolean execute() {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Executing Transfer Complete Request");
		}
		// Completion comes before the reply, so the sender is only told of success after the
		// manager has finished. If transferComplete throws, the exception leaves execute and no
		// reply is written.
		this.uploadTransferManager.transferComplete();
		this.channel.writeAndFlush(new BasicReply(this.transferCompleteRequest, (byte) 0, ""));					
		// Returns false, as ChannelClosedRequest does.
		return false;
	}

}
