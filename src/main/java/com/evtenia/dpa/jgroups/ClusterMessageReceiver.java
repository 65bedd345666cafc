/*
 * Accepts incoming cluster requests and hands each one to a thread pool, so the receiving thread
 * returns at once; replies go out later through the supplied Response.
 */
package com.evtenia.dpa.jgroups;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.dpa.system.workers.WorkerResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.jgroups.Message;
import org.jgroups.blocks.RequestHandler;
import org.jgroups.blocks.Response;

public class ClusterMessageReceiver implements RequestHandler {

	private ThreadPoolExecutor executor = null;

	public ClusterMessageReceiver() {
		// Cached pool: threads are created on demand with no upper bound and reused when idle.
		this.executor = (ThreadPoolExecutor) Executors.newCachedThreadPool(new CustomThreadFactory("cluster-message-processor",true));
	}

	@Override
	public WorkerResponse handle(Message message) {
		// Only the asynchronous handle form is supported; this form always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void handle(Message message, Response response) throws Exception {
		executor.submit(new ClusterMessageProcessor(message, response));
	}
}
