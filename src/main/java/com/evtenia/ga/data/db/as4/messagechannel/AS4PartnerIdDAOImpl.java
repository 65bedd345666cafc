/*
 * Stores one AS4 partner id per user together with a lower-cased copy, and reads, deletes and
 * counts those rows through plain JDBC on a caller-owned Connection. Each method prepares a single
 * statement and always closes it in finally. SQL errors become DAOException, and an integrity
 * violation on insert becomes AS4PartnerIdDataIntegrityException.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AS4PartnerIdDAOImpl
{
	public static final String TABLE_NAME = "dpa_as4_partner_id";
	/**
	 * Insert writes three columns while reads select only the original-case id, so the lower-case
	 * column is never returned.
	 */
	private static final String ALL_INSERT_COLUMNS = "user_id, partner_id, partner_id_lc";
	private static final String ALL_SELECT_COLUMNS = "partner_id";


	protected static void insertId(Connection conn, String partnerId, int userId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// The same partnerId is bound twice, and the second copy goes through lower() in SQL;
			// for example, "AbC" stores partner_id "AbC" and partner_id_lc "abc".
			String sql = "insert into " + TABLE_NAME + " (" + ALL_INSERT_COLUMNS + ") values (?,?,lower(?))";
			stmt = conn.prepareStatement(sql);

			int i = 0;
			stmt.setInt(++i, userId);
			stmt.setString(++i, partnerId);
			stmt.setString(++i, partnerId);

			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			// A constraint hit, such as the same partner id already present, is reported as the
			// partner-id specific integrity exception.
			if (RDBMSDataSource.isDataIntegrityException(sqle))
			{
				throw new AS4PartnerIdDataIntegrityException(sqle);
			}
			else throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
	protected static void deleteId(Connection conn, int userId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// Deletes all rows for the user; zero matches is not an error.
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
	protected static String getId(Connection conn, int userId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "select " + ALL_SELECT_COLUMNS + " from " + TABLE_NAME + " where user_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, userId);
			ResultSet rs = stmt.executeQuery();
			// Returns null when the user has no partner id row.
			if (!rs.next()) return null;
			
			return rs.getString(1);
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
	
	
	/**
	 * Retrieves a count of AS4 User Partner IDs EXCLUDING this user.
	 */
	protected static int getAS4UserCount(Connection conn, WebUserVO theUser) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// Counts rows of every other user; for rows with user ids 1, 2 and 5 and theUser id 2,
			// the result is 2. theUser must be non-null because its id is read before the query
			// runs.
			String sql = "select count(*) from " + TABLE_NAME + " where user_id != ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, theUser.getId());
			ResultSet rs = stmt.executeQuery();
			// A count(*) query returns one row, so this fallback to 0 guards only an empty result
			// set.
			if (!rs.next()) return 0;
			
			return rs.getInt(1);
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
