/*
 * Declares the persistence operations for antivirus scan logs: all rows of an event, one event and
 * file pair, filtered search, reading and purging rows older than a timestamp, a validity check on
 * one log, and inserting a list of logs.
 */
package com.evtenia.ga.service.log.antivirus;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;

import java.sql.Timestamp;
import java.util.List;

public interface AntivirusAuditLogPersistenceService {

    public List<AntivirusAuditLogVO> getLogs(long eventId) throws DAOException;

    public AntivirusAuditLogVO getDetails(long eventId, short fileId) throws DAOException;

    public GenericSearchResults<AntivirusAuditLogVO> search(FilterRequest request) throws DAOException;

    public ResultSetContext getLogsBeforeDate(Timestamp startTime);

    public int purgeLogs(Timestamp cal) throws DAOException;

    public boolean isValid(AntivirusAuditLogVO antivirusAuditLogVO);

    public void insert(List<AntivirusAuditLogVO> antivirusAuditLogVO) throws DAOException;
}
