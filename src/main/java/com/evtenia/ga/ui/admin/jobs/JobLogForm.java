/*
 * Backs the job log view by checking that a job's log file is readable and storing a file download
 * request for it in the session under the DOWNLOAD_REQUEST key. It also builds a selectable list
 * holding the main log plus one stack trace file for each recorded exception. refresh re-reads the
 * exception count and rebuilds that list, exceptionLogChanged points the download at another
 * listed file, and exportJobLog sends either the bare log or a zip of the log and its stack
 * traces. The JobVO's log location and exception count drive all of these, so it must be set
 * first.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.BaseFileDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.logging.JobExceptionLogger;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.ui.core.UIUtilities;

import ipworkszip.Zip;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobLogForm implements Serializable{
	private static final long serialVersionUID = -5897930116269006685L;

	private static final Logger LOGGER= LoggerFactory.getLogger(JobLogForm.class);
	private JobVO jobVO		= null;
	private boolean jobLogExists = false;
	private String callerViewId = null;
	private boolean onLogs = false;
	/**
	 * Holds the main log first, then one entry per stack trace file. It is only rebuilt when the
	 * log is readable and the exception count is positive, and otherwise keeps its previous
	 * contents (null on a new form).
	 */
	private List<SelectItem> exceptionLogs = null;
	private String selectedExceptionFile = null;
		
	/** Creates a new instance of JobLogForm */
	public JobLogForm() {
	}
	
	/**
	 * Registers the main log as the session's pending download before the exception list is
	 * loaded, so the view can show the log at once. A FileSystemException is logged and only marks
	 * the log as missing.
	 */
	public JobLogForm(JobVO jobVO) {
		this.jobVO=jobVO;
		try {
			BaseFile baseFile = FileSystemUtilities.resolveLocalFile( -1,jobVO.getLogLocation());
			 if (baseFile.exists() && baseFile.isFile() && baseFile.canRead()) {
				 jobLogExists=true;
				 // The charset comes from the current DPA settings and the content type from the
				 // job log extension. Charset.forName throws if the configured name is not a known
				 // charset.
				 BaseFileDownloadRequest requester = new BaseFileDownloadRequest(baseFile,null,
							Charset.forName(getCharacterEncoding()), this.getContentType(), "none",false);
					UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),requester);
					this.loadExceptionLogs();
			 } else
				 jobLogExists=false;
			} catch(FileSystemException exc) {
				LOGGER.error(exc.getMessage(), exc);
				jobLogExists=false;
			}
	}
	
	public JobVO getJobVO() {
		return jobVO;
	}
	
	public void setJobVO(JobVO jobVO) {
		this.jobVO=jobVO;
	}
	
	public boolean isJobLogExists() {
		return jobLogExists;
	}
	
	public String getNoLogMessage() {
		
		// The bundle pattern receives the log location as argument {0}.
		String mask= getBundleString("label.nologfile");
		return MessageFormat.format(mask,jobVO.getLogLocation());
	}
	
	public String getCallerViewId() {
		return callerViewId;
	}
	
	public void setCallerViewId(String callerViewId) {
		this.callerViewId=callerViewId;
	}
	
	public List<SelectItem> getExceptionLogs() {
		return exceptionLogs;
	}
	
	public String getSelectedExceptionFile() {
		return this.selectedExceptionFile;
	}
	
	public void setSelectedExceptionFile(String selectedExceptionFile) {
		this.selectedExceptionFile = selectedExceptionFile;
	}
	
	
	/**
	 * A DAOException is only printed, and the main log is still shown with the exception count it
	 * already had.
	 */
	public String refresh() {
		
		// An existing selection is reset to the main log, matching the download that viewJobLog
		// registers at the end.
		if (selectedExceptionFile != null) {
			selectedExceptionFile = jobVO.getLogLocation();
		}
		
		try {
			if ("A".equals(jobVO.getStatus())) {
				SystemSession session = new SystemSession();
				// For status "A" the count is read as an active job; the -1 case below switches
				// the status to "C" so later refreshes take the completed branch.
				int exceptionCount = JobAPI.getActiveJobExceptionCount(session, jobVO.getId());
				//	The job has completed or terminated abnormally
				if (exceptionCount == -1) {
					jobVO.setStatus("C");
					exceptionCount = JobAPI.getCompletedJobExceptionCount(new SystemSession(), jobVO.getId());
				}
				jobVO.setExceptionCount(exceptionCount);
			}
			else {
				jobVO.setExceptionCount(JobAPI.getCompletedJobExceptionCount(new SystemSession(), jobVO.getId()));
			}
			
			this.loadExceptionLogs();
		}
		catch (DAOException exc) {
			exc.printStackTrace();
		}
		
		return this.viewJobLog(jobVO.getLogLocation());
	}
	
	/**
	 * For an exception count of 3 the list is sized at 4 and gets the main log followed by stack
	 * trace files 1, 2 and 3, derived from the log path. If the path lookup fails for one index,
	 * that entry is still added with an empty value and label, so there is one entry per
	 * exception.
	 */
	private void loadExceptionLogs() {

		File logFile = new File(jobVO.getLogLocation());
		if (logFile.exists() && logFile.isFile() && logFile.canRead() && jobVO.getExceptionCount() > 0) {
			exceptionLogs = new ArrayList<SelectItem>(jobVO.getExceptionCount() + 1);
			exceptionLogs.add(new SelectItem(jobVO.getLogLocation(), FilenameUtils.getName(jobVO.getLogLocation())));
			for (int i=1; jobVO.getExceptionCount() >= i; i++) {
				String stackTraceLocation = "";
				String fileName = "";
				try {
					stackTraceLocation = JobExceptionLogger.getStackTraceFilePath(logFile, i);
					fileName =  FilenameUtils.getName(stackTraceLocation);
				}
				catch (Exception exc) {
					exc.printStackTrace();
					
				}
				exceptionLogs.add(new SelectItem(stackTraceLocation, fileName));
			}
		}
	}
	
	public String done() {
		return callerViewId;
	}
	
	/**
	 * The choice follows the configured log extension: ".htm" or ".html" give text/html, and
	 * anything else, such as ".log", gives text/plain.
	 */
	public String getContentType() {
		String logExt = LogManagerSettings.getInstance().getJobLogExtension();
		String contentType="text/plain";
		if (logExt.endsWith(".htm") || logExt.endsWith(".html"))
			contentType="text/html";
		return contentType;
	}
	
	public String getCharacterEncoding() {
		return DPASettings.getCurrentSettings().getCharacterEncoding();
	}

	public boolean isOnLogs() {
		return onLogs;
	}

	public void setOnLogs(boolean onLogs) {
		this.onLogs = onLogs;
	}
	
	/**
	 * Only paths that isListedLog finds are served, meaning the main log or a value from
	 * exceptionLogs, so a submitted value cannot point the download at any other file.
	 */
	public String exceptionLogChanged() {
		if (!this.isListedLog(this.selectedExceptionFile)) {
			UIUtilities.addError("File not found or readable");
			return null;
		}
		return this.viewJobLog(this.selectedExceptionFile);
	}
	
	private boolean isListedLog(String logLoc) {
		if (logLoc == null) {
			return false;
		}
		if (jobVO != null && logLoc.equals(jobVO.getLogLocation())) {
			return true;
		}
		if (exceptionLogs != null) {
			for (SelectItem item : exceptionLogs) {
				if (logLoc.equals(item.getValue())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Replaces the session download with one for logLoc and navigates to "jobLog". If the path
	 * cannot be resolved, the error is shown and null keeps the current view.
	 */
	private String viewJobLog(String logLoc) {
		try {
			BaseFileDownloadRequest requester = new BaseFileDownloadRequest(
					FileSystemUtilities.resolveLocalFile( -1,logLoc),null,
						Charset.forName(getCharacterEncoding()),this.getContentType(),
							"none",false);
			
			UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),requester);
		}
		catch (FileSystemException exc) {
			LOGGER.error(exc.getMessage(), exc);
			UIUtilities.addError(exc.getMessage());
			return null;
		}
		// Go to the Job Log view
		return "jobLog";
	}
	
	/**
	 * Writes the response directly and always returns null; failures become UI messages and are
	 * not thrown.
	 */
	public String exportJobLog() {
		
		File logFile = new File(jobVO.getLogLocation());
		if (logFile.exists() && logFile.canRead()) {
			int exceptionCount = jobVO.getExceptionCount();
			try {
				// This job contains exceptions, use a zip file download
				if (exceptionCount > 0){
					// With 2 exceptions the zip holds the log and stack trace files 1 and 2 under
					// their own names. An entry that fails is skipped, so the rest are still
					// added.
					Zip zipFile = ZipUtilities.createZip();
					ZipUtilities.addFile(zipFile,logFile, logFile.getName());
					for (int i = 1; exceptionCount >= i; i++) {
						try {
							String stackTraceFileName = JobExceptionLogger.getStackTraceFilePath(logFile, i);
							File stackFile = new File(stackTraceFileName);
							ZipUtilities.addFile(zipFile,stackFile, stackFile.getName());
						} catch (Exception exc) {
							exc.printStackTrace();						
						}
					}
					
					// The zip is named after the log file, so job7.log downloads as job7.log.zip.
					String jobName = FilenameUtils.getName(logFile.getAbsolutePath());
					
					ZipDownloadRequest zipRequest = new ZipDownloadRequest(zipFile, jobName + ".zip", null);
					UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), zipRequest);
					JSFUtilities.sendFile();

					return null;
				}
				
				
				BaseFileDownloadRequest requester = new BaseFileDownloadRequest(
						FileSystemUtilities.resolveLocalFile( -1,jobVO.getLogLocation()),
																null,
																Charset.forName(getCharacterEncoding()), 
																getContentType(), 
																null,false);
				
				UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),requester);
						
				JSFUtilities.sendFile();
				
			} catch (Throwable t) {
				UIUtilities.addError(t);
				t.printStackTrace();
			}
		} else {
			UIUtilities.addError("File not found or readable");
			return null;
		}
		
		return null;
	}
	
	/**
	 * The bundle is looked up on every call in the admin interface locale; an unknown key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.job.JobLog", 
				SystemInfo.getAdminInterfaceLocale()).getString(key);
	}
}
