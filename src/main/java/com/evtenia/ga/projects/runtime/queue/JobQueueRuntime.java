package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.ga.projects.runtime.RuntimeMessages;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton wrapper that starts and stops the shared JobQueueService and submits queue-checking
 * workers.
 */
public class JobQueueRuntime {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobQueueRuntime.class);
    private JobQueueService jobQueueThreadPoolExecutor = null;
    private boolean started = false;

    // Source of unique IDs for the queue workers
    public static AtomicLong uniqueId = new AtomicLong();

    private JobQueueRuntime() {}

    private static class JobQueueRuntimeHolder {
        public static final JobQueueRuntime INSTANCE = new JobQueueRuntime();
    }

    /**
     * Thread safe Singleton for obtaining single instance.
     *
     * @return JobQueueRuntime instance
     */
    public static final JobQueueRuntime getInstance() { return JobQueueRuntimeHolder.INSTANCE; }

    /**
     * Starts the job queue runtime by initializing the job queue executor service.
     */
    public synchronized void start() {
        // Repeated start calls are ignored.
        if(started) {
            return;
        }

        initializeExecutorService();

        started = true;
    }

    /**
     * Initializes the job queue executor service.
     */
    private synchronized void initializeExecutorService() {
        // A pool that an earlier shutdown stopped takes no more work, so a start after it makes a new one.
        jobQueueThreadPoolExecutor = (jobQueueThreadPoolExecutor == null) ? JobQueueService.getInstance() : new JobQueueService();
    }

    /**
     * Shuts down the job queue runtime. Immediately shuts down the job queue executor service.
     */
    public synchronized void shutdown() {
        if(!started) {
            return;
        }

        // Cleared before shutdownNow so addWorkerToCheckQueue stops submitting as soon as
        // possible.
        started = false;

        jobQueueThreadPoolExecutor.shutdownNow();

        LOGGER.info(RuntimeMessages.getSystemString("info.shutdownQueue"));

    }

    public void addWorkerToCheckQueue() {
        // Submit a worker that processes the job queue.
        if (started && jobQueueThreadPoolExecutor.getQueuedWorkerCount() < 3) {
            ProcessJobQueueWorker worker = new ProcessJobQueueWorker();
            worker.setUniqueId(uniqueId.incrementAndGet());
            // Registered as queued before execute, so beforeExecute can move it to the active map.
            jobQueueThreadPoolExecutor.addWorkerToQueue(worker);
            jobQueueThreadPoolExecutor.execute(worker);
        }

    }

    /**
     * Checks to see if runtime components are active.
     *
     * @return true when fully active, otherwise false
     */
    public boolean isStarted() {
        return started;
    }

}
