/*
 * Stores and reads PeSIT transfer audit records in one table of 37 columns, mapping each record
 * object to a row and back. ALL_COLUMNS sets a single column order that is shared by the insert
 * binding, every select and currentRowToLogVO, which reads by position, so all three must change
 * together. The listing methods combine caller filters with a domain restriction, page through
 * RDBMSUtilities and check the sort column against ALL_COLUMNS. A separate "indexed" flag, which
 * insert does not set, lets an indexer count and fetch unindexed rows oldest first and then mark
 * them. Retention methods stream or delete rows whose start_time falls before a cutoff.
 */
package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.DataEncodingType;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.PesitCompressionType;
import com.evtenia.ga.data.db.pesit.RecordFormatType;
import com.evtenia.ga.data.db.pesit.StorageUnitType;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PesitAuditLogDAOImpl
{
	private static final String TABLE = "dpa_pesit_audit_log";
	/**
	 * Column order here is the binding and reading order for every statement in this class; insert
	 * binds parameter n to the nth name and currentRowToLogVO reads column n by position.
	 */
	private static final String ALL_COLUMNS = "event_id, start_time, end_time, severity, local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, file_path, file_size, remarks, system_name, user_id, domain_id, preconnect_id, requester_id, server_id, transfer_id, application_name, priority, user_message, max_message_length, data_encoding, compression_type, storage_unit, record_format, record_length, local_file_structure, local_translation_table_id, error_code, phase, checksum";
	
	/**
	 * Binds every field in ALL_COLUMNS order, truncating some text fields on the way. Each
	 * truncated value is written back into auditLog so that the object matches the stored row
	 * before the checksum is generated.
	 */
	protected static void insert(final Connection conn, final PesitAuditLogVO auditLog) throws DAOException
	{
		final String sql = "insert into " + TABLE + "(" + ALL_COLUMNS +") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try(final PreparedStatement stmt = conn.prepareStatement(sql))
		{
			// Pre-incremented before each use, so the first bind goes to JDBC parameter 1.
			int index = 0;
			stmt.setLong(++index, auditLog.getEventId());
			stmt.setTimestamp(++index, auditLog.getStartTime());
			stmt.setTimestamp(++index, auditLog.getEndTime());
			// The severity char is stored as a one-character string; currentRowToLogVO rebuilds it
			// with charAt(0).
			stmt.setString(++index, String.valueOf(auditLog.getSeverity()));
			stmt.setString(++index, auditLog.getLocalIPAddress());
			stmt.setInt(++index, auditLog.getLocalPort());
			stmt.setString(++index, auditLog.getRemoteIPAddress());
			stmt.setInt(++index, auditLog.getRemotePort());
			// The tracking id lands in session_id, the column that getPesitAuditLogsByTrackingID
			// searches.
			stmt.setString(++index, auditLog.getTrackingId());
			String param = auditLog.getUser();
			// Names longer than 64 characters keep only their first 64, so a 70-character name
			// loses its last 6. A null name skips this step.
			if(param != null && param.length() > 64)
			{
				param = param.substring(0, 64);
				auditLog.setUser(param);
			}
			// Passed through getEmptyStringAsSpace; the read side applies getSpaceAsEmptyString to
			// the same column.
			param = RDBMSUtilities.getEmptyStringAsSpace(param);
			stmt.setString(++index, param);
			stmt.setInt(++index, auditLog.getCommand());
			stmt.setInt(++index, auditLog.getEventType());
			stmt.setLong(++index, auditLog.getTimeTaken());
			// The path is shortened with limits 256 and 128, and the shortened form is both stored
			// and copied back into the object.
			String filePath = StringUtilities.shorten(auditLog.getFilePath(), 256, 128);
			stmt.setString(++index, filePath);
			auditLog.setFilePath(filePath);
			stmt.setLong(++index, auditLog.getFileSize());
			// Null characters are scrubbed first, then the text is chopped to 256; the same
			// treatment is applied to the user message below.
			param = StringUtilities.chop(RDBMSUtilities.scrubNullChars(auditLog.getRemarks()), 256);
			stmt.setString(++index, param);
			auditLog.setRemarks(param);
			stmt.setString(++index, auditLog.getSystemName());
			stmt.setInt(++index, auditLog.getUserID());
			// The record must carry a domain, because its id is read without a null check.
			stmt.setInt(++index, auditLog.getDomain().getId());
			stmt.setString(++index, auditLog.getPreconnectId());
			stmt.setString(++index, auditLog.getRequesterId());
			stmt.setString(++index, auditLog.getServerId());
			stmt.setInt(++index, auditLog.getTransferId());
			stmt.setString(++index, auditLog.getApplicationName());
			// Optional enum-like fields are stored as their code, or as SQL NULL when absent;
			// currentRowToLogVO parses these codes back.
			String pri = null;
			if(auditLog.getPriorityType() != null) pri = auditLog.getPriorityType().getLetterCode();
			stmt.setString(++index, pri);
			param = StringUtilities.chop(RDBMSUtilities.scrubNullChars(auditLog.getUserMessage()), 256);
			stmt.setString(++index, param);
			auditLog.setUserMessage(param);
			stmt.setInt(++index, auditLog.getMaxMessageLength());
			String code = null;
			if(auditLog.getDataEncodingType() != null) code = auditLog.getDataEncodingType().getCode();
			stmt.setString(++index, code);
			code = null;
			if(auditLog.getCompressionType() != null) code = auditLog.getCompressionType().getCode();
			stmt.setString(++index, code);
			code = null;
			if(auditLog.getStorageUnitType() != null) code = auditLog.getStorageUnitType().getCode();
			stmt.setString(++index, code);
			code = null;
			if(auditLog.getRecordFormatType() != null) code = auditLog.getRecordFormatType().getCode();
			stmt.setString(++index, code);
			stmt.setInt(++index, auditLog.getRecordLength());
			code = null;
			if(auditLog.getLocalFileStructureType() != null) code = auditLog.getLocalFileStructureType().getCode();
			stmt.setString(++index, code);
			stmt.setString(++index, auditLog.getLocalTranslationTableId());
			// An absent error code is stored as 0, not NULL, because setInt is used.
			int errorCode = 0;
			if(auditLog.getErrorCode() != null) errorCode = auditLog.getErrorCode().getCode();
			stmt.setInt(++index, errorCode);
			String pp = null;
			if(auditLog.getPhase() != null) pp = auditLog.getPhase().getName();
			stmt.setString(++index, pp);
			// Computed last, after every truncation above has updated the object, so the checksum
			// describes the values actually written.
			stmt.setString(++index, auditLog.generateChecksum());
			stmt.executeUpdate();
		} catch (final SQLException e)
		{
			throw new DAOException(e);
		}
}
	
	/**
	 * Counts the rows that match the filters and domain list. Filter parameters are bound first
	 * and domain parameters second, the same order in which their clauses are appended. Returns 0
	 * if the count query yields no row, and any Throwable is rethrown as DAOException.
	 */
	protected static int getAuditLogCount(final Connection conn, final List<BaseFilter> filters, final List<DomainVO> domainsList) throws DAOException
	{
		int count = 0;
		final String baseQuery = "select count(*) from " + TABLE + RDBMSUtilities.getFiltersClause(conn, false, filters);
		final String query = baseQuery + RDBMSUtilities.getDomainWhereClause(domainsList, baseQuery, true);
		try(final PreparedStatement stmt = conn.prepareStatement(query))
		{
			int index = 0;
			// setFilterParameters returns the last index it used, and domain parameters continue
			// from there; swapping the two calls would misalign the placeholders.
			index = RDBMSUtilities.setFilterParameters(index, stmt, filters);
			RDBMSUtilities.addDomainParameters(index, stmt, domainsList);
			try(final ResultSet rs = stmt.executeQuery())
			{
				if (rs.next())
				{
					count = rs.getInt(1);
				}
			}
		} catch (final Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		return count;
	}

	/**
	 * Builds the same filter and domain conditions as getAuditLogCount, adds a checked ORDER BY
	 * and lets buildPaginatedQuery apply startRow and rowCount. Rows are mapped in query order,
	 * and orderByOrder must be non-null.
	 */
	protected static List<AuditLogVO> getAuditLogs(final Connection conn, final List<BaseFilter> filters, final List<DomainVO> domainsList, final int startRow, final int rowCount, final String orderByCol, final SortOrder orderByOrder) throws DAOException
	{
		final List<AuditLogVO> lista = new ArrayList<>(100);
		final String baseSelectQuery = "select " + ALL_COLUMNS;
		final String baseFromQuery = "from " + TABLE;
		final String baseWhereQuery = RDBMSUtilities.getFiltersClause(conn, false, filters);
		// toOrderByColumn runs while the query text is built, outside the try, so an unknown sort
		// column throws its DAOException before any statement is prepared.
		final String query = RDBMSUtilities.buildPaginatedQuery(
				baseSelectQuery,
                baseFromQuery,
                baseWhereQuery + RDBMSUtilities.getDomainWhereClause(domainsList, baseWhereQuery, true),
                "order by " + toOrderByColumn(orderByCol) + " " + orderByOrder.getCode(),
                startRow,
                rowCount
            );
		try(final PreparedStatement stmt = conn.prepareStatement(query))
		{
			int index = 0;
			index = RDBMSUtilities.setFilterParameters(index, stmt, filters);
			RDBMSUtilities.addDomainParameters(index, stmt, domainsList);
			try(final ResultSet rs = stmt.executeQuery())
			{
				while (rs.next())
				{
					lista.add(currentRowToLogVO(rs));
				}
			}
		} catch (final Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		return lista;
	}
	
	/**
	 * Loads a single record by event_id, throwing NoDataFoundException when no row matches; SQL
	 * errors become DAOException.
	 */
	protected static PesitAuditLogVO getDetails(final Connection conn, final long eventId) throws DAOException
	{
		final String sql = "select " + ALL_COLUMNS +" from " + TABLE + " where event_id=?";
		try(final PreparedStatement stmt = conn.prepareStatement(sql))
		{
			int index = 0;
			stmt.setLong(++index, eventId);
			try (final ResultSet rs = stmt.executeQuery())
			{
				if(rs.next())
				{
					final PesitAuditLogVO vo = currentRowToLogVO(rs);
					return vo;
				} else
				{
					throw new NoDataFoundException("Audit log not found");
				}
			}
		} catch (final SQLException e)
		{
			throw new DAOException(e);
		}
	}
	
	/**
	 * Counts rows whose indexed flag equals the NOT_INDEXED code.
	 */
	protected static int getUnindexedLogCount(final Connection conn) throws DAOException
	{
		int count = 0;
		final String sql = "select count(*) from " + TABLE + " where indexed=?";
		try(final PreparedStatement stmt = conn.prepareStatement(sql))
		{
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			try(final ResultSet rs = stmt.executeQuery())
			{
				if (rs.next())
				{
					count = rs.getInt(1);
				}
			}
		} catch (final SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}	    
		return count;		
	}
	
	/**
	 * Returns one page of unindexed rows, ordered by ascending event_id so that the oldest entries
	 * are handled first. The mapped PesitAuditLogVO objects are added to an IndexLogVO list.
	 */
	protected static List<IndexLogVO> getUnindexedLogs(final Connection conn, final int startRow, final int maxRows) throws DAOException
	{
		final String baseSelectQuery = "select " + ALL_COLUMNS;
		final String baseFromQuery = "from " + TABLE;
		final String baseQuery = "where indexed = ?";
		final String query = RDBMSUtilities.buildPaginatedQuery(
				baseSelectQuery,
                baseFromQuery,
                baseQuery,
                "order by event_id asc", //smaltisco dal piu' vecchio
                startRow,
                maxRows
            );
		try(final PreparedStatement stmt = conn.prepareStatement(query))
		{
			// The where clause is the only placeholder, so it is bound at position 1 regardless of
			// the paging text.
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			try(final ResultSet rs = stmt.executeQuery())
			{
				final List<IndexLogVO> lista = new ArrayList<IndexLogVO>();
				while (rs.next())
				{
					lista.add(currentRowToLogVO(rs));
				}
				return lista;
			}
		}
		catch(final Throwable t) { throw new DAOException(t); }
	}
	
	/**
	 * Sets idxStatus on each listed record using one reused statement, with one executeUpdate per
	 * record rather than a batch. An empty list executes nothing. If one update fails, the earlier
	 * ones have already run on this connection.
	 */
	protected static void updateIndexedStatus(final Connection conn, final List<AuditRecordID> records, final AuditLogIndexStatus idxStatus) throws DAOException
	{
		final String sql = "update " + TABLE + " set indexed=? where event_id=?";
		try (final PreparedStatement stmt = conn.prepareStatement(sql))
		{
			for(final AuditRecordID startId : records)
			{
				int index = 0;
				stmt.setString(++index, idxStatus.getCode());
				stmt.setLong(++index, startId.getEntryId());
				//execute every iteration
				stmt.executeUpdate();
			}
		}
		catch(final Throwable t) { throw new DAOException(t); }
	}

	/**
	 * Resetta l'indicatore "indexed" per tutte le righe presenti in tabella
	 */
	protected static void resetIndex(final Connection conn) throws DAOException
	{
		// Has no where clause, so every row in the table is marked NOT_INDEXED.
		final String sql = "update " + TABLE + " set indexed=?";
		try (final PreparedStatement stmt = conn.prepareStatement(sql))
		{
			int index = 0;
			stmt.setString(++index, AuditLogIndexStatus.NOT_INDEXED.getCode());
			stmt.executeUpdate();
		}
		catch(final Throwable t) { throw new DAOException(t); }
	}
	
	//ritorna un ResultSet che contiene tutte le righe con start_time inferiore alla data indicata
	/**
	 * Ritorna un ResultSet che contiene tutte le righe con start_time inferiore alla data indicata.
	 * <p><b>ATTENZIONE</b>: il chiamante <b>DEVE</b> usare l'oggetto ResultSet e poi chiudere il rs
	 * e lo stmt corrispondente <b>PRIMA</b> di restituire la connessione al connection pool!
	 * @param conn - la Connection, che resta aperta
	 * @param date - la data minima per le entries di start
	 * @return il ResultSet
	 */
	protected static ResultSetContext getAuditLogsBeforeDate(final Connection conn, final Timestamp date)
	{
		// Errors are not thrown; they are stored in the returned context, so the caller must check
		// it for an exception. After a failure the statement may already be set while the result
		// set is still null.
		final ResultSetContext rsc = new ResultSetContext();   
		rsc.setConnection(conn); //ne facciamo il leak qui cosi' chi chiama e' a conoscenza di farlo
		ResultSet rs = null;
		try
		{
			// Selects only rows strictly before date, in ascending start_time order. The statement
			// is left open for the caller, who closes it through the context.
			final PreparedStatement stmt = conn.prepareStatement("select " + ALL_COLUMNS +" from " + TABLE + " where start_time<? order by start_time");
			rsc.setStmt(stmt); //ne facciamo il leak qui cosi' chi chiama e' a conoscenza di farlo
			int index = 0;
			stmt.setTimestamp(++index, date);
			rs = stmt.executeQuery();
			rsc.setRs(rs);
		}
		catch(final SQLException e)
		{
			rsc.setException(new DAOException(e.getMessage(), e));
		}
		return rsc;
	}
	
  	//cancella tutti gli entries di start_time presenti fino ad una certa data
	protected static int purge(final Connection conn, final Timestamp date)throws DAOException 
	{
		//cancella tutti gli entries di start_time presenti fino ad una certa data
		final String sql = "delete from " + TABLE + " where start_time<?";
		// Uses the same strict start_time < date boundary as getAuditLogsBeforeDate, so both
		// methods select the same rows for one cutoff. Returns the number of deleted rows.
		try(final PreparedStatement stmt = conn.prepareStatement(sql))
		{
			int index = 0;
			stmt.setTimestamp(++index, date);
			return stmt.executeUpdate();
		}
		catch(final SQLException e) { throw new DAOException(e.getMessage(), e); }
	}
	
	/**
	 * Paging is done in Java rather than SQL. Rows are read newest first, the first skip rows are
	 * discarded and then up to limit rows are kept; for example, skip 20 and limit 10 read up to
	 * 30 rows and return rows 21 to 30. limit also sizes the list, so it must not be negative.
	 */
	protected static List<PesitAuditLogVO> getPesitAuditLogsByTrackingID(final Connection conn, final String trackingID, final Timestamp since, final int skip, final int limit) throws DAOException
	{
		final String query = "select " + ALL_COLUMNS +" from " + TABLE + " where start_time>=? and session_id=? order by start_time desc";
		try(final PreparedStatement stmt = conn.prepareStatement(query))
		{
			stmt.setTimestamp(1, since);
			stmt.setString(2, trackingID);
			// The result set is not in its own try-with-resources; it is closed when the enclosing
			// statement is closed, as JDBC requires.
			final ResultSet rs = stmt.executeQuery();
			final List<PesitAuditLogVO> list = new ArrayList<>(limit);
			int added = 0;
			int skipped = 0;
			while (rs.next())
			{
				if(skipped < skip)
				{
					skipped++;
					continue;
				}
				list.add(currentRowToLogVO(rs));
				added += 1;
				if(added >= limit) break;
			}
			return list;
		}catch(SQLException e)
		{
			throw new DAOException(e);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static String toOrderByColumn(final String col) throws DAOException
	{
		// Matches the caller's column case-insensitively after trimming and returns the name as
		// written in ALL_COLUMNS, so " Start_Time " becomes start_time. Only listed names reach
		// the SQL text; null or unknown names throw.
		if(col != null)
		{
			for(final String name : ALL_COLUMNS.split(",\\s*"))
			{
				if(name.equalsIgnoreCase(col.trim())) return name;
			}
		}
		final String msg = "Invalid sort column: " + col;
		throw new DAOException(msg, new IllegalArgumentException(msg));
	}

	/**
	 * Reads columns 1 to 37 by position, so the select must begin with ALL_COLUMNS in its declared
	 * order. SQL errors are wrapped in DAOException.
	 */
	private static PesitAuditLogVO currentRowToLogVO(final ResultSet rs) throws DAOException
	{
		try
		{
			int index = 0;
			final PesitAuditLogVO vo = new PesitAuditLogVO();
			vo.setEventId(rs.getLong(++index));
			vo.setStartTime(rs.getTimestamp(++index));
			vo.setEndTime(rs.getTimestamp(++index));
			// Assumes the severity column is non-empty, because its first character is taken
			// directly.
			vo.setSeverity(rs.getString(++index).charAt(0));
			vo.setLocalIPAddress(rs.getString(++index));
			vo.setLocalPort(rs.getInt(++index));
			vo.setRemoteIPAddress(rs.getString(++index));
			vo.setRemotePort(rs.getInt(++index));
			vo.setTrackingId(rs.getString(++index));
			vo.setUser(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
			vo.setCommand(rs.getInt(++index));
			vo.setEventType(rs.getInt(++index));
			vo.setTimeTaken(rs.getLong(++index));
			vo.setFilePath(rs.getString(++index));
			vo.setFileSize(rs.getLong(++index));
			vo.setRemarks(rs.getString(++index));
			vo.setSystemName(rs.getString(++index));
			vo.setUserID(rs.getInt(++index));
			// The stored domain id is resolved to a domain object through DomainWorker.
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
			vo.setPreconnectId(rs.getString(++index));
			vo.setRequesterId(rs.getString(++index));
			vo.setServerId(rs.getString(++index));
			vo.setTransferId(rs.getInt(++index));
			vo.setApplicationName(rs.getString(++index));
			String code = rs.getString(++index);
			// A NULL priority leaves the priority unset instead of parsing it.
			if(code != null) vo.setPriorityType(TransferPriority.parseByLetterCode(code));
			vo.setUserMessage(rs.getString(++index));
			vo.setMaxMessageLength(rs.getInt(++index));
			vo.setDataEncodingType(DataEncodingType.parse(rs.getString(++index)));
			vo.setCompressionType(PesitCompressionType.parse(rs.getString(++index)));
			vo.setStorageUnitType(StorageUnitType.parse(rs.getString(++index)));
			vo.setRecordFormatType(RecordFormatType.parse(rs.getString(++index)));
			vo.setRecordLength(rs.getInt(++index));
			vo.setLocalFileStructureType(FileStructureType.parse(rs.getString(++index)));
			vo.setLocalTranslationTableId(rs.getString(++index));
			// Error codes come back as ints, including the 0 that insert writes when no code was
			// present.
			vo.setErrorCode(PeSITErrorCode.parse(rs.getInt(++index)));
			vo.setPhase(PeSITPhase.parse(rs.getString(++index)));
			vo.setChecksum(rs.getString(++index));
			return vo;
		}catch(final SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}
}
