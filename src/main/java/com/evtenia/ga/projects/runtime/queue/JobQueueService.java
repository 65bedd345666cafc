/*
 * A one-thread pool runs ProcessJobQueueWorker tasks and tracks each by its unique ID.
 * addWorkerToQueue records a worker as queued before it is passed to execute, beforeExecute moves
 * it to the active map when the thread picks it up, and afterExecute drops it when it finishes.
 * JobQueueRuntime reads the queued count to cap waiting workers.
 */
package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.thread.ThreadPoolExecutor;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * ThreadPoolExecutor for moving a job through the queue
 */
public class JobQueueService extends ThreadPoolExecutor {

    private Map<Long, ProcessJobQueueWorker> activeWorkers = null;
    private Map<Long, ProcessJobQueueWorker> queuedWorkers = null;

    private static class JobQueueServiceHolder {
        public static final JobQueueService INSTANCE = new JobQueueService();
    }

    /**
     * Thread safe Singleton for obtaining single instance of the job queue executor service.
     *
     * @return JobQueueService instance
     */
    public static final JobQueueService getInstance() { return JobQueueService.JobQueueServiceHolder.INSTANCE; }

    JobQueueService() {
        // One core and one maximum thread; the PriorityBlockingQueue's 1 is only its initial
        // capacity, since that queue grows without bound.
        super(1, 1, 900, TimeUnit.SECONDS, new PriorityBlockingQueue<>(1), new CustomThreadFactory("gad-jobqueue", true));
        // Fixed Thread Pool
        this.allowCoreThreadTimeOut(true);
        // Synchronized maps, because the pool thread updates them in the hooks while other threads
        // add workers and read counts.
        activeWorkers = Collections.synchronizedMap(new TreeMap<>());
        queuedWorkers = Collections.synchronizedMap(new TreeMap<>());
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Every task given to this pool must be a ProcessJobQueueWorker, or this cast throws
        // ClassCastException.
        ProcessJobQueueWorker worker = (ProcessJobQueueWorker)r;
        queuedWorkers.remove(worker.getUniqueId());
        activeWorkers.put(worker.getUniqueId(), worker);
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        ProcessJobQueueWorker worker = (ProcessJobQueueWorker)r;
        activeWorkers.remove(worker.getUniqueId());
    }

    public Map<Long, ProcessJobQueueWorker> getActiveWorkers() {
        return activeWorkers;
    }

    public void addWorkerToQueue(ProcessJobQueueWorker worker) {
        queuedWorkers.put(worker.getUniqueId(), worker);
    }

    public Map<Long, ProcessJobQueueWorker> getQueuedWorkers() {
        return queuedWorkers;
    }

    public int getQueuedWorkerCount() {
        return queuedWorkers.size();
    }
}
