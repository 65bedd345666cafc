package com.evtenia.ga.projects.runtime.queue;

/**
 * Terminates a system's consumption of job queue events once all higher priority events in the PriorityQueue have been consumed
 */
public class JobQueueSoftShutdownEvent extends JobQueueEvent {

    /**
     * Constructs a new <i>JobQueueSoftShutdownEvent</i>.
     * */
    public JobQueueSoftShutdownEvent() {
        super(1, JobQueueEventType.SOFT_SHUTDOWN);
    }

    /**
     * Short circuits the event execution as a no op. Returns false to indicate the termination of consumption of job queue events for the event's target system.
     *
     * @param targetSystemName the name of the target system
     * @return a boolean value indicating whether or not to continue processing
     */
    @Override
    public boolean execute(String targetSystemName) {
        return false;
    }
}
