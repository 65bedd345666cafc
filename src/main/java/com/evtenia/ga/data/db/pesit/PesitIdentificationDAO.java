/*
 * Static entry points that pass PesitIdentificationVO work on to PesitIdentificationDAOImpl, on
 * the caller's connection.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class PesitIdentificationDAO {
	/**
	 * Inserts the items one at a time, in list order. The first DAOException stops the loop, with
	 * earlier inserts already executed; an empty list does nothing.
	 */
	public static void save(Connection connection, List<PesitIdentificationVO> list) throws DAOException {
		for (PesitIdentificationVO pesitComId : list) {
			PesitIdentificationDAOImpl.insert(connection, pesitComId);
		}
	}

	public static List<PesitIdentificationVO> getServerIds(Connection connection) throws DAOException {
		return PesitIdentificationDAOImpl.getServerIds(connection);
	}

	public static void deleteAllServerIds(Connection connection) throws DAOException {
		PesitIdentificationDAOImpl.deleteAllServerIds(connection);
	}
}
