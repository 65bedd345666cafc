/*
 * Static entry points for encrypted folder records: each method hands the caller's Connection
 * unchanged to EncryptedFolderDAOImpl, which holds the SQL.
 */
package com.evtenia.ga.data.db.encfolders;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class EncryptedFolderDAO {

	public static void insert(Connection conn, EncryptedFolderVO encryptedFolderVO) throws DAOException {
		EncryptedFolderDAOImpl.insert(conn, encryptedFolderVO);
	}
	
	public static List<EncryptedFolderVO> getFolders(Connection conn) throws DAOException {
		return EncryptedFolderDAOImpl.getFolders(conn);
	}
	
	public static int getEncryptedFolderCount(Connection conn) throws DAOException {
		return EncryptedFolderDAOImpl.getEncryptedFolderCount(conn);
	}
	
	/**
	 * Returns the number of rows deleted, which is 0 when no folder has that id.
	 */
	public static int delete(Connection conn, int id) throws DAOException {
		return EncryptedFolderDAOImpl.delete(conn, id);
	}
	
	/**
	 * Returns null rather than throwing when no folder has that path.
	 */
	public static EncryptedFolderVO getFolderByPath(Connection conn, String path) throws DAOException {
		return EncryptedFolderDAOImpl.getFolderByPath(conn, path);
	}
}
