/*
 * Writes one job file audit event through JobFileAuditAPI, under a system session, on a pool
 * thread. A failure is logged and the event is dropped.
 */
package com.evtenia.ga.service.shared.pool.event.jobfile;

import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.logs.JobFileAuditAPI;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobFileEventProcessor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(JobFileEventProcessor.class);

    private JobFileEventVO jobFileEvent = null;

    public JobFileEventProcessor(final JobFileEventVO jobFileEvent) {
        this.jobFileEvent = jobFileEvent;
    }

    @Override
    public void run() {
        try {
            JobFileAuditAPI.logEvent(new SystemSession(), jobFileEvent);
        } catch (Exception e) {
            LOGGER.error("Error occurred logging job file event", e);
        }
    }
}
