/*
 * Records the life of one trigger run in the trigger log. logTriggerStarted inserts a row with the
 * start time and returns its value object. The caller later passes that same object to
 * logTriggerSuccessful or logTriggerFailed, which fill in status, end time and duration and update
 * the row. A finish call needs the start time that logTriggerStarted set.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerLogger
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerLogger.class);
	private static TriggerLogDAO dao = RDBMSDAOFactory.getInstance().getTriggerLogDAO();
    public static TriggerLogVO logTriggerStarted(long eventId, int service, int triggerId, String triggerName, int eventTypeId, DomainVO domain)
    {
        TriggerLogVO logVO = new TriggerLogVO();
        logVO.setEventId(eventId);
        // The cast keeps only the low 16 bits, so a service above 32767 changes value; 70000 would
        // be stored as 4464.
        logVO.setService((short) service);
        logVO.setTriggerId(triggerId);
        logVO.setTriggerName(triggerName);
        logVO.setEventTypeId(eventTypeId);
        logVO.setStartTime(new Timestamp(System.currentTimeMillis()));
        logVO.setDomain(domain);
    
        try {
        	dao.insert(logVO);
        } catch (DAOException e) {
        	LOGGER.error(e.getMessage(), e);
        	e.printStackTrace();
        }
        return logVO;
    }

    public static void logTriggerSuccessful(TriggerLogVO logVO)
    {
        logTriggerFinished(logVO, TriggerStatus.SUCCESSFUL);
    }
    
    public static void logTriggerFailed(TriggerLogVO logVO)
    {
    	logTriggerFinished(logVO, TriggerStatus.FAILED);
    }
    
    private static void logTriggerFinished(TriggerLogVO logVO, TriggerStatus status)
    {
        long endTime = System.currentTimeMillis();
        
        logVO.setStatus(status.getCode());
        logVO.setEndTime(new Timestamp(endTime));
        // Duration in milliseconds from start to end; a start at 1000 and an end at 1250 give 250.
        logVO.setTimeTaken(endTime - logVO.getStartTime().getTime());
        
        try {
        	dao.update(logVO);
        } catch (DAOException e) {
        	LOGGER.error(e.getMessage(), e);
        	e.printStackTrace();
        }
    }
    
}
