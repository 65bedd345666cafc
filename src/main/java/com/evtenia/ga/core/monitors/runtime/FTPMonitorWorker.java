/*
 * Plain FTP variant of the polling worker; it sets its own logger and reports MonitorType.FTP,
 * whose folder name holds its snapshots.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import org.slf4j.LoggerFactory;

public class FTPMonitorWorker extends AbstractFTPMonitorWorker {

	public FTPMonitorWorker(MonitorVO submittedMonitor) {
		super(submittedMonitor);
		LOGGER = LoggerFactory.getLogger(FTPMonitorWorker.class);
	}

	public MonitorType getMonitorType() {
		return MonitorType.FTP;
	}
}
