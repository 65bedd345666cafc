/*
 * Reads, adds and removes rows of the dpa_pesit_file_tmp_ptr link table, which pairs a partner_id
 * with a file_tmp_id. Every method uses a Connection the caller supplies and does not close. Each
 * direction of the link has its own read, batch insert and delete, so a partner's templates and a
 * template's partners go through the same SQL with the key columns swapped. Each method closes its
 * statement in a finally block through RDBMSDataSource.closeStatement and wraps any SQLException
 * in a DAOException. Only associateFileTemplates is public; the rest are protected static.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PesitPartnerTemplateDAOImpl
{
	private static final String TABLE_NAME = "dpa_pesit_file_tmp_ptr";
	/**
	 * Both insert methods share this statement. Placeholder 1 is partner_id and placeholder 2 is
	 * file_tmp_id, so each caller must bind in that order whichever id it holds fixed.
	 */
	private static final String INSERT_QUERY = "insert into dpa_pesit_file_tmp_ptr (partner_id,file_tmp_id) values(?,?)";

	
	
	/**
	 * Returns the file_tmp_id of every row for the partner, in result-set order. When no rows
	 * match, the list is empty rather than null.
	 */
	protected static List<Integer> getAssociatedFileTemplateIDs(Connection connection, int partnerId) throws DAOException
	{
		PreparedStatement statement = null;
		List<Integer> result = new ArrayList<Integer>(10);
		try
		{
			String query = "select file_tmp_id from " + TABLE_NAME + " where partner_id=?";
			statement = connection.prepareStatement(query);
			statement.setInt(1, partnerId);
			ResultSet resultSet = statement.executeQuery();
			while(resultSet.next())
				result.add(Integer.valueOf(resultSet.getInt(1)));
		}
		catch(SQLException e){throw new DAOException(e);}
		finally{RDBMSDataSource.closeStatement(statement);}
		return result;
	}
	
	/**
	 * Mirror of getAssociatedFileTemplateIDs: it filters on file_tmp_id and collects partner_id.
	 */
	protected static List<Integer> getAssociatedPartnerIDs(Connection connection, int fileTmpId) throws DAOException
	{
		PreparedStatement statement = null;
		List<Integer> result = new ArrayList<Integer>(10);
		try
		{
			String query = "select partner_id from " + TABLE_NAME + " where file_tmp_id=?";
			statement = connection.prepareStatement(query);
			statement.setInt(1, fileTmpId);
			ResultSet resultSet = statement.executeQuery();
			while(resultSet.next())
				result.add(Integer.valueOf(resultSet.getInt(1)));
		}
		catch(SQLException e){throw new DAOException(e);}
		finally{RDBMSDataSource.closeStatement(statement);}
		return result;
	}
	
	public static void associateFileTemplates(Connection connection, int partnerId, List<Integer> templates) 
	throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			statement = connection.prepareStatement(INSERT_QUERY);
			// Adds one batch entry per list element and sends them all in a single executeBatch. A
			// duplicate id is batched twice, a null element fails on unboxing, and an empty list
			// adds no entries.
			for(Integer template : templates)
			{
				// Reset for each row so the two setInt calls always land on placeholders 1 and 2.
				int fPos = 0;
				statement.setInt(++fPos, partnerId);
				statement.setInt(++fPos, template.intValue());
				statement.addBatch();
			}
			statement.executeBatch();
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
	
	protected static void associatePartners(Connection connection, int fileTmpId, List<Integer> partners) 
	throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			statement = connection.prepareStatement(INSERT_QUERY);
			for(Integer partnerId : partners)
			{
				int fPos = 0;
				// The partner id goes to placeholder 1 here, matching INSERT_QUERY's column order,
				// even though fileTmpId is the fixed key.
				statement.setInt(++fPos, partnerId.intValue());
				statement.setInt(++fPos, fileTmpId);
				statement.addBatch();
			}
			statement.executeBatch();
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
	
	/**
	 * Removes every template link of the partner. A partner with no rows is not an error.
	 */
	protected static void deleteFileTemplates(Connection connection, int partnerId) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			String query = "delete from " + TABLE_NAME + " where partner_id = ?";
			statement = connection.prepareStatement(query);
			statement.setInt(1, partnerId);
			statement.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
	
	protected static void deletePartners(Connection connection, int fileTmpId) throws DAOException
	{
		PreparedStatement statement = null;
		try
		{
			String query = "delete from " + TABLE_NAME + " where file_tmp_id = ?";
			statement = connection.prepareStatement(query);
			statement.setInt(1, fileTmpId);
			statement.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
}
