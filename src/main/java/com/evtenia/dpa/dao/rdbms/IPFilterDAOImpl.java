/*
 * Reads IP filter entries and their CIDR ranges from dpa_ip_filter and dpa_ip_filter_cidr through
 * one lazily created shared instance. Each public method gets its own connection and closes it,
 * wrapping errors in DAOException, except getDetails, which wraps only SQL errors. getEntries
 * pages and sorts in Java after checking the sort terms against IPFilterSortColumns, while
 * getLoadedEntries attaches each entry's CIDR list by calling the private helper on the same
 * connection. The CIDR readers parse each stored string into a CIDR object.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterDAO;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class IPFilterDAOImpl implements IPFilterDAO
{
	/**
	 * Single shared DAO, created on the first getInstance call.
	 */
	private static IPFilterDAOImpl instance = null;

	private IPFilterDAOImpl()
	{
	}

	/**
	 * Returns the shared instance, creating it on first use; the synchronized method keeps
	 * concurrent first calls from building two.
	 */
	public static synchronized IPFilterDAO getInstance()
	{
		if (instance == null)
		{
			synchronized(IPFilterDAOImpl.class)
			{
				if (instance == null)
				{
					instance = new IPFilterDAOImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Looks up an entry by the id of the given filter and throws NoDataFoundException when no row
	 * matches.
	 */
	@Override
	public IPFilterVO getDetails(IPFilterVO filter)
		throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		String sql="select entry_id, entry_type, created_by, created_on, modified_by, modified_on, " +
				"entry_label, entry_def from dpa_ip_filter where entry_id=?";
        try
        {        	
        	con=RDBMSDataSource.getConnection();        	
        	stmt=con.prepareStatement(sql);
        	stmt.setInt(1,filter.getId());
            ResultSet rs=stmt.executeQuery();
            if(rs.next())
            {
            	IPFilterVO vo=new IPFilterVO();
            	int idx=0;
            	vo.setId(rs.getInt(++idx));
            	vo.setType(IPFilterType.parse(rs.getString(++idx)));
            	vo.setCreatedBy(rs.getString(++idx));
            	vo.setCreatedOn(rs.getTimestamp(++idx));
            	vo.setModifiedBy(rs.getString(++idx));
            	vo.setModifiedOn(rs.getTimestamp(++idx));
            	vo.setLabel(rs.getString(++idx));
            	vo.setDefinition(rs.getString(++idx));
				return vo;
            }
        	else
        	{
        		throw new NoDataFoundException("No Record(s) Found");
        	}            
        }
        catch (SQLException e)
        {        	
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }		
	}

	/**
	 * Returns up to count entries of one type, skipping the first startRow rows of the sorted
	 * result.
	 */
	@Override
	public List<IPFilterVO> getEntries(IPFilterType type, int startRow, int count, String sortDirection,
			String sortColumn) throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		String sql="select entry_id, entry_type, created_by, created_on, modified_by, modified_on, " +
				"entry_label, entry_def from dpa_ip_filter where entry_type = ? order by ";
        try
        {
            // Validation runs before sortColumn and sortDirection are concatenated into the SQL,
            // because ORDER BY terms cannot be bound as parameters; a failed check is wrapped in
            // DAOException by the catch below.
            RDBMSUtilities.validateOrderBy(IPFilterSortColumns.getInstance(), sortColumn,
            		sortDirection);
        	con=RDBMSDataSource.getConnection();
        	sql=sql+sortColumn+" "+sortDirection;
            stmt=con.prepareStatement(sql);
            stmt.setString(1, type.getCodeAsString());
    		ResultSet rs=stmt.executeQuery();
    		List<IPFilterVO> entries=new ArrayList<IPFilterVO>();
    		int idx=0;
			IPFilterVO vo;
			int counter = 0;
			while(rs.next())
    		{
				// With startRow 10 and count 5, rows 1 to 10 only raise counter and rows 11 to 15
				// are returned; because idx is checked after an add, a count of zero or less still
				// returns one row.
				if (counter < startRow) counter++;
				else
				{
					int i=0;
					vo=new IPFilterVO();
					vo.setId(rs.getInt(++i));
					vo.setType(IPFilterType.parse(rs.getString(++i)));
					vo.setCreatedBy(rs.getString(++i));
					vo.setCreatedOn(rs.getTimestamp(++i));
					vo.setModifiedBy(rs.getString(++i));
					vo.setModifiedOn(rs.getTimestamp(++i));
					vo.setLabel(rs.getString(++i));
					vo.setDefinition(rs.getString(++i));
					entries.add(vo);
					idx++;
					if (idx >= count) break;
				}
    		}    		
            return entries;
        }
        catch (Throwable e)
        {			
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }
	}

	/**
	 * Loads every entry of one type with its CIDR list, which getCIDREntries reads on this same
	 * connection while the outer rows are still open.
	 */
	@Override
	public List<IPFilterVO> getLoadedEntries(IPFilterType type)
			throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		String sql="select entry_id, entry_type, created_by, created_on, modified_by, modified_on, " +
				"entry_label, entry_def from dpa_ip_filter where entry_type = ?";
        try
        {        	
        	con=RDBMSDataSource.getConnection();
            stmt=con.prepareStatement(sql);
            stmt.setString(1, type.getCodeAsString());
    		ResultSet rs=stmt.executeQuery();
    		List<IPFilterVO> entries=new ArrayList<IPFilterVO>();
    		while(rs.next())
    		{
				int i=0;
    			IPFilterVO vo=new IPFilterVO();
    			vo.setId(rs.getInt(++i));
    			vo.setType(IPFilterType.parse(rs.getString(++i)));
    			vo.setCreatedBy(rs.getString(++i));
    			vo.setCreatedOn(rs.getTimestamp(++i));
    			vo.setModifiedBy(rs.getString(++i));
    			vo.setModifiedOn(rs.getTimestamp(++i));
    			vo.setLabel(rs.getString(++i));
    			vo.setDefinition(rs.getString(++i));
    			vo.setCIDRList(getCIDREntries(con, vo.getId()));
    			entries.add(vo);
    		}    		
            return entries;
        }
        catch (Throwable e)
        {
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }
	}

	/**
	 * Returns the number of entries of the given type.
	 */
	@Override
	public int getEntriesCount(IPFilterType type)
			throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		String sql="select count(*) from dpa_ip_filter where entry_type = ?";
        try
        {        	
        	con=RDBMSDataSource.getConnection();
            stmt=con.prepareStatement(sql);
            stmt.setString(1, type.getCodeAsString());
    		ResultSet rs=stmt.executeQuery();
            if (rs.next())
            {
                return rs.getInt(1);
            }
            else
            {
                throw new NoDataFoundException("Nothing to count.");
            }    		            
        }
        catch (Throwable e)
        {			
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }		
	}

	/**
	 * Collects the CIDR ranges of all entries of one type by joining the two tables; the Set drops
	 * ranges that CIDR's equals treats as the same.
	 */
	@Override
	public Set<CIDR> getCIDREntries(IPFilterType type) throws DAOException
	{
		Connection con=null;
		PreparedStatement stmt=null;
		String sql="select cidr from dpa_ip_filter_cidr a inner join dpa_ip_filter b on a.entry_id = " +
				"b.entry_id where entry_type = ?";
        try
        {        	
            con=RDBMSDataSource.getConnection();
            stmt=con.prepareStatement(sql);
            stmt.setString(1, type.getCodeAsString());
            ResultSet rs=stmt.executeQuery();
            Set<CIDR> cidrs = new HashSet<CIDR>();
            while(rs.next())
            {
            	cidrs.add(new CIDR(rs.getString(1)));
            }
            return cidrs;
        }
        catch (Throwable e)
        {			
        	throw new DAOException(e);
        }
        finally
        {
        	RDBMSDataSource.close(con, stmt);
        }
	}

	/**
	 * Gets a connection for the private helper and closes it afterwards; the helper closes its own
	 * statement.
	 */
	@Override
	public List<CIDR> getCIDREntries(int entryId) throws DAOException
	{
		Connection con=null;
		try
		{
			con=RDBMSDataSource.getConnection();
			return getCIDREntries(con, entryId);
		}
		catch (Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Reads the CIDR ranges of one entry in stored order on the caller's connection, closing only
	 * its statement, so getLoadedEntries can call it while its own query is open.
	 */
	private List<CIDR> getCIDREntries(Connection con, int entryId)
		throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "select cidr from dpa_ip_filter_cidr where entry_id=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1,entryId);
			ResultSet rs = stmt.executeQuery();
			List<CIDR> cidrs = new ArrayList<CIDR>();
			while(rs.next())
			{
				cidrs.add(new CIDR(rs.getString(1)));
			}
			return cidrs;
		}
		catch (Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
