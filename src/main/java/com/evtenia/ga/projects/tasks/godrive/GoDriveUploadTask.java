/*
 * Uploads local or network files to a drive service on behalf of a configured web user. Attribute
 * strings are set through the setters; validateAttributes checks their form without running
 * anything, and execute calls internalValidate to turn them into typed settings before it loops
 * over one combined file list. For each file, addFile looks for an existing item, applies the
 * whenFileExists policy, uploads, and writes an audit event. A STOP policy sets haltExecution,
 * which ends the loop early. Files that were uploaded can be published to a project variable.
 */
package com.evtenia.ga.projects.tasks.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.event.JobEventLogger;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.fileset.LocalFileSet;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Uploads one or more files to GoDrive.
 * <code>&lt;godriveUpload.../&gt;</code>
 *
 */
public final class GoDriveUploadTask extends Task {
	private static final long serialVersionUID = -7907553474442028533L;

	public static final String TAG_NAME = "godriveUpload";
	public static final String FRIENDLY_NAME = "GoDrive Upload";

	public static final String ATTR_SOURCE_FILE = "sourceFile";
	public static final String ATTR_DEST_FILE = "destFile";
	public static final String ATTR_DEST_DIR = "destDir";
	static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";
	public static final String ATTR_WEB_USER = "webUser";
	public static final String ATTR_EXPIRATION = "expiration";
	public static final String ATTR_SOURCE_FILES_VARIABLE = "sourceFilesVariable";
	public static final String ATTR_PROCESSED_SOURCE_FILES_VARIABLE = "processedSourceFilesVariable";

	/**
	 * These are the raw attribute strings from the task definition. validateAttributes checks
	 * them, and internalValidate converts them again on every execute.
	 */
	private String sourceFileAttribute = null;
	private String sourceFilesVariableAttribute = null;
	private String destFileAttribute = null;
	private String destDirAttribute = null;
	private String webUserAttribute = null;
	private String expirationAttribute = null;
	private String processedSourceFilesVariableAttribute = null;

	/**
	 * Holds the fileset children added by createFilesetElement. It stays null until the first one
	 * is created, and validateAttributes treats any fileset as batch input.
	 */
	private List<FileSet> filesetElements = null;

	//=======================
	// Configuration
	//=======================
	private BaseFile sourceFile = null;
	private String destFile = null;				// destination path and filename
	private String destDir = null;
	/**
	 * Holds the list resolved from the sourceFilesVariable attribute. execute merges it with
	 * sourceFile and the filesets through getMasterFileList.
	 */
	private FileList<BaseFile> inputFileList = null;
	/**
	 * The upload target is derived by validateDestinationFile or validateDestinationDirectory.
	 * When useSourceFilename is true, processingFilename is ignored and each file keeps its own
	 * name.
	 */
	private String processingDirectory = null;
	private String processingFilename = null;
	private boolean useSourceFilename = false;

	private String whenFileExistsAttribute = null;
	/**
	 * Defaults to REVISION when the attribute is not given, so an existing file receives another
	 * upload under the same name.
	 */
	private WhenFileExists whenFileExists = WhenFileExists.REVISION;

	private WebUserVO webUser = null;
	/**
	 * Optional expiry date passed with every upload; null means the uploads get no expiry.
	 */
	protected Date expiration = null;

	/**
	 * addFile sets this under the STOP policy. execute checks it after each file and returns
	 * early, and it is reset at the start of every execute.
	 */
	private boolean haltExecution = false;

	/**
	 * Holds the files uploaded in the current run. It is created only when a processed-files
	 * variable name is set.
	 */
	private FileList<BaseFile> processedInputFilesProperty = null;

