/*
 * Runs each component location operation in its own short transaction. The three write methods
 * open a connection with auto-commit off, call ComponentLocationDAO, commit on success, roll back
 * and rethrow on DAOException, and always close the connection. The read opens a connection with
 * default settings and only closes it afterwards.
 */
package com.evtenia.ga.core.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.location.ComponentLocationDAO;
import com.evtenia.ga.data.db.location.ComponentLocationVO;

import java.sql.Connection;

public class ComponentLocationController {
	
	protected static void insertLocation(ComponentLocationVO pLocationVO) throws DAOException {
		Connection vDbConn = null;
		try {
			// The false argument turns auto-commit off, so the insert takes effect only when the
			// commit below runs.
			vDbConn = RDBMSDataSource.getConnection(false);
			ComponentLocationDAO.insertLocation(vDbConn, pLocationVO);
			RDBMSDataSource.commit(vDbConn);
		} catch (DAOException ex) {
			// Undoes any partial write before the same exception is passed up unchanged to the
			// caller.
			RDBMSDataSource.rollback(vDbConn);
			throw ex;
		} finally {
			// Closing in finally returns the connection whether the call committed, rolled back or
			// failed.
			RDBMSDataSource.closeConnection(vDbConn);
		}
	}

	protected static void updateLocation(ComponentLocationVO pLocationVO) throws DAOException {
		Connection vDbConn = null;
		try {
			vDbConn = RDBMSDataSource.getConnection(false);
			ComponentLocationDAO.updateLocation(vDbConn, pLocationVO);
			RDBMSDataSource.commit(vDbConn);
		} catch (DAOException ex) {
			RDBMSDataSource.rollback(vDbConn);
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(vDbConn);
		}
	}

	protected static void deleteLocation(int pComponentId, ComponentType pComponentType) throws DAOException {
		Connection vDbConn = null;
		try {
			vDbConn = RDBMSDataSource.getConnection(false);
			ComponentLocationDAO.deleteLocation(vDbConn, pComponentId, pComponentType);
			RDBMSDataSource.commit(vDbConn);
		} catch (DAOException ex) {
			RDBMSDataSource.rollback(vDbConn);
			throw ex;
		} finally {
			RDBMSDataSource.closeConnection(vDbConn);
		}
	}

	protected static ComponentLocationVO getDetails(int pComponentId, ComponentType pComponentType) throws DAOException {
		Connection vDbConn = null;
		try {
			// A read needs no commit, so the connection is taken with default settings and only
			// closed afterwards.
			vDbConn = RDBMSDataSource.getConnection();
			return ComponentLocationDAO.getDetails(vDbConn, pComponentId, pComponentType);
		} finally {
			RDBMSDataSource.closeConnection(vDbConn);
		}
	}	

	
}
