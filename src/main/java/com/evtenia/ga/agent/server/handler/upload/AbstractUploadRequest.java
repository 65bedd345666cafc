/*
 * Base for upload work items put on a priority queue and run by one consumer thread. Each item
 * carries the transfer manager it acts on and a numeric priority. Natural ordering by that
 * priority makes the queue hand out the smallest number first.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.agent.common.consumer.ProcessToConsume;
import com.evtenia.ga.agent.transfer.UploadTransferManager;

public abstract class AbstractUploadRequest implements ProcessToConsume, Comparable<AbstractUploadRequest> {

	protected UploadTransferManager uploadTransferManager = null;
	private Long priority = null;
	
	public AbstractUploadRequest(UploadTransferManager uploadTransferManager, Long priority) {
		this.uploadTransferManager = uploadTransferManager;
		this.priority = priority;
	}

	/**
	 * Orders items by priority, smallest first. A null priority on either side throws
	 * NullPointerException, because the Long values are compared directly.
	 */
	@Override
	public int compareTo(AbstractUploadRequest o) {
		return this.getPriority().compareTo(o.getPriority());
	}

	/**
	 * @return the priority
	 */
	public Long getPriority() {
		return this.priority;
	}
	
}
