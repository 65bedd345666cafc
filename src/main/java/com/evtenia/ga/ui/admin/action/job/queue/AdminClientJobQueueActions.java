/*
 * Static entry points for job-queue admin operations. Each method builds a one-shot action object
 * for the given queue, runs its execute and returns the resulting AdminClientResponse, so callers
 * never hold action instances.
 */
package com.evtenia.ga.ui.admin.action.job.queue;

import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

public class AdminClientJobQueueActions {
    /**
     * Both flags pass straight to SaveJobQueueAction, which uses them for validation and for
     * restarting waiting jobs.
     */
    public static AdminClientResponse save(JobQueueVO jobQueue, boolean limitExecutingSystem,
                                           boolean previouslyHeld) {
        return new SaveJobQueueAction(jobQueue, limitExecutingSystem, previouslyHeld).
                execute();
    }

    public static AdminClientResponse hold(JobQueueVO jobQueue) {
        return new HoldJobQueueAction(jobQueue).execute();
    }

    public static AdminClientResponse release(JobQueueVO jobQueue) {
        return new ReleaseJobQueueAction(jobQueue).execute();
    }

    public static AdminClientResponse clear(JobQueueVO jobQueue) {
        return new ClearJobQueueAction(jobQueue).execute();
    }

    public static AdminClientResponse delete(JobQueueVO jobQueue) {
        return new DeleteJobQueueAction(jobQueue).execute();
    }
}
