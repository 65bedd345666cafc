/*
 * Applies a job status change received from the cluster to this node's interactive job vault. The
 * update is made only for a job the vault already holds, matched by job number and group flag.
 * Neither execute nor processResponse produces a response; both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.JobVaultStatusChangedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.projects.runtime.InteractiveJobVault;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobVaultStatusChangedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(JobVaultStatusChangedWorker.class);
	
	private JobVaultStatusChangedWorker() {
		super("Job Vault Status Changed");
	}
	
    private static class JobVaultStatusChangedWorkerHolder { 
        public static final JobVaultStatusChangedWorker INSTANCE = new JobVaultStatusChangedWorker();
    }

    public static final JobVaultStatusChangedWorker getInstance() {
        return JobVaultStatusChangedWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage w) {
		JobVaultStatusChangedMessage m = (JobVaultStatusChangedMessage)w;
		
		// Only updates a job the local vault already holds; a change for an unknown job is ignored
		// rather than adding that job to the vault.
		if (InteractiveJobVault.getInstance().isJobInVault(m.getJobNumber(), m.isGroupJob()))
			InteractiveJobVault.getInstance().put(m.getJobNumber(), m.getStatus(), m.isGroupJob(), m.getExceptionMessage());
		
		return null;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return null;
	}

}
