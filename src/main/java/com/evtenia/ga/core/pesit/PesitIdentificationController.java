/*
 * Stores and reads PeSIT server identifications through the DAO. An update deletes all stored ids
 * and saves the new list on one connection, then commits. A DAOException in either step rolls both
 * back.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.pesit.PesitIdentificationDAO;
import com.evtenia.ga.data.db.pesit.PesitIdentificationVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class PesitIdentificationController {
	
	protected static void updateServerIds(List<PesitIdentificationVO> ids) throws DAOException	{
		Connection conn = null;
		
		try {
			conn = RDBMSDataSource.getConnection(false);			
			// Deleting first makes the save a full replacement; since both steps share the
			// connection, a failure keeps the old ids.
			PesitIdentificationDAO.deleteAllServerIds(conn);					
			PesitIdentificationDAO.save(conn, ids);		
			
			RDBMSDataSource.commit(conn);
		
		} catch(DAOException de) {
			RDBMSDataSource.rollback(conn);
			throw de;		
		
		} finally {			
			RDBMSDataSource.closeConnection(conn);
			
		}
		
	}
	
	protected static List<PesitIdentificationVO> getServerIds() throws DAOException {
		// Try-with-resources closes the connection; a SQLException, including one from close, is
		// rewrapped as DAOException.
		try (Connection conn = RDBMSDataSource.getConnection()) {
			return PesitIdentificationDAO.getServerIds(conn);
		
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
			
		}		
		
	}

}
