/*
 * Writes formatted log messages to one file. open creates the writer and writes the formatter's
 * header; each log call formats, writes and flushes one line; close adds the footer and closes the
 * file. The writing methods synchronize on the logger, so lines from different threads do not
 * interleave. Errors go to this class's slf4j logger instead of being thrown, so after a failed
 * open the writer stays null and later log(LogMessage) calls only report failures.
 */
package com.evtenia.dpa.logging;

import com.evtenia.dpa.DPASettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.slf4j.LoggerFactory;

public  class FileLogger implements Logger  {

	private final static org.slf4j.Logger LOGGER = LoggerFactory.getLogger(FileLogger.class);
	
	protected Formatter formatter = null;
	protected File logFile = null;
	/**
	 * When true, open appends to an existing file; otherwise it truncates it.
	 */
	protected boolean append = false;
	protected BufferedWriter logWriter = null;
	
	public FileLogger(String logFilePath) { 
		this(new File(logFilePath), false);
	}
	
	public FileLogger(String logFilePath, boolean append) { 
		this(new File(logFilePath), append);
	}	
	
	public FileLogger(File logFile) {
		this(logFile, false);
	}
	
	public FileLogger(File logFile, boolean append) {
		super();
		this.logFile = logFile;
		this.append = append;
		// DefaultFormatter is used until setFormatter replaces it.
		this.formatter = new DefaultFormatter();
	}

	@Override
	public synchronized void open() {
		try {			
			// Encodes with the character set taken from the current system settings.
			logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, append),
					DPASettings.getCurrentSettings().getCharacterEncoding()));
			String header = formatter.getHeader();
			if (header != null) {					
				logWriter.write(header);
				logWriter.newLine();
				logWriter.flush();
			}
		} catch(Throwable t) {
			LOGGER.error("Failure opening file: " +logFile.getAbsolutePath(), t);
		}
	}

	/**
	 * Switches to another file and opens it; the previous writer is not closed here, so call close
	 * first.
	 */
	public synchronized void open(File logFile, boolean append) {
		this.logFile = logFile;
		this.append = append;
		open();
	}
	
	@Override
	public synchronized void close() {
		if (logWriter != null) {
			try {
				String footer = formatter.getFooter();
				if (footer != null) {
					logWriter.write(footer);
					logWriter.newLine();
				}
				logWriter.close();
			}catch(Throwable t) {
				LOGGER.error("Failure closing file: " +logFile.getAbsolutePath(), t);
			}
		}
	}
	
	@Override
	public synchronized void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}
	
	@Override
	public synchronized void log(LogMessage message) {
		try {
			logWriter.write(formatter.format(message));
			logWriter.newLine();			
			// Flushing after each message keeps the file current even if close never runs.
			logWriter.flush();
		}catch(Throwable t) {
			LOGGER.error("Failure logging to file: " + logFile.getAbsolutePath(), t);
		}
	}
	
	@Override
	public void log(MessageType type, String msg) {
		log(new LogMessage(type, msg));
	}
	
	public void log(LogEvent e) {
		log(e.getLogMessage());
	}
	
	@Override
	public void log(Throwable t) {
		log(new LogMessage(t));
	}
	
	@Override
	public void log(String msg, Throwable t) {
		log(new LogMessage(msg, t));
	}
	
	@Override
	public synchronized void logEmptyLine() {
		try {
			logWriter.write(formatter.getEmptyLine());
			logWriter.newLine();			
			logWriter.flush();
		}catch(IOException t) {
			LOGGER.error("Failure logging to file: " + logFile.getAbsolutePath(), t);
		}
	}
}
