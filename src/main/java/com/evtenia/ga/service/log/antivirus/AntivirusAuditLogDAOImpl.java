/*
 * Stores and reads antivirus scan log rows, one row per file of an event, in a single table
 * through static JDBC helpers that each take a connection from the caller. Writes bind values in
 * the fixed ALL_COLUMNS order, and currentRowToLogVO reads rows back by the same positions, so the
 * column list, the placeholders, the insert bindings and the row mapper must change together.
 * Optional scan details are stored as Gson JSON compressed with gzip in a binary column. Other
 * helpers count and page filtered rows, count by domain, read and delete rows older than a cutoff,
 * and track an indexed flag on each row.
 */
package com.evtenia.ga.service.log.antivirus;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AntivirusAuditLogDAOImpl {

    private static final String TABLE_NAME = "dpa_content_scan_log";

    /**
     * Nineteen columns, in the order that insert binds and currentRowToLogVO reads; sortColumn
     * also uses this list as the set of allowed sort columns.
     */
    private static final String ALL_COLUMNS = " event_id, file_id, domain_id, start_time, end_time, time_taken, status, command, event_type, service, file_name, file_path, file_size, unreachable, scanner_status_code, http_status_code, remarks, scan_info, checksum ";
    /**
     * The same columns without scan_info and checksum, 17 in all, so rows selected with this list
     * do not match the 19-position layout that currentRowToLogVO reads.
     */
    private static final String ALL_ARCHIVE_COLUMNS = " event_id, file_id, domain_id, start_time, end_time, time_taken, status, command, event_type, service, file_name, file_path, file_size, unreachable, scanner_status_code, http_status_code, remarks ";
    /**
     * One placeholder for each of the 19 entries in ALL_COLUMNS; adding a column means adding a
     * placeholder here too.
     */
    private static final String ALL_COLUMN_VALUES = " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ";

    /**
     * Returns every file row of one event in database order, and an empty list when the event has
     * no rows.
     */
    protected static List<AntivirusAuditLogVO> getDetails(Connection conn, long eventId) throws DAOException {
        String query = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " where event_id=?";
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            int index = 0;
            stmt.setLong(++index, eventId);
            try (ResultSet rs = stmt.executeQuery()) {
                List<AntivirusAuditLogVO> results = new ArrayList<>();
                while (rs.next()) {
                    results.add(currentRowToLogVO(rs));
                }
                return results;
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Selects by the pair of event id and file id and maps only the first row returned; no row
     * ends in NoDataFoundException.
     */
    protected static AntivirusAuditLogVO getDetails(Connection conn, long eventId, short fileId) throws DAOException {
        String query = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " where event_id=? and file_id=?";
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            int index = 0;
            stmt.setLong(++index, eventId);
            stmt.setShort(++index, fileId);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return currentRowToLogVO(rs);
                } else {
                    throw new NoDataFoundException("No antivirus log for event id: " + eventId + " and fileId: " + fileId);
                }
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    protected static int getAuditLogCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException {
        // The domain clause is built from the filter text already in the query and then appended
        // to it, so filter conditions come before domain conditions.
        String count = "select count(*)" + " from " + TABLE_NAME + RDBMSUtilities.getFiltersClause(conn, false, filters);
        count = count + RDBMSUtilities.getDomainWhereClause(domains, count, true);
        try (PreparedStatement stmt = conn.prepareStatement(count)) {
            int index = 0;
            // Parameters are bound in the same order as the clauses: filter values first, then
            // domain values starting at the index that setFilterParameters returns.
            index = RDBMSUtilities.setFilterParameters(index, stmt, filters);
            RDBMSUtilities.addDomainParameters(index, stmt, domains);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    throw new NoDataFoundException("Nothing to Count");
                }
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    protected static List<AntivirusAuditLogVO> getAuditLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int start, int count, String orderByColumn, SortOrder sort) throws DAOException {
        List<AntivirusAuditLogVO> results = new ArrayList<>(count);
        String select = "select " + ALL_COLUMNS;
        String from = "from " + TABLE_NAME;

        String where = RDBMSUtilities.getFiltersClause(conn, false, filters);
        where = where + RDBMSUtilities.getDomainWhereClause(domains, where, true);
        // The column name is placed into the SQL text, so it goes through sortColumn, which only
        // lets a known column through; an unknown name throws before any statement is prepared.
        String orderBy = "order by " + sortColumn(orderByColumn) + " " + sort.getCode();

        // The database-specific paging is left to buildPaginatedQuery, which gets start and count
        // along with the separate select, from, where and order by parts.
        String query = RDBMSUtilities.buildPaginatedQuery(select, from, where, orderBy, start, count);
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            int index = 0;
            index = RDBMSUtilities.setFilterParameters(index, stmt, filters);
            RDBMSUtilities.addDomainParameters(index, stmt, domains);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    results.add(currentRowToLogVO(rs));
                }
            }
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
        }
        return results;
    }

    /**
     * Adds every log to one batch and runs it with a single executeBatch, so nothing is sent until
     * the whole list is bound.
     */
    protected static void insert(Connection conn, List<AntivirusAuditLogVO> logs) throws DAOException {
        String query = "insert into " + TABLE_NAME + " ( " + ALL_COLUMNS + " ) values ( " + ALL_COLUMN_VALUES + " )";
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            for (AntivirusAuditLogVO log : logs) {
                // The index restarts at zero for each log because every batch entry binds all 19
                // parameters again.
                int index = 0;
                stmt.setLong(++index, log.getEventId());
                stmt.setShort(++index, log.getFileId());
                // A null domain id, scanner status code or HTTP status code is stored as SQL NULL,
                // not as zero.
                if (log.getDomainId() == null) {
                    stmt.setNull(++index, Types.INTEGER);
                } else {
                    stmt.setInt(++index, log.getDomainId());
                }
                stmt.setTimestamp(++index, log.getStartTime());
                stmt.setTimestamp(++index, log.getEndTime());
                stmt.setLong(++index, log.getTimeTaken());
                // The status char is stored as a one-character string; currentRowToLogVO takes
                // back its first character.
                stmt.setString(++index, String.valueOf(log.getStatus()));
                stmt.setInt(++index, log.getCommand());
                stmt.setInt(++index, log.getEventType());
                stmt.setShort(++index, log.getService());
                stmt.setString(++index, log.getFileName());
                stmt.setString(++index, log.getFilePath());
                stmt.setLong(++index, log.getFileSize());
                stmt.setString(++index, RDBMSUtilities.getBooleanAsString(log.isUnreachable()));
                if (log.getScannerStatusCode() == null) {
                    stmt.setNull(++index, Types.INTEGER);
                } else {
                    stmt.setInt(++index, log.getScannerStatusCode());
                }
                if (log.getHttpStatusCode() == null) {
                    stmt.setNull(++index, Types.INTEGER);
                } else {
                    stmt.setInt(++index, log.getHttpStatusCode());
                }
                stmt.setString(++index, log.getRemarks());
                ScanInfoVO scanInfo = log.getScanInfo();
                // Scan info is written as gzip-compressed JSON bytes; without it the column is set
                // to NULL using the blob type that the data source reports.
                if (scanInfo != null) {
                    byte[] content = convertToJson(scanInfo);
                    stmt.setBytes(++index, content);
                } else {
                    stmt.setNull(++index, RDBMSDataSource.getBlobDataType());
                }
                stmt.setString(++index, log.getChecksum());
                stmt.addBatch();
            }
            stmt.executeBatch();
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Unlike the other helpers, this one leaves the statement and result set open and gives them
     * to the caller inside the context, together with the connection. A SQLException is not thrown
     * but stored in the context, so the caller has to check it there. Rows come in ascending
     * start_time order and use the shorter archive column list.
     */
    protected static ResultSetContext getAuditLogsBeforeDate(Connection conn, Timestamp startTime) {
        ResultSetContext context = new ResultSetContext();
        context.setConnection(conn);
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("select ").append(ALL_ARCHIVE_COLUMNS);
        query.append(" from ").append(TABLE_NAME).append(" where start_time<?");
        query.append(" order by start_time");
        try {
            stmt = conn.prepareStatement(query.toString());
            context.setStmt(stmt);
            int index = 0;
            stmt.setTimestamp(++index, startTime);
            ResultSet rs = stmt.executeQuery();
            context.setRs(rs);
        } catch (SQLException e) {
            context.setException(new DAOException(e.getMessage(), e));
        }
        return context;
    }

    /**
     * Uses the same strict start_time<? cutoff as getAuditLogsBeforeDate, so both see the same
     * rows for the same timestamp; returns the number of rows deleted.
     */
    protected static int purge(Connection conn, Timestamp startTime) throws DAOException {
        String query = "delete from " + TABLE_NAME + " where start_time<?";
        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            int index = 0;
            stmt.setTimestamp(++index, startTime);
            return stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Counts rows whose indexed flag has the NOT_INDEXED code.
     */
    protected static int getUnindexedLogCount(Connection connection) throws DAOException {
        String count = "select count(*)" + " from " + TABLE_NAME + " where indexed=?";
        try (PreparedStatement stmt = connection.prepareStatement(count)) {
            stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    throw new NoDataFoundException("Nothing to Count");
                }
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Pages through unindexed rows in ascending event_id order; several file rows of one event
     * share an event_id, so their order within that event is not fixed by the query.
     */
    protected static List<IndexLogVO> getUnindexedLogs(Connection connection, int offset, int limit) throws DAOException {
        String query = RDBMSUtilities.buildPaginatedQuery("select " + ALL_COLUMNS, "from " + TABLE_NAME,
                "where indexed = ?", "order by event_id asc", offset, limit);
        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            try (ResultSet rs = stmt.executeQuery()) {
                List<IndexLogVO> results = new ArrayList<>();
                while (rs.next()) {
                    results.add(currentRowToLogVO(rs));
                }
                return results;
            }
        } catch (Throwable e) {
            throw new DAOException(e);
        }
    }

    /**
     * No where clause, so every row in the table is marked as not indexed.
     */
    protected static void resetIndex(Connection connection) throws DAOException {
        String query = "update " + TABLE_NAME + " set indexed=?";
        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            int index = 0;
            stmt.setString(++index, AuditLogIndexStatus.NOT_INDEXED.getCode());
            stmt.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e);
        }
    }

    /**
     * Runs one update per id, without batching, and matches only on event_id, so every file row of
     * that event gets the status; an empty list updates nothing.
     */
    protected static void updateIndexedStatus(Connection connection, List<AuditRecordID> ids, AuditLogIndexStatus status) throws DAOException {
        String query = "update " + TABLE_NAME + " set indexed=? where event_id=?";
        try (PreparedStatement stmt = connection.prepareStatement(query)) {
            for (AuditRecordID id : ids) {
                int index = 0;
                stmt.setString(++index, status.getCode());
                stmt.setLong(++index, id.getEntryId());
                stmt.executeUpdate();
            }
        } catch (Throwable e) {
            throw new DAOException(e);
        }
    }

    /**
     * Returns the number of file rows per event id. Ids with no rows are absent from the map. An
     * empty array returns an empty map without a query.
     */
    protected static Map<Long, Integer> getContentScanAssociations(Connection conn, long[] ids) throws DAOException {
        if (ids.length == 0) {
            return new HashMap<>();
        }
        // The select returns the count first and the event id second, which is the order the loop
        // below reads.
        StringBuilder query = new StringBuilder().append("select count(event_id),event_id");
        query.append(" from ").append(TABLE_NAME).append(" where event_id in (");
        // One placeholder for each id, separated by commas; for example, three ids give in
        // (?,?,?). A repeated id adds a repeated placeholder, but group by still returns one row
        // for it.
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                query.append(",");
            }
            query.append("?");
        }
        query.append(") group by event_id");
        Map<Long, Integer> results = new HashMap<>(ids.length);
        try (PreparedStatement stmt = conn.prepareStatement(query.toString())) {
            int index = 0;
            for (long id : ids) {
                stmt.setLong(++index, id);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    int integer = rs.getInt(1);
                    long eventId = rs.getLong(2);
                    results.put(eventId, integer);
                }
            }
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
        }
        return results;
    }

    protected static int getAuditLogCountByDomain(Connection connection, int domainId) throws DAOException {
        // Rows with a NULL domain_id never match, so they are not counted for any domain.
        String count = "select count(*)" + " from " + " " + TABLE_NAME + " where domain_id=?";
        try (PreparedStatement stmt = connection.prepareStatement(count)) {
            stmt.setInt(1, domainId);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    throw new NoDataFoundException("Nothing to Count");
                }
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Matches the trimmed name against each ALL_COLUMNS entry, ignoring case, and returns the
     * entry as written in the list; for example, " File_Name " gives file_name. A null or
     * unmatched name throws a DAOException that wraps an IllegalArgumentException.
     */
    private static String sortColumn(String column) throws DAOException {
        if (column != null) {
            String name = column.trim();
            for (String known : ALL_COLUMNS.split(",")) {
                if (known.trim().equalsIgnoreCase(name)) {
                    return known.trim();
                }
            }
        }
        String message = "Unknown sort column: " + column;
        throw new DAOException(message, new IllegalArgumentException(message));
    }

    /**
     * Encodes the string as UTF-8 and gzip-compresses it into an in-memory buffer; decompressBytes
     * reverses this.
     */
    private static byte[] compressString(String in) throws IOException {
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(obj);
        FileUtilities.copy(new ByteArrayInputStream(in.getBytes("UTF-8")), gzipOut);
        return obj.toByteArray();
    }

    private static String decompressBytes(byte[] data) throws IOException {
        GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtilities.copy(gzipIn, out);
        return new String(out.toByteArray(), "UTF-8");
    }

    private static byte[] convertToJson(ScanInfoVO vo) throws IOException {
        // Field names are written in lower case with underscores; jsonToVO builds Gson with the
        // same policy so the names read back match.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        String json = gson.toJson(vo);
        return compressString(json);
    }

    private static ScanInfoVO jsonToVO(byte[] input) throws IOException {
        // A NULL scan_info column comes back as null bytes, which leaves the VO's scan info null.
        if (input == null) {
            return null;
        }
        String json = decompressBytes(input);

        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return gson.fromJson(json, ScanInfoVO.class);
    }

    /**
     * Reads columns by position in ALL_COLUMNS order, so it only works on rows selected with that
     * full list. Any failure, including in decompression or JSON parsing, is wrapped in a
     * DAOException.
     */
    private static AntivirusAuditLogVO currentRowToLogVO(ResultSet rs) throws DAOException {
        try {
            AntivirusAuditLogVO vo = new AntivirusAuditLogVO();
            int index = 0;
            vo.setEventId(rs.getLong(++index));
            vo.setFileId(rs.getShort(++index));
            // getInt returns 0 for SQL NULL, so wasNull is checked and the domain id is left null
            // rather than set to 0; the two status codes below follow the same rule.
            int integer = rs.getInt(++index);
            if (!rs.wasNull()) {
                vo.setDomainId(Integer.valueOf(integer));
            }
            vo.setStartTime(rs.getTimestamp(++index));
            vo.setEndTime(rs.getTimestamp(++index));
            vo.setTimeTaken(rs.getLong(++index));
            vo.setStatus(rs.getString(++index).charAt(0));
            vo.setCommand(rs.getInt(++index));
            vo.setEventType(rs.getInt(++index));
            vo.setService(rs.getShort(++index));
            vo.setFileName(rs.getString(++index));
            vo.setFilePath(rs.getString(++index));
            vo.setFileSize(rs.getLong(++index));
            vo.setUnreachable(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));

            integer = rs.getInt(++index);
            if (!rs.wasNull()) {
                vo.setScannerStatusCode(Integer.valueOf(integer));
            }

            integer = rs.getInt(++index);
            if (!rs.wasNull()) {
                vo.setHttpStatusCode(Integer.valueOf(integer));
            }

            vo.setRemarks(rs.getString(++index));
            vo.setScanInfo(jsonToVO(rs.getBytes(++index)));
            vo.setChecksum(rs.getString(++index));
            return vo;
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
        }
    }
}
