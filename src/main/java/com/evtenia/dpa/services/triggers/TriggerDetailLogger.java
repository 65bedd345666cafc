/*
 * Records detail messages for one trigger and event as rows in the trigger detail log. The three
 * public methods differ only in the severity code they pass to logDetail. logDetail stamps the
 * current time and inserts the row through a DAO fetched once when the class loads.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerDetailLogVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerDetailLogger {
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerDetailLogger.class);
	private static TriggerDetailLogDAO dao = RDBMSDAOFactory.getInstance().getTriggerDetailLogDAO();
	
	public static void logInfo(long eventId, int triggerId, String remarks) {
		logDetail(eventId, triggerId, Message.Severity.INFO, remarks);
	}
	
	public static void logWarning(long eventId, int triggerId, String remarks) {
		logDetail(eventId, triggerId, Message.Severity.WARN, remarks);
	}
	
	public static void logError(long eventId, int triggerId, String remarks) {
		logDetail(eventId, triggerId, Message.Severity.ERROR, remarks);
	}
	
	private static void logDetail(long eventId, int triggerId, Message.Severity severity, String remarks) {
		TriggerDetailLogVO logVO = new TriggerDetailLogVO();
		logVO.setEventId(eventId);
		logVO.setTriggerId(triggerId);
		logVO.setLogTime(new Timestamp(System.currentTimeMillis()));
		logVO.setSeverity(severity.getCode());
		logVO.setRemarks(remarks);
		
		// A failed insert is logged and printed but not rethrown, so callers never learn that a
		// detail entry was lost.
		try {
			dao.insert(logVO);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			
			e.printStackTrace();
		}		
	}
}
