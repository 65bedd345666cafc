/*
 * Reads and writes rows of the dpa_encrypted_folder table, mapping each one to an
 * EncryptedFolderVO. Insert takes a new id from a sequence and lets the database set the creation
 * time. Reads map columns by position in the order folder_id, folder_path, enc_key, uuid,
 * created_by, created_on. Every statement is closed in a finally block.
 */
package com.evtenia.ga.data.db.encfolders;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class EncryptedFolderDAOImpl {

	protected static void insert(Connection conn, EncryptedFolderVO encryptedFolderVO) throws DAOException {
		PreparedStatement pstmt = null;

		try {
			// created_on comes from the database's current_timestamp, so any createdOn value on
			// the VO is not written.
			pstmt = conn.prepareStatement("insert into dpa_encrypted_folder (folder_id, folder_path, enc_key, uuid, created_by, created_on) values (?, ?, ?, ?, ?, current_timestamp)");
			int pos = 0;

			// The sequence id is written back onto the caller's VO before binding, so the caller
			// can read it after the insert. The VO keeps this id even if executeUpdate later
			// fails.
			encryptedFolderVO.setId(RDBMSDataSource.getNextIntForSequence("dpa_encrypted_folder"));
			pstmt.setInt(++pos,encryptedFolderVO.getId());
			pstmt.setString(++pos,encryptedFolderVO.getPath());
			pstmt.setString(++pos,encryptedFolderVO.getEncryptedKey());
			pstmt.setString(++pos,encryptedFolderVO.getUuid());
			pstmt.setString(++pos,encryptedFolderVO.getCreatedBy());
			pstmt.executeUpdate();

		} catch (SQLException ex) {
			// RDBMSDataSource decides which SQL errors count as integrity violations; those become
			// DataIntegrityException, and all other SQL errors become DAOException.
			if (RDBMSDataSource.isDataIntegrityException(ex))
				throw new DataIntegrityException(ex);
			else
				throw new DAOException(ex);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static List<EncryptedFolderVO> getFolders(Connection conn) throws DAOException {
		Statement stmt = null;
		
		try {
			stmt = conn.createStatement();
			
			StringBuilder query = new StringBuilder();
			query.append("select folder_id, folder_path, enc_key, uuid, created_by, created_on from dpa_encrypted_folder ");
			query.append("order by folder_id asc");
			ResultSet rs = stmt.executeQuery(query.toString());
			
			// An empty table returns an empty list. The do-while form below is needed because this
			// check has already moved to the first row.
			if (!rs.next())
				return new ArrayList<EncryptedFolderVO>(0);
			
			List<EncryptedFolderVO> folders = new ArrayList<EncryptedFolderVO>(10);
			do {
				int pos = 0;
				EncryptedFolderVO atVO = new EncryptedFolderVO();
				
				atVO.setId(rs.getInt(++pos));
				atVO.setPath(rs.getString(++pos));
				atVO.setEncryptedKey(rs.getString(++pos));
				atVO.setUuid(rs.getString(++pos));
				atVO.setCreatedBy(rs.getString(++pos));
				atVO.setCreatedOn(rs.getTimestamp(++pos));
				
				folders.add(atVO);
				
			} while (rs.next());
			
			return folders;
			
		} catch (SQLException se) {
			throw new DAOException(se);

		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static int getEncryptedFolderCount(Connection conn) throws DAOException {
		PreparedStatement pstmt = null;
		
		
		try {
			String query = "select count(*) from dpa_encrypted_folder";
			
			pstmt = conn.prepareStatement(query);
			ResultSet rs = pstmt.executeQuery();
			
			int count = 0;
			
			// count(*) returns one row, so the 0 default only applies if no row comes back.
			if (rs.next())
				count = rs.getInt(1);
			
			return count;
			
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);

		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	protected static int delete(Connection conn, int id) throws DAOException {
		PreparedStatement pstmt = null;
		
		try {
			pstmt  = conn.prepareStatement("delete from dpa_encrypted_folder where folder_id=?");
			
			pstmt.setInt(1, id);
			return  pstmt.executeUpdate();
		} catch (Throwable th) {
			throw new DAOException(th.getMessage(),  th);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	
	protected static EncryptedFolderVO getFolderByPath(Connection conn, String path) throws DAOException {
		PreparedStatement pstmt = null;
		EncryptedFolderVO atVO = null;
		
		try {
			StringBuilder query = new StringBuilder();
			query.append("select folder_id, folder_path, enc_key, uuid, created_by, created_on from dpa_encrypted_folder ");
			query.append("where folder_path=?");
			
			pstmt = conn.prepareStatement(query.toString());
			
			pstmt.setString(1, path);
			ResultSet rs = pstmt.executeQuery();
			// Only the first row is used, so if several rows share a path, which one is returned
			// depends on the database's row order.
			if (rs.next()) {
				int pos = 0;
				
				atVO = new EncryptedFolderVO();
				atVO.setId(rs.getInt(++pos));
				atVO.setPath(rs.getString(++pos));
				atVO.setEncryptedKey(rs.getString(++pos));
				atVO.setUuid(rs.getString(++pos));
				atVO.setCreatedBy(rs.getString(++pos));
				atVO.setCreatedOn(rs.getTimestamp(++pos));
			}
			
		} catch (SQLException se) {
			throw new DAOException(se);

		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		
		return atVO;
	}

}
