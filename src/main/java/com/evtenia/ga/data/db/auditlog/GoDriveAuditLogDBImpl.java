package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the data access process to the dpa_gd_audit_log table in RDBMS.
 *
 */
public class GoDriveAuditLogDBImpl {

    /**
     * Every query below names this table directly, except the two count queries,
     * resetIndexedForGlobal, resetIndexedForGoDrive, deleteRecords and getAuditLogCountByDomain,
     * which spell out dpa_gd_audit_log themselves.
     */
    private static final String AUDIT_LOG_TABLE = "dpa_gd_audit_log";

    /**
     * The order of these columns is part of the contract. insertLog binds its parameters in this
     * order and currentRowToVO reads columns by position in this order, so reordering, adding or
     * removing a column means changing both methods together.
     */
    private static final String AUDIT_LOG_TABLE_FIELDS = "entry_id, "
    		+ "entry_index, "
    		+ "start_time, "
    		+ "indexed_godrive, "
    		+ "failed_godrive, "
    		+"indexed_global, "
    		+ "log_data";
    

/**
 * Maps the parameters in the given <b>GoDriveAuditDataVO</b> and inserts the collected log entry into the dpa_gd_audit_log table in the RDBMS
 * @param conn a database <b>Connection</b>, never <b>null</b>
 * @param eventLog A <b>GoDriveAuditDataVO</b> representing the audit log for a single event, never <b>null</b>
 * @throws DAOException thrown if there is any problem inserting the log data into the RDBMS
 */
    protected static void insertLog( Connection conn, GoDriveAuditDataVO eventLog ) throws DAOException {
        PreparedStatement stmt = null;
        try {
            // There are seven placeholders, one per column in AUDIT_LOG_TABLE_FIELDS. The hdx
            // counter below must advance in the same order.
            stmt = conn.prepareStatement( "insert into " + AUDIT_LOG_TABLE + "(" + AUDIT_LOG_TABLE_FIELDS + ") values(?, ?, ?, ?, ?, ?, ?)");

            int hdx = 0;
            stmt.setLong( ++hdx, eventLog.getEntryId() );
            stmt.setInt( ++hdx, eventLog.getEntryIndex() );
            stmt.setTimestamp( ++hdx, eventLog.getStartTime() );
            // Booleans are stored as strings through RDBMSUtilities, so the filters that read them
            // back must convert their literals the same way.
            stmt.setString( ++hdx, RDBMSUtilities.getBooleanAsString( eventLog.isIndexedGoDrive() ) );
            stmt.setString( ++hdx, RDBMSUtilities.getBooleanAsString( eventLog.isFailedGoDrive() ) );
            // The global index status is stored as its code string, not as a boolean.
            stmt.setString( ++hdx, eventLog.getGlobalIndexStatus().getCode() );
            stmt.setBytes( ++hdx, eventLog.getEventLogData() );
            
            stmt.executeUpdate();
        } catch (Throwable t) {
            // Catching Throwable means a null eventLog or a null status also surfaces as a
            // DAOException rather than a raw runtime exception.
            throw new DAOException(t);
		} finally {
		    RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
    }//end insertLog(...)

/**
 * Retrieves one page of the audit log entry records from the audit log table in the RDBMS that are not yet indexed in Go Drive and have not failed
 * @param conn a database <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param startRow the index of the first row to be retrieved
 * @param recordsPerPage the number of rows, starting at the <b>startRow</b>, which are to be retrieved
 * @return a <b>List</b> of <b>GoDriveAuditDataVO</b> instances, one per audit log entry, ordered by entry_id, or an empty <b>List</b> if there are no entries to be indexed in the dpa_gd_audit_log table
 * @throws DAOException thrown if there is any problems selecting the entries from the RDBMS
 */
    protected static List<GoDriveAuditDataVO> getLogsForGoDriveIndex( Connection conn, int startRow, int recordsPerPage ) throws DAOException {
        PreparedStatement stmt = null;
        try {
            // Ordering by entry_id keeps page boundaries stable between calls. Without it,
            // startRow and recordsPerPage could skip or repeat rows.
            stmt = conn.prepareStatement( RDBMSUtilities.buildPaginatedQuery("select " + AUDIT_LOG_TABLE_FIELDS, "from " + AUDIT_LOG_TABLE, "where indexed_godrive = ? and failed_godrive = ?", "order by entry_id asc", startRow, recordsPerPage) );

            int hdx = 0;
            // indexed_godrive is compared against the NOT_INDEXED status code, while
            // failed_godrive below is compared against the converted boolean false.
            stmt.setString( ++hdx, AuditLogIndexStatus.NOT_INDEXED.getCode() );
            stmt.setString( ++hdx, RDBMSUtilities.getBooleanAsString( false ) );

            // The ResultSet is not closed explicitly. Under JDBC, closing the statement in the
            // finally block closes it too.
            ResultSet rs = stmt.executeQuery();
            List<GoDriveAuditDataVO> eventLogs = new ArrayList<GoDriveAuditDataVO>();
            while( rs.next() ) {
                eventLogs.add( currentRowToVO( rs ) );
            }//end while()

            return( eventLogs );
        } catch (Throwable t) {
            throw new DAOException(t);
		} finally {
		    RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
    }//end getLogsForGoDriveIndex(...)

/**
 * Updates a row in the RDBMS to set the indexed_goDrive field of that row to <b>true</b>
 * @param conn a database <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param entryId a <b>long</b> value that is the row&#146;s entry_id key value
 * @return an <b>int</b> that is <b>1</b> if a row was found and updated or <b>0</b> if nothing was updated
 * @throws DAOException thrown if there is any problem updating the row within the RDBMS
 */
	protected static int updateLogAsIndexedForGoDrive( Connection conn, long entryId ) throws DAOException {
		PreparedStatement stmt = null;
		try {
		    // The literal '1' is written directly here, rather than going through
		    // RDBMSUtilities.getBooleanAsString.
		    stmt = conn.prepareStatement( "update " + AUDIT_LOG_TABLE + " set indexed_godrive = '1' where entry_id = ?" );

		    int hdx = 0;
		    stmt.setLong( ++hdx, entryId );

		    // This returns 0 when no row has that entry_id, and no exception is raised.
		    return( stmt.executeUpdate() );
		} catch (Throwable t) {
		    throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
	}//end updateLogAsIndexedForGoDrive(...)

/**
 * Updates a row in the RDBMS to set the failed_goDrive field of that row to <b>true</b>
 * @param conn a database <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param entryId a <b>long</b> value that is the row&#146;s entry_id key value
 * @return an <b>int</b> that is <b>1</b> if a row was found and updated or <b>0</b> if nothing was updated
 * @throws DAOException thrown if there is any problem updating the row within the RDBMS
 */
	protected static int updateLogAsFailedForGoDrive( Connection conn, long entryId ) throws DAOException {
		PreparedStatement stmt = null;
		try {
		    stmt = conn.prepareStatement( "update " + AUDIT_LOG_TABLE + " set failed_godrive = '1' where entry_id = ?" );

		    int hdx = 0;
		    stmt.setLong( ++hdx, entryId );

		    return( stmt.executeUpdate() );
		} catch (Throwable t) {
		    throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
	}//end updateLogAsFailedForGoDrive(...)
    
    /**
     * This counts rows still awaiting the global index. It returns 0 if the query yields no row.
     */
    protected static int getLogCountForGlobalIndex( Connection conn ) 
    		throws DAOException 
    {
    	int count = 0;
    	PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( "select count(*) from dpa_gd_audit_log where indexed_global=?");
            stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs = stmt.executeQuery();
            if( rs.next() ) {
            	count = rs.getInt(1);
            }
        } catch (SQLException ex) {
			// Only SQLException is wrapped here. Other runtime exceptions propagate as they are,
			// unlike the methods that catch Throwable.
			throw new DAOException( ex.getMessage(), ex );
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }//end try/catch/finally
         
        return(count);
    }//end getLogCountForGlobalIndex(...)
    
    /**
     * This counts rows whose indexed_godrive equals the NOT_INDEXED code. Unlike
     * getLogsForGoDriveIndex, it does not filter on failed_godrive, so failed rows are counted
     * too.
     */
    protected static int getLogCountForGoDriveIndex( Connection conn ) 
    		throws DAOException 
    {
    	int count = 0;
    	PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( "select count(*) from dpa_gd_audit_log where indexed_godrive=?");
            stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rs = stmt.executeQuery();
            if( rs.next() ) {
            	count = rs.getInt(1);
            }
        } catch (SQLException ex) {
			throw new DAOException( ex.getMessage(), ex );
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }//end try/catch/finally
         
        return(count);
    }//end getLogCountForGoDriveIndex(...)    


/**
 * Retrieves audit log rows in the RDBMS that should be sent to be indexed in the global index
 * @param conn a database <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param startRow the index of the first row to be retrieved
 * @param recordsPerPage the number of rows, starting at the <b>startRow</b>, which are to be retrieved
 * @return a <b>List</b> of <b>IndexLogVO</b> instances, one per log entry, or an empty list if there were no log entries that need to be sent to the global index
 * @throws DAOException thrown if any problems occur retrieving the audit log records from the RDBMS
 */
    protected static List<IndexLogVO> getLogsForGlobalIndex( Connection conn, int startRow, int recordsPerPage ) throws DAOException 
    {
        PreparedStatement stmt = null;
        try {
            // The paging follows the same rules as getLogsForGoDriveIndex: ordering by entry_id
            // keeps the pages stable.
            stmt = conn.prepareStatement( RDBMSUtilities.buildPaginatedQuery("select " + AUDIT_LOG_TABLE_FIELDS, "from " + AUDIT_LOG_TABLE, "where indexed_global = ?", "order by entry_id asc", startRow, recordsPerPage) );

            stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());

            ResultSet rs = stmt.executeQuery();

            List<IndexLogVO> logs = new ArrayList<IndexLogVO>();
            while( rs.next() ) {
                // currentRowToVO returns GoDriveAuditDataVO, so that type must be assignable to
                // IndexLogVO for this line to compile.
                logs.add( currentRowToVO( rs ) );
            }//end while()

            return( logs );
        } catch (Throwable t) {
            throw new DAOException(t);
		} finally {
		    RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
    }//end getLogsForGlobalIndex(...) 

/**
 * Updates global indexed status for a collection of audit records to the given <b>AuditLogIndexStatus</b>. 
 * @param conn a database <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param auditRecords a <b>List</b> of <b>AuditRecordID</b> instances to be updated, never <b>null</b>
 * @param status an <b>AuditLogIndexStatus</b> representing the status to which each record should be updated, never <b>null</b>
 * @return an <b>int</b> representing the number of records that were actually updated, never less than zero
 * @throws DAOException thrown if any problems occur updating any of the records in the RDBMS
 */
	protected static int updateGlobalIndexedStatus( Connection conn, List<AuditRecordID> auditRecords, AuditLogIndexStatus status ) throws DAOException {
	    PreparedStatement stmt = null;
	    try {
	    	// A single prepared statement is reused for every record, and the parameters are
	    	// rebound on each pass.
	    	stmt = conn.prepareStatement( "update " + AUDIT_LOG_TABLE + " set indexed_global = ? where entry_id = ? and entry_index = ?" );

	        int chCnt = 0;
		    // An empty list runs no updates and returns 0. If an update fails midway, the earlier
		    // updates have already been executed on conn, and whether they persist depends on the
		    // connection's transaction handling.
		    for( AuditRecordID rec: auditRecords ) {
	            int hdx = 0;
	            stmt.setString( ++hdx, status.getCode() );
	            stmt.setLong( ++hdx, rec.getEntryId() );
	            // Records are matched on both entry_id and entry_index, so a single entry_id can
	            // have several rows updated separately.
	            stmt.setInt( ++hdx, rec.getIndexId() );

	            // The total counts only rows actually changed, so IDs that do not match contribute
	            // 0.
	            chCnt += stmt.executeUpdate();

		    }//end for()

		    return( chCnt );
	    } catch (Throwable t) {
	        throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
	}//end updateGlobalIndexedStatus(...)

/**
 * Retrieves the IDs of records to be archived from the audit logs table in the RDBMS that have been indexed in Go Drive, where the start-time of the record is before some given <b>Timestamp</b>
 * @param conn a database <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param before a <b>Timestamp</b> value, any audit record existing and fully indexed in Go Drive having a start-time prior to this <b>Timestamp</b> will be selected and returned in this <b>List</b>
 * @return a <b>List</b> of <b>Long</b> values, one per entry_id selected from the RDBMS
 * @throws DAOException thrown if any problem occurs selecting the keys for these archived rows
 */
	protected static List<Long> getIdsToArchive( Connection conn, Timestamp before ) throws DAOException {
	    PreparedStatement stmt = null;
	    try {
	        // The bound here is strict (start_time < before), whereas deleteRecords removes rows
	        // with start_time <= upTo.
	        stmt = conn.prepareStatement( "select entry_id from " + AUDIT_LOG_TABLE + " where start_time < ? and indexed_godrive = ? and failed_godrive = ? order by entry_id asc" );

	        int hdx = 0;
	        stmt.setTimestamp( ++hdx, before );
	        // Only rows indexed in Go Drive and not marked failed are selected for archiving.
	        stmt.setString( ++hdx, RDBMSUtilities.getBooleanAsString( true ) );
	        stmt.setString( ++hdx, RDBMSUtilities.getBooleanAsString( false ) );

	        ResultSet rs = stmt.executeQuery();

	        List<Long> ids = new ArrayList<Long>();
	        while( rs.next() ) {
	            ids.add( rs.getLong( 1 ) );
	        }//end while()

	        return( ids );
	    } catch (Throwable t) {
	        throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}//end try/catch/finally
	}//end getIdsToArchive(...)

/**
 * Maps the current row of the given <b>ResultSet</b> to a <b>GoDriveAuditDataVO</b> instance
 * @param rs a <b>ResultSet</b> of data, never <b>null</b>
 * @return a <b>GoDriveAuditDataVO</b> corresponding to the current row in the <b>ResultSet</b>, never <b>null</b>
 * @throws DAOException thrown if there is any problem mapping the row to the <b>GoDriveAuditDataVO</b> instance
 */
	protected static GoDriveAuditDataVO currentRowToVO( ResultSet rs ) throws DAOException {
	    try {
	        int cdx = 0;
	        GoDriveAuditDataVO rec = new GoDriveAuditDataVO();
	        // Columns are read by position in the order of AUDIT_LOG_TABLE_FIELDS, so this method
	        // only works on result sets selected with that field list.
	        rec.setEntryId( rs.getLong( ++cdx ) );
	        rec.setEntryIndex( rs.getInt( ++cdx ) );
	        rec.setStartTime( rs.getTimestamp( ++cdx ) );
	        rec.setIndexedGoDrive( RDBMSUtilities.getStringAsBoolean( rs.getString( ++cdx ) ) );
	        rec.setFailedGoDrive( RDBMSUtilities.getStringAsBoolean( rs.getString( ++cdx ) ) );
	        
	        // The status code string is turned back into the enum here. Only SQLException is
	        // caught, so anything parse throws propagates unwrapped.
	        rec.setGlobalIndexStatus( AuditLogIndexStatus.parse( rs.getString( ++cdx ) ) );
	        rec.setEventLogData(rs.getBytes(++cdx));

	        return( rec );
	    } catch (SQLException ex) {
			throw new DAOException( ex.getMessage(), ex );
		}//end try/catch
	}//end currentRowToVO(...)

    /**
     * This method has no where clause, so it marks every row in the table as NOT_INDEXED for the
     * global index.
     */
    public static void resetIndexedForGlobal( Connection conn )
            throws DAOException {
        PreparedStatement stmt = null;
        String sql = "update dpa_gd_audit_log set indexed_global=?";
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
            stmt.executeUpdate();
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }//end try/catch/finally
    }//end resetIndexedForGlobal(...)

    /**
     * This also updates every row, setting indexed_godrive to the NOT_INDEXED code.
     */
    public static void resetIndexedForGoDrive( Connection conn )
            throws DAOException {
        PreparedStatement stmt = null;
        String sql = "update dpa_gd_audit_log set indexed_godrive=?";
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,AuditLogIndexStatus.NOT_INDEXED.getCode());
            stmt.executeUpdate();
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }//end try/catch/finally
    }//end resetIndexedForGoDrive(...)

/**
 * Deletes all records from the dpa_gd_audit_log table in the RDBMS, for which the start_time value is prior to or equal to the given <b>Timestamp</b>
 * @param conn a <b>Connection</b> to the RDBMS, never <b>null</b>
 * @param upTo a <b>Timestamp</b> in time prior to which all records in the audit log table will be deleted, never <b>null</b>
 * @return an <b>int</b> that represents the number of rows deleted, never less than zero
 * @throws DAOException thrown if any problem occurs deleting the records from the RDBMS
 */
	protected static int deleteRecords( Connection conn, Timestamp upTo ) throws DAOException {
    	PreparedStatement stmt = null;
    	try {
    		// The bound is inclusive, so rows whose start_time equals upTo are deleted as well.
    		stmt = conn.prepareStatement( "delete from dpa_gd_audit_log where start_time <= ?" );

            int hdx = 0;
            stmt.setTimestamp( ++hdx, upTo );

            // This returns the number of rows deleted, which is 0 when none match.
            return( stmt.executeUpdate() );
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }//end try/catch/finally
	}//end deleteRecords(...)

/**
 * Retrieves all the audit log entries that started prior to the given <b>Timestamp</b>, ordered by start time
 * This will include only those log entries that have indexed_godrive of true and indexed_global of success
 * @param conn a <b>Connection</b> to the RDBMS
 * @param beforeDate a <b>Timestamp</b> representing the exclusive upper bound of the start time of the audit log entries to be returned
 * @return a <b>ResultSetContext</b> which can be iterated over to extract all the resulting audit log entries
 */
    public static ResultSetContext getAuditLogsBeforeDate(Connection conn, Timestamp beforeDate) {
        // The context takes ownership of the statement and result set, which are deliberately left
        // open here. The caller must close them through the context.
        ResultSetContext r = new ResultSetContext();
        try {
            // The connection is stored before anything can fail, so the context still carries it
            // when an exception is recorded.
            r.setConnection(conn);
            PreparedStatement stmt = conn.prepareStatement( "select " + AUDIT_LOG_TABLE_FIELDS
            							+ " from " + AUDIT_LOG_TABLE 
            							+ " where indexed_global = ? and indexed_godrive = ?"
            							+ " and start_time<? order by start_time" );
            // The statement is registered with the context before the parameters are bound or the
            // query runs, so it can still be closed if either step fails.
            r.setStmt(stmt);

            int idx = 0;
            // Only rows whose global index status is SUCCESS and which are indexed in Go Drive are
            // returned.
            stmt.setString( ++idx, AuditLogIndexStatus.SUCCESS.getCode() );
            stmt.setString( ++idx, RDBMSUtilities.getBooleanAsString( true ) );
            stmt.setTimestamp( ++idx, beforeDate);
            ResultSet rs = stmt.executeQuery();
            r.setRs(rs);
        } catch(Throwable e) {
            // Failures are recorded on the context instead of being thrown. Callers must check the
            // context for an exception before iterating.
            r.setException(new DAOException(e));
        }//end try/catch
        return(r);

    }//end getAuditLogsBeforeDate(...) 

    
    protected static int getAuditLogCountByDomain(Connection conn,DomainVO domain)
    		throws DAOException
    {
    	PreparedStatement ps = null;
    	try {
    	    // This filters on domain_id, which is not in AUDIT_LOG_TABLE_FIELDS, so insertLog
    	    // never sets it.
    	    ps = conn.prepareStatement("select distinct count(*) from dpa_gd_audit_log where domain_id=?");
    	    ps.setInt(1,domain.getId());
    	    ResultSet rs = ps.executeQuery();
    	    // If the query returns no row, a NoDataFoundException is raised instead of returning
    	    // 0.
    	    if(!rs.next())
    	    	throw new NoDataFoundException("Nothing to Count");
    	    return(rs.getInt(1));
    	} catch(SQLException e) {
			throw new DAOException( e.getMessage(), e );
    	}finally {
    		RDBMSDataSource.closeStatement(ps);
    	}
    }//end getAuditLogCountByDomain(...)


}//end GoDriveAuditLogDBImpl class
