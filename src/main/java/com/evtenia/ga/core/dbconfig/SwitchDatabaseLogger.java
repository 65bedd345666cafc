/*
 * Gives each database switch its own log file. The constructor names the file from the current
 * time to the second under userdata/logs, renames it if a file already exists, and opens a
 * FileLogger. The log methods write INFO, WARN or ERROR messages or exceptions to that file.
 * Callers must call close once logging is done.
 */
package com.evtenia.ga.core.dbconfig;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.logging.FileLogger;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SwitchDatabaseLogger {

	private FileLogger fileLogger = null;	
	private String logFileName = null;
	
	public SwitchDatabaseLogger() {
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String date = dateParser.format(new Date());
		File logFile = GAFileUtilities.resolveFile("userdata" + File.separator + "logs" + 
				File.separator + "switchdb-" + date + ".log");
		if( logFile.exists() ){
			// Needed when a file with that name already exists, for example when two switches
			// start within the same second.
			logFile = FileUtilities.autoRename(logFile);
		}
		
		fileLogger = new FileLogger(logFile);
		fileLogger.open();		
		// Keeps the file's path text, which switchDatabase returns or puts into
		// SwitchDatabaseException.
		logFileName = String.valueOf(logFile);
	}
	
	public void close() {
		if (fileLogger != null) {
			fileLogger.close();
		}
	}	

	public String getLogFileName() {
		return logFileName;
	}
			
	public void logException(Throwable ex) {
		fileLogger.log(ex);
	}
	
	public void logInfo(String message) {
		fileLogger.log(new LogMessage(MessageType.INFO, message));
	}
	
	public void logWarning(String message) {
		fileLogger.log(new LogMessage(MessageType.WARN, message));
	}
	
	public void logError(String message) {
		fileLogger.log(new LogMessage(MessageType.ERROR, message));
	}	

}
