/*
 * JDBC access to the AS2 audit log tables: it writes a main log row together with its file, header
 * and MDN child rows, reads them back, purges by start time, pages through a tracking id's events
 * and records search-index status. Callers reach it through the lazily created singleton from
 * getInstance. Methods with no Connection parameter take their own connection from RDBMSDataSource
 * and release it in finally. Methods that take one use the caller's connection and close only
 * their own statement. The two streaming queries return a ResultSetContext that holds the open
 * connection, statement and result set, or a stored DAOException, for the caller to read and
 * release.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.ghttps.as.ASMDN;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.dpa.ghttps.as.EncryptionAlgorithm;
import com.evtenia.dpa.ghttps.as.MdnType;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AS2AuditLogDAOImpl implements AS2AuditLogDAO {
	
	/**
	 * Sole instance, created on the first getInstance call and kept for the life of the class.
	 */
	private static AS2AuditLogDAOImpl instance = null;
	
	private AS2AuditLogDAOImpl() {
	}
	
	/**
	 * The method is synchronized, so concurrent first callers all receive the same object; the
	 * inner null check under the class lock repeats that guard.
	 */
	public static  synchronized AS2AuditLogDAO getInstance() {
		
		if (instance == null) {
			synchronized (AS2AuditLogDAOImpl.class) {
				if (instance == null){
					instance = new AS2AuditLogDAOImpl();
				}
			}
		}
		
		return instance;
	}
	
	@Override
	public ResultSetContext getAuditLogsBeforeDate(Timestamp timestamp){
		
		ResultSetContext context = new ResultSetContext();
				
		try{
			
			// The connection goes into the context at once, so it can still be released if
			// preparing or running the query fails.
			Connection conn = RDBMSDataSource.getConnection();
			context.setConnection(conn);
			
			PreparedStatement stmt = conn.prepareStatement("select event_id, domain_id, system_name, start_time, end_time, severity, " +
					"local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, remarks, " +
					"message_id, mic, mic_algorithm, signature_algorithm, encryption_algorithm, compressed, " +
					"mdn_type, mdn_signed, mdn_sent, subject, from_id, to_id, user_id from dpa_as2_audit_log where start_time<? " +
					"order by start_time");
			
			context.setStmt(stmt);
			
			// Placeholders are numbered from 1, so the counter starts at 0 and is pre-incremented
			// at each bind.
			int i = 0;
			stmt.setTimestamp(++i, timestamp);
			ResultSet rs = stmt.executeQuery();
			context.setRs(rs);
			
		}catch(DAOException e){
			context.setException(e);
		}catch(Throwable t){
			context.setException(new DAOException(t.getMessage(),t));
		}
		
		return context;
	}
	
	@Override
	public int purge(Timestamp timestamp) throws DAOException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
				
		try{
			
			conn = RDBMSDataSource.getConnection();
			
			stmt = conn.prepareStatement("delete from dpa_as2_audit_log where start_time<?");
			
			int i = 0;
			stmt.setTimestamp(++i, timestamp);
			return stmt.executeUpdate();
			
		}catch(Throwable t){
			throw new DAOException(t.getMessage(),t);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
		
		
	}
	
	@Override
	public void insert(AS2AuditLogVO vo) throws DAOException{
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		// Thirty columns and thirty placeholders, bound in this exact column order below; adding a
		// column means changing the list, the placeholders and the bind sequence together.
		String query = 
			"insert into dpa_as2_audit_log(event_id, start_time, end_time, severity, local_ip, local_port, " +
			"remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, remarks, message_id, " +
			"mic, mic_algorithm, signature_algorithm, encryption_algorithm, compressed, " +
			"mdn_type, mdn_signed, mdn_sent, subject, from_id, to_id, system_name, user_id, domain_id, checksum) " +
			"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
			"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
			"?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(query);
			
			int i = 0;
			stmt.setLong(++i, vo.getEventId());
			stmt.setTimestamp(++i, vo.getStartTime());
			stmt.setTimestamp(++i, vo.getEndTime());
			stmt.setString(++i, String.valueOf(vo.getSeverity()));
			stmt.setString(++i, vo.getLocalIPAddress());
			stmt.setInt(++i, vo.getLocalPort());
			stmt.setString(++i, vo.getRemoteIPAddress());
			stmt.setInt(++i, vo.getRemotePort());
			stmt.setString(++i, vo.getTrackingId());
			
			String user = vo.getUser();
			// A user name longer than 64 characters keeps only its first 64; a 70-character name
			// loses its last 6. A null name is left as is, and empty-string handling is delegated
			// to getEmptyStringAsSpace.
			if (user!=null && user.length()>64){
				user = user.substring(0,64);
				vo.setUser(user);
			}
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user));
			stmt.setInt(++i, vo.getCommand());
			stmt.setInt(++i, vo.getEventType());
			stmt.setLong(++i, vo.getTimeTaken());
			
			// Null characters are scrubbed before chop limits the remarks to 256, and the result
			// is copied back into the VO for the checksum.
			String remarks = StringUtilities.chop(RDBMSUtilities.scrubNullChars(vo.getRemarks()), 256);
			stmt.setString(++i, remarks);
			vo.setRemarks(remarks);
			
			String messageId = StringUtilities.chop(vo.getMessageId(), 255);
			stmt.setString(++i, messageId);
			vo.setMessageId(messageId);
			
			stmt.setString(++i, vo.getMic());
			
			// Each algorithm column stores the enum's toString form or SQL NULL when unset; the
			// same local is reset to null before each use so a previous value cannot leak into the
			// next column.
			String algo = null;
			if (vo.getMicAlgorithm()!=null){
				algo = vo.getMicAlgorithm().toString();
			}
			stmt.setString(++i, algo);
			
			algo = null;
			if (vo.getSignatureAlgorithm()!=null){
				algo = vo.getSignatureAlgorithm().toString();
			}
			stmt.setString(++i, algo);
			
			algo = null;
			if (vo.getEncryptionAlgorithm()!=null){
				algo = vo.getEncryptionAlgorithm().toString();
			}
			stmt.setString(++i, algo);
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isCompressed()));
			
			// The MDN type is stored by its code, not by toString.
			algo = null;
			if (vo.getMdnType()!=null){
				algo = vo.getMdnType().getCode();
			}
			stmt.setString(++i, algo);
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isMdnSigned()));
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isMdnSent()));
			
			String subject = StringUtilities.chop(vo.getSubject(), 256);
			stmt.setString(++i, subject);
			vo.setSubject(subject);
			
			String fromId = StringUtilities.chop(vo.getFromId(), 128);
			stmt.setString(++i, fromId);
			vo.setFromId(fromId);
			
			String toId = StringUtilities.chop(vo.getToId(), 128);
			stmt.setString(++i, toId);
			vo.setToId(toId);
			
			stmt.setString(++i, vo.getSystemName());
			stmt.setInt(++i, vo.getUserID());
			stmt.setInt(++i, vo.getDomain().getId());
			
			// Must run after every write-back above, because the checksum is computed from the
			// VO's current field values.
			stmt.setString(++i, vo.generateChecksum());
			stmt.executeUpdate();
			
			// The child inserts run only after the main row is written, and each takes its own
			// connection. A failure in one of them leaves the main row already written.
			this.insertFiles(vo);
			this.insertHeaders(vo);
			this.insertMdn(vo);
			
		}catch(SQLException e){
			
			if (RDBMSDataSource.isDataIntegrityException(e)){
				throw new DataIntegrityException(e);
			}
			
			throw new DAOException(e);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
		
	}
	
	/**
	 * Writes one dpa_as2_audit_log_file row per ASFile, stamping each file with the parent event
	 * id. A null file list writes nothing. An empty list still opens a connection but executes no
	 * insert.
	 */
	private  void insertFiles(AS2AuditLogVO vo) throws DAOException{
		
		if (vo.getFiles()==null) return;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		String query = "insert into dpa_as2_audit_log_file(event_id, file_path, file_size," +
						" virtual_path, checksum) values(?, ?, ?, ?, ?)";
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(query);
			
			Iterator<ASFile> it = vo.getFiles().iterator();
			while(it.hasNext()){
				
				ASFile file = it.next();
				
				int i = 0;
				stmt.setLong(++i, vo.getEventId());
				file.setEventID(vo.getEventId());
				
				// Path and virtual path pass through StringUtilities.shorten with limits 256 and
				// 128. They are written back to the ASFile so its checksum covers the stored
				// strings.
				String filePath = StringUtilities.shorten(file.getPath(), 256, 128);
				stmt.setString(++i, filePath);
				file.setPath(filePath);
				
				stmt.setLong(++i, file.getSize());
				
				String virtualPath = StringUtilities.shorten(file.getVirtualPath(), 256, 128);
				stmt.setString(++i,virtualPath);
				file.setVirtualPath(virtualPath);
				
				// Computed after the event id, path and virtual path have been set on the file, so
				// those updated values feed the checksum.
				stmt.setString(++i, file.generateChecksum());
				
				stmt.executeUpdate();
			}
			
				
		}catch(SQLException e){
				if (RDBMSDataSource.isDataIntegrityException(e)){
						throw new DataIntegrityException(e);
				}
					throw new DAOException(e);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
		
	}
  
	/**
	 * Writes one dpa_as2_audit_log_header row per ASHeader, reusing one prepared statement. Names
	 * are cut by chop with 100 and values with 256, and both are written back before each header's
	 * checksum is generated. A null header list writes nothing.
	 */
	private  void insertHeaders(AS2AuditLogVO vo) throws DAOException{
		
			if (vo.getHeaders()==null) return;
			
			Connection conn = null;
			PreparedStatement stmt = null;
			
			String query = "insert into dpa_as2_audit_log_header(event_id, header_name, header_value, checksum) " +
							"values(?, ?, ?, ?)";
			
			try{
				
					conn = RDBMSDataSource.getConnection();
					stmt = conn.prepareStatement(query);
					
					Iterator<ASHeader> it = vo.getHeaders().iterator();
					while(it.hasNext()){
						
						ASHeader header = it.next();
						
						int i = 0;
						stmt.setLong(++i, vo.getEventId());
						header.setEventID(vo.getEventId());
						
						String headerName = StringUtilities.chop(header.getName(), 100);
						stmt.setString(++i, headerName);
						header.setName(headerName);
						
						String headerValue = StringUtilities.chop(header.getValue(), 256);
						stmt.setString(++i, headerValue);
						header.setValue(headerValue);
						
						stmt.setString(++i, header.generateChecksum());
						stmt.executeUpdate();
					}
					
			}catch(SQLException e){
					if (RDBMSDataSource.isDataIntegrityException(e)){
							throw new DataIntegrityException(e);
					}
						throw new DAOException(e);
			}finally{
				RDBMSDataSource.close(conn, stmt);
			}
			
	}

	/**
	 * Stores the raw MDN bytes as a single row under the VO's event id, with a checksum from a
	 * fresh ASMDN built from those two values. It does nothing when the VO carries no MDN bytes,
	 * which is what lets updateMdnSent call it unconditionally.
	 */
	private  void insertMdn(AS2AuditLogVO vo) throws DAOException{
		
		if (vo.getMdnBytes()==null) return;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		String query = "insert into dpa_as2_audit_log_mdn(event_id, mdn_data, checksum) values(?, ?, ?)";
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(query);
			
			int i = 0;
			
			ASMDN mdn = new ASMDN();
			mdn.setEventID(vo.getEventId());
			mdn.setMdnData(vo.getMdnBytes());
				
			stmt.setLong(++i, mdn.getEventID());
			stmt.setBytes(++i, mdn.getMdnData());
			stmt.setString(++i, mdn.generateChecksum());
			stmt.executeUpdate();
				
		}catch(SQLException e){
				if (RDBMSDataSource.isDataIntegrityException(e)){
						throw new DataIntegrityException(e);
				}
					throw new DAOException(e);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
	}

	@Override
	public AS2AuditLogVO currentRowToJobVO(ResultSet rs, boolean includesMDN) throws DAOException{
		
		try{
			
			AS2AuditLogVO vo = new AS2AuditLogVO();
			
			int i = 0;
			
			vo.setEventId(rs.getLong(++i));
			vo.setSystemName(rs.getString(++i));
			vo.setStartTime(rs.getTimestamp(++i));
			vo.setEndTime(rs.getTimestamp(++i));
			// Severity is stored as a one-character string and restored as its first character.
			vo.setSeverity(rs.getString(++i).charAt(0));
			vo.setLocalIPAddress(rs.getString(++i));
			vo.setLocalPort(rs.getInt(++i));
			vo.setRemoteIPAddress(rs.getString(++i));
			vo.setRemotePort(rs.getInt(++i));
			vo.setTrackingId(rs.getString(++i));
			vo.setUser(rs.getString(++i));
			vo.setCommand(rs.getInt(++i));
			vo.setEventType(rs.getInt(++i));
			vo.setTimeTaken(rs.getLong(++i));
			vo.setRemarks(rs.getString(++i));
			
			vo.setMessageId(rs.getString(++i));
			vo.setMic(rs.getString(++i));
			
			// The MIC algorithm is handed over as the raw string. The signature and encryption
			// columns are parsed into enums only when non-null, leaving the VO's fields unset for
			// NULL columns.
			String temp = rs.getString(++i);
			vo.setMicAlgorithm(temp);
			temp = rs.getString(++i);
			if (temp!=null){
				vo.setSignatureAlgorithm(DigestAlgorithm.parse(temp));
			}
			temp = rs.getString(++i);
			if (temp!=null){
				vo.setEncryptionAlgorithm(EncryptionAlgorithm.parse(temp));
			}
			
			vo.setCompressed(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			
			temp = rs.getString(++i);
			if (temp!=null){
				vo.setMdnType(MdnType.parse(temp));
			}
			
			vo.setMdnSigned(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			vo.setMdnSent(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
			
			vo.setSubject(rs.getString(++i));
			vo.setFromId(rs.getString(++i));
			vo.setToId(rs.getString(++i));
			
			vo.setUserID(rs.getInt(++i));
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
			vo.setChecksum(rs.getString(++i));
			
			// extra column from the MDN join: non-null when an MDN row exists
			if (includesMDN){
				if (rs.getString(++i)!=null){
					vo.setMdnStored(true);
				}
			}
			
			return vo;
			
		}catch(SQLException e){
			throw new DAOException(e.getMessage(),e);
		}
		
	}
	
	@Override
	public AS2AuditLogVO getDetails(long eventID) throws DAOException {
		
		Connection conn = null;
		AS2AuditLogVO vo = null;
		
		try{
			conn = RDBMSDataSource.getConnection();
			vo = getDetails(conn,eventID);
				
		}catch(Throwable t){
			throw new DAOException(t.getMessage(),t);
		}finally{
				RDBMSDataSource.closeConnection(conn);
		}
			
		return vo;

	}
	
	@Override
	public AS2AuditLogVO getDetails(Connection conn, long eventID) throws DAOException {
		
		PreparedStatement stmt = null;
		AS2AuditLogVO vo = null;
		
		try{
			
			stmt = conn.prepareStatement(
					"select event_id, system_name, start_time, end_time, severity, " +
					"local_ip, local_port, remote_ip, remote_port, session_id, user_name, command, event_type, time_taken, remarks, " +
					"message_id, mic, mic_algorithm, signature_algorithm, encryption_algorithm, compressed, " +
					"mdn_type, mdn_signed, mdn_sent, subject, from_id, to_id, user_id, domain_id, checksum " +
					"from dpa_as2_audit_log where event_id=?");
			
			int i = 0;
			stmt.setLong(++i, eventID);
			ResultSet rs = stmt.executeQuery();
			
			while(rs.next()){
				
				// false because this select has no MDN join column, so the mdnStored flag is left
				// at its default.
				vo = this.currentRowToJobVO(rs,false);
				vo.setFiles(this.getFiles(eventID));
				vo.setHeaders(this.getHeaders(eventID));	
			}
			
		}catch(Throwable t){
			throw new DAOException(t.getMessage(),t);
		}finally{
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return vo;
		
	}

	@Override
	public long getEventId(String messageId) throws DAOException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement("select event_id from dpa_as2_audit_log where message_id=?");
			
			int i = 0;
			stmt.setString(++i, messageId);
			ResultSet rs = stmt.executeQuery();
			
			if (!rs.next()) return -1;
			
			return rs.getLong(1);
			
		}catch(Throwable t){
			throw new DAOException(t.getMessage(), t);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
		
	}
	
	/**
	 * Loads every file row for the event in column order event_id, path, size, virtual path,
	 * checksum, matching the ASFile constructor's argument order. An event without files yields an
	 * empty list, not null.
	 */
	private ArrayList<ASFile> getFiles(long eventID) throws DAOException{
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(
					"select event_id, file_path, file_size, virtual_path, checksum " +
					"from dpa_as2_audit_log_file where event_id=?");
		
			stmt.setLong(1, eventID);
			ResultSet rs = stmt.executeQuery();
			
			ArrayList<ASFile> list = new ArrayList<ASFile>();
			
			while(rs.next()){
				list.add(new ASFile(
						rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getString(5)));
			}
			
			return list;
			
		}catch(SQLException e){
			throw new DAOException(e);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
		
	}

	/**
	 * Loads every header row for the event into new ASHeader objects, including the stored
	 * checksum. An event without headers yields an empty list.
	 */
	private ArrayList<ASHeader> getHeaders(long eventID) throws DAOException{
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(
					"select event_id, header_name, header_value, checksum " +
					"from dpa_as2_audit_log_header where event_id=?");
		
			stmt.setLong(1, eventID);
			ResultSet rs = stmt.executeQuery();
			
			ArrayList<ASHeader> list = new ArrayList<ASHeader>();
						
			while(rs.next()){
				
				ASHeader header = new ASHeader();
				header.setEventID(rs.getLong(1));
				header.setName(rs.getString(2));
				header.setValue(rs.getString(3));
				header.setChecksum(rs.getString(4));
						
				list.add(header);
			}
			
			return list;
			
		}catch(SQLException e){
			throw new DAOException(e);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
		
	}

	@Override
	public ASMDN getMdn(long eventID) throws DAOException{
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			
			stmt = conn.prepareStatement("select event_id, mdn_data, checksum from dpa_as2_audit_log_mdn where event_id=?");
			stmt.setLong(1, eventID);
			
			ResultSet rs = stmt.executeQuery();
			
			if (!rs.next()) throw new NoDataFoundException();
			
			ASMDN vo = new ASMDN();
			
			vo.setEventID(rs.getLong(1));
			vo.setMdnData(rs.getBytes(2));
			vo.setChecksum(rs.getString(3));
			
			return vo;
			
		}catch(SQLException e){
			throw new DAOException(e);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}
	}

	@Override
	public void updateMdnSent(AS2AuditLogVO vo) throws DAOException{
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		String query = "update dpa_as2_audit_log set mdn_sent=?, severity=?, checksum=? " +
						"where event_id=?";
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			stmt = conn.prepareStatement(query);
			
			int i = 0;
			
			stmt.setString(++i,RDBMSUtilities.getBooleanAsString(vo.isMdnSent()));
			stmt.setString(++i, String.valueOf(vo.getSeverity()));
			stmt.setString(++i, vo.generateChecksum());
			stmt.setLong(++i, vo.getEventId());
			
			stmt.executeUpdate();
			
			this.insertMdn(vo);
			
		}catch(Throwable t){
			throw new DAOException(t);
		}finally{
			RDBMSDataSource.close(conn, stmt);
		}	
	}
	
	@Override
	public List<AS2AuditLogVO> searchByTrackingId(String trackingID, Timestamp startDate, 
										int startIndex, int maxn) throws DAOException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try{
			
			conn = RDBMSDataSource.getConnection();
			
			stmt = conn.prepareStatement("select event_id, start_time, " +
										"end_time, severity, command, event_type, time_taken, remarks, domain_id " +
										"from dpa_as2_audit_log where session_id=? " +
										"order by start_time desc");
			
			stmt.setString(1, trackingID);
			
			ResultSet rs = stmt.executeQuery();
			
			List<AS2AuditLogVO> list = new ArrayList<AS2AuditLogVO>(maxn);
			
			int offset = 0;
			int count = 0;
			
			while(rs.next()){
				
				if (offset<startIndex){
					offset++;
					continue;
				}
				
				AS2AuditLogVO vo = new AS2AuditLogVO();
				
				int i = 0;
				
				vo.setEventId(rs.getLong(++i));
				vo.setStartTime(rs.getTimestamp(++i));
				vo.setEndTime(rs.getTimestamp(++i));
				vo.setSeverity(rs.getString(++i).charAt(0));
				
				vo.setCommand(rs.getInt(++i));
				vo.setEventType(rs.getInt(++i));
				vo.setTimeTaken(rs.getLong(++i));
				vo.setRemarks(rs.getString(++i));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
				
				list.add(vo);
				count++;
				
				// Returns as soon as the page is full, so the rest of the result set is never
				// fetched.
				if (count>=maxn) return list;
			}
			
			return list;
			
		}catch(SQLException e) {
			throw new DAOException(e);
		}finally{
			
			RDBMSDataSource.close(conn, stmt);
		}
		
	}
	
	@Override
	public ResultSetContext getUnindexedLogs() {
		final ResultSetContext context = new ResultSetContext();

		try {
			final Connection conn = RDBMSDataSource.getConnection();
			context.setConnection(conn);

			final PreparedStatement stmt = conn
					.prepareStatement(
							"select dpa_as2_audit_log.event_id, system_name, dpa_as2_audit_log.start_time, dpa_as2_audit_log.end_time, severity, local_ip, local_port, remote_ip, "
									+ "remote_port, session_id, user_name, command, event_type, dpa_as2_audit_log.time_taken, remarks, message_id, mic, mic_algorithm, signature_algorithm, encryption_algorithm, "
									+ "compressed, mdn_type, mdn_signed, mdn_sent, subject, from_id, to_id, user_id, dpa_as2_audit_log.domain_id, dpa_as2_audit_log.checksum, dpa_as2_audit_log_mdn.event_id mdn_event_id "
									+ "from dpa_as2_audit_log LEFT OUTER JOIN dpa_as2_audit_log_mdn "
									+ "ON dpa_as2_audit_log.event_id = dpa_as2_audit_log_mdn.event_id where "
									+ "dpa_as2_audit_log.indexed = ? order by dpa_as2_audit_log.event_id asc");

			context.setStmt(stmt);
			stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			final ResultSet rs = stmt.executeQuery();
			context.setRs(rs);
		} catch (final DAOException e) {
			context.setException(e);
		} catch (final SQLException sex) {
			context.setException(new DAOException(sex.getMessage(), sex));
		}

		return context;
	}

	@Override
	public void updateIndexedStatus(Connection conn,List<AuditRecordID> entries,AuditLogIndexStatus status) throws DAOException {
		PreparedStatement ps = null;
		
		String sql = "update dpa_as2_audit_log set indexed=? where event_id=?";
		
		try{
			ps = conn.prepareStatement(sql);
			
			Iterator<AuditRecordID> entryiterator = entries.iterator();
			
			while(entryiterator.hasNext()) {
				int i = 0;
				AuditRecordID arid = entryiterator.next();
				
				ps.setString(++i, status.getCode());
				ps.setLong(++i, arid.getEntryId());
				
				ps.executeUpdate();
			}
			
		}catch(Throwable t){
			throw new DAOException(t);
		}finally{
			RDBMSDataSource.closeStatement(ps);
		}		
	}

	@Override
	public void resetIndexed(Connection conn) throws DAOException {
		PreparedStatement ps = null;
		
		String sql = "update dpa_as2_audit_log set indexed=?";
		
		try{
			ps = conn.prepareStatement(sql);
			ps.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
			ps.executeUpdate();
		}catch(Throwable t){
			throw new DAOException(t);
		}finally{
			RDBMSDataSource.closeStatement(ps);
		}	
	}

	@Override
	public int getAuditLogCountByDomain(Connection conn,DomainVO domain) throws DAOException{
		
		PreparedStatement stmt = null;
		
		try {
			stmt = conn.prepareStatement("select distinct count(*) from dpa_as2_audit_log where domain_id=?");
			int idx = 0;
			stmt.setInt(++idx, domain.getId());
			final ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException("Nothing to Count");
			}
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
			
	}
}
