/*
 * Runs an online backup of the embedded database through SYSCS_UTIL.SYSCS_BACKUP_DATABASE into a
 * temporary directory, then zips it into a timestamped archive in the configured backup directory
 * and records the completion time as a setting. Scheduled runs go through run(), which waits for
 * the shared DatabaseLock, then deletes outdated archives and asks the Scheduler to plan the next
 * backup. Manual backup() calls try the lock once and throw DatabaseMaintenanceException if
 * another maintenance routine holds it. Whether or not the backup succeeds, a finally block closes
 * the connection, releases the lock and removes the temporary directory.
 */
package com.evtenia.dpa.scheduler;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.scheduler.DatabaseLock.LockType;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import ipworkszip.IPWorksZipException;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseBackup implements Runnable {
	private static Logger LOGGER=LoggerFactory.getLogger(DatabaseBackup.class);
	private static DatabaseBackup instance=null;
	
	private DatabaseBackup() {
		
	}
	
    /**
     * Lazily creates the single instance; the method is already synchronized, so the inner check
     * runs under two monitors.
     */
    public static synchronized DatabaseBackup getInstance() {
    	if (instance==null) {
	    	synchronized (DatabaseBackup.class) {
	    		if (instance==null)
	    			instance=new DatabaseBackup();
	    	}
    	}
    	
    	return instance;
    }   
	
	/**
	 * Failures are logged and not rethrown, and the finally block reschedules the next backup even
	 * after an error.
	 */
	public void run() {
		try {
			backup(true);
		}
		catch(Throwable t) {
			LOGGER.error(t.getMessage(),t);
		}
		finally {
			Scheduler.getInstance().recalculateDatabaseBackupSchedule();
		}
	}
	
    public String backup() 
    		throws SQLException, 
    		NamingException,
    		ClassNotFoundException,
    		IPWorksZipException,
    		DAOException,
    		DatabaseMaintenanceException {
    	return backup(false);
    }
    
    public String backup(boolean systemCall) 
    		throws SQLException, 
    		NamingException,
    		ClassNotFoundException,
    		IPWorksZipException,
    		DAOException,
    		DatabaseMaintenanceException {

		// Scheduled calls block until the lock is free, while manual calls give up at once.
		if (systemCall)
			DatabaseLock.getInstance().lock(LockType.BACKUP);
		else {
			// The exception is thrown before the try block, so the finally block never unlocks a
			// lock this thread failed to acquire.
			if (!DatabaseLock.getInstance().lock(LockType.BACKUP,false))
				throw new DatabaseMaintenanceException("Unable to run a database backup because the database maintenance routine '" + 
						DatabaseLock.getInstance().getLockType() + "' is currently running.");
		}
    	
		Connection conn=null;
		CallableStatement cs = null;
    	File backupDirectory = DPASettings.getCurrentSettings().getDbBackupDirectory();
    	File tempBackup = null;
    	String toRet=null;
    	try {
    		long startTime = System.currentTimeMillis();
    		LOGGER.info(getBundle().getString("info.backupPrepare"));
    		tempBackup = new File(backupDirectory, ".temp");
    		
    		// An existing .temp directory is not reused; autoRenameDirectory supplies a different
    		// directory for this run.
    		if (tempBackup.exists())
    			tempBackup = FileUtilities.autoRenameDirectory(tempBackup);
    		
    		tempBackup.mkdirs();
    		// deleteOnExit is a fallback only, because cleanup deletes the directory when this
    		// method ends.
    		tempBackup.deleteOnExit();
    		
        	conn = RDBMSDataSource.getConnection();
    		cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
    		cs.setString(1, tempBackup.getPath());
    		cs.execute();
    		toRet=zipBackup(backupDirectory, tempBackup);
    		LOGGER.info(MessageFormat.format(getBundle().getString("info.backupComplete"),toRet));
    		long endTime=System.currentTimeMillis();
    		// The time is in whole seconds, truncated, so 2999 ms is logged as 2.
    		long timeTaken=(endTime-startTime)/1000;
    		LOGGER.info(MessageFormat.format(
    			getBundle().getString("info.backupTimeTaken"), 
    			timeTaken));
    		
    		// The completion time is stored as epoch milliseconds, and the settings cache is then
    		// refreshed so the new value is visible.
    		RDBMSDAOFactory.getInstance().getSettingDAO().update(new SettingVO(
    			"db.backup.lastBackupTime", String.valueOf(System.currentTimeMillis())));
    		SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
    	}
    	finally {
    		// The connection is closed and the lock released before cleanup, so deleting outdated
    		// archives on scheduled runs happens outside the lock.
    		RDBMSDataSource.close(conn,cs);
    		DatabaseLock.getInstance().unlock();
    		cleanup(backupDirectory, tempBackup, systemCall);
    	}
    	
    	return toRet;
    }
    
	private static String zipBackup(File backupDirectory, 
							 File tempBackup) 
	throws IPWorksZipException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name is "goanywhere" plus a 14-digit timestamp down to the second; if that file
		// already exists, autoRename picks another name.
		File backupFile = new File(backupDirectory, "goanywhere" + formatter.format(new Date()) + ".zip");
		if (backupFile.exists())
			backupFile = FileUtilities.autoRename(backupFile);
		
		GAFileUtilities.zipDirectory(tempBackup, backupFile);
		return backupFile.getPath();
	}
	
	private void cleanup(File backupDirectory, 
					File tempBackup, 
					boolean systemCall) {
		// tempBackup is still null only if the method failed before the directory was chosen.
		if (tempBackup != null)
			removeTemp(tempBackup);
	
		if (systemCall)			
			checkForOutdatedBackups(backupDirectory);
	}
	
	/**
	 * Directory contents are deleted depth-first, because File.delete does not remove a directory
	 * that still has entries.
	 */
	private static void removeTemp(File tempBackup) {
		for (File theFile : tempBackup.listFiles()) {
			if (theFile.isDirectory())
				removeTemp(theFile);
			theFile.delete();
		}
		
		tempBackup.delete();
	}
	
	private static void checkForOutdatedBackups(File backupDirectory) {
		DPASettings settings=DPASettings.getCurrentSettings();
		// The retention setting is a number of days kept as a string; 7 gives a cutoff 604,800,000
		// ms before now.
		long numberDaysToKeep = Long.parseLong(settings.getDbDaysToKeepBackups());
    	long outdatedTime = Calendar.getInstance().getTimeInMillis() - (numberDaysToKeep * 24L * 60L * 60L * 1000L);
		LOGGER.info(MessageFormat.format(getBundle().getString("info.startBackupRemoval"), numberDaysToKeep));
		int deleteCount = 0;
		for (File theFile : backupDirectory.listFiles()) {
			// Only .zip files whose names start with either prefix and that were last modified
			// before the cutoff are deleted.
			if ((theFile.getName().startsWith("goanywhere") || 
				 theFile.getName().startsWith("gaservices")) &&
				theFile.getName().endsWith(".zip") && 
				outdatedTime > theFile.lastModified()) {
    			LOGGER.info(MessageFormat.format(getBundle().getString("info.removedBackup"), theFile.getPath()));
    			theFile.delete();
    			deleteCount++;
			}
		}
		LOGGER.info(MessageFormat.format(getBundle().getString("info.finishBackupRemoval"), deleteCount));
	}
	
	/**
	 * The bundle is looked up on every call, so a change to the system log locale applies to the
	 * next message.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(DatabaseBackup.class.getName(),
			DPASettings.getCurrentSettings().getSystemLogLocale());
	}
}
