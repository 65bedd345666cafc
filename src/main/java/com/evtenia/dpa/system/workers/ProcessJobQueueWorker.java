/*
 * Asks the job queue runtime on this node to check its queue, and answers with an empty
 * WorkerResponse that has no value and no exception. Replies are reduced by
 * SystemWorkerUtilities.processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.projects.runtime.queue.JobQueueRuntime;

import org.jgroups.util.RspList;

public class ProcessJobQueueWorker extends AbstractSystemWorker {

	private ProcessJobQueueWorker() {
		super("Process Job Queue");
	}
	
    private static class ProcessJobQueueWorkerHolder { 
        public static final ProcessJobQueueWorker INSTANCE = new ProcessJobQueueWorker();
    }

    public static final ProcessJobQueueWorker getInstance() {
        return ProcessJobQueueWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage w) {
		
		// Nothing here catches an exception, so a failure escapes execute instead of being set on
		// the response.
		JobQueueRuntime.getInstance().addWorkerToCheckQueue();
		
		return new WorkerResponse();
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
	}
}
