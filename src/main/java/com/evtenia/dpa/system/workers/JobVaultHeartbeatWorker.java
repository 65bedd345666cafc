/*
 * Applies a heartbeat for one interactive job to this node's job vault, identified by the job
 * number in the message. Nothing is sent back: execute and processResponse both return null
 * instead of a WorkerResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.JobVaultHeartbeatMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.projects.runtime.InteractiveJobVault;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobVaultHeartbeatWorker extends AbstractSystemWorker {
	
	private static Logger LOGGER = LoggerFactory.getLogger(JobVaultHeartbeatWorker.class);
	
	private JobVaultHeartbeatWorker() {
		super("Job Vault Heartbeat");
	}
	
    private static class JobVaultHeartbeatWorkerHolder { 
        public static final JobVaultHeartbeatWorker INSTANCE = new JobVaultHeartbeatWorker();
    }

    public static final JobVaultHeartbeatWorker getInstance() {
        return JobVaultHeartbeatWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage w) {
		JobVaultHeartbeatMessage m = (JobVaultHeartbeatMessage)w;
		
		// Any exception here propagates out of execute; none is caught, logged or set on a
		// response.
		InteractiveJobVault.getInstance().updateHeartbeat(m.getJobNumber());
		
		return null;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return null;
	}
}
