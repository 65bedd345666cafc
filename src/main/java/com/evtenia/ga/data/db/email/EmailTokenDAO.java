/*
 * Static entry points for email token storage: each method hands the caller's Connection and
 * arguments unchanged to the matching EmailTokenDAOImpl method, which holds the SQL. Callers own
 * the connection and any transaction around these calls.
 */
package com.evtenia.ga.data.db.email;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class EmailTokenDAO {
	
	public static void insert(Connection conn, EmailTokenVO emailTokenVO) throws DAOException {
		EmailTokenDAOImpl.insert(conn, emailTokenVO);
	}
	
	/**
	 * Despite the name, the argument is the token string itself; a missing row surfaces as the
	 * NoDataFoundException raised by the implementation.
	 */
	public static EmailTokenVO getEmailTokenById(Connection conn, String token) throws DAOException {
		return EmailTokenDAOImpl.getEmailTokenByToken(conn, token);
	}
	
	public static List<EmailTokenVO> getEmailTokensByKeyAndType(Connection conn, String key, String value, int actionType) throws DAOException {
		return EmailTokenDAOImpl.getEmailTokensByKeyAndType(conn, key, value, actionType);
	}
	
	public static void updateKeyValue(Connection conn, String token, String key, String value) throws DAOException {
		EmailTokenDAOImpl.updateKeyValue(conn, token,key,value);
	}
	
	public static void removeToken(Connection conn, String token) throws DAOException {
		EmailTokenDAOImpl.removeToken(conn, token);
	}

}
