/*
 * Singleton pool that writes job file audit entries asynchronously, one JobFileEventProcessor per
 * event. Its size comes from the job-file-event system property, defaulting to five threads.
 */
package com.evtenia.ga.service.shared.pool.event.jobfile;

import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.service.shared.pool.PoolingService;

/**
 * Event service that will handle job file audit log entries in the background.
 */
public class JobFileEventService extends PoolingService {
    
    public static final Integer DEFAULT_SIZE = 5;
    private static final String SERVICE_NAME = "job-file-event-service";

    private static class JobFileEventServiceHolder {
        public static final JobFileEventService INSTANCE = new JobFileEventService();
    }

    public static JobFileEventService getInstance() {
        return JobFileEventServiceHolder.INSTANCE;
    }

    private JobFileEventService() {
        super(DEFAULT_SIZE);
    }

    /**
     * Returns once the event is queued, so the audit entry may be written after the caller
     * continues.
     */
    public void logEvent(JobFileEventVO vo) {
        submit(new JobFileEventProcessor(vo));
    }

    @Override
    public SystemProperty getSystemProperty() {
        return SystemProperty.JOB_FILE_EVENT_POOL_SIZE;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
