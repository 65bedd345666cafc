/*
 * Hands out long ids from the dpa_big_sequence table, one database read and one write per request,
 * done under the shared lock. getNextValue and the setNextValue overloads also serve
 * AbstractAllocatedLongSequenceIDWorker, which reserves blocks of ids, so they either use the
 * caller's connection or, in one overload, open and close their own.
 */
package com.evtenia.dpa.system.workers.sequence;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * use only with getSequenceConnection
 */
public abstract class AbstractLongSequenceIDWorker extends AbstractSequenceIDWorker 
{
	/**
	 * Left null by getNextID here; subclasses that keep an in-memory counter hold it in this
	 * field.
	 */
	protected AtomicLong sequenceValue = null;
	
	protected AbstractLongSequenceIDWorker(String workerName) {
		super(workerName);
	}
	
	@Override
	protected Object getNextID(String theSequenceName) throws Exception {
		synchronized (lock) {
			Connection conn=null;
			
			try{	
				conn = RDBMSDataSource.getSequenceConnection();
				Long curval = getNextValue(conn,theSequenceName);
										
				// The pre-increment stores the value read plus one and the return takes that back,
				// so a row at 41 is left at 42 and 41 is returned.
				setNextValue(conn, theSequenceName, ++curval);
				return curval-1;
			}
			finally{
				RDBMSDataSource.closeConnection(conn);
			}
		}
	}
	
	protected Long getNextValue(Connection theConnection, String theSequenceName) throws DAOException {
		PreparedStatement stmt=null;		
		long nextVal=0;		
		
		try{	
			stmt = theConnection.prepareStatement("select next_value from dpa_big_sequence where sequence_name=?");
			stmt.setString(1, theSequenceName);
			ResultSet rs = stmt.executeQuery();			
			if(rs.next())
				nextVal=rs.getLong(1);				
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
	
	/**
	 * Opens a sequence connection only for this write and closes it even if the update fails.
	 */
	protected void setNextValue(String theSequenceName, Long theValue) throws DAOException {
		Connection conn=null;
		try{	
			conn = RDBMSDataSource.getSequenceConnection();
			setNextValue(conn, theSequenceName, theValue);
		}
		finally{
			RDBMSDataSource.closeConnection(conn);
		}	
	}
	
	protected void setNextValue(Connection theConnection, String theSequenceName, Long theValue) throws DAOException {
		PreparedStatement stmt=null;			
		try{
			stmt = theConnection.prepareStatement("update dpa_big_sequence set next_value=? where sequence_name=?");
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
