/*
 * Runs the SQL for parent IP filter entries in dpa_ip_filter: lookup by id, listing and counting
 * by type, insert, update and delete. Rows are mapped to IPFilterVO by column position. Listing
 * also loads each entry's CIDRs through IPFilterDAO on the same connection. Each method closes its
 * statement in finally, and insert and update raise DataIntegrityException for integrity
 * violations.
 */
package com.evtenia.ga.data.db.ipfilter;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IPFilterDAOImpl
{
	private static final String UPDATE_PREFIX = "update";
	private static final String INSERT_PREFIX = "insert into";
	private static final String DELETE_PREFIX = "delete from";
	private static final String TABLE_NAME = "dpa_ip_filter";
	/**
	 * The column order here is relied on by the positional getters in getDetails and
	 * getLoadedEntries. Reordering it breaks both unless they change too.
	 */
	private static final String SELECT_CLAUSE = "Select entry_id, entry_type, created_by, " +
			"created_on, modified_by, modified_on, entry_label, entry_def from";  
	private static final String WHERE_CLAUSE_BY_ID = "where entry_id=?";
	private static final String WHERE_CLAUSE_BY_TYPE = "where entry_type=?";
	
	
	
	/**
	 * Only vo.getId() is read. A new VO is returned rather than filling the one passed in, and
	 * NoDataFoundException is thrown when the id has no row. CIDRs are not loaded here.
	 */
	protected static IPFilterVO getDetails(Connection con, IPFilterVO vo)
	throws DAOException
	{	
		PreparedStatement stmt = null;
		try
		{
			int index = 0;			
			stmt = con.prepareStatement(SELECT_CLAUSE + " " + TABLE_NAME + " " + 
					WHERE_CLAUSE_BY_ID);
			stmt.setInt(++index, vo.getId());
			ResultSet set = stmt.executeQuery();
			if(!set.next())
				throw new NoDataFoundException("No Record(s) Found");
			
			IPFilterVO entry = new IPFilterVO();
			
			// The index is reset after being used for the parameter, so column reads start at 1
			// and follow SELECT_CLAUSE: id, type, created by/on, modified by/on, label,
			// definition.
			index = 0;
			entry.setId(set.getInt(++index));
			entry.setType(IPFilterType.parse(set.getString(++index)));
			entry.setCreatedBy(set.getString(++index));
			entry.setCreatedOn(set.getTimestamp(++index));
			entry.setModifiedBy(set.getString(++index));
			entry.setModifiedOn(set.getTimestamp(++index));
			entry.setLabel(set.getString(++index));
			entry.setDefinition(set.getString(++index));
			
			return entry;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	

	protected static List<IPFilterVO> getLoadedEntries(Connection con, 
			IPFilterType type)
	throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			int index = 0;
			stmt = con.prepareStatement(SELECT_CLAUSE + " " + TABLE_NAME + " " + 
					WHERE_CLAUSE_BY_TYPE);
			stmt.setString(++index, type.getCodeAsString());
			ResultSet set = stmt.executeQuery();
			List<IPFilterVO> entries = new ArrayList<IPFilterVO>();
			while(set.next())
			{
				IPFilterVO entry = new IPFilterVO();
				index = 0;
				entry.setId(set.getInt(++index));
				entry.setType(IPFilterType.parse(set.getString(++index)));
				entry.setCreatedBy(set.getString(++index));
				entry.setCreatedOn(set.getTimestamp(++index));
				entry.setModifiedBy(set.getString(++index));
				entry.setModifiedOn(set.getTimestamp(++index));
				entry.setLabel(set.getString(++index));
				entry.setDefinition(set.getString(++index));
				// Runs a further query per row while this result set is still open. Listing 5
				// entries therefore issues 6 queries in total.
				entry.setCIDRList(IPFilterDAO.getCIDREntries(con, entry.getId()));
				entries.add(entry);
			}
			
			return entries;
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
		
	/**
	 * Counts the entries of one type. The guard's NoDataFoundException, like any SQL error, is
	 * rewrapped as DAOException by the catch of Throwable.
	 */
	protected static int getEntriesCount(Connection con, IPFilterType type)
	throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("select count(*) from " + 
					TABLE_NAME + " " + WHERE_CLAUSE_BY_TYPE);
			stmt.setString(1, type.getCodeAsString());
			ResultSet set = stmt.executeQuery();
			if(!set.next())
				throw new NoDataFoundException("Nothing to count.");
			
			return set.getInt(1);
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static int delete(Connection con, int id)
	throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			int index = 0;
			stmt = con.prepareStatement(DELETE_PREFIX + " " + TABLE_NAME + " " + 
					WHERE_CLAUSE_BY_ID);
			stmt.setInt(++index, id);
			return stmt.executeUpdate();
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Builds one placeholder per VO, then binds the ids in list order. For example, three VOs give
	 * "delete from dpa_ip_filter where entry_id in(?,?,?)". The method returns the number of rows
	 * deleted.
	 */
	protected static int delete(Connection con, List<IPFilterVO> l)
	throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			int index = 0;
			String query = DELETE_PREFIX + " " + TABLE_NAME + 
			" where entry_id in(";
			for (index = 0; index < l.size(); index++) 
			{
				if(index != 0)
					query += ",";
				
				query += "?";
			}
			stmt = con.prepareStatement(query + ")");
			index = 0;
			for (IPFilterVO vo : l) 
				stmt.setInt(++index, vo.getId());
			
			return stmt.executeUpdate();
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * The id comes from RDBMSDataSource's sequence for the table before the insert runs.
	 * created_by and modified_by are lowercased, and both timestamps take the database's
	 * current_timestamp. vo gets the id only after executeUpdate succeeds.
	 */
	protected static int insert(Connection con, IPFilterVO vo)
	throws DAOException
	{
		PreparedStatement stmt = null;
		int index = 0;
		String query = INSERT_PREFIX + " " + TABLE_NAME + 
			"(entry_id, entry_type, created_by, created_on, modified_by, modified_on, " +
			"entry_label, entry_def) values(?, ?, lower(?), current_timestamp, " +
			"lower(?), current_timestamp, ?, ?)";
		try
		{
			stmt = con.prepareStatement(query);
			index = 0;
			int id = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			stmt.setInt(++index, id);
			stmt.setString(++index, vo.getType().getCodeAsString());
			stmt.setString(++index, vo.getCreatedBy());
			stmt.setString(++index, vo.getModifiedBy());
			stmt.setString(++index, vo.getLabel());
			stmt.setString(++index, vo.getDefinition());
			stmt.executeUpdate();
			vo.setId(id);
			return id;
		}
		catch(SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e);
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Rewrites type, label, definition and a lowercased modified_by, and stamps modified_on. The
	 * created fields are left as they are. An id that matches no row updates nothing and raises no
	 * error.
	 */
	protected static void update(Connection con, IPFilterVO vo)
	throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			int index = 0;
			stmt = con.prepareStatement(UPDATE_PREFIX + " " + TABLE_NAME +
					" set entry_type=?, entry_label=?, entry_def=?, modified_by=lower(?), " +
					"modified_on=current_timestamp " + WHERE_CLAUSE_BY_ID);
			stmt.setString(++index, vo.getType().getCodeAsString());
			stmt.setString(++index, vo.getLabel());
			stmt.setString(++index, vo.getDefinition());
			stmt.setString(++index, vo.getModifiedBy());
			stmt.setInt(++index, vo.getId());
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			else
				throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
