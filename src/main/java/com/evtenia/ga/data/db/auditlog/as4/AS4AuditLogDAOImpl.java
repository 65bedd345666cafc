/*
 * Reads and writes AS4 audit log rows in the dpa_as4_audit_log table. Every method works on a JDBC
 * connection passed in by the caller, except searchByTrackingId, which opens and closes its own.
 * insert binds a record's fields in ALL_COLUMNS order, truncating long text and writing the
 * shorter values back to the record before its checksum is generated, and currentRowToLogVO maps a
 * row back by column position for the queries that return records. Listing reads go through
 * getAuditLogs, which picks database-side or in-memory paging from a system property, while
 * getSortColumn limits sorting to a known column name. A separate indexed flag is tracked through
 * getUnindexedLogs, getUnindexedLogCount, updateIndexedStatus and resetIndex.
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.webusers.AS4ReceiptType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * All data access is through static methods on a class with no fields, so no state is shared
 * between calls.
 */
public class AS4AuditLogDAOImpl {

    private static final String TABLE_NAME = "dpa_as4_audit_log";

    /**
     * These 33 column names are in a fixed order used by insert and by the detail, tracking-id,
     * date and unindexed queries, and getSortColumn accepts only these names. The order must stay
     * in step with the bind order in insert and the read order in currentRowToLogVO, because both
     * work by position.
     */
    private static final String ALL_COLUMNS =
            "event_id, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, "
            + "command, event_type, time_taken, remarks, message_id, compressed, signature_algorithm, encryption_algorithm, "
            + "receipt_type, receipt_signed, receipt_sent, from_id, from_party_type, from_role, to_id, to_party_type, "
            + "to_role, system_name, user_id, mpc, domain_id, file_path, checksum";

    /**
     * Holds one placeholder per column of ALL_COLUMNS, so adding a column means adding a ? here
     * and a bind in insert at the same position.
     */
    private static final String ALL_COLUMN_VALUES =
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";

