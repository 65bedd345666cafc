/*
 * Runs a caller-supplied persistence action on a newly obtained database connection. It closes the
 * connection afterwards and turns SQL failures into DAOException.
 */
package com.evtenia.ga.service.data.log;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.service.data.DataPersistenceAction;

import java.sql.Connection;
import java.sql.SQLException;

public class AdminLogController {

	protected static void save(final DataPersistenceAction action) throws DAOException {
		// This method issues no commit or rollback itself; the action decides what happens on the
		// connection.
		try (final Connection connection = RDBMSDataSource.getConnection()) {
			action.execute(connection);
		} catch (final SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}
}
