/*
 * Reads and deletes rows of dpa_system_blacklist, which holds IP addresses with a reason code,
 * remarks, a creation time and an expiry compared against epoch milliseconds. getAllAddresses
 * loads only live addresses into an ExpiringSet, getEntry and getEntries build SystemBlacklistVO
 * objects column by column, and remove deletes by address. Each method wraps any failure, runtime
 * errors included, in DAOException, except that getEntry lets NoDataFoundException through. Each
 * method closes only the statement it opened.
 */
package com.evtenia.ga.data.db.system.blacklist;

import com.evtenia.commons.ExpiringSet;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SystemBlacklistDAOImpl
{
	private static final String DELETE_PREFIX = "delete from";
	private static final String TABLE_NAME = "dpa_system_blacklist";
	
	protected static ExpiringSet<String> getAllAddresses(Connection con) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// Rows with a negative expires_on are selected whatever the current time; other rows
			// only if they expire after now, so expired entries never enter the set.
			stmt = con.prepareStatement("select ip_address, expires_on from " + TABLE_NAME + " where expires_on < 0 or expires_on > ?");
			stmt.setLong(1, System.currentTimeMillis());
			
			ResultSet rs = stmt.executeQuery();
			
			ExpiringSet<String> set = new ExpiringSet<String>(50, -1L);
			
			while(rs.next())
			{
				// Each address is added with its own expiry from the row.
				set.add(rs.getString(1), rs.getLong(2));
			}
			
			return set;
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
	
	protected static int remove(Connection con, List<SystemBlacklistVO> list) throws DAOException
	{
		PreparedStatement stmt = null;
		int count = 0;
		
		try
		{
			// One prepared statement is reused for every address, and count sums the rows each
			// delete removed, so an empty list or unmatched addresses give 0.
			stmt = con.prepareStatement(new StringBuilder().append(DELETE_PREFIX).append(" ").append(TABLE_NAME).append(" where ip_address=?").toString());		
			
			for(SystemBlacklistVO vo : list)
			{
				stmt.setString(1, vo.getAddress());
				
				count += stmt.executeUpdate();
			}
		}
		catch(Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return count;
	}
	
	protected static SystemBlacklistVO getEntry(Connection con, String ipAddress) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = con.prepareStatement("select ip_address, reason_code, remarks, created_on, expires_on from " + TABLE_NAME + " where ip_address = ?");
			
			stmt.setString(1, ipAddress);
			ResultSet rs = stmt.executeQuery();
			
			if(!rs.next())
			{
				throw new NoDataFoundException();
			}
			
			SystemBlacklistVO vo = new SystemBlacklistVO();
			
			int index = 0;
			
			vo.setAddress(rs.getString(++index));
			
			String reasonCode = rs.getString(++index);
			
			// A null or empty reason_code leaves the reason code unset.
			if(reasonCode != null && reasonCode.length() > 0)
			{
				vo.setReasonCode(reasonCode.charAt(0));
			}
			
			vo.setRemarks(rs.getString(++index));			
			vo.setCreatedOn(rs.getTimestamp(++index));
			// JDBC getLong returns 0 when expires_on is SQL NULL.
			vo.setExpiresOn(rs.getLong(++index));
			
			return vo;
		}
		catch(NoDataFoundException e)
		{
			// Rethrown unchanged so the Throwable handler below does not wrap the not-found case
			// in a plain DAOException.
			throw e;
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
	
	protected static List<SystemBlacklistVO> getEntries(Connection con) throws DAOException
	{
		Statement stmt = null;
		
		try
		{
			stmt = con.createStatement();
			// Newest entries come first; an empty table gives an empty list.
			ResultSet rs = stmt.executeQuery("select ip_address, reason_code, remarks, created_on, expires_on from " + TABLE_NAME + " order by created_on desc");
			
			List<SystemBlacklistVO> list = new ArrayList<SystemBlacklistVO>();
			
			SystemBlacklistVO vo = null;
			String str = null;
			int i = 0;
			
			while(rs.next())
			{
				vo = new SystemBlacklistVO();
				
				// The column index restarts for each row and must follow the column order of the
				// select.
				i = 0;
				vo.setAddress(rs.getString(++i));
				str = rs.getString(++i);
				
				// Same reason-code handling as getEntry: null or empty leaves it unset.
				if(str != null && str.length() > 0)
				{
					vo.setReasonCode(str.charAt(0));
				}
				
				vo.setRemarks(rs.getString(++i));			
				vo.setCreatedOn(rs.getTimestamp(++i));
				vo.setExpiresOn(rs.getLong(++i));
				
				list.add(vo);
			}
			
			return list;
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
}
