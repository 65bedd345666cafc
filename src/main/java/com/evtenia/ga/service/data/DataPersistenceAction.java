/*
 * A callback that does its database work on a connection the caller lends it.
 */
package com.evtenia.ga.service.data;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;

@FunctionalInterface
public interface DataPersistenceAction {
	void execute(Connection connection) throws DAOException;
}
