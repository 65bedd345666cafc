/*
 * Queued work item that passes a caught throwable to the transfer manager, so the error is handled
 * on the consumer thread in the same order as the data items queued before it.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.ga.agent.transfer.UploadTransferManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionCaughtRequest extends AbstractUploadRequest {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ExceptionCaughtRequest.class); 

	/**
	 * Kept as given, and may be any Throwable, not only an IOException.
	 */
	private Throwable throwable = null;

	public ExceptionCaughtRequest(UploadTransferManager uploadTransferManager, Long priority, Throwable throwable) {
		super(uploadTransferManager, priority);
		this.throwable = throwable;
	}

	@Override
	public boolean execute() {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Executing Exception Caught Request");
		}
		this.uploadTransferManager.exceptionCaught(throwable);
		// Returns true, the same as a data item.
		return true;
	}

}
