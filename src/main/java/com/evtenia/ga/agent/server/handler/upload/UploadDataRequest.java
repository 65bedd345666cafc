/*
 * Queued work item that hands one data chunk to the transfer manager on the consumer thread, then
 * writes a status reply back on the channel the chunk came from.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.DataTransferRequest;
import com.evtenia.ga.agent.transfer.UploadTransferManager;

import io.netty.channel.Channel;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadDataRequest extends AbstractUploadRequest {
	
	private static Logger LOGGER = LoggerFactory.getLogger(UploadDataRequest.class);
	
	/**
	 * The channel the chunk arrived on, used only to send the reply.
	 */
	private Channel channel = null;
	private DataTransferRequest transferRequest = null;

	public UploadDataRequest(UploadTransferManager uploadTransferManager, Long priority, Channel channel, DataTransferRequest transferRequest) {
		super(uploadTransferManager, priority);
		this.channel = channel;
		this.transferRequest = transferRequest;
	}

	@Override
	public boolean execute() {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Executing Upload Data Request");
		}
		byte[] data = this.transferRequest.getData();
		BasicReply reply = null;
		try {
			this.uploadTransferManager.bytesReceived(data);
			reply = new BasicReply(this.transferRequest, (byte) 0, "");
		} catch (IOException e) {
			// Unlike the event-loop handler, the failure is not rethrown. The manager is told of
			// the error directly, a -45 reply with the exception message is sent, and the channel
			// is not closed here.
			reply = new BasicReply(this.transferRequest, (byte) -45, e.getMessage());
			this.uploadTransferManager.exceptionCaught(e);
			return true;
		} finally {
			// Runs on both paths, so the sender gets status 0 or -45 after the manager has handled
			// the chunk or the error.
			this.channel.writeAndFlush(reply);
		}						
		// Returns true whether the chunk succeeded or failed.
		return true;
	}

}