	public GoDriveUploadTask(TaskContainer project) {
		super(project);
		label = FRIENDLY_NAME;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	public String getDisplayString() {
		return label;
	}

	@Override
	public String getFriendlyName() {
		return FRIENDLY_NAME;
	}

	/**
	 * The list is created on first use. The new fileset is appended and returned so the caller can
	 * configure it.
	 */
	public LocalFileSet createFilesetElement() {
		if (filesetElements == null)
			filesetElements = new ArrayList<FileSet>(1);
		LocalFileSet fileset = new LocalFileSet(this, true);
		filesetElements.add(fileset);
		return fileset;
	}

	public void removeFilesetElement(FileSet fileset) {
		filesetElements.remove(fileset);
	}

	public List<FileSet> getFilesetElements() {
		return filesetElements;
	}

	/**
	 * Validates all attributes.
	 */
	public void validate() throws ValidationException {
		// Adds no checks of its own; it gathers the messages from validateAttributes and rethrows
		// them as one exception.
		List<Message> msgs = new ArrayList<Message>();
		try {
			validateAttributes();
		}
		catch (ValidationException ve) {
			msgs.addAll(ve.getMessages());
		}

		if (msgs.size() > 0)
			throw new ValidationException(msgs);
	}

	/**
	 * Validates the string representations of the
	 * attribute values.
	 */
	@Override
	public void validateAttributes() throws ValidationException {
		// Problems are gathered into msgs instead of failing on the first one, so a single
		// exception reports every error, including those from the superclass.
		List<Message> msgs = new ArrayList<Message>();
		try {
			super.validateAttributes();
		}
		catch (ValidationException ve) {
			msgs.addAll(ve.getMessages());
		}

		ProjectUtilities.validateFile(this, TAG_NAME, ATTR_SOURCE_FILE, sourceFileAttribute,
			false, msgs);
		ProjectUtilities.validatePropertyReference(this, TAG_NAME, ATTR_SOURCE_FILES_VARIABLE,
			sourceFilesVariableAttribute, false, msgs);

		ProjectUtilities.validateString(this, TAG_NAME, ATTR_DEST_FILE, destFileAttribute,
			false, true, msgs);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_DEST_DIR, destDirAttribute,
			false, true, msgs);
		ProjectUtilities.validateEnum(this, TAG_NAME, ATTR_WHEN_FILE_EXISTS, whenFileExistsAttribute,
			false, WhenFileExists.class, msgs);
		ProjectUtilities.validateString(this, TAG_NAME, ATTR_WEB_USER, webUserAttribute, true, false, msgs);

		ProjectUtilities.validateDateOrDateTime(this, getTagName(), ATTR_EXPIRATION,
			expirationAttribute, false, msgs);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_PROCESSED_SOURCE_FILES_VARIABLE,
			processedSourceFilesVariableAttribute, false, msgs);

		// Simple mode means a sourceFile is given. Batch mode means a sourceFilesVariable or at
		// least one fileset is given. Both may be set together, but at least one is required.
		boolean simpleModeSpecified = StringUtilities.isEmpty(sourceFileAttribute)? false : true;
		boolean batchModeSpecified = true;
		if (StringUtilities.isEmpty(sourceFilesVariableAttribute) &&
			(filesetElements == null || filesetElements.size() <= 0))
		{
			batchModeSpecified = false;
		}

