/*
 * Hands out int ids by reading and bumping one row of the dpa_sequence table per request, with
 * nothing cached in memory. getNextID holds the shared lock while it reads next_value through
 * getNextValue and writes it back one higher through setNextValue, both on one sequence connection
 * that is closed afterwards even when a step fails.
 */
package com.evtenia.dpa.system.workers.sequence;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractIntegerSequenceIDWorker extends AbstractSequenceIDWorker 
{
	protected AtomicInteger sequenceValue = null;
	
	protected AbstractIntegerSequenceIDWorker(String workerName) {
		super(workerName);
	}
	
	@Override
	protected Object getNextID(String theSequenceName) throws Exception {
		synchronized (lock) {
			Connection conn=null;
			
			try{	
				conn = RDBMSDataSource.getSequenceConnection();
				Integer curval = getNextValue(conn,theSequenceName);
										
				// Returns the value read and stores it plus one, so a row holding 7 gives 7 and
				// leaves 8; the lock keeps two threads on this worker from reading the same value.
				setNextValue(conn, theSequenceName, curval+1);
				return curval;
			}
			finally{
				RDBMSDataSource.closeConnection(conn);
			}
		}
	}
	
	protected Integer getNextValue(Connection theConnection, String theSequenceName) throws DAOException {
		PreparedStatement stmt=null;
		int nextVal=0;		
		
		try{	
			stmt = theConnection.prepareStatement("select next_value from dpa_sequence where sequence_name=?");
			stmt.setString(1, theSequenceName);
			ResultSet rs = stmt.executeQuery();			
			// A missing row is an error, not zero; it and any driver failure leave this method as
			// a DAOException.
			if(rs.next())
				nextVal=rs.getInt(1);				
			else
				throw new DAOException("Sequence not found: " + theSequenceName);			
		}
		catch(Throwable e){
			throw new DAOException(e);
		}
		finally{
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return nextVal;
	}
	
	protected void setNextValue(Connection theConnection, String theSequenceName, Integer theValue) throws DAOException {
		PreparedStatement stmt=null;		
	
		try{
			stmt = theConnection.prepareStatement("update dpa_sequence set next_value=? where sequence_name=?");
			stmt.setLong(1, theValue);
			stmt.setString(2, theSequenceName);			
			stmt.executeUpdate();							
		}
		catch(Throwable e){
			throw new DAOException(e.getMessage(), e);
		}
		finally{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
