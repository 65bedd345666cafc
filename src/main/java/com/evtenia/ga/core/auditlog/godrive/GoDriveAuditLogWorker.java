/*
 * Runnable task that runs one indexing pass over queued GoDrive audit records through
 * GoDriveAuditLogAPI.indexRecords and logs the count processed at debug level. Workers sort among
 * themselves by a settable numeric id.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.dpa.dao.DAOException;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GoDrive audit log worker which indexes audit log records.
 * 
 */
public class GoDriveAuditLogWorker implements Runnable, Comparable<GoDriveAuditLogWorker> {
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveAuditLogWorker.class);

	private Long uniqueId = 0L;

	public void setUniqueId(Long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Long getUniqueId() {
		return uniqueId;
	}

	@Override
	public void run() {
		try {
			int result = GoDriveAuditLogAPI.indexRecords();
			if (result > 0) {
				if (LOGGER.isDebugEnabled()) {
					String message = MessageFormat.format(AuditLogMessages.getSystemString("debug.godriveLogsProcessed"), result);
					LOGGER.debug(message);
				}
			}
		} catch (DAOException e) {
			String message = AuditLogMessages.getSystemString("error.godriveLogWorkerFailed");
			LOGGER.error(message, e);
		}

	}

	@Override
	public int compareTo(GoDriveAuditLogWorker o) {
		// Ordering uses uniqueId, which starts at 0, so workers whose id was never set compare as
		// equal.
		return uniqueId.compareTo(o.uniqueId);
	}
}
