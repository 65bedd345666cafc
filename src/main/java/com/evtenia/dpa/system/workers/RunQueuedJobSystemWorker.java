/*
 * Runs a queued job on this node. execute takes the job id from a RunQueuedJobMessage, gets the
 * Job from JobAPI.processQueuedJob and hands it to the projects runtime to execute.
 * processResponse reduces the cluster replies to one response through SystemWorkerUtilities.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.queue.RunQueuedJobMessage;

import org.jgroups.util.RspList;

public class RunQueuedJobSystemWorker extends AbstractSystemWorker
{
    private RunQueuedJobSystemWorker()
    {
        super("Run Queued Job System Worker");
    }
     
    private static class RunQueuedJobSystemWorkerHolder
    { 
        public static final RunQueuedJobSystemWorker INSTANCE = new RunQueuedJobSystemWorker();
    }
    
    public static RunQueuedJobSystemWorker getInstance() 
    {
        return RunQueuedJobSystemWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {
        RunQueuedJobMessage msg = (RunQueuedJobMessage)inMessage;        
        WorkerResponse response = new WorkerResponse();
        try
        {
            Job job = JobAPI.processQueuedJob(msg.getJobId());
            // The name is fully qualified because the simple name Runtime would resolve to
            // java.lang.Runtime, which is imported implicitly.
            com.evtenia.ga.projects.runtime.Runtime.getInstance().executeJob(job);
        }
        
        catch (DAOException ex)
        {
           // Only a DAOException is recorded on the response; other exceptions from the lookup or
           // the execution propagate out of execute.
           response.setException(ex);
        }        
        return response;
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        return SystemWorkerUtilities.processSingleResponse(inList,getWorkerName());
    }
}
