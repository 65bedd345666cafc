/*
 * Merges the pages of several PDF files, in order, into one new PDF using the com.lowagie PDF
 * classes. execute() drives the work in a fixed order: internalValidate() resolves the output
 * file, the when-file-exists option and the optional input-files variable. prepareInputFileList()
 * then builds masterInputFiles, handleWhenFileExists() may rename or reject the output, and
 * validateInputOutput() checks inputs against the final output path. Each page of every input is
 * then copied onto its own new page of the output. Audit records are written per input read and
 * once for the output write, and the final output path can be published to a project variable.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.event.JobEventLogger;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.fileset.LocalFileSet;
import com.evtenia.ga.projects.tasks.merge.FileElement;
import com.evtenia.ga.projects.tasks.merge.MergeFilesTaskMessages;
import com.evtenia.ga.report.WhenReportFileExists;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.projects.context.ProjectContext;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges multiple Adobe Acrobat PDF files into a single PDF file.
 */
public class MergeReportsTask extends Task {

	private static final long serialVersionUID = 2344093330772346174L;
	public static final String ATTR_OUTPUT_FILE = "outputFile";
	public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";
	public static final String ATTR_OUTPUT_FILE_VARIABLE = "outputFileVariable";
	public static final String ATTR_INPUT_FILES_VARIABLE = "inputFilesVariable";
 
	/**
	 * Raw attribute text from the project definition; internalValidate() turns these into
	 * outputFile and whenFileExists at run time.
	 */
	protected String outputFileAttribute = null;
	protected String whenFileExistsAttribute = null;
	protected String outputFileVariableAttribute = null;
	protected BaseFile outputFile = null;
	/**
	 * Stays RENAME unless a whenFileExists attribute is given, because internalValidate() only
	 * replaces it when the attribute is non-null.
	 */
	protected WhenReportFileExists whenFileExists = WhenReportFileExists.RENAME;
	private String inputFilesVariableAttribute = null;
	/**
	 * Reset to null at the start of every internalValidate() and filled only when
	 * inputFilesVariableAttribute is set.
	 */
	private FileList<BaseFile> inputFileList = null;
	/**
	 * Rebuilt on each run by prepareInputFileList(); its order is the order in which pages appear
	 * in the merged PDF.
	 */
	private FileList<BaseFile> masterInputFiles = null;
	protected List<FileSet> filesetElements = null;
	private List<FileElement> fileElements = null;
	
	public MergeReportsTask(TaskContainer parent) {
		super(parent);
		this.label = Reports.MERGE_REPORTS.getTitle(DPASettings.getCurrentSettings().getSystemLogLocale());
		
	}

	public String getDisplayString() {
		return label;
	}

	public String getFriendlyName() {
		return Reports.MERGE_REPORTS.getTitle(DPASettings.getCurrentSettings().getSystemLogLocale());
	}

	public String getDisplayIcon() {
		return "report-icon";
	}

	public String getOutputFileAttribute() {
		return outputFileAttribute;
	}
	public void setOutputFileAttribute(String outputFileAttribute) {
		this.outputFileAttribute = outputFileAttribute;
	}
	
	public String getWhenFileExistsAttribute() {
		return whenFileExistsAttribute;
	}

	public void setWhenFileExistsAttribute(String whenFileExistsAttribute) {
		this.whenFileExistsAttribute = whenFileExistsAttribute;
	}

	
	/**
	 * @return the outputFileVariableAttribute
	 */
	public String getOutputFileVariableAttribute() {
		return outputFileVariableAttribute;
	}
	
	/**
	 * @param outputFileVariableAttribute the outputFileVariableAttribute to set
	 */
	public void setOutputFileVariableAttribute(
		String outputFileVariableAttribute) {
		this.outputFileVariableAttribute = outputFileVariableAttribute;
	}

