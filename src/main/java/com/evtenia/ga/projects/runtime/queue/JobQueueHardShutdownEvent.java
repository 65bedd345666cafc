package com.evtenia.ga.projects.runtime.queue;

/**
 * Immediately results in the termination of a system's consumption of job queue events when reached in the PriorityQueue
 */
public class JobQueueHardShutdownEvent extends JobQueueEvent {

    /**
     * Constructs a new <i>JobQueueHardShutdownEvent</i>.
     * */
    public JobQueueHardShutdownEvent() {
        // Priority 10 is the highest in use, so this event is taken ahead of any pending run or
        // soft shutdown events.
        super(10, JobQueueEventType.HARD_SHUTDOWN);
    }

    /**
     * Short circuits the event execution as a no op. Returns false to indicate the termination of consumption of job queue events for the event's target system.
     *
     * @param targetSystemName the name of the target system
     * @return a boolean value indicating whether or not to continue processing
     */
    @Override
    public boolean execute(String targetSystemName) {
        // False stops the worker loop at once, leaving lower priority events unconsumed.
        return false;
    };
}
