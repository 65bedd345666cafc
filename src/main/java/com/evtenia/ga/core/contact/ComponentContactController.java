/*
 * Runs each contact operation on its own database connection. The three writes open with
 * getConnection(false), call the matching ComponentContactDAO method, commit, and on DAOException
 * roll back and rethrow. The read uses a plain getConnection() with no commit. The connection is
 * closed in finally on every path, so callers never hold or share it.
 */
package com.evtenia.ga.core.contact;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.contact.ComponentContactDAO;
import com.evtenia.ga.data.db.contact.ComponentContactVO;

import java.sql.Connection;
import java.util.List;

public class ComponentContactController {

	/**
	 * Protected, so callers go through ComponentContactAPI in the same package. The returned id
	 * comes from ComponentContactDAO.insertContact and is handed back only once the commit has
	 * gone through.
	 */
	protected static int insertContact(ComponentContactVO componentContactVO) throws DAOException {
		Connection dbConnection = null;
		try {
			// getConnection(false) is paired with the explicit commit and rollback below, unlike
			// the plain getConnection() used by getContacts.
			dbConnection = RDBMSDataSource.getConnection(false);
			int contactId = ComponentContactDAO.insertContact(dbConnection, componentContactVO);
			RDBMSDataSource.commit(dbConnection);
			return contactId;
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	protected static void updateContact(ComponentContactVO componentContactVO) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			ComponentContactDAO.updateContact(dbConnection, componentContactVO);
			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * Deletes by component id and type together, as one committed unit.
	 */
	protected static void deleteContacts(int componentId, ComponentType componentType) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			ComponentContactDAO.deleteContacts(dbConnection, componentId, componentType);
			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * Read-only path: nothing is committed or rolled back, and the DAO's list is returned as is.
	 */
	protected static List<ComponentContactVO> getContacts(int componentId, ComponentType componentType) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection();
			return ComponentContactDAO.getContacts(dbConnection, componentId, componentType);
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

}
