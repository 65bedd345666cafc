/*
 * Reads, inserts and deletes rows of dpa_ip_filter_cidr, where each row ties one CIDR string to a
 * parent entry_id. Every method prepares one statement on the connection the caller passes in,
 * wraps failures in DAOException, and closes the statement in finally. Insert failures that
 * RDBMSDataSource recognises as data-integrity errors are raised as DataIntegrityException
 * instead.
 */
package com.evtenia.ga.data.db.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IPFilterCidrDAOImpl
{
	private static final String INSERT_PREFIX = "insert into";
	private static final String DELETE_PREFIX = "delete from";
	private static final String SELECT_PREFIX = "select cidr from";
	private static final String TABLE_NAME = "dpa_ip_filter_cidr";
	private static final String WHERE_CLAUSE_BY_ID = "where entry_id=?";
	
	/**
	 * Collects the CIDRs of every entry of the given type into one set. The entry_type filter
	 * lives on the parent table, so the join is needed to select by type.
	 */
	protected static Set<CIDR> getCIDREntries(Connection con, IPFilterType type)
		throws DAOException
	{	
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement(SELECT_PREFIX + " " + TABLE_NAME + 
					" a inner join dpa_ip_filter b " +
					"on a.entry_id = b.entry_id " +
					"where entry_type = ?");
			stmt.setString(1, type.getCodeAsString());
			ResultSet set = stmt.executeQuery();
			Set<CIDR> entries = new HashSet<CIDR>();
			while(set.next())
				entries.add(new CIDR(set.getString(1)));
			
			return entries;
		}
		catch(Throwable e)
		{
			// Catching Throwable also wraps any failure raised while building a CIDR from a stored
			// string.
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the CIDRs of a single entry in result-set order. The list is empty, not null, when
	 * the entry has no rows.
	 */
	protected static List<CIDR> getCIDREntries(Connection con, int entryId)
	throws DAOException
	{	
		PreparedStatement stmt = null;
		try
		{
			int index = 0;
			stmt = con.prepareStatement(SELECT_PREFIX + " " + TABLE_NAME + " " +
					WHERE_CLAUSE_BY_ID);
			stmt.setInt(++index, entryId);
			ResultSet set = stmt.executeQuery();
			List<CIDR> entries = new ArrayList<CIDR>();
			while(set.next())
				entries.add(new CIDR(set.getString(1)));
			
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
	 * Runs one executeUpdate per CIDR on a single reused statement. An empty list inserts nothing.
	 * If a later row fails, rows already inserted stay unless the caller rolls back the
	 * connection.
	 */
	protected static void insertCIDR(Connection con, int id, List<CIDR> entries)
	throws DAOException
	{
		PreparedStatement stmt = null;
		int index = 0;
		String query = INSERT_PREFIX + " " + TABLE_NAME + "(entry_id, cidr) values(?, ?)";
		try
		{
			stmt = con.prepareStatement(query);
            for (CIDR cidr : entries) {
                // The index is reset on each pass so that both parameters are rebound from
                // position 1 for every row.
                index = 0;
                stmt.setInt(++index, id);
                stmt.setString(++index, cidr.toString());
                stmt.executeUpdate();
            }            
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
	 * Removes every CIDR row of the entry. Only SQLException is caught here, so other exceptions
	 * pass through unwrapped.
	 */
	protected static void deleteCIDRs(Connection con, int id)
	throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			int index = 0;
			stmt = con.prepareStatement(DELETE_PREFIX + " " + TABLE_NAME + " " + 
					WHERE_CLAUSE_BY_ID);
			stmt.setInt(++index, id);
			stmt.executeUpdate();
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
}
