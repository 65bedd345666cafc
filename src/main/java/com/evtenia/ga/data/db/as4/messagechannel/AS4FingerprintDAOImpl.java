/*
 * Stores one AS4 fingerprint per user row and reads or removes it by user id, using plain JDBC on
 * a Connection the caller owns. Each method prepares one statement, always closes it in finally
 * through RDBMSDataSource, and never commits or closes the connection. SQL failures are wrapped in
 * DAOException; an integrity violation on insert gets its own subtype.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AS4FingerprintDAOImpl
{
	public static final String TABLE_NAME = "dpa_as4_fingerprint";
	/**
	 * Column order here fixes the bind order in insertFingerprint and the read index in
	 * getFingerprint.
	 */
	private static final String ALL_COLUMNS = "user_id, as4_fingerprint";


	protected static void insertFingerprint(Connection conn, String fingerprint, int userId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "insert into " + TABLE_NAME + " (" + ALL_COLUMNS + ") values (?,?)";
			stmt = conn.prepareStatement(sql);

			// Pre-incremented counter, so the binds follow ALL_COLUMNS order: 1 is user_id and 2
			// is as4_fingerprint.
			int i = 0;
			stmt.setInt(++i, userId);
			stmt.setString(++i, fingerprint);

			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			// Maps a constraint violation, for example the same fingerprint already stored, to a
			// specific exception that callers can catch apart from other SQL errors.
			if (RDBMSDataSource.isDataIntegrityException(sqle))
			{
				throw new AS4FingerprintDataIntegrityException(sqle);
			}
			else throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
	protected static void deleteFingerprint(Connection conn, int userId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// Removes every row for the user; when none match, the statement simply affects zero
			// rows and no error is raised.
			String sql = "delete from " + TABLE_NAME + " where user_id=?" ;
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, userId);
			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
	/**
	 * @returns null if not found
	 * @throws DAOException
	 */
	protected static String getFingerprint(Connection conn, int userId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " where user_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, userId);
			ResultSet rs = stmt.executeQuery();
			// No row for this user yields null instead of an exception; only the first row is
			// read.
			if (!rs.next()) return null;
			
			// Both columns are selected, so the fingerprint is column 2, not 1.
			return rs.getString(2);
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
}