	/**
	 * @return the inputFilesVariableAttribute
	 */
	public String getInputFilesVariableAttribute() {
		return inputFilesVariableAttribute;
	}

	/**
	 * @param inputFilesVariableAttribute the inputFilesVariableAttribute to set
	 */
	public void setInputFilesVariableAttribute(String inputFilesVariableAttribute) {
		this.inputFilesVariableAttribute = inputFilesVariableAttribute;
	}

	/**
	 * Creates a &lt;fileset&gt; element
	 */
	public LocalFileSet createFilesetElement(){
		// The list is created on first use, so getFilesetElements() returns null until a fileset
		// has been added.
		if (filesetElements == null)
			filesetElements = new ArrayList<FileSet>(1);
		LocalFileSet fs = new LocalFileSet(this, true);
		filesetElements.add(fs);
		return fs;
	}
	
	/**
	 * Removes a &lt;fileset&gt; element
	 */
	public void removeFilesetElement(FileSet fileset){
		filesetElements.remove(fileset);
	}

	/**
	 * Creates a &lt;file&gt; element
	 */
	public FileElement createFileElement(){
		// Created lazily like the fileset list; getFileElements() returns null until a file
		// element exists.
		if (fileElements == null)
			fileElements = new ArrayList<FileElement>(2);
		FileElement file = new FileElement(this);
		fileElements.add(file);
		return file;
	}

	/**
	 * Removes a &lt;file&gt; element
	 */
	public void removeFileElement(FileElement file){
		fileElements.remove(file);
	}
	
	/**
	 * @return the filesetElements
	 */
	public List<FileSet> getFilesetElements() {
		return filesetElements;
	}

	/**
	 * @return the fileElements
	 */
	public List<FileElement> getFileElements() {
		return fileElements;
	}

	/**
	 * Validates the attributes of this instance, collecting all problems
	 * into a single exception.
	 */
	public void validateAttributes() throws ValidationException {
		// Messages from the superclass check and from this class are gathered so that every
		// problem is reported together.
		List<Message> messages = new ArrayList<Message>();
		try {
			super.validateAttributes();			
		} catch (ValidationException ex ){
			messages.addAll(ex.getMessages());
		}
		
		// Only the outputFile check passes true in this argument position; the other three
		// attribute checks pass false.
		ProjectUtilities.validateFile(this, getTagName(), ATTR_OUTPUT_FILE, outputFileAttribute, true, messages);
		ProjectUtilities.validateEnum(this, getTagName(), ATTR_WHEN_FILE_EXISTS, whenFileExistsAttribute, false, WhenReportFileExists.class, messages);
		ProjectUtilities.validateIdentifier(this, this, getTagName(), ATTR_OUTPUT_FILE_VARIABLE, outputFileVariableAttribute, false, messages);
	 	ProjectUtilities.validatePropertyReference(this, getTagName(), ATTR_INPUT_FILES_VARIABLE, inputFilesVariableAttribute, false, messages);
	 	

		// Raise all validation messages in a single exception
		if (messages.size() > 0)
			throw new ValidationException(messages);
	}

	/**
	 * Adds to the attribute checks a rule that at least one input source exists: a file element, a
	 * fileset element or the input-files variable.
	 */
	public void validate() throws ValidationException {
		List<Message> messages = new ArrayList<Message>();

		try {
			this.validateAttributes();
		} catch (ValidationException ex){
			messages.addAll(ex.getMessages());
		}
		
		// The error is raised only when both element lists are null or empty and the variable
		// attribute is also empty; a single fileset, for example, is enough to pass.
		if ((filesetElements == null || filesetElements.isEmpty()) && (fileElements == null || fileElements.isEmpty()))
		{
			if (StringUtilities.isEmpty(inputFilesVariableAttribute))
			{
				String message = MessageFormat.format(MergeFilesTaskMessages.getString("error.inputFilesRequired"), this.label, "file", "fileset", ATTR_INPUT_FILES_VARIABLE);
				messages.add(new Message(Message.Severity.ERROR, message));
			}
		}
		
		if (!messages.isEmpty())
			throw new ValidationException(messages);
		
	}

