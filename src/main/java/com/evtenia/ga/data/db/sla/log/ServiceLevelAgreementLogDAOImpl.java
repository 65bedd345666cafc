/*
 * Reads and writes SLA event rows in the dpa_sla_event_log table through JDBC, using a Connection
 * supplied by the caller and closing only the statements prepared here, never the connection.
 * Inserts draw a fresh event id and store a checksum computed from the value object, while reads
 * map rows back by column position through currentRowToVO, so SELECT_COLUMNS, the insert bind
 * order and that mapper must stay aligned. Listing uses either a database-paginated query or a
 * client-side skip-and-take scan, chosen by a system property. Other methods page out rows whose
 * indexed flag is unset, mark them, or reset every flag, and most failures are rethrown as
 * DAOException.
 */
package com.evtenia.ga.data.db.sla.log;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.dashboard.ServiceLevelAgreementStats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ServiceLevelAgreementLogDAOImpl {

    private static final String TABLE_NAME = "dpa_sla_event_log";

    /**
     * Column order is shared by the insert placeholders and by the positional reads in
     * currentRowToVO; reordering or adding a column here means updating both in step.
     */
    private static final String SELECT_COLUMNS = "event_id, event_time, sla_id, sla_name, domain_id, "
            + "status, cat_type, cat_obj_id, cat_obj_name, system_name, checksum";

    protected static void insertLogEvent(Connection connection, ServiceLevelAgreementLogVO sla) throws DAOException {

        PreparedStatement statement = null;

        try {

            statement = connection.prepareStatement("insert into " + TABLE_NAME + "(" + SELECT_COLUMNS
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // The id is taken from the sequence and written into the VO before any binding,
            // because generateChecksum below hashes the event id; computing the checksum first
            // would store a digest over the old id.
            sla.setEventId(ServiceLevelAgreementLogDAOImpl.getNextServiceLevelAgreementLogId());
            int paramNum = 0;
            statement.setLong(++paramNum, sla.getEventId());
            statement.setTimestamp(++paramNum, sla.getEventTime());
            statement.setInt(++paramNum, sla.getSlaId());
            statement.setString(++paramNum, sla.getSlaName());
            statement.setInt(++paramNum, sla.getDomain().getId());
            statement.setString(++paramNum, sla.getStatus().getCode());
            statement.setString(++paramNum, sla.getCategory().getCode());
            statement.setLong(++paramNum, sla.getCategoryObjectId());
            statement.setString(++paramNum, sla.getCategoryObjectName());
            statement.setString(++paramNum, sla.getSystemName());
            // The checksum is computed at insert time from the fields just bound, so it must be
            // the last value derived; isValid later recomputes it from the loaded row.
            statement.setString(++paramNum, sla.generateChecksum());

            // No commit is issued here, so the row becomes durable only according to the caller's
            // transaction handling on the supplied connection.
            statement.executeUpdate();

        } catch (Throwable t) {
            throw new DAOException(t.getMessage(), t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    /**
     * Counts rows matching the same filters and domain restriction used by the list query, so it
     * can size a page set for getServiceLevelAgreementLogs.
     */
    protected static int getServiceLevelAgreementLogCount(Connection connection, List<BaseFilter> filters,
            List<DomainVO> domains) throws DAOException {

        PreparedStatement statement = null;
        int count = 0;

        try {

            String queryString = "select count(*) from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(connection, false, filters);

            // The domain clause is appended after the filter clause, so its placeholders come
            // after the filter placeholders and must be bound in that order below.
            statement = connection.prepareStatement(queryString + RDBMSUtilities.getDomainWhereClause(domains, queryString, true));

            int paramNum = 0;
            // setFilterParameters returns the last index it used, and domain binding continues
            // from there; the domain call's return value is not needed because nothing else is
            // bound afterwards.
            paramNum = RDBMSUtilities.setFilterParameters(paramNum, statement, filters);

            RDBMSUtilities.addDomainParameters(paramNum, statement, domains);

            ResultSet rset = statement.executeQuery();
            if (rset.next()) {
                count = rset.getInt(1);
            }

        } catch (Throwable t) {

            throw new DAOException(t.getMessage(), t);

        } finally {

            RDBMSDataSource.closeStatement(statement);
        }

        return (count);
    }

    /**
     * begin is the number of rows to skip and offset is the page size, in both branches; for
     * example begin=20 and offset=10 returns rows 21 through 30 in the requested order.
     */
    protected static List<ServiceLevelAgreementLogVO> getServiceLevelAgreementLogs(Connection connection, List<BaseFilter> filters,
            List<DomainVO> domains, int begin, int offset, String orderByColumnName, SortOrder orderByDirection) throws DAOException {

        if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()) {
            return (getNonPaginatedLogs(connection, filters, domains, begin, offset, orderByColumnName, orderByDirection));
        } else {
            return (getPaginatedLogs(connection, filters, domains, begin, offset, orderByColumnName, orderByDirection));
        }
    }

    /**
     * Returns only MET and NOTMET counts for events in the half-open range beginDate <= event_time
     * < endDate, narrowed by domain, optional category, optional statuses and optional SLA name.
     */
    protected static ServiceLevelAgreementStats getServiceLevelAgreementStats(Connection connection, final Timestamp beginDate,
            final Timestamp endDate, final ServiceLevelAgreementCategory category, final String[] slaStatuses, final String slaName,
            final String domainName, final List<DomainVO> domains) throws DAOException {

        ServiceLevelAgreementStats stats = new ServiceLevelAgreementStats();

        // The domain clause directly follows the time range, which is why its parameters are bound
        // right after the two timestamps.
        String queryString = "select status, count(event_id) from " + TABLE_NAME
                + " where event_time >= ? and event_time < ?" + RDBMSUtilities.getDomainWhereClause(domains, true, true);

        // A null or ALL category adds no restriction; the same test is repeated at bind time and
        // both must stay identical or the placeholder count and bound values will disagree.
        if ((category != null) && !ServiceLevelAgreementCategory.ALL.equals(category)) {
            queryString += " and cat_type = ?";
        }

        // Emits one placeholder per status, for example two statuses give " and status in (?, ?)";
        // an empty or null array adds nothing.
        if ((slaStatuses != null) && (slaStatuses.length > 0)) {
            final StringBuilder restrictions = new StringBuilder();

            restrictions.append(" and status in (");
            boolean isFirst = true;
            for (int i0 = 0; i0 < slaStatuses.length; ++i0) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    restrictions.append(", ");
                }

                restrictions.append("?");
            }
            restrictions.append(")");

            queryString += restrictions.toString();
        }

        // An SLA name of "*" or "0", in any case, is treated as no name filter, as is an empty
        // name.
        if (StringUtilities.isNotEmpty(slaName) && !"*".equalsIgnoreCase(slaName) && !"0".equalsIgnoreCase(slaName)) {
            queryString += " and sla_name = ?";
        }

        if (StringUtilities.isNotEmpty(domainName)) {

        }

        // Grouping by status yields at most one row per stored status code, each with its count.
        queryString += " group by status";

        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(queryString);

            int paramNum = 0;

            statement.setTimestamp(++paramNum, beginDate);
            statement.setTimestamp(++paramNum, endDate);
            // Unlike the count method, the returned index is kept here because category, status
            // and name parameters still follow.
            paramNum = RDBMSUtilities.addDomainParameters(paramNum, statement, domains);

            if ((category != null) && !ServiceLevelAgreementCategory.ALL.equals(category)) {
                statement.setString(++paramNum, category.getCode());
            }

            if ((slaStatuses != null) && (slaStatuses.length > 0)) {

                for (String slaStatus : slaStatuses) {
                    statement.setString(++paramNum, slaStatus);
                }
            }

            if (StringUtilities.isNotEmpty(slaName) && !"*".equalsIgnoreCase(slaName) && !"0".equalsIgnoreCase(slaName)) {
                statement.setString(++paramNum, slaName);
            }

            if (StringUtilities.isNotEmpty(domainName)) {

            }

            ResultSet rset = statement.executeQuery();

            int metCount = 0;
            int notmetCount = 0;
            // Rows for statuses other than MET and NOTMET are read but ignored, and a status with
            // no row stays at zero; an unparsable status code throws from parseStatus and is
            // wrapped as DAOException.
            while (rset.next()) {
                ServiceLevelAgreementStatus status = parseStatus(rset.getString(1));
                int count = rset.getInt(2);
                if (ServiceLevelAgreementStatus.MET.equals(status)) {
                    metCount = count;
                } else if (ServiceLevelAgreementStatus.NOTMET.equals(status)) {
                    notmetCount = count;
                }
            }

            stats.setMet(metCount);
            stats.setNotMet(notmetCount);

        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return (stats);
    }

    /**
     * Loads a single event by id; an id with no row raises NoDataFoundException rather than
     * returning null.
     */
    protected static ServiceLevelAgreementLogVO getLogDetails(Connection connection, long eventId) throws DAOException {

        PreparedStatement statement = null;

        try {

            statement = connection.prepareStatement("select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where event_id = ?");

            statement.setLong(1, eventId);

            ResultSet rset = statement.executeQuery();

            if (!rset.next()) {
                throw (new NoDataFoundException("No Service Level Agreement log found: " + eventId));
            }

            return (currentRowToVO(rset));

        } catch (NoDataFoundException ndfe) {
            throw (ndfe);
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    /**
     * Counts events in the half-open range beginDate <= event_time < endDate, optionally for one
     * SLA id; a null slaId counts all SLAs.
     */
    protected static int getLogCount(Connection connection, Timestamp beginDate, Timestamp endDate, Integer slaId) throws DAOException {

        PreparedStatement statement = null;

        try {

            String q = "select count(*) from " + TABLE_NAME + " where event_time >= ? and event_time < ?";

            if (slaId != null) {
                q += " and sla_id=?";
            }

            statement = connection.prepareStatement(q);

            statement.setTimestamp(1, beginDate);
            statement.setTimestamp(2, endDate);
            // Index 3 is valid only because the sla_id clause was appended above under the same
            // null test.
            if (slaId != null) {
                statement.setInt(3, slaId);
            }

            ResultSet rset = statement.executeQuery();

            int count = 0;

            if (rset.next()) {
                count = rset.getInt(1);
            }

            return (count);

        } catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    /**
     * The cutoff is inclusive, unlike the half-open ranges above, so events stamped exactly at
     * oldestDate are returned; rows come back in no specified order and are all held in memory.
     */
    protected static List<ServiceLevelAgreementLogVO> getPurgeableLogs(Connection connection, Timestamp oldestDate) throws DAOException {

        PreparedStatement statement = null;

        List<ServiceLevelAgreementLogVO> slalist = null;

        try {

            statement = connection.prepareStatement("select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where event_time <=?");

            statement.setTimestamp(1, oldestDate);

            ResultSet rset = statement.executeQuery();

            slalist = new ArrayList<ServiceLevelAgreementLogVO>();

            while (rset.next()) {
                slalist.add(currentRowToVO(rset));
            }

            return (slalist);

        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    /**
     * Returns the number of rows removed, which is 0 when no event has that id and 1 when it
     * existed, since event_id is matched exactly.
     */
    protected static int delete(Connection connection, long logId) throws DAOException {

        PreparedStatement statement = null;

        try {

            int processed = 0;

            statement = connection.prepareStatement("delete from " + TABLE_NAME + " where event_id = ?");

            statement.setLong(1, logId);

            processed += statement.executeUpdate();

            return (processed);

        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    /**
     * Ids come from a data-source sequence helper, not from the table, so they are assigned before
     * the insert statement runs.
     */
    protected static long getNextServiceLevelAgreementLogId() throws DAOException {
        return (RDBMSDataSource.getNextLongForServiceLevelAgreementLog());
    }

    /**
     * Pulls a set of logs that have not yet been indexed
     * 
     * @param Connection connection, DB connection
     * @param int offset, the current page offset
     * @param int limit, how big the page size should be
     * @return List<IndexLogVO> list of indexable logs
     * @throws DAOException
     */
    protected static List<IndexLogVO> getUnindexedLogs(Connection connection, int offset, int limit) throws DAOException {
        // Ordering by event_id keeps successive offset and limit pages stable while no flags
        // change between calls.
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(RDBMSUtilities.buildPaginatedQuery("select " + SELECT_COLUMNS, "from " + TABLE_NAME, "where indexed = ?", "order by event_id asc", offset, limit));
            statement.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs = statement.executeQuery();
            List<IndexLogVO> indexLogs = new ArrayList<IndexLogVO>();
            while (rs.next()) {
                // currentRowToVO returns a ServiceLevelAgreementLogVO, which implements IndexLogVO
                // and so fits this list directly.
                indexLogs.add(currentRowToVO(rs));
            }
            return indexLogs;
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    /**
     * Sets the given indexed status on each listed event with one update per id, reusing one
     * prepared statement; an empty list issues no updates and an id with no row changes nothing.
     */
    protected static void updateIndexedStatus(Connection connection, List<AuditRecordID> slaLogs,
            AuditLogIndexStatus indexStatus) throws DAOException {
        PreparedStatement ps = null;
        String upd = "update " + TABLE_NAME + " set indexed=? where event_id=?";
        try {
            ps = connection.prepareStatement(upd);
            for (AuditRecordID slaId : slaLogs) {
                int param = 0;
                ps.setString(++param, indexStatus.getCode());
                ps.setLong(++param, slaId.getEntryId());
                ps.executeUpdate();
            }
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * With no where clause this flags every row in the table as not indexed, so the next
     * getUnindexedLogs pass starts from the full log.
     */
    protected static void resetIndexed(Connection connection) throws DAOException {
        PreparedStatement ps = null;
        String upd = "update " + TABLE_NAME + " set indexed=?";
        try {
            ps = connection.prepareStatement(upd);
            ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ps.executeUpdate();
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Reads the cursor's current row by position in SELECT_COLUMNS order, so the query must select
     * exactly those columns in that order; the caller must already have advanced the cursor with
     * next().
     */
    protected static ServiceLevelAgreementLogVO currentRowToVO(ResultSet rs) throws DAOException {

        try {

            ServiceLevelAgreementLogVO sla = new ServiceLevelAgreementLogVO();

            int paramNum = 0;

            sla.setEventId(rs.getLong(++paramNum));
            sla.setEventTime(rs.getTimestamp(++paramNum));
            sla.setSlaId(rs.getInt(++paramNum));
            sla.setSlaName(rs.getString(++paramNum));
            // The domain id is resolved through DomainWorker for every row rather than joined in
            // SQL.
            sla.setDomain(DomainWorker.getDomain(rs.getInt(++paramNum)));
            // Status and category parsing throw IllegalArgumentException on unknown codes, which
            // the catch below turns into DAOException.
            sla.setStatus(ServiceLevelAgreementStatus.parse(rs.getString(++paramNum)));
            sla.setCategory(ServiceLevelAgreementCategory.parse(rs.getString(++paramNum)));
            sla.setCategoryObjectId(rs.getLong(++paramNum));
            sla.setCategoryObjectName(rs.getString(++paramNum));
            sla.setSystemName(rs.getString(++paramNum));
            // The stored checksum is loaded as-is, not regenerated, so isValid can compare it
            // against a fresh digest.
            sla.setChecksum(rs.getString(++paramNum));

            return (sla);

        } catch (IllegalArgumentException iae) {
            throw new DAOException(iae.getMessage(), iae);
        } catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
    }

    // =================================================================================================================
    // Non Public Methods
    // =================================================================================================================

    private static List<ServiceLevelAgreementLogVO> getNonPaginatedLogs(Connection connection, List<BaseFilter> filters,
            List<DomainVO> domains, int begin, int offset, String orderByColumnName, SortOrder orderByDirection) throws DAOException {

        // Skips the first begin rows on the client side, then collects rows until offset of them
        // are gathered; every skipped row is still fetched from the database.
        PreparedStatement statement = null;
        List<ServiceLevelAgreementLogVO> slalist = new ArrayList<ServiceLevelAgreementLogVO>(100);

        try {

            String queryString = "select " + SELECT_COLUMNS + " from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(connection, false, filters);

            queryString += RDBMSUtilities.getDomainWhereClause(domains, queryString, true);

            // The sort column and direction are inserted into the SQL text, since ORDER BY targets
            // cannot be bound as parameters.
            statement = connection.prepareStatement(queryString + "order by " + orderByColumnName + " " + orderByDirection.getCode());

            int paramNum = 0;
            paramNum = RDBMSUtilities.setFilterParameters(paramNum, statement, filters);
            RDBMSUtilities.addDomainParameters(paramNum, statement, domains);

            ResultSet rset = statement.executeQuery();

            int count = 0;
            int index = 0;

            while (rset.next()) {

                // For example begin=5 skips five rows, so the sixth row fetched is the first one
                // added.
                if (index < begin) {
                    ++index;
                    continue;
                } else {

                    slalist.add(currentRowToVO(rset));

                    ++count;

                    // Stopping here avoids reading the rest of the result once the page is full.
                    if (count >= offset) {
                        break;
                    }
                }
            }

        } catch (Throwable t) {
            throw new DAOException(t.getMessage(), t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return (slalist);

    }

    /**
     * Leaves skipping and page size to the database by wrapping the select in buildPaginatedQuery
     * with begin and offset, so every row returned belongs to the page.
     */
    private static List<ServiceLevelAgreementLogVO> getPaginatedLogs(Connection connection, List<BaseFilter> filters,
            List<DomainVO> domains, int begin, int offset, String orderByColumnName, SortOrder orderByDirection) throws DAOException {

        PreparedStatement statement = null;
        List<ServiceLevelAgreementLogVO> slalist = new ArrayList<ServiceLevelAgreementLogVO>(100);
        try {

            String sc = "select " + SELECT_COLUMNS;
            String fc = "from " + TABLE_NAME;
            String wc = RDBMSUtilities.getFiltersClause(connection, false, filters);

            // The domain clause is appended to the filter clause as one where clause, so filter
            // parameters are bound before domain parameters.
            wc += RDBMSUtilities.getDomainWhereClause(domains, wc, true);

            statement = connection.prepareStatement(RDBMSUtilities.buildPaginatedQuery(sc, fc, wc,
                    "order by " + orderByColumnName + " " + orderByDirection.getCode(), begin, offset));

            int paramNum = 0;
            paramNum = RDBMSUtilities.setFilterParameters(paramNum, statement, filters);
            RDBMSUtilities.addDomainParameters(paramNum, statement, domains);

            ResultSet rset = statement.executeQuery();

            while (rset.next()) {

                slalist.add(currentRowToVO(rset));
            }

        } catch (Throwable t) {

            throw new DAOException(t.getMessage(), t);

        } finally {

            RDBMSDataSource.closeStatement(statement);
        }

        return (slalist);
    }

    /**
     * Delegates to ServiceLevelAgreementStatus.parse, which throws IllegalArgumentException on
     * codes it does not recognise.
     */
    private static ServiceLevelAgreementStatus parseStatus(final String status) throws IllegalArgumentException {
        return ServiceLevelAgreementStatus.parse(status);
    }

    /**
     * Counts rows whose indexed flag holds the NOT_INDEXED code, the same rows getUnindexedLogs
     * pages through; 0 is returned if no row matches.
     */
    protected static int getUnindexedLogCount(Connection connection) throws DAOException {
        int count = 0;
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("select count(*) from " + TABLE_NAME + " where indexed=?");
            ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
        return (count);
    }

}
