/*
 * Static entry point for password history that forwards each call unchanged to
 * UserPasswordHistoryDAOImpl with the caller's connection. It fetches a user's stored passwords
 * given a historyCount and records a new password with its hash algorithm.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class UserPasswordHistoryDAO {

	public static List<UserPasswordHistoryVO> getPasswords(Connection conn, int userId, int historyCount) throws DAOException {
		return UserPasswordHistoryDAOImpl.getPasswords(conn, userId, historyCount);
	}

	public static int insert(Connection conn, int userId, String password, PasswordHashAlgorithm algorithm) throws DAOException {
		return UserPasswordHistoryDAOImpl.insert(conn, userId, password, algorithm);
	}
}
