package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;

import java.util.Optional;

import org.jgroups.Address;

public class JobQueueRunEvent extends JobQueueEvent {

    private final long jobId;

    public JobQueueRunEvent(long jobId) {
        // Priority 5 sits between hard shutdown (10) and soft shutdown (1), so pending runs finish
        // before a soft shutdown stops the worker.
        super(5, JobQueueEventType.RUN);
        this.jobId = jobId;
    }

    public long getJobId() {
        return jobId;
    }

    @Override
    public boolean execute(String targetSystemName) throws Exception {
        // Resolve the cluster address of the target system
        Optional<Address> systemAddressOptional = ClusterManager.getInstance().getMemberAddress(targetSystemName);

        // A resolved cluster member gets the message at its address.
        if (systemAddressOptional.isPresent()) {
            // Resolved system address. Send message directly.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Job Queue Run Event: Sending message for system '{}' to address '{}' to run job ID '{}'", targetSystemName, systemAddressOptional, jobId);
            }

            dispatchMessage(systemAddressOptional.get());
        } else if (SystemInfo.isClusterEnabled()) {
            // System address could not be resolved. Only run message if we're running locally instead of a cluster.
            LOGGER.warn("Job Queue Run Event: Unable to resolve cluster address for system name '{}'", targetSystemName);
            return false;
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Job Queue Run Event: Running job '{}'", jobId);
            }

            // A null address is used for the local, non-clustered dispatch.
            dispatchMessage(null);
        }

        return true;
    }

    /**
     * Sends message to system specified by address and throws resulting exception if not null
     *
     * @param address the address of the system to send message to
     * @throws Exception set from response from system
     */
    private void dispatchMessage(Address address) throws Exception {
        // Directly send worker run message for job queue execution
        WorkerResponse runJobResponse = SystemWorkerDispatcher.runQueuedJob(address, new RunQueuedJobMessage(jobId));

        // Throw any thrown exceptions specified in the response
        if (runJobResponse.getException() != null) {
            // Rethrows the remote exception out of execute, which ends the worker's run loop with
            // that exception.
            throw runJobResponse.getException();
        }
    }
}