	/**
	 * Deals with the situation when the destination file exists.
	 * 
	 * @throws FileSystemException
	 * @throws ExecutionException
	 */
	protected void handleWhenFileExists() throws FileSystemException, ExecutionException {
		
		// Needs outputFile already resolved by internalValidate(); when the file does not exist,
		// the method does nothing.
		if (outputFile.exists()) {
			
			String path = null;
			String newName = null;
			
			switch(whenFileExists) {
				
				case OVERWRITE:
					if (logLevel.compareTo(LogLevel.NORMAL) >= 0) {
						fireWarning(this, MessageFormat.format(ReportTaskMessages
							.getString("warn.whenFileExists.overwrite"), //$NON-NLS-1$
							outputFile.getPath()));
						outputFile.delete();
					}
					break;
					
				case RENAME:
					// The old name is kept for the log message, and outputFile is replaced by the
					// auto-renamed file, so the output stream, audit records and output variable
					// all use the new name.
					path = outputFile.getName();
					outputFile = FileUtilities.autoRename(outputFile);
					newName = outputFile.getName();
					
					if (logLevel.compareTo(LogLevel.VERBOSE) >= 0) {
						fireInfo(this, MessageFormat.format(ReportTaskMessages
							.getString("info.whenFileExists.rename"), //$NON-NLS-1$
							path, newName));
					}
					break;
					
				case ERROR:
					// Aborts the run; execute() catches this in its general handler and converts
					// it with ProjectUtilities.getExecutionException.
					String message = MessageFormat.format(ReportTaskMessages
							.getString("error.whenFileExists.error"), //$NON-NLS-1$
							new Object[] {label, outputFile.getName()});
					throw new ExecutionException(message); 
					
				default:
					// Reached for any WhenReportFileExists constant other than the three handled
					// above.
					throw new IllegalStateException(ReportTaskMessages.getString("error.whenFileExists.invalidOption"));
			}
		}
		
	}

