/*
 * Reads and writes audit log rows for one table over a caller-supplied JDBC connection, exposing
 * static helpers for counting, paged listing, detail lookup, insertion, purging, statistics and
 * index-status tracking. Listing and detail reads share one column order (SELECT_COLUMNS) that
 * currentRowToJobVO maps by position into GoFastAuditLogVO, so that constant and the mapper must
 * change together. Filter and domain clauses come from RDBMSUtilities and their parameters are
 * bound in the same order the clauses appear in the SQL. Each method closes only its own
 * statement; getAuditLogsBeforeDate is the exception and hands its open statement and result set
 * to the caller through a ResultSetContext.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.AuditLogStatistics;
import com.evtenia.dpa.services.Command;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class GoFastAuditLogDAOImpl {

    private static final String TABLE_NAME="dpa_gofast_audit_log";
    /**
     * Column order here is the positional contract for currentRowToJobVO, and the same list is the
     * whitelist checkSortColumn uses for ORDER BY, so adding or reordering a column affects both.
     */
    private final static String SELECT_COLUMNS="event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum";


    /**
     * Builds the same filter and domain WHERE text as the listing queries, so the total it returns
     * matches what paging through getAuditLogs would yield; stays 0 if the count query yields no
     * row.
     */
    protected static int getAuditLogCount(Connection conn, List<BaseFilter> filters,List<DomainVO> domains) throws DAOException {
        PreparedStatement stmt=null;
        int nCount=0;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*)").append(" ");
            sb.append("from ").append(TABLE_NAME);
            sb.append(RDBMSUtilities.getFiltersClause(conn,false,filters));
            String strSQL=sb.toString();
            // The domain clause builder is given the SQL built so far, and its output is appended
            // after the filter clause.
            strSQL=strSQL + RDBMSUtilities.getDomainWhereClause(domains,strSQL,true);
            stmt=conn.prepareStatement(strSQL);
            // Filter parameters are bound starting from index 0 and the value returned is the
            // starting point for domain parameters, matching the clause order above; swapping
            // these calls would misalign placeholders.
            RDBMSUtilities.addDomainParameters(RDBMSUtilities.setFilterParameters(0,stmt,filters),stmt,domains);
            ResultSet rs=stmt.executeQuery();
            if(rs.next()) nCount=rs.getInt(1);
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(),e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return nCount;
    }

    /**
     * Chooses the row-skipping strategy from a system property; both paths take the same filters,
     * domains, offset, batch and sort arguments and return the same shape.
     */
    protected static List<AuditLogVO> getAuditLogs(Connection conn,List<BaseFilter> filters, List<DomainVO> domains, int nOffset,int nBatch,String sortCol,SortOrder sortOrder) throws DAOException {
        if(SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()){
            return getNonPaginatedAuditLogs(conn,filters,domains,nOffset,nBatch,sortCol,sortOrder);
        }
        return getPaginatedAuditLogs(conn,filters,domains,nOffset,nBatch,sortCol,sortOrder);
    }

    /**
     * Fetches every matching row and pages in Java: with nOffset=20 and nBatch=10 the first 20
     * rows are read and discarded, rows 21 to 30 are mapped, and the loop then stops.
     */
    private static List<AuditLogVO> getNonPaginatedAuditLogs(Connection conn,List<BaseFilter> filters, List<DomainVO> domains, int nOffset, int nBatch, String sortCol, SortOrder sortOrder) throws DAOException {
        ResultSet rs;PreparedStatement stmt=null;

        List<AuditLogVO> vos=new ArrayList<>(100);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(SELECT_COLUMNS).append(" ");
            sb.append("from ").append(TABLE_NAME);
            sb.append(RDBMSUtilities.getFiltersClause(conn,false,filters));
            String strSQL=sb.toString();
            strSQL=strSQL + RDBMSUtilities.getDomainWhereClause(domains,strSQL,true);
            // The sort column passes through checkSortColumn before being concatenated into SQL;
            // an unknown column raises IllegalArgumentException, which the Throwable catch below
            // turns into a DAOException.
            strSQL=strSQL + "order by " + checkSortColumn(sortCol) + " " + sortOrder.getCode();
            stmt=conn.prepareStatement(strSQL);
            RDBMSUtilities.addDomainParameters(RDBMSUtilities.setFilterParameters(0,stmt,filters),stmt,domains);
            rs=stmt.executeQuery();
            // skip rows up to the offset, then read at most one batch
            int partialBatch=0;int offset=0;
            while(rs.next()){
                if(offset<nOffset){
                    offset++;
                    continue;
                }
                vos.add(currentRowToJobVO(rs));
                if(++partialBatch>=nBatch) break;
            }
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(),e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return  vos;
    }

    /**
     * Lets the database do the paging by handing the select list, FROM, WHERE and ORDER BY pieces
     * plus offset and batch size to buildPaginatedQuery, so every returned row is mapped without
     * skipping.
     */
    private static List<AuditLogVO> getPaginatedAuditLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int nOffset, int nBatch, String sortCol, SortOrder sortOrder) throws DAOException {
        PreparedStatement stmt=null;
        List<AuditLogVO> vos=new ArrayList<>(100);

        try {
            StringBuilder sb = new StringBuilder();
            // This column list must stay in the same order as SELECT_COLUMNS, because rows are
            // read by currentRowToJobVO by position.
            sb.append("select event_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path, domain_id, checksum");
            String rowSelector=sb.toString();
            String baseSelectStr="from " + TABLE_NAME;
            String filtersClause=RDBMSUtilities.getFiltersClause(conn,false,filters);
            // The domain clause builder sees only the filter clause here, not the full statement,
            // since the paginated query is assembled later from separate pieces.
            String whereClause=filtersClause + RDBMSUtilities.getDomainWhereClause(domains,filtersClause,true);
            String orderByClause="order by " + checkSortColumn(sortCol) + " " + sortOrder.getCode();
            String sql=RDBMSUtilities.buildPaginatedQuery(rowSelector,baseSelectStr,whereClause,orderByClause,nOffset,nBatch);
            stmt=conn.prepareStatement(sql);

            RDBMSUtilities.addDomainParameters(RDBMSUtilities.setFilterParameters(0,stmt,filters),stmt,domains);
            ResultSet rs=stmt.executeQuery();
            while(rs.next()){
                vos.add(currentRowToJobVO(rs));
            }
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(),e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return  vos;
    }

    /**
     * Matches the requested column case-insensitively after trimming and returns the canonical
     * name from SELECT_COLUMNS, e.g. " START_TIME " becomes "start_time"; null or any name not in
     * the list throws.
     */
    private static String checkSortColumn(String sortCol){
        if(sortCol!=null){
            for(String column:SELECT_COLUMNS.split(",")){
                String name=column.trim();
                if(name.equalsIgnoreCase(sortCol.trim())) return name;
            }
        }
        throw new IllegalArgumentException("Invalid sort column: " + sortCol);
    }

    /**
     * Opens a cursor over rows older than beforeDate, oldest first, and leaves the statement and
     * result set open inside the returned context, so the caller owns closing them. Failures are
     * not thrown but stored in the context, so callers must check it before reading.
     */
    protected static ResultSetContext getAuditLogsBeforeDate(Connection conn,Timestamp beforeDate){
        int idx=0; PreparedStatement stmt=null;
        ResultSetContext rsCtx=new ResultSetContext();
        try {
            rsCtx.setConnection(conn);
            // Column order differs from SELECT_COLUMNS (domain_id is second and checksum is
            // absent), so rows from this cursor cannot be read with currentRowToJobVO.
            stmt=conn.prepareStatement("select event_id, domain_id, system_name, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, user_id, virtual_path from " + TABLE_NAME + " where start_time<? order by start_time");
            rsCtx.setStmt(stmt);
            stmt.setTimestamp(++idx,beforeDate);
            rsCtx.setRs(stmt.executeQuery());
        }  catch (Throwable t) {
            rsCtx.setException(new DAOException(t.getMessage(),t));
        }
        return rsCtx;
    }

    /**
     * Binds the VO fields by position in the order of the column list below; system_name is the
     * 17th column here, unlike its place in SELECT_COLUMNS, so edits must keep the list and the
     * set calls aligned.
     */
    protected static long insert(Connection conn, GoFastAuditLogVO vo)throws DAOException {
        long result=0;
        PreparedStatement stmt=null;
        int idx=0;

        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(TABLE_NAME);
        sb.append("(event_id, start_time, end_time, severity, local_ip, ");
        sb.append("local_port, remote_ip, remote_port, session_id, user_name, command, ");
        sb.append("event_type, time_taken, file_path, file_size, remarks, system_name, user_id, virtual_path, domain_id, checksum) values(");
        sb.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        String strSQL=sb.toString();

        try {
            stmt=conn.prepareStatement(strSQL);
            //event_id, start_time, end_time, severity, local_ip,
            stmt.setLong(++idx, vo.getEventId());
            stmt.setTimestamp(++idx, vo.getStartTime());
            stmt.setTimestamp(++idx, vo.getEndTime());
            // Severity is stored as a one-character string; readers take charAt(0) to get it back.
            stmt.setString(++idx, String.valueOf(vo.getSeverity()));
            stmt.setString(++idx, vo.getLocalIPAddress());
            //local_port, remote_ip, remote_port, session_id, user_name, command,
            stmt.setInt(++idx, vo.getLocalPort());
            stmt.setString(++idx,vo.getRemoteIPAddress());
            stmt.setInt(++idx, vo.getRemotePort());
            // The tracking id is written into the session_id column, which searchByTrackingId
            // later queries.
            stmt.setString(++idx,vo.getTrackingId());

            String user=vo.getUser();
            // the user name column holds at most 64 characters
            if(user!=null&&user.length()>64){
                user=user.substring(0,64);
            }

            stmt.setString(++idx,user);

            stmt.setInt(++idx, vo.getCommand());
            //event_type, time_taken, file_path, file_size, remarks,
            stmt.setInt(++idx,vo.getEventType());
            stmt.setLong(++idx, vo.getTimeTaken());
            String filePath=vo.getFilePath();
            filePath= StringUtilities.shorten(filePath,256,128);
            stmt.setString(++idx,filePath);
            stmt.setLong(++idx,vo.getFileSize());

            // Null characters are scrubbed before chopping to 256 characters, so the chop length
            // applies to the cleaned text.
            String remarks=RDBMSUtilities.scrubNullChars(vo.getRemarks());

            int iRemarksWidth=256;
            stmt.setString(++idx, StringUtilities.chop(remarks,iRemarksWidth));
            stmt.setString(++idx, vo.getSystemName());
            stmt.setInt(++idx, vo.getUserID());
            stmt.setString(++idx,StringUtilities.shorten(vo.getVirtualPath(),256,128));
            stmt.setInt(++idx,vo.getDomain().getId());
            // The checksum is generated from the VO at insert time and read back into the VO's
            // checksum field by currentRowToJobVO.
            stmt.setString(++idx,vo.generateChecksum());
            stmt.executeUpdate();
        } catch (SQLException e) {
            // Constraint violations surface as DataIntegrityException so callers can tell them
            // apart from other database failures, which become DAOException.
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return result;
    }

    /**
     * Deletes every row whose start_time is strictly earlier than purgeDate and returns the
     * driver's affected-row count.
     */
    protected static int purge(Connection conn, Timestamp purgeDate) throws DAOException {
        PreparedStatement stmt=null;
        int count=0;
        try {
            stmt=conn.prepareStatement("delete from " + TABLE_NAME + " where start_time<?");
            stmt.setTimestamp(1,purgeDate);
            count=stmt.executeUpdate();
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(),e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return count;
    }

    /**
     * Aggregates by command and severity over an inclusive time window, then folds the groups into
     * four totals in Java.
     */
    protected static AuditLogStatistics getStats(Connection conn, Timestamp from, Timestamp to) throws DAOException {
        PreparedStatement stmt=null;
        int idx=0;
        AuditLogStatistics stats;
        try {
            stmt=conn.prepareStatement("select command, severity, count(event_id) from " + TABLE_NAME + " where start_time >= ? and start_time <= ? group by command, severity");
            stmt.setTimestamp(++idx,from);
            stmt.setTimestamp(++idx,to);
            ResultSet rs=stmt.executeQuery();
            int uploads=0,downloads=0,logins=0,otherErrors=0;
            while(rs.next()){
                // The column index is reset for each row because it is shared with the parameter
                // binding above.
                idx=0;
                int command=rs.getInt(++idx);
                String severity=rs.getString(++idx);
                int count=rs.getInt(++idx);
                // Error-severity groups go to logins when the command is LOGIN and to otherErrors
                // otherwise; non-error groups count only for UPLOAD or DOWNLOAD, so a non-error
                // LOGIN group of 5 adds nothing, while an error UPLOAD group of 3 adds 3 to
                // otherErrors.
                if("E".equals(severity)){
                    if(Command.LOGIN.getCode()==command) logins+=count;
                    else otherErrors+=count;
                }else{
                    if(Command.UPLOAD.getCode()==command){
                        uploads+=count;
                    }else if(Command.DOWNLOAD.getCode()==command){
                        downloads+=count;
                    }
                }
            }
            stats=new AuditLogStatistics(uploads,downloads,logins,otherErrors);
        } catch (Throwable e) {
            throw new DAOException(e.getMessage(),e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return stats;
    }

    /**
     * Looks up one row by numeric event id; a non-numeric id fails in parseLong and is reported as
     * a DAOException, and a missing row raises NoDataFoundException.
     */
    protected static GoFastAuditLogVO getDetails(Connection conn,String eventId)throws DAOException {
        PreparedStatement stmt=null;GoFastAuditLogVO vo=null;
        int idx=0;
        try {
            stmt=conn.prepareStatement("select " + SELECT_COLUMNS + " from " + TABLE_NAME + " where event_id=?");
            stmt.setLong(++idx,Long.parseLong(eventId));
            ResultSet rs=stmt.executeQuery();
            if(rs.next()){
                vo=currentRowToJobVO(rs);
            }else{
                throw new NoDataFoundException("No Data found for eventId: " + eventId);
            }
        } catch (DAOException dae){
            throw dae;
        }
        catch (Throwable e) {
            throw new DAOException(e.getMessage(),e);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return vo;
    }

    /**
     * Returns events for one tracking id on or after fromThisDate, newest first, paging in Java
     * the same way as getNonPaginatedAuditLogs.
     */
    protected static List<AuditLogVO> searchByTrackingId(Connection conn,String trackingId,Timestamp fromThisDate,int nOffset, int nBatch) throws DAOException {
        PreparedStatement stmt=null;
        try {
            // Selects only a subset of columns, so the VOs built below leave user, addresses,
            // ports, system name, virtual path and checksum unset.
            stmt=conn.prepareStatement("select event_id, start_time, end_time, severity, command, event_type, time_taken, file_path, file_size, remarks, domain_id from " + TABLE_NAME + " where start_time>=? and session_id=? order by start_time desc");
            stmt.setTimestamp(1,fromThisDate);
            stmt.setString(2,trackingId);
            ResultSet rs=stmt.executeQuery();
            List<AuditLogVO> vos=new ArrayList<>(nBatch);
            int partialBatch=0;int offset=0;
            while(rs.next()){
                if(offset<nOffset){
                    offset++;
                    continue;
                }
                GoFastAuditLogVO vo=new GoFastAuditLogVO();int idx=0;
                vo.setEventId(rs.getLong(++idx));
                vo.setStartTime(rs.getTimestamp(++idx));
                vo.setEndTime(rs.getTimestamp(++idx));
                vo.setSeverity(rs.getString(++idx).charAt(0));
                vo.setCommand(rs.getInt(++idx));
                vo.setEventType(rs.getInt(++idx));
                vo.setTimeTaken(rs.getLong(++idx));
                vo.setFilePath(rs.getString(++idx));
                vo.setFileSize(rs.getLong(++idx));
                vo.setRemarks(rs.getString(++idx));
                vo.setDomain(DomainWorker.getDomain(rs.getInt(++idx)));
                vos.add(vo);
                if(++partialBatch>=nBatch) break;
            }
            return vos;
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Counts rows whose indexed column holds the NOT_INDEXED code; the insert above never writes
     * that column.
     */
    protected static int getUnindexedLogCount(Connection connection) throws DAOException {
        int count=0;
        PreparedStatement stmt=null;
        try {
            stmt=connection.prepareStatement("select count(*) from " + TABLE_NAME + " where indexed=?");
            stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs=stmt.executeQuery();
            if(rs.next()){
                count=rs.getInt(1);
            }
        } catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(),sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return count;
    }

    /**
     * Pages through not-yet-indexed rows in ascending event_id order so that successive offsets
     * walk a stable sequence.
     */
    protected static List<IndexLogVO> getUnindexedLogs(Connection connection,int offset, int batchSize) throws DAOException {
        PreparedStatement stmt=null;
        try {
            String whereClause="where indexed = ?";
            String orderBy="order by event_id asc";
            // Only the indexed status placeholder is bound, so the WHERE clause passed here must
            // keep exactly one parameter.
            String sql=RDBMSUtilities.buildPaginatedQuery("select " + SELECT_COLUMNS,"from dpa_gofast_audit_log",whereClause,orderBy,offset,batchSize);
            stmt=connection.prepareStatement(sql);
            int idx=0;
            stmt.setString(++idx,AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs=stmt.executeQuery();
            List<IndexLogVO> vos=new ArrayList<>();
            while(rs.next()){
                GoFastAuditLogVO vo=currentRowToJobVO(rs);
                vos.add(vo);
            }
            return vos;
        } catch (Throwable t) {
            throw new DAOException(t);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Reuses one prepared statement and runs a separate update per identifier, rebinding both
     * parameters each time; an empty list executes nothing.
     */
    protected static void updateIndexedStatus(Connection connection,List<AuditRecordID> identifiers,AuditLogIndexStatus status) throws DAOException {
        PreparedStatement stmt=null;
        try {
            String sql="update dpa_gofast_audit_log set indexed=? where event_id=?";
            stmt=connection.prepareStatement(sql);
            int idx=0;
            for(AuditRecordID id:identifiers){
                idx=0;
                stmt.setString(++idx,status.getCode());
                stmt.setLong(++idx,id.getEntryId());
                stmt.executeUpdate();
            }
        } catch (Throwable t) {
            throw new DAOException(t);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Marks every row in the table NOT_INDEXED, so later getUnindexedLogs calls page through the
     * whole table again.
     */
    protected static void resetIndexed(Connection connection) throws DAOException {
        PreparedStatement stmt=null;
        try {
            String sql="update dpa_gofast_audit_log set indexed=?";
            stmt=connection.prepareStatement(sql);
            int idx=0;
            stmt.setString(++idx,AuditLogIndexStatus.NOT_INDEXED.getCode());
            stmt.executeUpdate();
        } catch (Throwable t) {
            throw new DAOException(t);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Maps the current row by position in SELECT_COLUMNS order, so the result set must come from a
     * query selecting exactly those columns in that order; the stored domain id is resolved to a
     * domain object through DomainWorker.
     */
    protected static GoFastAuditLogVO currentRowToJobVO(ResultSet rs)throws DAOException{
        try {
            GoFastAuditLogVO vo=new GoFastAuditLogVO();
            int idx=0;
            vo.setEventId(rs.getLong(++idx));
            vo.setSystemName(rs.getString(++idx));
            vo.setStartTime(rs.getTimestamp(++idx));
            vo.setEndTime(rs.getTimestamp(++idx));
            // Takes only the first character of the stored severity string, mirroring how insert
            // writes it.
            vo.setSeverity(rs.getString(++idx).charAt(0));
            vo.setLocalIPAddress(rs.getString(++idx));
            vo.setLocalPort(rs.getInt(++idx));
            vo.setRemoteIPAddress(rs.getString(++idx));
            vo.setRemotePort(rs.getInt(++idx));
            vo.setTrackingId(rs.getString(++idx));
            vo.setUser(rs.getString(++idx));
            vo.setCommand(rs.getInt(++idx));
            vo.setEventType(rs.getInt(++idx));
            vo.setTimeTaken(rs.getLong(++idx));
            vo.setFilePath(rs.getString(++idx));
            vo.setFileSize(rs.getLong(++idx));
            vo.setRemarks(rs.getString(++idx));
            vo.setUserID(rs.getInt(++idx));
            vo.setVirtualPath(rs.getString(++idx));
            vo.setDomain(DomainWorker.getDomain(rs.getInt(++idx)));
            vo.setChecksum(rs.getString(++idx));
            return vo;
        } catch(SQLException e) {
            throw new DAOException(e.getMessage(),e);
        }
    }

    /**
     * Counts the rows stored for one domain id; a query that yields no row at all is reported as
     * NoDataFoundException.
     */
    protected static int getAuditLogCountByDomain(Connection connection, DomainVO domain) throws DAOException {
        PreparedStatement stmt=null;int idx=0;
        try {
            stmt=connection.prepareStatement("select distinct count(*) from " + TABLE_NAME + " where domain_id=?");
            stmt.setInt(++idx,domain.getId());
            ResultSet rs=stmt.executeQuery();
            if(rs.next()){
                return rs.getInt(1);
            }else{
                throw new NoDataFoundException("Nothing to Count");
            }
        } catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(),sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
}
