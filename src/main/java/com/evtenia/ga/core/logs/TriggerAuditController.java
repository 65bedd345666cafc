/*
 * Pages through trigger log records: it counts matches for the request's filters, domains and
 * trigger ID, derives an offset from that count and the page size, and fetches a page only when
 * the count is above zero, all on one connection that is released in finally.
 */
package com.evtenia.ga.core.logs;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.triggers.TriggerLogDAO;
import com.evtenia.ga.ui.admin.triggers.TriggerLogSearchRequest;
import com.evtenia.ga.ui.admin.triggers.TriggerLogSearchResults;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;

public class TriggerAuditController {

    protected static TriggerLogSearchResults search(TriggerLogSearchRequest searchRequest) throws DAOException {
        Connection conn = null;
        TriggerLogSearchResults result = new TriggerLogSearchResults();
        int numberOfAuditLogRecords = 0;

        try {
            conn = RDBMSDataSource.getConnection();

            // Get total number of records
            numberOfAuditLogRecords = TriggerLogDAO.searchCount(conn, searchRequest.getFilters(), searchRequest.getDomains(), searchRequest.getTriggerId());

            // Determine proper offset
            int offset = LazyDataUtilities.determineProperOffset(numberOfAuditLogRecords, searchRequest.getItemsPerPage(), searchRequest.getOffset());
            // The adjusted offset is stored back in the request, so the page query below and the
            // caller use it instead of the requested one.
            searchRequest.setOffset(offset);

            // Prepare and return result object
            result.setTotalRecords(numberOfAuditLogRecords);
            // Find trigger log records if more than zero records are returned
            if (numberOfAuditLogRecords > 0) {
                result.setLogs(TriggerLogDAO.search(conn, searchRequest.getFilters(), searchRequest.getDomains(), searchRequest.getOffset(), searchRequest.getItemsPerPage(),
                        searchRequest.getSortColumn(), searchRequest.getSortOrder(), searchRequest.getTriggerId()));
            }
        } catch(DAOException e) {
            // A DAOException is rethrown as is and any other exception is wrapped in a new one, so
            // callers receive only DAOException for any Exception raised here.
            throw e;
        }catch (Exception e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return result;
    }
}