	public void execute() throws ExecutionException {

		
		// When the task should not run, it returns before the started event, so neither started
		// nor finished events are fired.
		if (!shouldRun())
			return;
		
		fireExecutionStarted(new ExecutionEvent(this));
				
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		
		BufferedOutputStream outputStream = null;		
		// The same start time is used for the output's audit record on both the success and the
		// failure paths.
		long startTime = System.currentTimeMillis();
		
		try {

			// Order matters here: internalValidate() supplies outputFile and inputFileList for
			// prepareInputFileList(), and handleWhenFileExists() runs before validateInputOutput()
			// so inputs are compared with the possibly renamed output.
			internalValidate();
			prepareInputFileList();
			
			// Deal with when the destination file exists.
			handleWhenFileExists();
			
			// Ensure the outputFile is not specified as an input file!
			validateInputOutput();

			// Open the output stream
			outputStream = new BufferedOutputStream(project.getOutputStream(outputFile),16384);
			
			// step 1: creation of a document-object
			Document document = new Document();
			
			// step 2: we create a writer that listens to the document
			PdfWriter writer = PdfWriter.getInstance(document, outputStream);
			
			// step 3: we open the document
			document.open();
			// Every imported page is drawn at origin (0, 0) through this direct content layer onto
			// a freshly started page.
			PdfContentByte cb = writer.getDirectContent();
			
			int totalFiles = 0;
			int totalPages = 0;

			// step 4: 
			for (BaseFile file : masterInputFiles) {
	
				// Directories in the input list are skipped, and the skip is logged only at
				// VERBOSE level.
				if (file.isDirectory())
				{
					if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
						fireInfo(this, MessageFormat.format(ReportTaskMessages.getString("info.directoryNotProcessed"), file));
					continue;
				}
				
				PdfReader reader = null;
				long fileStartTime = System.currentTimeMillis();

				// The stream is opened before the inner try, and that try's finally always closes
				// it, even when creating the PdfReader fails.
				InputStream inputStream = project.getInputStream(file);

				try {
					// we create a reader for a certain document
					reader = new PdfReader(inputStream);				
					
					// we retrieve the total number of pages
					int n = reader.getNumberOfPages();
		
					// step 4: we add content
					PdfImportedPage page;
					// PdfReader pages are numbered from 1 to n inclusive; a 3-page input starts
					// three new pages and imports pages 1, 2 and 3.
					for (int i = 1; i <= n; i++) {
						document.newPage();
						page = writer.getImportedPage(reader, i);
						cb.addTemplate(page, 0, 0);
					}
					
					// Counted only after all of a file's pages have been added, so a file that
					// fails midway adds nothing to either total.
					totalFiles++;
					totalPages += n;		
					
					// Log it in activity log
					if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
						fireInfo(this, MessageFormat.format(ReportTaskMessages.getString("info.logProcessedFile"), file.getPath(), n));
					 
					// write an audit record
					JobEventLogger.logReadEvent(fileStartTime, project, file,
							JobEventStatus.SUCCESS, TaskAuditInfo.MERGE_REPORTS);				
				
				} catch (IOException ex) {

					// write an audit record
					JobEventLogger.logReadEvent(fileStartTime, project, file,
							JobEventStatus.FAILED, TaskAuditInfo.MERGE_REPORTS);
	
					// Rethrown after the failed read audit, so the outer handler also writes a
					// failed write audit and the whole merge stops at the first unreadable file.
					throw ex;
					
				} finally {

					if (reader != null)
						reader.close();
					
					IOUtils.closeQuietly(inputStream);
				}

			}
			

			// Flush the underlying IO stream
			outputStream.flush();
			
			// step 5: we close the document
			document.close();
			
			// Closed here on success; the finally block closes it again and ignores any exception
			// from that second close.
			outputStream.close();

			// write an audit record
			JobEventLogger.logWriteEvent(startTime, project, outputFile,
					JobEventStatus.SUCCESS, TaskAuditInfo.MERGE_REPORTS);

			
			if (getLogLevel().compareTo(LogLevel.VERBOSE) >= 0)
				fireInfo(this, MessageFormat
					.format(ReportTaskMessages.getString(
					"info.mergeReports.fileCreated"), //$NON-NLS-1$
						new Object[] {totalFiles, outputFile, totalPages}));	
			
			// Runs only after the merged document has been written and closed successfully.
			setOutputVariable();
			
		} catch (FileSystemException ex) {	

			// write an audit record
			JobEventLogger.logWriteEvent(startTime, project, outputFile,
					JobEventStatus.FAILED, TaskAuditInfo.MERGE_REPORTS);
			// Both the FileSystemException and IOException handlers write a FAILED audit for the
			// output; the generic Exception handler below writes none.
			throw ProjectUtilities.getExecutionException(this, ex);
		} catch (IOException ex) {
	
			// write an audit record
			JobEventLogger.logWriteEvent(startTime, project, outputFile,
					JobEventStatus.FAILED, TaskAuditInfo.MERGE_REPORTS);
			
			throw ProjectUtilities.getExecutionException(this, ex);
		} catch (Exception ex) {
			// Handle any other error
			throw ProjectUtilities.getExecutionException(this, ex);
			
		} finally {
			
			if (outputStream != null ) { 
				try {
				outputStream.close();
				} catch (Exception ex) {
					// The stream may already be closed; ignore
				}
			}
		}
		
		// Reached only when no exception escaped, so a failed run produces no finished message or
		// finished event.
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		
		fireExecutionFinished(new com.evtenia.ga.projects.ExecutionEvent(this));
		
	}

