package com.evtenia.ga.projects.runtime.queue;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Consumes events from a PriorityQueue until a boolean run instance variable indicates otherwise.
 *
 */
public class JobQueueSystemWorker {

    /**
     * One worker per target system; it consumes the shared priority queue until an event returns
     * false.
     */
    private final String targetSystemName;
    private final PriorityBlockingQueue<JobQueueEvent> queue;
    private boolean run = true;

    /**
     * Constructs a new <i>JobQueueSystemWorker</i>.
     * */
    public JobQueueSystemWorker(String targetSystemName, final PriorityBlockingQueue<JobQueueEvent> queue) {
        this.targetSystemName = targetSystemName;
        this.queue = queue;
    }

    public void run() throws Exception {
        while (run) {
            // Blocks until an event arrives; interruption surfaces as InterruptedException from
            // run.
            JobQueueEvent event = queue.take();
            // Shutdown events return false; an exception from execute also ends the loop.
            run = event.execute(targetSystemName);
        }
    }

    public String getTargetSystemName() {
        return targetSystemName;
    }
}
