/*
 * Stores email tokens across two tables: one row per token holding its action type and creation
 * time, plus any number of key/value rows tied to the token string. Inserts write the token row
 * first and then its pairs on the same connection. Reads rebuild an EmailTokenVO from the token
 * row and then run a second query to fill its key/value map. Every statement is closed in a
 * finally block, and failures are wrapped in DAOException.
 */
package com.evtenia.ga.data.db.email;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.email.EmailActionType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailTokenDAOImpl {

	/**
	 * Table with one row per token; TOKEN_FIELDS gives the column order used by both the insert
	 * binds and the positional reads.
	 */
	private static final String TOKEN_TABLE = "dpa_email_token";
	
	private static final String TOKEN_FIELDS =
		"token, action_type, created_on";

	/**
	 * Table with one row per token key/value pair, joined to the token table by the token column.
	 */
	private static final String KEY_VALUE_TABLE = "dpa_token_key_value";
	
	private static final String KEY_VALUE_FIELDS =
		"token, token_key, token_value"; 

	
	/**
	 * The action type is stored as its integer code, and getEmailTokenByToken maps that code back
	 * through EmailActionType.parse.
	 */
	protected static void insert(Connection conn, EmailTokenVO emailTokenVO) throws DAOException {
		String query = "insert into " + TOKEN_TABLE + "(" + TOKEN_FIELDS + ") values(?,?,?)";
 		PreparedStatement pstmt = null;
		
		try {
			pstmt = conn.prepareStatement(query);
			
			int pos = 0;
			pstmt.setString(++pos, emailTokenVO.getToken());
			pstmt.setInt(++pos, emailTokenVO.getActionType().getCode());
			pstmt.setTimestamp(++pos, emailTokenVO.getCreatedOn());
			
			pstmt.executeUpdate();
			
			// Runs after the token row insert has executed, so a failure here surfaces as a
			// DAOException once the token row has already been written on this connection; the
			// catch below wraps that DAOException a second time.
			addKeyValues(conn, emailTokenVO);
			
		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	protected static void addKeyValues(Connection conn, EmailTokenVO emailTokenVO) throws DAOException {
		String query = "insert into " + KEY_VALUE_TABLE + "(" + KEY_VALUE_FIELDS + ") values(?,?,?)";
 		PreparedStatement pstmt = null;
		
		try {
			pstmt = conn.prepareStatement(query);

			// One prepared statement is reused and all three parameters are rebound on every pass.
			// An empty map inserts nothing, and a null map fails with a NullPointerException that
			// is wrapped in DAOException.
			for (Map.Entry<String, String> entry : emailTokenVO.getKeyValues().entrySet())
			{
				int pos = 0;
				
				pstmt.setString(++pos, emailTokenVO.getToken());
				pstmt.setString(++pos, entry.getKey());
				pstmt.setString(++pos, entry.getValue());
				
				pstmt.executeUpdate();
			}
			
		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	/**
	 * Only the first matching row is read.
	 */
	protected static EmailTokenVO getEmailTokenByToken(Connection conn, String token)  throws DAOException {
		String query = "select " + TOKEN_FIELDS + " from " + TOKEN_TABLE + " where token = ?";

		PreparedStatement pstmt = null;

		try {
			
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, token);

			ResultSet rs = pstmt.executeQuery();

			if (rs.next()) {
				int pos = 0;
				EmailTokenVO emailTokenVO = new EmailTokenVO();
				emailTokenVO.setToken(rs.getString(++pos));
				emailTokenVO.setActionType(EmailActionType.parse(rs.getInt(++pos)));
				emailTokenVO.setCreatedOn(rs.getTimestamp(++pos));
				// The pairs are looked up with the token that was passed in rather than the one
				// read back from the row, which costs a second query on the same connection.
				emailTokenVO.setKeyValues(getKeyValuesByToken(conn,token));
				
				return emailTokenVO;

			} else {
				throw new NoDataFoundException("No Email Tokens Found");
			}

		} catch (NoDataFoundException ndfe) {
			throw ndfe;

		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
			
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Returns an empty map, not null, when the token has no pairs.
	 */
	protected static Map<String, String> getKeyValuesByToken(Connection conn, String token)  throws DAOException {
		String query = "select token_key, token_value from " + KEY_VALUE_TABLE + " where token = ?";
		
		PreparedStatement pstmt = null;

		try {
			
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, token);

			ResultSet rs = pstmt.executeQuery();

			Map<String, String> keyValues = new HashMap<String, String>();
			
			while (rs.next()) {
				int pos = 0;
				
				String key = rs.getString(++pos);
				// If the same key appears twice for a token, the later row replaces the earlier
				// one in the HashMap.
				keyValues.put(key, rs.getString(++pos));
			}

			return keyValues;

		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
			
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Finds tokens of one action type that have the given key set to exactly the given value. The
	 * inner join yields one result row per matching key/value row.
	 */
	protected static List<EmailTokenVO> getEmailTokensByKeyAndType(Connection conn, String key, String value, int actionType)
	throws DAOException {
		
		String query =
			"select token.token, token.created_on " +
			"from " + TOKEN_TABLE + " token " +
			"inner join " + KEY_VALUE_TABLE + " kv " +
			"on token.token=kv.token where token.action_type=? and kv.token_key=? and kv.token_value=?";
		
		PreparedStatement pstmt = null;

		try {
			
			pstmt = conn.prepareStatement(query);
			
			int pos = 0;
			
			pstmt.setInt(++pos, actionType);
			pstmt.setString(++pos, key);
			pstmt.setString(++pos, value);

			ResultSet rs = pstmt.executeQuery();

			List<EmailTokenVO> tokens = new ArrayList<EmailTokenVO>();
			
			// The WHERE clause filters on this action type, so it is parsed once and shared by
			// every result; the query selects only token and created_on.
			EmailActionType emailActionType = EmailActionType.parse(actionType);
			while (rs.next()) {
				pos = 0;

				EmailTokenVO emailTokenVO = new EmailTokenVO();
				emailTokenVO.setToken(rs.getString(++pos));
				emailTokenVO.setActionType(emailActionType);
				emailTokenVO.setCreatedOn(rs.getTimestamp(++pos));
				
				// Runs one more query per matching token to load all of that token's pairs, not
				// only the pair that matched.
				emailTokenVO.setKeyValues(getKeyValuesByToken(conn,emailTokenVO.getToken()));
				
				tokens.add(emailTokenVO);
			}

			return tokens;

		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
			
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	/**
	 * Bind order is value, token, key, following the placeholders. The update count is ignored, so
	 * a missing token or key changes nothing and raises no error.
	 */
	protected static void updateKeyValue(Connection conn, String token, String key, String value) throws DAOException {
		String query =
			"update " + KEY_VALUE_TABLE + " " +
			"set token_value=? " +
			"where token=? and token_key=?";
		
		PreparedStatement pstmt = null;
		
		try {
			pstmt = conn.prepareStatement(query);
			
			int pos = 0;
			
			pstmt.setString(++pos, value);
			pstmt.setString(++pos, token);
			pstmt.setString(++pos, key);
			
			pstmt.executeUpdate();
			
		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
			
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Issues a delete only against the token table; this method runs no statement against the
	 * key/value table.
	 */
	protected static void removeToken(Connection conn, String token) throws DAOException {
		String query = "delete from " + TOKEN_TABLE + " where token=?";
		
		PreparedStatement pstmt = null;
		
		try {
			pstmt = conn.prepareStatement(query);
			
			pstmt.setString(1, token);
			pstmt.executeUpdate();
			
		} catch (Exception ex) {
			throw new DAOException(ex.getMessage(), ex);
			
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

}