	/**
	 * Rejects an existing output path that is not a regular file, and an unwritable one when the
	 * option is OVERWRITE; then validates every file and fileset element.
	 */
	public void internalValidate() throws ExecutionException,
			FileSystemException {
		
		this.inputFileList = null;
		this.outputFile = ProjectContext.getInstance().getProjectUtilities().internalValidateLocalOrNetworkFile(this, getTagName(), 
				ATTR_OUTPUT_FILE, outputFileAttribute);

		// Without the attribute, whenFileExists keeps its current value, which is the field
		// default unless an earlier run changed it.
		if (whenFileExistsAttribute != null)
			this.whenFileExists = ProjectUtilities.internalValidateEnum(this, getTagName(), 
				ATTR_WHEN_FILE_EXISTS, whenFileExistsAttribute, WhenReportFileExists.class);
		
		// If the file exists, then validate that it is a file and can be written when overwriting
		if (outputFile.exists()) {

			if (!outputFile.isFile()){
				String message = MessageFormat.format(ReportTaskMessages
						.getString("error.invalidDestinationFile"), //$NON-NLS-1$
					new Object[] {this.label, this.outputFileAttribute,
							ATTR_OUTPUT_FILE, getTagName()
						});
				throw new ExecutionException(message); 
			}
			
			if ((this.whenFileExists == WhenReportFileExists.OVERWRITE) && (!outputFile.canWrite()))
				throw new ExecutionException(ProjectMessages.getNoWriteAccessErrorString(label, outputFile));

		}
		
		if (inputFilesVariableAttribute != null)
		{
			inputFileList = ProjectUtilities.internalValidateLocalOrNetworkFileList(this, getTagName(),
					 ATTR_INPUT_FILES_VARIABLE, inputFilesVariableAttribute);
		}
		
		if (fileElements != null)
		{
			for (FileElement fe : fileElements)
			{
				fe.internalValidate();
			}
		}
		
		if (filesetElements != null)
		{
			for (FileSet fs : filesetElements)
			{
				fs.internalValidate();
			}
		}
	}

	/**
	 * Relies on masterInputFiles from prepareInputFileList(); each input is checked against the
	 * final outputFile.
	 */
	private void validateInputOutput() throws ExecutionException {

		for (BaseFile file : this.masterInputFiles)
		{
			ProjectUtilities.checkForSameInputOutput(this, file, outputFile, true);
		}
	}

	/**
	 * Publishes the final outputFile, including any auto-renamed name, only when a variable name
	 * was configured.
	 */
	private void setOutputVariable() {
		
		if (this.outputFileVariableAttribute != null)
		{
			project.createOrReplaceVariable(outputFileVariableAttribute, this.outputFile);
		}
	}
	
	public void cleanUp() {
		
	} 

	public String getVendor() {
		return "HelpSystems"; 
	}

	public String getVersion() {
		return "1.0";
	}

	/**
	 * Builds a new list on every call: explicit file elements come first, followed by files from
	 * the input-files variable and filesets as returned by ProjectUtilities.getMasterFileList.
	 */
	private void prepareInputFileList() throws ExecutionException{
		
		this.masterInputFiles = new FileList<BaseFile>(10);
		
		// Add files (this should always execute before filesets)
		if (fileElements != null)
		{
			for (FileElement fe : fileElements)
			{
				BaseFile file = fe.getPath();
				masterInputFiles.add(file);
			}
		}
		
		FileList<BaseFile> filesetFilesList = ProjectUtilities.getMasterFileList((BaseFile) null, inputFileList, filesetElements);
		
		masterInputFiles.addAll(filesetFilesList);
		
	}
	
	/**
	 * Used as the element name in every validation and error message built by this task.
	 */
	public String getTagName() {
		
		return Reports.MERGE_REPORTS.getName();
	}

	public ProductFeature getProductFeature() {
		
		return ProductFeature.REPORTING;
	}
	
	public boolean isAgentComponent() {
		
		return false;
	}

	
}