    /**
     * Insert an audit log entry.
     *
     * @param connection a connection
     * @param auditLog an audit log object to be saved
     * @throws DAOException on error
     */
    protected static void insert(Connection connection, AS4AuditLogVO auditLog) throws DAOException {
        PreparedStatement stmt = null;

        try {
            //@formatter:off
            stmt = connection.prepareStatement("insert into " + TABLE_NAME + " (" + ALL_COLUMNS 
                                                                                + ") values (" + ALL_COLUMN_VALUES + ")");
            
            //@formatter:on

            int paramIndex = 0;
            // Parameters are bound with a pre-incremented index starting at 1, in exactly the
            // order of ALL_COLUMNS, and event_id is supplied by the record rather than generated
            // by the statement.
            stmt.setLong(++paramIndex, auditLog.getEventId());
            stmt.setTimestamp(++paramIndex, auditLog.getStartTime());
            stmt.setTimestamp(++paramIndex, auditLog.getEndTime());
            // The severity is stored as a one-character string, and currentRowToLogVO reads it
            // back with charAt(0).
            stmt.setString(++paramIndex, String.valueOf(auditLog.getSeverity()));
            stmt.setString(++paramIndex, auditLog.getLocalIPAddress());
            stmt.setInt(++paramIndex, auditLog.getLocalPort());
            stmt.setString(++paramIndex, auditLog.getRemoteIPAddress());
            stmt.setInt(++paramIndex, auditLog.getRemotePort());
            // The tracking id goes into the session_id column, which is the column
            // searchByTrackingId queries.
            stmt.setString(++paramIndex, auditLog.getTrackingId());

            String user = auditLog.getUser();

            // A user name longer than 64 characters is cut to its first 64, so a 70-character name
            // keeps characters 0 to 63. The record is updated to match what is stored, and a null
            // name passes through unchanged.
            if((user != null) && (user.length() > 64)) {
                user = user.substring(0, 64);
                auditLog.setUser(user);
            }

            stmt.setString(++paramIndex, user);
            stmt.setInt(++paramIndex, auditLog.getCommand());
            stmt.setInt(++paramIndex, auditLog.getEventType());
            stmt.setLong(++paramIndex, auditLog.getTimeTaken());

            // Null characters are scrubbed before the remarks are chopped to 256 characters, so
            // the limit applies to the cleaned text.
            String remarks = RDBMSUtilities.scrubNullChars(auditLog.getRemarks());
            remarks = StringUtilities.chop(remarks, 256);
            stmt.setString(++paramIndex, remarks);
            // also log the chopped one
            auditLog.setRemarks(remarks);

            stmt.setString(++paramIndex, auditLog.getMessageId());
            // compressed
            stmt.setString(++paramIndex, RDBMSUtilities.getBooleanAsString(auditLog.isCompressed()));
            // signature_algorithm
            stmt.setString(++paramIndex, auditLog.getSignatureAlgorithm());
            // encryption_algorithm
            stmt.setString(++paramIndex, auditLog.getEncryptionAlgorithm());
            // receipt_type
            String receiptType = null;

            // A missing receipt type is stored as SQL NULL; otherwise its code is stored, which
            // AS4ReceiptType.parse turns back into the type on read.
            if(auditLog.getReceiptType() != null) {
                receiptType = auditLog.getReceiptType().getCode();
            }

            stmt.setString(++paramIndex, receiptType);
            // receipt_signed
            stmt.setString(++paramIndex, RDBMSUtilities.getBooleanAsString(auditLog.isReceiptSigned()));
            // receipt_sent
            stmt.setString(++paramIndex, RDBMSUtilities.getBooleanAsString(auditLog.isReceiptSent()));
            // from_id
            String fromId = StringUtilities.chop(auditLog.getFromId(), 128);
            // Each party field from from_id to to_role is cut to 128 characters and the cut value
            // written back to the record, the same pattern used for remarks.
            stmt.setString(++paramIndex, fromId);
            // also log the chopped one
            auditLog.setFromId(fromId);
            // from_party_type
            String fromPartyType = StringUtilities.chop(auditLog.getFromPartyType(), 128);
            stmt.setString(++paramIndex, fromPartyType);
            // also log the chopped one
            auditLog.setFromPartyType(fromPartyType);
            // from_role
            String fromRole = StringUtilities.chop(auditLog.getFromRole(), 128);
            stmt.setString(++paramIndex, fromRole);
            // also log the chopped one
            auditLog.setFromRole(fromRole);
            // to_id
            String toId = StringUtilities.chop(auditLog.getToId(), 128);
            stmt.setString(++paramIndex, toId);
            // also log the chopped one
            auditLog.setToId(toId);
            // to_party_type
            String toPartyType = StringUtilities.chop(auditLog.getToPartyType(), 128);
            stmt.setString(++paramIndex, toPartyType);
            // also log the chopped one
            auditLog.setToPartyType(toPartyType);
            // to_role
            String toRole = StringUtilities.chop(auditLog.getToRole(), 128);
            stmt.setString(++paramIndex, toRole);
            // also log the chopped toRole
            auditLog.setToRole(toRole);


            // The system name has the tightest limit here, 20 characters.
            String systemName = StringUtilities.chop(auditLog.getSystemName(), 20);
            stmt.setString(++paramIndex, systemName);
            // also log the chopped one
            auditLog.setSystemName(systemName);
            // user_id
            stmt.setInt(++paramIndex, auditLog.getUserID());
            // mpc
            String mpc = StringUtilities.chop(auditLog.getMpc(), 128);
            stmt.setString(++paramIndex, mpc);
            // also log the chopped one
            auditLog.setMpc(mpc);
            // domain
            stmt.setInt(++paramIndex, auditLog.getDomainId());
            // file_path
            String path = null;

            // Only a non-null body path is chopped to 256 characters and written back, so a null
            // path is bound as SQL NULL.
            if(auditLog.getBodyXmlPath() != null) {
                path = StringUtilities.chop(auditLog.getBodyXmlPath(), 256);
                // also log the chopped one
                auditLog.setBodyXmlPath(path);
            }

            // The checksum is generated last, after every truncated value has been written back to
            // auditLog, so any field it reads already holds the value that is stored.
            stmt.setString(++paramIndex, path);
            // checksum
            stmt.setString(++paramIndex, auditLog.generateChecksum());
            // No commit is issued here, so whether the row is committed depends on the caller's
            // connection settings.
            stmt.executeUpdate();
        }
        catch(SQLException e) {
            // SQL failures are wrapped in DAOException with the driver's message, and the finally
            // block closes the statement on both paths.
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Both branches take start rows to skip and at most limit rows to return, sorted by column in
     * the given order. BYPASS_PAGINATED_QUERIES chooses between paging built into the SQL and
     * reading the whole sorted result and paging it in Java.
     */
    protected static List<AuditLogVO> getAuditLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int start,
                                                   int limit, String column, SortOrder order) throws DAOException {
        if(SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()){
            return getNonPaginatedAuditLogs(connection, filters, domains, start, limit, column, order);
        } else {
            return getPaginatedAuditLogs(connection, filters, domains, start, limit, column, order);
        }
    }

    /**
     * Counts the rows matching the filter and domain clauses, which are built the same way as in
     * the two listing queries.
     */
    protected static int getAuditLogCount(Connection connection, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException {
        int count = 0;
        PreparedStatement stmt = null;

        try {
            String query = "select count(*) from " + TABLE_NAME;
            query += RDBMSUtilities.getFiltersClause(connection, false, filters);
            // domain clause
            query += RDBMSUtilities.getDomainWhereClause(domains, query, true);
            stmt = connection.prepareStatement(query);
            // Filter values are bound first, and the index returned is where the domain values
            // start, matching the order in which the two clauses were appended to the query.
            int paramIndex = RDBMSUtilities.setFilterParameters(0, stmt, filters);
            RDBMSUtilities.addDomainParameters(paramIndex, stmt, domains);
            ResultSet rs = stmt.executeQuery();

            // Without a group by, count(*) returns one row, so a filter that matches nothing
            // yields 0 here.
            if(rs.next()) {
                count = rs.getInt(1);
            }
            else {
                throw new NoDataFoundException("Nothing to Count");
            }
        }
        catch(SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

        return count;
    }

    /**
     * Loads one record by event_id, and an unknown id ends in NoDataFoundException rather than a
     * null return.
     */
    protected static AS4AuditLogVO getDetails(Connection connection, long eventId) throws DAOException {
        PreparedStatement stmt = null;

        try {
            //@formatter:off
            String query = "select " + ALL_COLUMNS + " from "
                            + TABLE_NAME 
                            + " where event_id=?";
            //@formatter:on
            stmt = connection.prepareStatement(query);
            int paramIndex = 0;
            stmt.setLong(++paramIndex, eventId);

            ResultSet rs = stmt.executeQuery();

            if(rs.next()) {
                return currentRowToLogVO(rs);
            }
            else {
                throw new NoDataFoundException("Audit log not found");
            }
        }
        catch(SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Hands the select list, from part, combined filter and domain where-fragment, order-by, start
     * and limit to RDBMSUtilities.buildPaginatedQuery, which builds the paged SQL.
     */
    private static List<AuditLogVO> getPaginatedAuditLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int start,
                                                          int limit, String column, SortOrder order) throws DAOException {
        PreparedStatement stmt = null;
        List<AuditLogVO> auditLogs = new ArrayList<AuditLogVO>(100);

        try {
            //@formatter:off
            String preSelect = "select "
                                + "+ event_id, start_time, end_time, severity, local_ip, local_port, remote_ip, "
                                + "remote_port, session_id, user_name, command, event_type, time_taken, remarks, "
                                + "message_id, compressed, signature_algorithm, encryption_algorithm, receipt_type, "
                                + "receipt_signed, receipt_sent, from_id, from_party_type, from_role, to_id, to_party_type, "
                                + "to_role, system_name, user_id, mpc, domain_id, file_path, checksum";
            
            String selectBody = "from " + TABLE_NAME;
            
            String fcw = RDBMSUtilities.getFiltersClause(connection, false, filters);
            fcw += RDBMSUtilities.getDomainWhereClause(domains, fcw, true);
            //@formatter:on

            String orderBy = "order by " + getSortColumn(column) + " " + order.getCode();
            // The sort column passes through getSortColumn, so only a name from ALL_COLUMNS is put
            // into the SQL text, while the direction comes from the SortOrder code.
            String query = RDBMSUtilities.buildPaginatedQuery(preSelect, selectBody, fcw, orderBy, start, limit);
            stmt = connection.prepareStatement(query);
            // Binding follows the same order as the clauses: filter values first, then domain
            // values from the returned index.
            int paramIndex = RDBMSUtilities.setFilterParameters(0, stmt, filters);
            RDBMSUtilities.addDomainParameters(paramIndex, stmt, domains);
            ResultSet rs = stmt.executeQuery();

            while(rs.next()) {
                AuditLogVO auditLog = currentRowToLogVO(rs);
                auditLogs.add(auditLog);
            }
        }
        catch(Throwable e) {
            // Catching Throwable also turns the IllegalArgumentException from getSortColumn into a
            // DAOException.
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

        return auditLogs;
    }

    /**
     * Runs the whole filtered, sorted query and pages in Java by stepping through the cursor.
     */
    private static List<AuditLogVO> getNonPaginatedAuditLogs(Connection connection, List<BaseFilter> filters, List<DomainVO> domains, int start,
                                                             int limit, String column, SortOrder order) throws DAOException {
        PreparedStatement stmt = null;
        List<AuditLogVO> auditLogs = new ArrayList<AuditLogVO>(100);

        try {
            //@formatter:off
            String query = "select "
                            + "event_id, start_time, end_time, severity, local_ip, local_port, remote_ip, "
                            + "remote_port, session_id, user_name, command, event_type, time_taken, remarks, "
                            + "message_id, compressed, signature_algorithm, encryption_algorithm, receipt_type, "
                            + "receipt_signed, receipt_sent, from_id, from_party_type, from_role, to_id, to_party_type, "
                            + "to_role, system_name, user_id, mpc, domain_id, file_path, checksum";
            
            query += " from " + TABLE_NAME;
                                
            query += RDBMSUtilities.getFiltersClause(connection, false, filters);
            // domain clause
            query += RDBMSUtilities.getDomainWhereClause(domains, query, true);
            //@formatter:on
            query = query + "order by " + getSortColumn(column) + " " + order.getCode();
            stmt = connection.prepareStatement(query);
            int paramIndex = RDBMSUtilities.setFilterParameters(0, stmt, filters);
            RDBMSUtilities.addDomainParameters(paramIndex, stmt, domains);
            ResultSet rs = stmt.executeQuery();

            // skipped counts rows passed over and count counts rows kept. With start 20 and limit
            // 10, rows 1 to 20 are passed over, rows 21 to 30 are kept, and reading stops after
            // the 30th row without fetching the rest.
            int count = 0;
            int skipped = 0;

            while(rs.next()) {
                if(skipped < start) {
                    ++skipped;
                }
                else {
                    AuditLogVO auditLog = currentRowToLogVO(rs);
                    auditLogs.add(auditLog);

                    // Because of the pre-increment, the loop breaks right after the limit-th row
                    // is added.
                    if(++count >= limit) {
                        break;
                    }
                }
            }
        }
        catch(Throwable e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

        return auditLogs;
    }

    /**
     * Returns the events for one tracking id at or after minDate, newest first, paged in Java the
     * same way as getNonPaginatedAuditLogs. It takes its own connection from RDBMSDataSource and
     * releases both the connection and the statement in finally.
     */
    protected static List<AS4AuditLogVO> searchByTrackingId(String trackingId, Timestamp minDate, int start, int limit)
            throws DAOException {
        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            connection = RDBMSDataSource.getConnection();
            //@formatter:off
            String query = "select " + ALL_COLUMNS + " from "
                            + TABLE_NAME 
                            + " where start_time>=? and session_id=?"
                            + " order by start_time desc";
            //@formatter:on
            stmt = connection.prepareStatement(query);
            // minDate is parameter 1 and trackingId is parameter 2, following the order of the
            // placeholders in the where clause.
            stmt.setTimestamp(1, minDate);
            stmt.setString(2, trackingId);
            ResultSet rs = stmt.executeQuery();
            // The list is sized for limit rows, the most the loop can add.
            List<AS4AuditLogVO> auditLogs = new ArrayList<AS4AuditLogVO>(limit);
            int count = 0;
            int skipped = 0;

            while(rs.next()) {
                if(skipped < start) {
                    ++skipped;
                }
                else {
                    AS4AuditLogVO auditLog = currentRowToLogVO(rs);
                    auditLogs.add(auditLog);

                    if(++count >= limit) {
                        break;
                    }
                }
            }

            return auditLogs;
        }
        catch(SQLException e) {
            // Only SQLException is caught here; any other exception propagates after the finally
            // block has released the connection.
            throw new DAOException(e);
        }
        finally {
            RDBMSDataSource.close(connection, stmt);
        }
    }

    /**
    * Get a ResultSetContext object that contains a SQL query that retrieves
    * all audit log records older than the given date.
    *
    * @param connection
    * @param maxDate pre-truncated date to remove log entries older than
    * @return instance of ResultSetContext.
    */
    protected static ResultSetContext getAuditLogsBeforeDate(Connection connection, Timestamp maxDate) {
        // Returns the open result set inside a ResultSetContext instead of a list, so the caller
        // can step through old records oldest first. Nothing in this method closes the statement
        // or the result set.
        ResultSetContext rctx = new ResultSetContext();
        rctx.setConnection(connection);
        PreparedStatement stmt = null;

        try {
            //@formatter:off
            String query = "select " + ALL_COLUMNS + " from "
                            + TABLE_NAME 
                            + " where start_time<?"
                            + " order by start_time";
            
            //@formatter:on
            stmt = connection.prepareStatement(query);
            // The statement is stored in the context before executing, so the context holds it
            // even if executeQuery fails.
            rctx.setStmt(stmt);
            int paramIndex = 0;
            stmt.setTimestamp(++paramIndex, maxDate);
            rctx.setRs(stmt.executeQuery());
        }
        catch(SQLException ex) {
            // Failures are recorded in the context rather than thrown, so the caller has to check
            // the context for an exception before using the result set.
            rctx.setException(new DAOException(ex.getMessage(), ex));
        }

        return rctx;
    }

    /**
     * Delete any audit logs earlier than the date given.
     *
     * @param connection
     * @param maxDate
     * @return the number of audit log entries that were deleted
     * @throws DAOException
     */
    protected static int purge(Connection connection, Timestamp maxDate) throws DAOException {
        // Uses a strict less-than, so a row whose start_time equals maxDate is kept; this selects
        // the same rows that getAuditLogsBeforeDate returns.
        PreparedStatement stmt = null;

        try {
            //@formatter:off
            String query = "delete from " + TABLE_NAME 
                            + " where start_time<?";
            //@formatter:on

            stmt = connection.prepareStatement(query);
            int paramIndex = 0;
            stmt.setTimestamp(++paramIndex, maxDate);

            // executeUpdate returns the number of deleted rows, and that number is the method's
            // result.
            return stmt.executeUpdate();
        }
        catch(SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Pages through records whose indexed flag is NOT_INDEXED, ordered by event_id ascending so
     * that consecutive pages follow a fixed order.
     */
    protected static List<IndexLogVO> getUnindexedLogs(Connection connection, int start, int limit) throws DAOException {
        PreparedStatement stmt = null;

        try {
            String preSelect = "select " + ALL_COLUMNS;
            String selectBody = "from " + TABLE_NAME;
            String where = "where indexed = ?";
            String orderBy = "order by event_id asc";
            String query = RDBMSUtilities.buildPaginatedQuery(preSelect, selectBody, where, orderBy, start, limit);
            stmt = connection.prepareStatement(query);
            // The status code bound here is the same one getUnindexedLogCount counts and
            // resetIndex writes.
            stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs = stmt.executeQuery();
            List<IndexLogVO> logs = new ArrayList<IndexLogVO>();

            while(rs.next()) {
                // currentRowToLogVO returns an AS4AuditLogVO, and it is added directly to the
                // IndexLogVO list, so that type is a kind of IndexLogVO.
                logs.add(currentRowToLogVO(rs));
            }

            return logs;
        }
        catch(Throwable e) {
            throw new DAOException(e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Counts the same rows that getUnindexedLogs pages through.
     */
    protected static int getUnindexedLogCount(Connection connection) throws DAOException {
        int count = 0;
        PreparedStatement stmt = null;

        try {
            stmt = connection.prepareStatement("select count(*) from " + TABLE_NAME + " where indexed=?");
            stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs = stmt.executeQuery();

            if(rs.next()) {
                count = rs.getInt(1);
            }
            else {
                throw new NoDataFoundException("Nothing to Count");
            }
        }
        catch(SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

        return count;
    }

    /**
     * Reuses one prepared statement and runs one update per id, binding the new status and the
     * record id each time, so an empty list issues no update.
     */
    protected static void updateIndexedStatus(Connection connection, List<AuditRecordID> ids, AuditLogIndexStatus idx)
            throws DAOException {
        PreparedStatement stmt = null;
        String sql = "update " + TABLE_NAME + " set indexed=? where event_id=?";

        try {
            stmt = connection.prepareStatement(sql);

            for(AuditRecordID id : ids) {
                int paramIndex = 0;
                stmt.setString(++paramIndex, idx.getCode());
                stmt.setLong(++paramIndex, id.getEntryId());
                stmt.executeUpdate();
            }
        }
        catch(Throwable e) {
            // If an update fails partway through the list, the ids before it have already been
            // updated on this connection.
            throw new DAOException(e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * The statement has no where clause, so every row is set to NOT_INDEXED and will be returned
     * again by getUnindexedLogs.
     */
    protected static void resetIndex(Connection connection) throws DAOException {
        PreparedStatement stmt = null;
        String sql = "update " + TABLE_NAME + " set indexed=?";

        try {
            stmt = connection.prepareStatement(sql);
            int paramIndex = 0;
            stmt.setString(++paramIndex, AuditLogIndexStatus.NOT_INDEXED.getCode());
            stmt.executeUpdate();
        }
        catch(Throwable e) {
            throw new DAOException(e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Maps a requested sort column to its spelling in ALL_COLUMNS by a trimmed, case-insensitive
     * match; for example, " Start_Time" returns "start_time".
     */
    private static String getSortColumn(String column) {
        if(column != null) {
            for(String name : ALL_COLUMNS.split(",")) {
                if(name.trim().equalsIgnoreCase(column.trim())) {
                    return name.trim();
                }
            }
        }

        // A null or unknown name is rejected, so no text other than a listed column name reaches
        // the order-by clause.
        throw new IllegalArgumentException("Invalid sort column: " + column);
    }

    /**
     * Reads columns by position 1 to 33, so every query that feeds it must select these columns in
     * the order of ALL_COLUMNS.
     */
    private static AS4AuditLogVO currentRowToLogVO(ResultSet rs) throws DAOException {
        try {
            AS4AuditLogVO log = new AS4AuditLogVO();
            // event_id, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port,
            // session_id, user_name, command, event_type, time_taken, remarks, message_id, compressed,
            // signature_algorithm, encryption_algorithm, receipt_type, receipt_signed, receipt_sent,
            // from_id, from_party_type, from_role, to_id, to_party_type, to_role, system_name, user_id, mpc,
            // domain_id, file_path, checksum
            int colIndex = 0;
            log.setEventId(rs.getLong(++colIndex));
            log.setStartTime(rs.getTimestamp(++colIndex));
            log.setEndTime(rs.getTimestamp(++colIndex));

            // The severity is the first character of the stored string, the reverse of
            // String.valueOf in insert.
            char severity = rs.getString(++colIndex).charAt(0);
            log.setSeverity(severity);
            log.setLocalIPAddress(rs.getString(++colIndex));
            log.setLocalPort(rs.getInt(++colIndex));
            log.setRemoteIPAddress(rs.getString(++colIndex));
            log.setRemotePort(rs.getInt(++colIndex));

            log.setTrackingId(rs.getString(++colIndex));
            // since Oracle converts empty string to null, we store an "empty"
            // string
            // as a " ". We have to undo that.
            String userName = RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++colIndex));
            log.setUser(userName);
            log.setCommand(rs.getInt(++colIndex));
            log.setEventType(rs.getInt(++colIndex));
            log.setTimeTaken(rs.getLong(++colIndex));
            log.setRemarks(rs.getString(++colIndex));
            // message_id
            log.setMessageId(rs.getString(++colIndex));

            // compressed
            boolean boolValue = RDBMSUtilities.getStringAsBoolean(rs.getString(++colIndex));
            log.setCompressed(boolValue);
            // signature_algorithm
            String value = rs.getString(++colIndex);

            // A null algorithm column leaves the setter uncalled, so the new record keeps whatever
            // value it already holds.
            if(value != null) {
                log.setSignatureAlgorithm(value);
            }

            // encryption_algorithm
            value = rs.getString(++colIndex);

            if(value != null) {
                log.setEncryptionAlgorithm(value);
            }

            // receipt_type
            value = rs.getString(++colIndex);

            // A non-null code is turned back into the receipt type with AS4ReceiptType.parse, the
            // reverse of getCode in insert.
            if(value != null) {
                AS4ReceiptType type = AS4ReceiptType.parse(value);
                log.setReceiptType(type);
            }

            // receipt_signed
            boolValue = RDBMSUtilities.getStringAsBoolean(rs.getString(++colIndex));
            log.setReceiptSigned(boolValue);
            // receipt_sent
            boolValue = RDBMSUtilities.getStringAsBoolean(rs.getString(++colIndex));
            log.setReceiptSent(boolValue);
            // from_id
            log.setFromId(rs.getString(++colIndex));
            // from_party_type
            log.setFromPartyType(rs.getString(++colIndex));
            // from_role
            log.setFromRole(rs.getString(++colIndex));
            // to_id
            log.setToId(rs.getString(++colIndex));
            // to_party_type
            log.setToPartyType(rs.getString(++colIndex));
            // to_role
            log.setToRole(rs.getString(++colIndex));
            // system_name
            log.setSystemName(rs.getString(++colIndex));
            // user_id
            log.setUserID(rs.getInt(++colIndex));
            // mpc
            log.setMpc(rs.getString(++colIndex));
            // domain_id
            int idx = rs.getInt(++colIndex);
            // The stored domain id is resolved to a domain object through DomainWorker instead of
            // being kept as a number.
            log.setDomain(DomainWorker.getDomain(idx));
            // file_path
            log.setBodyXmlPath(rs.getString(++colIndex));
            // checksum 
            log.setChecksum(rs.getString(++colIndex));

            return log;
        }
        catch(SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    public AS4AuditLogDAOImpl() {}
}
