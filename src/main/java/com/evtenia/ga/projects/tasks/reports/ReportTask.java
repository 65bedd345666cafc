/*
 * Runs one named report and writes it to a PDF file, sharing one lifecycle across report tasks
 * while subclasses name the report and supply its inputs through four abstract hooks. Settings
 * arrive as raw attribute strings: validateAttributes checks them and gathers every problem into
 * one ValidationException, and internalValidate turns them into typed fields at run time. execute
 * calls internalValidate before handleWhenFileExists, so pdfFile and whenFileExists are resolved
 * before the existing-file policy is applied. The report definition is then given the title,
 * orientation and subclass inputs, rendered, logged as a write event, and its output path is
 * optionally stored in a project variable.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.event.JobEventLogger;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.WhenReportFileExists;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.designer.GRPageOrientation;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.ReportFactory;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public abstract class ReportTask extends Task {
	private static final long serialVersionUID = -2399350700826976468L;
	public static final String ATTR_PDF_FILE="pdfFile";
	public static final String ATTR_WHEN_FILE_EXISTS="whenFileExists";
	public static final String ATTR_OUTPUT_FILE_VARIABLE="outputFileVariable";	
	public static final String ATTR_TITLE="title";
	public static final String ATTR_ORIENTATION="orientation";
	protected String pdfFileAttribute=null;
	protected String whenFileExistsAttribute=null;
	protected String outputFileVariableAttribute=null;
	protected String titleAttribute=null;
	protected String orientationAttribute=null;
	protected BaseFile pdfFile=null;	
	/**
	 * Defaults to RENAME, so unless the whenFileExists attribute says otherwise, an existing file
	 * is kept and the new report goes to an auto-renamed path.
	 */
	protected WhenReportFileExists whenFileExists=WhenReportFileExists.RENAME;
	protected String title=null;
	protected String orientation=null;
	protected Locale locale=null;
	
	/**
	 * The label comes from the report title in the system log locale. getReport is called while
	 * the object is still being built, so subclass versions must not depend on their own instance
	 * fields.
	 */
	public ReportTask(TaskContainer container) {
		super(container);		
		locale=container.getProject().getLocale();
		this.label=getReport().getTitle(DPASettings.getCurrentSettings().getSystemLogLocale());
	}
	
	public String getDisplayString() {
		return(this.label);
	}
	
	@Override
	public String getDisplayIcon() {
		return("report-icon");
	}
	
	public String getFriendlyName() {
		return(getReport().getTitle(DPASettings.getCurrentSettings().getSystemLogLocale()));
	}
	
	public String getPdfFileAttribute() {
		return(pdfFileAttribute);
	}
	
	public void setPdfFileAttribute(String value) {
		this.pdfFileAttribute=value;
	}
	
	public String getWhenFileExistsAttribute() {
		return(whenFileExistsAttribute);
	}
	
	public void setWhenFileExistsAttribute(String value) {
		this.whenFileExistsAttribute=value;
	}
	
	public String getOutputFileVariableAttribute() {
		return(outputFileVariableAttribute);
	}
	
	public void setOutputFileVariableAttribute(String outputFileVariableAttribute) {
		this.outputFileVariableAttribute = outputFileVariableAttribute;
	}
	
	public String getTitleAttribute() {
		return(titleAttribute);
	}
	
	public void setTitleAttribute(String titleAttribute) {
		this.titleAttribute = titleAttribute;
	}
	
	public String getOrientationAttribute() {
		return(orientationAttribute);
	}
	
	public void setOrientationAttribute(String orientationAttribute) {
		this.orientationAttribute = orientationAttribute;
	}

	/**
	 * The inherited checks run first, but their exception is caught so its messages join this
	 * task's own. Every attribute and the subclass inputs are checked before one
	 * ValidationException is thrown with all the messages. Nothing is thrown when the list stays
	 * empty.
	 */
	public void validateAttributes() throws ValidationException {
		List<Message> messages=new ArrayList<Message>();
		try {
			super.validateAttributes();
		} catch (ValidationException e) {
			messages.addAll(e.getMessages());
		}		
		ProjectUtilities.validateFile(this,getTagName(), ATTR_PDF_FILE,
				pdfFileAttribute,true, messages);
		ProjectUtilities.validateEnum(this, getTagName(), ATTR_WHEN_FILE_EXISTS, 
				whenFileExistsAttribute, false,
				WhenReportFileExists.class, messages);
		ProjectUtilities.validateIdentifier(this,this,getTagName(),ATTR_OUTPUT_FILE_VARIABLE,
				outputFileVariableAttribute, false, messages);
		// Kept as a separate overridable step so a subclass can change how the title is checked
		// without redoing the rest.
		validateTitle(messages);
		ProjectUtilities.validateString(this, getTagName(), ATTR_ORIENTATION, 
				orientationAttribute, false, true, messages);
		validateInputs(messages);
		if(messages.size()>0)
			throw(new ValidationException(messages));
	}
	
	protected void validateTitle(List<Message> messages) {
		ProjectUtilities.validateString(this, this.getTagName(), ATTR_TITLE, 
				this.titleAttribute, false, true, messages);
	}
	
	public void validate() throws ValidationException {
		validateAttributes();
	}
	
	/**
	 * Does nothing when the target file does not yet exist. It needs pdfFile already resolved by
	 * internalValidate. ERROR aborts with a message naming the task label and the file name.
	 * RENAME replaces pdfFile with an auto-renamed file.
	 */
	protected void handleWhenFileExists() 
		throws FileSystemException,ExecutionException {
		if(!pdfFile.exists())
			return;
		String backup=null;
		switch(whenFileExists) {
			case ERROR:
				backup=MessageFormat.format(
						ReportTaskMessages.getString("error.whenFileExists.error"),
						label,pdfFile.getName());
				throw(new ExecutionException(backup));
				
			case RENAME:
				backup=pdfFile.getName();
				// Reassigning the field matters, because rendering, the audit event, the success
				// message and the output variable all read pdfFile after this point.
				pdfFile=FileUtilities.autoRename(pdfFile);
				if(logLevel.compareTo(LogLevel.VERBOSE)>=0) {
					this.fireInfo(this,MessageFormat.format(
							ReportTaskMessages.
							getString("info.whenFileExists.rename"),
							backup,pdfFile.getName()));
				}
				break;
					
			case OVERWRITE:
				if(logLevel.compareTo(LogLevel.NORMAL)<0)
					break;
				fireWarning(this,MessageFormat.format(
						ReportTaskMessages.
						getString("warn.whenFileExists.overwrite"),
						pdfFile.getPath()));				
				pdfFile.delete();								
				break;
				
			// Reached only by an enum constant that has no case above.
			default:
				throw(new IllegalStateException(ReportTaskMessages.
						getString("error.whenFileExists.invalidOption")));
		}	
	}
	
	/**
	 * Title and orientation are expanded only when set. pdfFile is always resolved as a local or
	 * network file. whenFileExists is parsed only when given, so the RENAME default survives. An
	 * existing target must be a regular file, and under OVERWRITE it must also be writable, so
	 * these failures surface before any rendering. expandInputs runs last, after the shared fields
	 * are resolved.
	 */
	public void internalValidate() throws ExecutionException,FileSystemException {
		expandTitle();
		ProjectAPIUtilities utils=ProjectContext.getInstance().getProjectUtilities();
		if(orientationAttribute!=null) {
			this.orientation=ProjectUtilities.internalValidateString(this, 
					this.getTagName(),ATTR_ORIENTATION,this.orientationAttribute,true);			
		}
		this.pdfFile=utils.internalValidateLocalOrNetworkFile(this,		
			this.getTagName(),ATTR_PDF_FILE,this.pdfFileAttribute);
		if(whenFileExistsAttribute!=null) {
			this.whenFileExists=ProjectUtilities.internalValidateEnum(this,
					this.getTagName(),ATTR_WHEN_FILE_EXISTS,
					this.whenFileExistsAttribute,WhenReportFileExists.class);
		}
		if(this.pdfFile.exists()) {
			String msg=null;
			if(!pdfFile.isFile()) {			
				msg=MessageFormat.format(ReportTaskMessages.getString("error.invalidDestinationFile"),
						this.label,pdfFileAttribute,ATTR_PDF_FILE,this.getTagName());
				throw(new ExecutionException(msg));
			}
			if(this.whenFileExists==WhenReportFileExists.OVERWRITE && !pdfFile.canWrite()) {
				msg=ProjectMessages.getNoWriteAccessErrorString(this.label,pdfFile);
				throw(new ExecutionException(msg));
			}
		}
		expandInputs();
	}
	
	protected void expandTitle() throws ExecutionException {
		if(this.titleAttribute!=null) {
			this.title=ProjectUtilities.internalValidateString(this, 
					this.getTagName(),ATTR_TITLE,this.titleAttribute,true);
		}
	}
	
	/**
	 * The report's name serves as the tag name in every validation and error message these tasks
	 * produce.
	 */
	public String getTagName() {
		return(getReport().getName());
	}
	
	/**
	 * Returns silently when shouldRun declines. Setup failures of any kind are wrapped in an
	 * ExecutionException, while an ExecutionException passes through unchanged. The definition is
	 * fetched for the job's user in the system log locale, given a non-empty title or orientation,
	 * filled by setInputs and rendered. Success and a ReportException are each logged as a write
	 * event timed from start. The finished message and event come only after a successful run.
	 */
	public void execute() throws ExecutionException {
		if(!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		if(logLevel.compareTo(LogLevel.NORMAL)>=0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		try {
			internalValidate();
			handleWhenFileExists();
			
		} catch (ExecutionException se) {
			throw(se);
			
		} catch (Throwable t) {
			throw(new ExecutionException(ReportTaskMessages.getString("error.failedToCreate"),t));
		}
		long start = System.currentTimeMillis();
		try {
			Job job=(Job)project.getJob();
			ReportDefinition definition=getReportDefinition(
					job.getUserVO().getId(),
					DPASettings.getCurrentSettings().getSystemLogLocale());
			// A null or empty title keeps the title the definition already has.
			if(!StringUtilities.isEmpty(title))
				definition.setTitle(title);
			if(!StringUtilities.isEmpty(orientation))
				definition.setOrientation(GRPageOrientation.parse(orientation));
			setInputs(definition);
			ReportProjectRuntime.runProject(
					definition,pdfFile,
					job, job.getUserVO().getDomains(),
					project);
			JobEventLogger.logWriteEvent(start, project, pdfFile, 
					JobEventStatus.SUCCESS, TaskAuditInfo.COMPLETED_JOB);
			writeSuccessMessage();
			setOutputVariable();
			
		} catch (ReportException e) {  
			JobEventLogger.logWriteEvent(start, project, pdfFile, 
					JobEventStatus.FAILED, TaskAuditInfo.COMPLETED_JOB);
			throw(new ExecutionException(e.getMessage(),e));
		}
		if(logLevel.compareTo(LogLevel.NORMAL)>=0)
			fireInfo(this,ProjectMessages.getTaskFinishedMessage(this));
		fireExecutionFinished(new ExecutionEvent(this));
	}
	
	/**
	 * Stores the final pdfFile, which may be the auto-renamed one, under the configured name and
	 * replaces any variable of that name. Nothing happens when no name was given.
	 */
	protected void setOutputVariable() {
		if(outputFileVariableAttribute!=null) {
			project.createOrReplaceVariable(
					outputFileVariableAttribute,pdfFile);
		}
	}
	
	/**
	 * The completion message with the output path is sent only at VERBOSE level or above.
	 */
	protected void writeSuccessMessage() {
		if(logLevel.compareTo(LogLevel.VERBOSE)>=0) {
			String msg=ReportTaskMessages.
				getString("info.report.completed");
			msg=MessageFormat.format(msg, pdfFile.getPath());
			fireInfo(this,msg);
		}		
	}
	
	public void cleanUp() {
			
	}
	
	public String getVendor() {
		return("HelpSystems");
	}
	
	public abstract Report getReport();
	
	/**
	 * Problems are added to the shared list rather than thrown, so validateAttributes can report
	 * them together with the common ones.
	 */
	public abstract void validateInputs(List<Message> messages);
	
	/**
	 * Called at the end of internalValidate to turn the subclass's attribute strings into typed
	 * values, throwing on bad input.
	 */
	public abstract void expandInputs() throws ExecutionException;
	
	/**
	 * Receives the definition after title and orientation are applied and before rendering.
	 * Implementations cast it to the definition type of their own report.
	 */
	public abstract void setInputs(ReportDefinition definition);
	
	public boolean isAgentComponent() {
		return(false);
	}
	
	public ProductFeature getProductFeature() {
		return(ProductFeature.REPORTING);
	}
	
	/**
	 * Asks the report factory for the definition of getReport for this user and locale. The result
	 * is cast to ReportDefinition, and subclasses cast it further in setInputs.
	 */
	protected ReportDefinition getReportDefinition(
		int userId,Locale locale) throws ReportException {
		return((ReportDefinition)
				ReportFactory.getInstance().
					getReportDefinition(
							this.getReport(),
							userId, locale));
	}
}
