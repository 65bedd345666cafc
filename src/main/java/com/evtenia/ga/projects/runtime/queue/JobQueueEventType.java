/*
 * Kinds of job queue event: a job run or a shutdown.
 */
package com.evtenia.ga.projects.runtime.queue;

public enum JobQueueEventType {
    RUN,
    SOFT_SHUTDOWN,
    HARD_SHUTDOWN
}