		if (simpleModeSpecified == false && batchModeSpecified == false) {
			String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.inputFilesRequired"),
				label, ATTR_SOURCE_FILE, ATTR_SOURCE_FILES_VARIABLE, "fileset");
			msgs.add(new Message(Message.Severity.ERROR, msg));
		}

		// Example: destFile "/a/b.txt" with no destDir passes the XOR check below, while setting
		// both or neither adds an error.
		boolean destinationFileSpecified = StringUtilities.isEmpty(destFileAttribute)? false : true;
		boolean destinationDirSpecified = StringUtilities.isEmpty(destDirAttribute)? false : true;
		// Batch input can yield many files, and a destFile name would be applied to each of them,
		// so batch mode requires destDir.
		if (destinationDirSpecified == false && batchModeSpecified == true) {
			String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.directoryRequired"),
				label, ATTR_DEST_DIR);
			msgs.add(new Message(Message.Severity.ERROR, msg));
		}

		// only one of destinationFileSpecified and destinationDirSpecified should be true
		if ((destinationFileSpecified ^ destinationDirSpecified) == false)
			msgs.add(ProjectMessages.getXorAttributesRequiredError(label, TAG_NAME, ATTR_DEST_FILE, ATTR_DEST_DIR));

		if (msgs.size() > 0)
			throw new ValidationException(msgs);
	}

	private void internalValidate() throws ExecutionException, FileSystemException {
		// The source inputs are cleared first so values from a previous execute do not carry over.
		// Each given attribute is then converted to its runtime value, the run user is checked,
		// the filesets are validated, the single source file is checked, and the method fails if
		// the drive settings are disabled.
		sourceFile = null;
		inputFileList = null;

		ProjectAPIUtilities taskParamValidaitonUtility = ProjectContext.getInstance().getProjectUtilities();

		if (sourceFileAttribute != null)
			sourceFile = taskParamValidaitonUtility.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_SOURCE_FILE,
				sourceFileAttribute);

		if (sourceFilesVariableAttribute != null)
			inputFileList = ProjectUtilities.internalValidateLocalOrNetworkFileList(this, TAG_NAME, ATTR_SOURCE_FILES_VARIABLE,
				sourceFilesVariableAttribute);

		/*
		 * NOTE: If the destFile attribute is specified, the last '/' is
		 * used as the delimiter between path and filename. The filename
		 * part must not be empty.
		 *
		 * The destDir attribute gives only the directory; the source
		 * filenames are kept.
		 */
		if (destFileAttribute != null) {
			destFile = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_DEST_FILE, destFileAttribute,
				true);
			validateDestinationFile(destFile);
		}

		if (destDirAttribute != null) {
			destDir = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_DEST_DIR, destDirAttribute,
				true);
			validateDestinationDirectory(destDir);
		}

		if (whenFileExistsAttribute != null)
			whenFileExists = ProjectUtilities.internalValidateEnum(this, TAG_NAME, ATTR_WHEN_FILE_EXISTS,
				whenFileExistsAttribute, WhenFileExists.class);

		// The web user is resolved without a null check. Later steps use its domain, id and name
		// for the permission checks, the session, the uploads and the log messages.
		webUser = ProjectUtilities.internalValidateWebUser(this, TAG_NAME, ATTR_WEB_USER, webUserAttribute);

		if (expirationAttribute != null)
			expiration = ProjectUtilities.internalValidateDate(this, getTagName(), ATTR_EXPIRATION,
				expirationAttribute, false, true);

		// The run user must hold the web-user device manager role and is then checked against the
		// web user's domain.
		ProjectUtilities.internalValidateRunUserRole(this, this,
			new AdminRoleType[] {
				AdminRoleType.WEBUSER_DEVICE_MANAGER
			});
		ProjectUtilities.internalValidateRunUserDomain(this, this, webUser.getDomain());

		//validate file set objects
		if (filesetElements != null) {
			Iterator<FileSet> iter = filesetElements.iterator();
			while (iter.hasNext()) {
				iter.next().internalValidate();
			}
		}

		//make sure the source file exists and is readable
		if (sourceFile != null) {
			// isFile is false for a directory as well as a missing path, so a directory given as
			// sourceFile is rejected here.
			if (!sourceFile.isFile())
				throw new ExecutionException(ProjectMessages.getFileNotFoundError(label, sourceFile));

			if (!sourceFile.canRead())
				throw new ExecutionException(ProjectMessages.getNoReadAccessErrorString(label, sourceFile));
		}

		// This check comes last, so attribute and file errors are reported before the
		// disabled-settings error.
		if (!GoDriveSettings.getInstance().isEnabled()) {
			String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.godrive.disabled"), getDisplayString());
			throw new ExecutionException(msg);
		}
	}

	/**
	 * Splits the specified destination into directory and filename.
	 * The path must start with '/' and end with a filename.
	 * On failure, an ExecutionException is thrown.
	 */
	private void validateDestinationFile(String filename) throws ExecutionException {
		try {
			// indexOf returns 0 only when the path starts with '/'. A relative path, or one with
			// no '/' at all (index -1), is rejected.
			if (filename.indexOf("/") != 0) {
				String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.path.invalid"),
					getDisplayString(), ATTR_DEST_FILE);
				throw new ExecutionException(msg);
			}

			/*
			 * Filename must not be all directory (that's what the destDir is for).
			 * The last '/' is the delimiter position between path and filename.
			 */
			processingFilename = filename.substring(filename.lastIndexOf("/") + 1);
			// Example: "/reports/q1.csv" gives the filename "q1.csv" and the directory "/reports".
			// "/reports/" gives an empty filename and fails here.
			if (StringUtilities.isEmpty(processingFilename)) {
				String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.destinationFile.filename"),
					getDisplayString(), ATTR_DEST_FILE);
				throw new ExecutionException(msg);
			}
			// Every upload uses this one fixed name. For "/q1.csv" the last '/' is at index 0, so
			// the directory below becomes "/" rather than an empty string.
			useSourceFilename = false;

			// otherwise filename is a directory followed by a filename
			if (filename.lastIndexOf("/") == 0)
				processingDirectory = "/";
			else
				processingDirectory = filename.substring(0, filename.lastIndexOf("/"));
		}
		catch (ExecutionException se) {
			// The task's own messages are rethrown unchanged; only unexpected errors, such as a
			// runtime exception, are wrapped below with the filename message.
			throw se;
		}
		catch (Exception fse) {
			String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.destinationFile.filename"),
				getDisplayString(), ATTR_DEST_FILE);
			throw new ExecutionException(msg, fse);
		}
	}

	/**
	 * Checks that the specified directory starts with '/'.
	 * On failure, an ExecutionException is thrown.
	 */
	private void validateDestinationDirectory(String directory) throws ExecutionException {
		// The directory is kept as given after the leading '/' check, so "/docs" and "/docs/" are
		// both accepted.
		if (directory.indexOf("/") != 0) {
			String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.path.invalid"),
				getDisplayString(), ATTR_DEST_DIR);
			throw new ExecutionException(msg);
		}

		// Each upload keeps the source file's name, so processingFilename is not used in this
		// mode.
		useSourceFilename = true;
		processingDirectory = directory;
	}

	/**
	 * This method gets called when a task is executed.
	 * The method will:
	 * - send the file to GoDrive,
	 * - rename the file, or
	 * - set it to expire at a given date or date/time
	 */
	public void execute() throws ExecutionException {
		// When shouldRun is false, the task returns before any start or finish event is fired.
		if (!shouldRun())
			return;

		fireExecutionStarted(new ExecutionEvent(this));
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));

		int numFilesUploaded = 0;
		// The reset stops a STOP from an earlier execute from ending this run at once.
		haltExecution = false;

		try {
			internalValidate();

			// A fresh list is made for each run and filled only with files that addFile reports as
			// uploaded.
			if (processedSourceFilesVariableAttribute != null)
				processedInputFilesProperty = new FileList<>(10);

			// Builds one list from the single source file, the variable's file list and the
			// filesets. The loop below works only on this list.
			FileList<BaseFile> processingSourceFileList = ProjectUtilities.getMasterFileList(sourceFile, inputFileList,
				filesetElements);

			// One session, built from the web user, is shared by every lookup and upload in the
			// run.
			UserSession userSession = buildUserSession();

			// The expiry is reported once per run, formatted as a date in the admin interface
			// locale.
			if (expiration != null) {
				Timestamp ts = new Timestamp(expiration.getTime());
				String formattedDate = UIFormatter.formatTimestampToDate(SystemInfo.getAdminInterfaceLocale(),
					ts);
				fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.expire"), formattedDate));
			}

			Iterator<BaseFile> iter = processingSourceFileList.iterator();
			while (iter.hasNext()) {
				BaseFile bf = iter.next();

				// Directories in the list are skipped and are neither counted nor recorded.
				if (bf.isDirectory()) {
					if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
						fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.directoryNotProcessed"), bf));
					continue;
				}

				// addFile returns false for SKIP and STOP, so those files are not counted or
				// recorded. A failure throws and ends the run.
				if (addFile(userSession, bf)) {
					numFilesUploaded++;

					if (processedSourceFilesVariableAttribute != null)
						processedInputFilesProperty.add(bf);
				}

				// After STOP, the variable still receives the files uploaded so far, and the count
				// and finish messages are reported before the early return.
				if (haltExecution) {
					if (processedSourceFilesVariableAttribute != null)
						project.createOrReplaceVariable(processedSourceFilesVariableAttribute, processedInputFilesProperty);

					fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.numFiles"), numFilesUploaded));
					fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
					fireExecutionFinished(new ExecutionEvent(this));
					return;
				}
			}

			if (processedSourceFilesVariableAttribute != null)
				project.createOrReplaceVariable(processedSourceFilesVariableAttribute, processedInputFilesProperty);
		}
		catch (FileSystemException fse) {
			// A FileSystemException from internalValidate or the file-list steps is wrapped, so
			// callers see only ExecutionException.
			throw new ExecutionException(fse.getMessage(), fse);
		}

		if (logLevel.compareTo(LogLevel.NORMAL) >= 0) {
			fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.numFiles"),
				numFilesUploaded));
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		}
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * Adds the file specified by 'bf' to the configured
	 * directory using the configured whenFileExists policy.
	 */
	private boolean addFile(UserSession userSession, BaseFile bf) throws ExecutionException {
		// Checked once per file, before any lookup or upload.
		checkForHoldAndCancel();

		// startTime and fileSize feed the audit event on both success and failure. fileSize stays
		// 0 if getSize itself fails.
		long startTime = System.currentTimeMillis();
		long fileSize = 0;

		// Starts as the name taken from destFile. Directory mode replaces it with the source name,
		// and RENAME may replace it again.
		String filename = processingFilename;
		try {
			fileSize = bf.getSize();

			if (useSourceFilename)
				filename = bf.getName();

			// findFile signals absence by throwing NoDataFoundException, so fileExists starts true
			// and is cleared only in that catch.
			boolean fileExists = true;
			GoDriveItemVO existingItem = null;
			try {
				existingItem = GoDriveAPI.findFile(userSession, processingDirectory, filename, webUser);
			} catch (NoDataFoundException ndfe) {
				fileExists = false;
			}
			if (fileExists) {
				// STOP ends the run without uploading this file. RENAME uploads under a free name.
				// REVISION uploads under the same name. ERROR fails the task. SKIP moves on to the
				// next file. Any other value throws.
				switch (whenFileExists) {
					default:
						throw new IllegalStateException("Unimplemented when-file-exists setting.");

					case STOP:
						haltExecution = true;
						if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
							fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.whenFileExists.stop"),
								filename, processingDirectory));
						return false;

					case RENAME:
						// let GoDrive pick a free name in the same parent folder
						String renamedFilename = GoDriveAPI.autoRename(userSession, existingItem.getParentItemId(), -1, webUser.getId(), filename);

						if (logLevel.compareTo(LogLevel.VERBOSE) >= 0) {
							fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.whenFileExists.rename"),
								filename, renamedFilename));
						}

						// The upload, the audit event and the final message all use the renamed
						// filename from here on.
						filename = renamedFilename;
						break;

					case REVISION:
						// upload file as new revision
						if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
							fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.whenFileExists.revision"),
								filename));
						break;

					case ERROR:
						String msg = MessageFormat.format(GoDriveUploadTaskMessages.getString("error.whenFileExists.error"),
							label, filename, processingDirectory);
						throw new ExecutionException(msg);

					case SKIP:
						if (logLevel.compareTo(LogLevel.VERBOSE) >= 0) {
							fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.whenFileExists.skip"),
								filename, processingDirectory));
						}

						return false;
				}
			}

			if (logLevel.compareTo(LogLevel.DEBUG) >= 0)
				fireDebug(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("debug.godrive.file"), processingDirectory, filename));

			// getSize is read again for the upload length; the audit event logs the value read
			// earlier.
			GoDriveAPI.addFile(userSession, bf.getInputStream(), bf.getSize(),
				processingDirectory, filename, webUser, project.getJobNumber(), expiration);

			JobEventLogger.logReadWriteEvent(startTime, project, bf, processingDirectory,
				filename, fileSize, JobEventStatus.SUCCESS, TaskAuditInfo.GODRIVE_UPLOAD);
		}
		catch (Exception e) {
			// Every failure, including the ERROR policy and the unimplemented-setting exception,
			// is logged as a failed event with the filename chosen so far, then wrapped and
			// thrown, which ends the run.
			JobEventLogger.logReadWriteEvent(startTime, project, bf, processingDirectory,
				filename, fileSize, JobEventStatus.FAILED, TaskAuditInfo.GODRIVE_UPLOAD);
			throw new ExecutionException(e);
		}

		if (logLevel.compareTo(LogLevel.VERBOSE) >= 0) {
			String pathName = processingDirectory;
			// A separator is added unless the directory already ends with '/'. For example, "/"
			// plus "a.txt" gives "/a.txt", and "/docs" plus "a.txt" gives "/docs/a.txt".
			if (processingDirectory.lastIndexOf("/") != (processingDirectory.length() - 1))
				pathName += "/";
			pathName += filename;

			fireInfo(this, MessageFormat.format(GoDriveUploadTaskMessages.getString("info.fileUploaded"),
				bf, fileSize, pathName, webUser.getName()));
		}

		return true;
	}

	private UserSession buildUserSession() {
		// The session carries only the web user's id and name and the admin locale. Its other
		// fields are empty strings, nulls or zeros.
		UserSession userSession = new UserSession("", "", webUser.getId(), webUser.getName(),
			null, 0, null, 0,
			SystemInfo.getAdminInterfaceLocale());
		return userSession;
	}

	/**
	 * This method gets called after a job is executed.
	 */
	public void cleanUp() {

	}

	public String getSourceFileAttribute() {
		return sourceFileAttribute;
	}
	public void setSourceFileAttribute(String sourceFileAttribute) {
		this.sourceFileAttribute = sourceFileAttribute;
	}

	public String getSourceFilesVariableAttribute() {
		return sourceFilesVariableAttribute;
	}
	public void setSourceFilesVariableAttribute(String sourceFilesVariableAttribute) {
		this.sourceFilesVariableAttribute = sourceFilesVariableAttribute;
	}

	public String getDestDirAttribute() {
		return destDirAttribute;
	}
	public void setDestDirAttribute(String destDirAttribute) {
		this.destDirAttribute = destDirAttribute;
	}

	public String getDestFileAttribute() {
		return destFileAttribute;
	}
	public void setDestFileAttribute(String destFileAttribute) {
		this.destFileAttribute = destFileAttribute;
	}

	public String getWebUserAttribute() {
		return webUserAttribute;
	}
	public void setWebUserAttribute(String webUserAttribute) {
		this.webUserAttribute = webUserAttribute;
	}

	public String getExpirationAttribute() {
		return expirationAttribute;
	}
	public void setExpirationAttribute(String expirationAttribute) {
		this.expirationAttribute = expirationAttribute;
	}

	public String getProcessedSourceFilesVariableAttribute() {
		return processedSourceFilesVariableAttribute;
	}
	public void setProcessedSourceFilesVariableAttribute(String processedSourceFilesVariableAttribute) {
		this.processedSourceFilesVariableAttribute = processedSourceFilesVariableAttribute;
	}

	/**
	 * @return the whenFileExistsAttribute
	 */
	public String getWhenFileExistsAttribute() {
		return whenFileExistsAttribute;
	}

	/**
	 * @param whenFileExistsAttribute the whenFileExistsAttribute to set
	 */
	public void setWhenFileExistsAttribute(String whenFileExistsAttribute) {
		this.whenFileExistsAttribute = whenFileExistsAttribute;
	}

	@Override
	public String getVendor() {
		return "HelpSystems";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public ProductFeature getProductFeature() {
		return ProductFeature.BASE_TASK;
	}

	@Override
	public boolean isAgentComponent() {
		return false;
	}
}
