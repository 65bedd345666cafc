/*
 * Reads a user's password history, bounded by numPwdsHistory, and inserts a new entry together
 * with its hash algorithm.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;

import java.sql.Connection;
import java.util.List;

public interface WebUserPasswordHistoryDAO {
	List<WebUserPasswordHistoryVO> getPasswords(int webUserId, int numPwdsHistory) throws DAOException;
	int insert(Connection con, int webUserId, String pwd, PasswordHashAlgorithm algorithm) throws DAOException;
}
