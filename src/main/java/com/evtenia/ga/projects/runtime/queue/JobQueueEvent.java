package com.evtenia.ga.projects.runtime.queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Events are held in a priority queue and consumed per target system; ordering comes only from the
 * integer priority.
 */
public abstract class JobQueueEvent implements Comparable<JobQueueEvent> {

    protected static final Logger LOGGER = LoggerFactory.getLogger(JobQueueEvent.class);

    /**
     * Priority of the event
     */
    private final int priority;

    /**
     * The event type
     */
    private final JobQueueEventType type;

    /**
     * Constructs a new <i>JobQueueEvent</i>.
     *
     * @param priority the priority of the event
     * @param type the type of event
     * */
    protected JobQueueEvent(int priority, JobQueueEventType type) {
        this.priority = priority;
        this.type = type;
    }

    /**
     * Returns the priority of the event
     *
     * @return the priority of the event
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the type of event
     *
     * @return the type of event
     */
    public JobQueueEventType getType() {
        return type;
    }

    /**
     * Executes the event relative to the target system name. Returns a boolean value to indicate whether or not to continue consuming events for the event's target system.
     *
     * @param targetSystemName the name of the target system
     * @return a boolean value indicating whether or not to continue processing
     * @throws Exception if an error occurs
     */
    public abstract boolean execute(String targetSystemName) throws Exception;

    /**
     * Orders events so that a higher priority comes first.
     *
     * @param event the event to compare with
     * @return a negative value if this event has the higher priority, a positive value if it has the lower, otherwise 0
     */
    @Override
    public int compareTo(JobQueueEvent event) {
        // Equal priorities compare as 0, so the queue gives no ordering among them; two run events
        // (both 5) may be taken in any order.
        if (this.priority == event.getPriority()) {
            return 0;
        }
        // Reversed order puts larger priorities at the head: hard shutdown 10 before run 5 before
        // soft shutdown 1.
        if( this.priority > event.getPriority()) {
            return -1;
        }
        return 1;
    }
}
