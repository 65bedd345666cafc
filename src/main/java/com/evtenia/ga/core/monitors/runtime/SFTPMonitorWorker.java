package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import org.slf4j.LoggerFactory;

/**
 * <p>
 * The SFTPMonitorWorker is responsible for firing a single SFTP monitor.
 * </p>
 */
public class SFTPMonitorWorker extends AbstractFTPMonitorWorker {

    /**
     * Constructor.
     * 
     * @param monitor - The {@link MonitorVO}. 
     */
    public SFTPMonitorWorker(MonitorVO monitor) {
    	super(monitor);
    	// Replaces the null logger from MonitorWorker; it must be set before any logging method
    	// runs.
    	LOGGER = LoggerFactory.getLogger(SFTPMonitorWorker.class);
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.ga.core.monitors.runtime.AbstractFTPMonitorWorker#getMonitorType()
     */
    @Override
    public MonitorType getMonitorType() {
    	// Selects SFTP handling in the shared FTP worker logic.
    	return MonitorType.SFTP;
    }
}
