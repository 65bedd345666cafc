/*
 * Writes and deletes rows of the dpa_agent_group_job table using JDBC prepared statements on a
 * connection that the caller supplies and that neither method closes. insert copies fifteen fields
 * of one ExecutionGroupVO into a new row, and purgeRecords deletes rows by submit time and returns
 * how many went. Both turn failures into DAOException and close their statement in finally.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ExecutionGroupDAOImpl 
{
	private static final String TABLE_NAME="dpa_agent_group_job";
	
	public static void insert(Connection con, ExecutionGroupVO vo) throws DAOException
	{
	  PreparedStatement ps = null;
	  try 
	  {
	    // The setter calls below bind by position, so their order must match this column list; a
	    // new column needs a placeholder and a setter call at the same place.
	    ps = con.prepareStatement(
	               "insert into " + TABLE_NAME + 
	               "(execution_id, agent_group_id, proj_name, proj_folder, run_user, queue_priority, " +
	               "run_priority, submit_time, run_mode, job_name, submit_src, submit_src_id, submit_src_alt_id, " +
	               "submit_src_name, domain_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
	    int i=0;
	    ps.setLong(++i, vo.getExecutionId());
	    ps.setInt(++i, vo.getAgentGroupId());
	    ps.setString(++i, vo.getProjectName());
	    ps.setString(++i, vo.getProjectFolder());
	    ps.setString(++i, vo.getRunUser());
	    ps.setInt(++i, vo.getQueuePriority());
	    ps.setInt(++i, vo.getRunPriority());
	    ps.setTimestamp(++i, vo.getSubmitTime());
	    // Run mode, submit source and domain are dereferenced here, so all three must be set on
	    // the VO before insert is called.
	    ps.setString(++i, String.valueOf(vo.getRunMode().getCode()));
	    ps.setString(++i, vo.getJobName());
	    ps.setString(++i, vo.getSubmitSource().getCode());
	    ps.setInt(++i, vo.getSubmitSourceId());
	    ps.setInt(++i, vo.getSubmitSourceAltId());
	    ps.setString(++i, vo.getSubmitSourceName());
	    ps.setInt(++i, vo.getDomain().getId());
	    ps.executeUpdate();
	  }
	  catch (SQLException e) 
	  {
	    throw new DAOException(e.getMessage(), e);
	  }
	  finally 
	  {
	    RDBMSDataSource.closeStatement(ps);
	  }
	}

	protected static int purgeRecords(Connection con,Timestamp ts) throws DAOException
	{
		PreparedStatement stmt = null;
		int ret=0;
		
		try
		{
			// The comparison is strict, so a row whose submit_time equals ts is kept.
			stmt=con.prepareStatement("delete from " + TABLE_NAME + " where submit_time < ?");
			stmt.setTimestamp(1, ts);
			ret=stmt.executeUpdate();
		}
		catch(Throwable t)
		{
		  // Throwable is caught, so runtime errors also reach the caller as DAOException.
		  throw new DAOException(t.getMessage(),t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
		return(ret);
	}

}
