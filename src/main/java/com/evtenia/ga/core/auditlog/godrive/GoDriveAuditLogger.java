package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GoDrive audit logger.
 * 
 */
public class GoDriveAuditLogger implements GoDriveEventListener {
	private static Logger LOGGER = LoggerFactory.getLogger(GoDriveAuditLogger.class);

	public static GoDriveAuditLogger getInstance() {
		return GoDriveAuditLoggerHolder.INSTANCE;
	}

	private GoDriveAuditLogger() {
	}

	/**
	 * Holds the singleton instance of the GoDrive Audit Logger.
	 * 
	 */
	private static class GoDriveAuditLoggerHolder {
		/**
		 * Created when the holder class is first loaded, on the first getInstance call, which the
		 * JVM does once and thread-safely.
		 */
		public static GoDriveAuditLogger INSTANCE = new GoDriveAuditLogger();
	}

	/**
	 * Called when a GoDrive event is passed to this listener. Audited events are stored in the audit log queue for indexing.
	 */
	@Override
	public void handleEvent(GoDriveEvent event) {
		// Audit the event if it is an audited type.
		if (event.getEventType().isAudit()) {
			// Insert failures are logged with the event text and not rethrown, so the event source
			// is never interrupted by audit storage errors.
			try {
				GoDriveAuditLogAPI.insertEvent(event);
			} catch (DAOException e) {
				LOGGER.error("Failed to insert audit log event into queue", e);
				LOGGER.error(event.toString());
			}
		}
	}
}
