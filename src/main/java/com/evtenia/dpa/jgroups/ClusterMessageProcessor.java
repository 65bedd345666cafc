/*
 * Runs one received cluster request on a pool thread. The payload is resolved to a worker, stamped
 * with the sender's address, and executed. The result, or any exception, is sent back as the
 * reply.
 */
package com.evtenia.dpa.jgroups;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.workers.AbstractSystemWorker;
import com.evtenia.dpa.system.workers.SystemWorkerFactory;
import com.evtenia.dpa.system.workers.WorkerResponse;

import org.jgroups.Message;
import org.jgroups.blocks.Response;

/**
 * Handles received messages on a new thread.
 */
public class ClusterMessageProcessor implements Runnable {

	private Message message;
	private Response response;

	public ClusterMessageProcessor(Message message, Response response) {
		this.message = message;
		this.response = response;
	}

	@Override
	public void run() {

		SystemMessage mobj;
		WorkerResponse wobj = null;

		// process message
		AbstractSystemWorker spw;
		SystemMessage sma = (SystemMessage) message.getObject();
		mobj = sma;
		try {

			spw = SystemWorkerFactory.getWorker(mobj);
			// The sender is set before execute so the worker can see which member sent the
			// request.
			sma.setSender(message.getSrc().toString());
			wobj = spw.execute(mobj);
		}
		catch (Exception e) {
			// Failures become a response carrying the exception, so the requester still receives a
			// reply.
			wobj = new WorkerResponse();
			wobj.setException(e);
		}
		
		// Without a response handle the result is discarded.
		if (this.response != null) {
			this.response.send(wobj, false);
		}
	}
}
