/*
 * Static entry point for virtual file and directory data. Every method hands its arguments,
 * including the caller's open Connection, straight to VirtualFileDAOImpl and returns its result
 * unchanged, so opening, committing and closing the connection stay with the caller.
 */
package com.evtenia.ga.data.db.virtualfile;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;

import java.sql.Connection;
import java.util.List;

public class VirtualFileDAO 
{
	/**
	 * Legge l'oggetto VirtualFileVO relativo all'id fornito
	 * @param connection la connessione al database
	 * @param fileId l'id del file/directory di cui leggere i dati 
	 * @return l'oggetto VirtualFileVO relativo all'id fornito
	 * @throws DAOException in caso di errore
	 */
	public static VirtualFileVO getDetails(Connection connection, int fileId) throws DAOException
	{
		return VirtualFileDAOImpl.getDetails(connection,fileId);
	}
	
	public static void updateVirtualFile(Connection connection, VirtualFileVO vo) throws DAOException
	{
		VirtualFileDAOImpl.updateVirtualFile(connection,vo);
	}
	
	public static void deleteVirtualFile(Connection connection, int virtualFileId) throws DAOException
	{
		VirtualFileDAOImpl.deleteVirtualFile(connection, virtualFileId);
	}

	/**
	 * Returns a single VirtualFileVO for the given web user rather than a list, and passes the
	 * readOnly flag through untouched.
	 */
	public static VirtualFileVO getVirtualFiles(Connection connection, WebUserVO webUserVO, boolean readOnly) throws DAOException
	{
		return VirtualFileDAOImpl.getVirtualFiles(connection,webUserVO,readOnly);
	}

	public static String getHomeDirectoryPath(Connection connection, int virtualFileId) throws DAOException
	{
		return VirtualFileDAOImpl.getHomeDirectoryPath(connection, virtualFileId);
	}
	
	public static List<VirtualFileAccessVO> getAllWebUserVirtualFiles(Connection connection) throws DAOException
	{
		return VirtualFileDAOImpl.getAllWebUserVirtualFiles(connection);
	}

	/**
	 * The public name says files, but it calls the implementation's getAllGroupVirtualFolders;
	 * both this and the web-user variant return VirtualFileAccessVO entries.
	 */
	public static List<VirtualFileAccessVO> getAllGroupVirtualFiles(Connection connection) throws DAOException
	{
		return VirtualFileDAOImpl.getAllGroupVirtualFolders(connection);
	}
	
	public static String getVirtualPath(Connection connection, int virtualFileId) throws DAOException
	{
		return VirtualFileDAOImpl.getVirtualPath(connection, virtualFileId);
	}
}
