package com.evtenia.dpa.logging;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.projects.runtime.JobFailedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;

/**
 * Writes each stack trace to its own numbered file next to the job log and repeats the same
 * execution exception only once.
 */
public class JobExceptionLogger extends FileLogger {

	private int exceptionLogNumber = 0;
	private long jobNumber = 0;
	private ExecutionException lastExecutionException = null;
	
	public JobExceptionLogger(File dpaLogFile, long jobNumber) {
		this(dpaLogFile, jobNumber, false);
	}
	
	public JobExceptionLogger(File dpaLogFile, long jobNumber, boolean append) {
		// The append flag is set after the super call, so the parent's default of false is
		// overwritten before open().
		super(dpaLogFile);
		this.jobNumber = jobNumber;
		this.append = append;
	}

	@Override
	public synchronized void log(LogMessage message) {
		try {
			//reduce the duplicate stack traces in the messages
			
			if (message.getThrowable()!= null) {
				//only save the stack trace if this is a new exception
				if ((message.getThrowable() instanceof ExecutionException) ||
						(message.getThrowable() instanceof JobFailedException)) {
					//for a JobFailedException the execution exception, if any, is the cause
					ExecutionException ee = null;
					// A JobFailedException counts as a repeat only when its cause is an
					// ExecutionException; otherwise ee stays null.
					if (message.getThrowable() instanceof JobFailedException) {
						if ((message.getThrowable().getCause() != null) &&
							(message.getThrowable().getCause() instanceof ExecutionException)) {
							ee = (ExecutionException)message.getThrowable().getCause();
						}
					}
					else {
						ee = (ExecutionException)message.getThrowable();
					}
					
					// This is an identity check: only the very same exception object suppresses
					// the trace. A null cause never matches.
					if (ee != null && ee == lastExecutionException) {
						//same error as the last one, disable the stacktrace
						message.setStackTrace(null);
					}
					
					lastExecutionException = ee;
				}
			}
			
			// This runs before super.log, so the note naming the trace file is added to the logged
			// line.
			writeStackTrace(message);
			
		}catch(Throwable t) {
			t.printStackTrace();
		}
		// The message is still logged even if trace handling failed.
		super.log(message);
	}
	
	public int getExceptionLogNumber() {
		return exceptionLogNumber;
	}

	public void setExceptionLogNumber(int exceptionLogNumber) {
		this.exceptionLogNumber = exceptionLogNumber;
	}

	public ExecutionException getLastExecutionException() {
		return lastExecutionException;
	}

	private void writeStackTrace(LogMessage message) {
		if (!StringUtilities.isEmpty(message.getStackTrace())) {
			//this is an exception message, increase the counter and write an exception log
			exceptionLogNumber++;
			
			//write the stacktrace
	  		Writer csWriter = null;
	        try {
				// For example, trace 3 of /logs/job.log goes to /logs/job_error_3.log.
				File stackTraceFile = new File(getStackTraceFilePath(logFile, exceptionLogNumber));
	            csWriter = new BufferedWriter(new FileWriter(stackTraceFile));
	            
	            csWriter.write(message.getStackTrace());
	            message.appendToMessage(MessageFormat.format(
	            		getBundle().getString("info.stacktrace.written"), 
	            		stackTraceFile.getName()));
	            
	            //update the exceptionCount for this job
				JobAPI.updateExceptionCount(new SystemSession(), jobNumber, exceptionLogNumber);
	        }catch(Throwable t) {
	        	//we can't throw an exception here
	        	t.printStackTrace();
	        }finally {
	        	try {
					if (csWriter != null) {
						csWriter.close();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
	        }				
		}
	}
	
	public static String getStackTraceFilePath(File dpaLogFile, int exceptionNumber) throws Exception {
		String dpaLogFileFolder = dpaLogFile.getParent();
		
		return(dpaLogFileFolder + File.separator +  
			   getStackTraceFileName(dpaLogFile, String.valueOf(exceptionNumber)));
	}
	
	public static String getStackTraceFileName(File dpaLogFile, String exceptionLogNumber) throws Exception {
		String dpaLogFilePath = dpaLogFile.getAbsolutePath();
		String dpaLogFileExt = FilenameUtils.getExtension(dpaLogFilePath);

		String dpaLogFileName = FilenameUtils.getBaseName(dpaLogFilePath);
		
		// A log file with no extension still gets a trailing dot, as in job_error_1.
		return(dpaLogFileName + "_error_" + exceptionLogNumber + "." + dpaLogFileExt);
	}
	
	public static ResourceBundle getBundle(){
		return ResourceBundle.getBundle("com.evtenia.dpa.Project", DPASettings.getCurrentSettings().getSystemLogLocale());
	}
}
