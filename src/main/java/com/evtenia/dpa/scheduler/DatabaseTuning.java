/*
 * Compresses every user table and then checks each one for consistency, using the database's
 * SYSCS_UTIL procedures while holding the shared DatabaseLock. run() is the scheduled path: it
 * tunes and then verifies, each waiting for the lock, logs any failure, and always asks the
 * Scheduler to plan the next tuning. Manual tune() and verify() calls try the lock once and throw
 * DatabaseMaintenanceException if another routine holds it. A successful tuning stores its
 * completion time as a setting and refreshes the global settings cache, while verification only
 * logs how long it took.
 */
package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.scheduler.DatabaseLock.LockType;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseTuning implements Runnable {
	private static final Logger LOGGER=LoggerFactory.getLogger(DatabaseTuning.class);
	private static DatabaseTuning instance=null;
	
	private DatabaseTuning() {
		
	}
	
    public static synchronized DatabaseTuning getInstance() {
    	if (instance==null) {
	    	synchronized (DatabaseTuning.class) {
	    		if (instance==null)
	    			instance=new DatabaseTuning();
	    	}
    	}
    	
    	return instance;
    }    
    
	public void run() {
		try {
			tune(true);
			// Verification runs only if tuning did not throw, and each step acquires and releases
			// the lock separately, so another routine can take the lock between them.
			verify(true);
		}
		catch(Throwable t) {
			// The failure is printed to standard error and also logged with its stack trace.
			t.printStackTrace();
			LOGGER.error(t.getMessage(),t);
		}
		finally {
			Scheduler.getInstance().recalculateDatabaseTuningSchedule();
		}
	}
	
	public void tune() throws SQLException, 
	NamingException, 
	ClassNotFoundException,
	DatabaseMaintenanceException,
	DAOException {
		tune(false);
	}
	
    public void tune(boolean systemCall) 
    		throws SQLException, 
			NamingException, 
			ClassNotFoundException,
			DatabaseMaintenanceException,
			DAOException {
    	if (systemCall)
			DatabaseLock.getInstance().lock(LockType.TUNE);
		else {
			// The exception is thrown before the try block, so the finally block never unlocks a
			// lock this thread failed to acquire.
			if (!DatabaseLock.getInstance().lock(LockType.TUNE,false))
				throw new DatabaseMaintenanceException("Unable to run a database tuning because the database maintenance routine '" + 
						DatabaseLock.getInstance().getLockType() + "' is currently running.");
		}
    	
    	// tabletype 'T' selects user tables, leaving out system tables and views.
    	final String VALIDATE_TABLES = "select schemaname, tablename from sys.sysschemas s, sys.systables t where s.schemaid=t.schemaid and t.tabletype='T'";
    	
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	CallableStatement cs = null;
    	
    	try {
    		long startTime = System.currentTimeMillis();
    	    LOGGER.info(getBundle().getString("info.compressPrepare"));
    		conn=RDBMSDataSource.getConnection();
    	    stmt = conn.createStatement();
    	    rs = stmt.executeQuery(VALIDATE_TABLES);
    	    // One prepared call is reused for every table, with only its parameters changing.
    	    cs = conn.prepareCall("call SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
    	    while (rs.next()) {
    	    	String schema = rs.getString(1).trim();
    	    	String tableName = rs.getString(2).trim();

    	    	cs.setString(1, schema);
    	    	cs.setString(2, tableName);
    	    	// The value 1 asks for sequential compression, which rebuilds indexes one at a
    	    	// time.
    	    	cs.setShort(3, (short)1);
    	    	cs.execute();
    	    }
    	    long endTime = System.currentTimeMillis();
    	    // The duration is in whole seconds, truncated, and fills the single placeholder of the
    	    // message.
    	    long timeTaken = (endTime-startTime) / 1000;
    	    String msg = getBundle().getString("info.compressComplete");
    	    LOGGER.info(MessageFormat.format(msg, timeTaken));
    	    // Only tuning records a last-run time; verify stores no setting.
    	    RDBMSDAOFactory.getInstance().getSettingDAO().update(new SettingVO(
    	    	"db.tuning.lastTunedTime", String.valueOf(System.currentTimeMillis())));
    	    SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
    	}
    	finally {
    		if (rs != null)
    			rs.close();    			
			RDBMSDataSource.closeStatement(cs);
			RDBMSDataSource.closeStatement(stmt);
			RDBMSDataSource.closeConnection(conn);
			DatabaseLock.getInstance().unlock();
    	}
    }
    
    public void verify() throws SQLException, DAOException, DatabaseMaintenanceException {
    	verify(false);
    }

    public void verify(boolean systemCall) 
    		throws SQLException, DAOException, DatabaseMaintenanceException {    	
		if (systemCall)
			DatabaseLock.getInstance().lock(LockType.VERIFY);
		else {
			if (!DatabaseLock.getInstance().lock(LockType.VERIFY,false))
				throw new DatabaseMaintenanceException("Unable to run a database consistency check because the database maintenance routine '" + 
						DatabaseLock.getInstance().getLockType() + "' is currently running.");
		}
		
    	// The check function runs once per selected row and returns 1 for a consistent table.
    	final String VALIDATE_TABLES = "SELECT schemaname || '.' || tablename as TableName, " +
    			"SYSCS_UTIL.SYSCS_CHECK_TABLE(schemaname, tablename) AS OK " +
    			"FROM sys.sysschemas s, sys.systables t " +
    			"WHERE s.schemaid = t.schemaid and t.tabletype = 'T'";
    	Connection conn=null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	
    	try {
    		long startTime = System.currentTimeMillis();
    		LOGGER.info(getBundle().getString("info.verifyPrepare"));
    		conn=RDBMSDataSource.getConnection();
    		stmt = conn.createStatement();
    		rs = stmt.executeQuery(VALIDATE_TABLES);
    		// reading each row runs the check for its table
    		while (rs.next()) {
    			// The values themselves are discarded; a table that fails the check shows up as an
    			// SQLException raised while the rows are read.
    			rs.getString(1);
    			rs.getInt(2);
    		}
    	    long endTime = System.currentTimeMillis();
    	    long timeTaken = (endTime-startTime) / 1000;
    	    LOGGER.info(MessageFormat.format(getBundle().getString("info.verifyComplete"), timeTaken));
    	}
    	finally {
    		if (rs != null)
    			rs.close();
			RDBMSDataSource.close(conn,stmt);
			DatabaseLock.getInstance().unlock();
    	}
    }
    
	/**
	 * The bundle is looked up on every call using the system log locale.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(DatabaseTuning.class.getName(),
			DPASettings.getCurrentSettings().getSystemLogLocale());
	}    
}
