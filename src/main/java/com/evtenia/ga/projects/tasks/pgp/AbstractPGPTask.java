package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.fileset.LocalFileSet;
import com.evtenia.ga.projects.resources.PGPKeyRingResource;
import com.evtenia.projects.context.ProjectContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * What the PGP tasks share: the input files (inputFile, inputFilesVariable, file sets), where the
 * results go (outputFile for one input, else outputDir, by default the input's folder), what to
 * do with existing results, and where the keys are (key ring files, which a PGP key ring
 * resource may fill in, or a key vault).
 */
public abstract class AbstractPGPTask extends Task
{
	private static final long serialVersionUID = 2474549981566466707L;

	public static final String ATTR_INPUT_FILE = "inputFile";
	public static final String ATTR_INPUT_FILES_VARIABLE = "inputFilesVariable";
	public static final String ATTR_OUTPUT_FILE = "outputFile";
	public static final String ATTR_OUTPUT_DIR = "outputDir";
	public static final String ATTR_OUTPUT_FILES_VARIABLE = "outputFilesVariable";
	public static final String ATTR_WHEN_FILE_EXISTS = "whenFileExists";
	public static final String ATTR_KEY_LOCATION = "keyLocation";
	public static final String ATTR_PUBLIC_KEY_RING_FILE = "publicKeyRingFile";
	public static final String ATTR_SECRET_KEY_RING_FILE = "secretKeyRingFile";
	public static final String ATTR_KEY_VAULT = "keyVault";
	public static final String ATTR_RESOURCE_ID = "resourceId";

	/** The BouncyCastle provider the tasks use, without installing it in the JVM. */
	protected static final Provider BC = new BouncyCastleProvider();

	/**
	 * What happens when a result file exists already.
	 */
	public enum WhenFileExists
	{
		OVERWRITE, SKIP, ERROR, RENAME
	}

	private String inputFileAttribute = null;
	private String inputFilesVariableAttribute = null;
	private String outputFileAttribute = null;
	private String outputDirAttribute = null;
	private String outputFilesVariableAttribute = null;
	private String whenFileExistsAttribute = null;
	private String keyLocationAttribute = null;
	private String publicKeyRingFileAttribute = null;
	private String secretKeyRingFileAttribute = null;
	private String keyVaultAttribute = null;
	private String resourceIdAttribute = null;
	private List<FileSet> filesets = new ArrayList<FileSet>();

	/**
	 * Transient: resolved again by execute for each run, and FILE until then.
	 */
	protected transient KeyLocation keyLocation = KeyLocation.FILE;

	public AbstractPGPTask(TaskContainer parent)
	{
		super(parent);
	}

	/**
	 * Processes one file into the result file.
	 */
	protected abstract void process(BaseFile input, InputStream in, OutputStream out) throws Exception;

	/**
	 * The result's name for an input name.
	 */
	protected abstract String getOutputName(BaseFile input) throws ExecutionException;

	/**
	 * Resolves the keys (and other settings) for this run.
	 */
	protected abstract void prepare() throws ExecutionException;

	/**
	 * The task named in the job file audit log.
	 */
	protected abstract TaskAuditInfo getTaskAuditInfo();

	/**
	 * Whether the task writes a result file per input (verifying writes none).
	 */
	protected boolean hasOutput()
	{
		return true;
	}

	public String getResourceType()
	{
		return PGPKeyRingResource.TYPE;
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getInputFileAttribute()
	{
		return this.inputFileAttribute;
	}

	public void setInputFileAttribute(String value)
	{
		this.inputFileAttribute = value;
	}

	public String getInputFilesVariableAttribute()
	{
		return this.inputFilesVariableAttribute;
	}

	public void setInputFilesVariableAttribute(String value)
	{
		this.inputFilesVariableAttribute = value;
	}

	public String getOutputFileAttribute()
	{
		return this.outputFileAttribute;
	}

	public void setOutputFileAttribute(String value)
	{
		this.outputFileAttribute = value;
	}

	public String getOutputDirAttribute()
	{
		return this.outputDirAttribute;
	}

	public void setOutputDirAttribute(String value)
	{
		this.outputDirAttribute = value;
	}

	public String getOutputFilesVariableAttribute()
	{
		return this.outputFilesVariableAttribute;
	}

	public void setOutputFilesVariableAttribute(String value)
	{
		this.outputFilesVariableAttribute = value;
	}

	public String getWhenFileExistsAttribute()
	{
		return this.whenFileExistsAttribute;
	}

	public void setWhenFileExistsAttribute(String value)
	{
		this.whenFileExistsAttribute = value;
	}

	public String getKeyLocationAttribute()
	{
		return this.keyLocationAttribute;
	}

	public void setKeyLocationAttribute(String value)
	{
		this.keyLocationAttribute = value;
	}

	public String getPublicKeyRingFileAttribute()
	{
		return this.publicKeyRingFileAttribute;
	}

	public void setPublicKeyRingFileAttribute(String value)
	{
		this.publicKeyRingFileAttribute = value;
	}

	public String getSecretKeyRingFileAttribute()
	{
		return this.secretKeyRingFileAttribute;
	}

	public void setSecretKeyRingFileAttribute(String value)
	{
		this.secretKeyRingFileAttribute = value;
	}

	public String getKeyVaultAttribute()
	{
		return this.keyVaultAttribute;
	}

	public void setKeyVaultAttribute(String value)
	{
		this.keyVaultAttribute = value;
	}

	public String getResourceIdAttribute()
	{
		return this.resourceIdAttribute;
	}

	public void setResourceIdAttribute(String value)
	{
		this.resourceIdAttribute = value;
	}

	public LocalFileSet createFilesetElement()
	{
		LocalFileSet fs = new LocalFileSet(this, true);
		this.filesets.add(fs);
		return fs;
	}

	public void removeFilesetElement(FileSet fs)
	{
		this.filesets.remove(fs);
	}

	public List<FileSet> getFilesetElements()
	{
		return this.filesets;
	}

	/**
	 * The key elements of the given tag, in order.
	 */
	protected List<KeyElement> getKeys(String tag)
	{
		List<KeyElement> list = new ArrayList<KeyElement>();
		// Only direct children count, in getChildren order, which decides which secretKey element
		// DecryptTask uses.
		for (ProjectComponentInterface c : getChildren())
		{
			if (c instanceof KeyElement && tag.equals(c.getTagName()))
				list.add((KeyElement) c);
		}
		return list;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		// All problems, including the superclass's, are gathered so one ValidationException
		// reports them together.
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// At least one input source is required; any mix of inputFile, inputFilesVariable and file
		// sets is allowed.
		if (this.inputFileAttribute == null && this.inputFilesVariableAttribute == null && this.filesets.isEmpty())
			messages.add(ProjectMessages.getOneOfTwoAttributesRequiredError(getLabel(), getTagName(), ATTR_INPUT_FILE,
					ATTR_INPUT_FILES_VARIABLE));
		// outputFile and outputDir exclude each other; with neither, results go next to each
		// input.
		if (this.outputFileAttribute != null && this.outputDirAttribute != null)
			messages.add(ProjectMessages.getXorAttributesRequiredError(getLabel(), getTagName(), ATTR_OUTPUT_FILE, ATTR_OUTPUT_DIR));
		ProjectUtilities.validateEnum(this, getTagName(), ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute, false,
				WhenFileExists.class, messages);
		// keyLocation is only checked when given; without it, resolveKeyLocation infers the
		// location.
		if (this.keyLocationAttribute != null)
			ProjectUtilities.validateKeyLocation(this, getTagName(), ATTR_KEY_LOCATION, this.keyLocationAttribute, KeyLocation.class,
					messages);
		ProjectUtilities.validateIdentifier(this, this, getTagName(), ATTR_OUTPUT_FILES_VARIABLE, this.outputFilesVariableAttribute,
				false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	@Override
	public void validate() throws ValidationException
	{
		// Collects the task's own problems and those of every child before throwing, so one child
		// failing does not hide the others.
		List<Message> messages = new ArrayList<Message>();
		try
		{
			validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		for (ProjectComponentInterface c : getChildren())
		{
			try
			{
				c.validate();
			}
			catch (ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
		}
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * The key location of this run: a key vault when keyLocation says so (or only a key vault is
	 * named), else key ring files.
	 */
	private KeyLocation resolveKeyLocation() throws ExecutionException
	{
		// Matches either the location's display name or its enum constant name, ignoring case; any
		// other value fails at run time with the expanded value in the message.
		if (this.keyLocationAttribute != null)
		{
			String v = project.expandVariables(this.keyLocationAttribute);
			for (KeyLocation kl : KeyLocation.values())
			{
				if (kl.getName().equalsIgnoreCase(v) || kl.name().equalsIgnoreCase(v))
					return kl;
			}
			throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(getLabel(), getTagName(), ATTR_KEY_LOCATION, v));
		}
		// Without keyLocation, a vault is used only when no key ring file is named: keyVault plus
		// publicKeyRingFile means FILE.
		return this.keyVaultAttribute != null && this.publicKeyRingFileAttribute == null && this.secretKeyRingFileAttribute == null
				? KeyLocation.KEY_VAULT : KeyLocation.FILE;
	}

	protected BaseFile keyRingFile(String attribute, String value) throws ExecutionException
	{
		// Only checked when the keys come from files, so a missing ring file name surfaces at run
		// time, not in validateAttributes.
		if (value == null)
			throw new ExecutionException(ProjectMessages.getAttributeValueRequiredErrorString(getLabel(), getTagName(), attribute));
		return ProjectUtilities.internalValidateFile(this, getTagName(), attribute, value);
	}

	protected String getKeyVault() throws ExecutionException
	{
		return this.keyVaultAttribute == null ? null : ProjectUtilities.internalValidateString(this, getTagName(), ATTR_KEY_VAULT,
				this.keyVaultAttribute, true);
	}

	protected int getDomainId()
	{
		// 0 when the project runs outside a domain.
		return project.getDomainContext() == null ? 0 : project.getDomainContext().getId();
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
			return;
		fireExecutionStarted(new ExecutionEvent(this));
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		// The resource is loaded before resolveKeyLocation, as it may fill in the key ring file
		// attributes that decide the location.
		if (this.resourceIdAttribute != null)
			ProjectUtilities.loadResource(this, ATTR_RESOURCE_ID, ATTR_RESOURCE_ID, this.resourceIdAttribute, getResourceType());
		this.keyLocation = resolveKeyLocation();

		BaseFile single = this.inputFileAttribute == null ? null : ProjectUtilities.internalValidateLocalOrNetworkFile(this,
				getTagName(), ATTR_INPUT_FILE, this.inputFileAttribute);
		FileList<BaseFile> list = this.inputFilesVariableAttribute == null ? null : ProjectUtilities
				.internalValidateLocalOrNetworkFileList(this, getTagName(), ATTR_INPUT_FILES_VARIABLE, this.inputFilesVariableAttribute);
		for (FileSet fs : this.filesets)
			fs.internalValidate();
		// Merges the single file, the variable's list and the file sets; each file set was
		// validated just before.
		FileList<BaseFile> inputs = ProjectUtilities.getMasterFileList(single, list, this.filesets);
		BaseFile outputFile = this.outputFileAttribute == null ? null : ProjectUtilities.internalValidateLocalOrNetworkFile(this,
				getTagName(), ATTR_OUTPUT_FILE, this.outputFileAttribute);
		BaseFile outputDir = this.outputDirAttribute == null ? null : ProjectUtilities.internalValidateLocalOrNetworkFile(this,
				getTagName(), ATTR_OUTPUT_DIR, this.outputDirAttribute);
		// Checked against the merged count, since with two inputs the second result would
		// overwrite the first in outputFile.
		if (outputFile != null && inputs.size() > 1)
			throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.outputFileNeedsOneInput"), getLabel(),
					ATTR_OUTPUT_FILE));
		// Defaults to OVERWRITE when whenFileExists is absent.
		WhenFileExists wfe = this.whenFileExistsAttribute == null ? WhenFileExists.OVERWRITE : ProjectUtilities.internalValidateEnum(
				this, getTagName(), ATTR_WHEN_FILE_EXISTS, this.whenFileExistsAttribute, WhenFileExists.class);
		// Runs after keyLocation is set, since subclasses read it to pick their keys; a failure
		// here stops the task before any file is touched.
		prepare();

		FileList<BaseFile> outputs = new FileList<BaseFile>(inputs.size());
		try
		{
			// The output folder is created once, before the loop; an existing one is kept.
			if (outputDir != null && !outputDir.exists())
				outputDir.mkdirs();
			for (BaseFile input : inputs)
			{
				checkForHoldAndCancel();
				if (!input.isFile())
					throw new ExecutionException(ProjectMessages.getFileNotFoundError(getLabel(), input));
				long start = System.currentTimeMillis();
				// Tasks without output (verifying) only read the input, pass a null stream and
				// list the input itself as the result.
				if (!hasOutput())
				{
					try (InputStream in = project.getInputStream(input))
					{
						process(input, in, null);
					}
					catch (Exception e)
					{
						ProjectContext.getInstance().getJobFileAuditor().logReadEvent(start, project, input, JobEventStatus.FAILED,
								getTaskAuditInfo());
						throw e;
					}
					ProjectContext.getInstance().getJobFileAuditor().logReadEvent(start, project, input, JobEventStatus.SUCCESS,
							getTaskAuditInfo());
					outputs.add(input);
					continue;
				}
				// outputFile wins; otherwise the name from getOutputName goes in outputDir, or in
				// the input's own folder.
				BaseFile output = outputFile != null ? outputFile : (outputDir != null ? outputDir : input.getParentFile()).resolve(
						getOutputName(input));
				// Runs before the existence test, so it applies whatever whenFileExists says.
				ProjectUtilities.checkForSameInputOutput(this, input, output, true);
				if (output.exists())
				{
					if (wfe == WhenFileExists.SKIP)
					{
						if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
							fireInfo(this, MessageFormat.format(EncryptTaskMessages.getString("info.skipped"), output.getPath()));
						// A skipped file is not added to outputs, so the output variable lists
						// only files written in this run.
						continue;
					}
					if (wfe == WhenFileExists.ERROR)
						throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.fileExists"), getLabel(),
								output.getPath()));
					if (wfe == WhenFileExists.RENAME)
						output = com.evtenia.commons.file.FileUtilities.autoRename(output);
				}
				// Both streams are closed before the SUCCESS audit event is logged; any failure
				// logs FAILED and is rethrown.
				try (InputStream in = project.getInputStream(input); OutputStream out = project.getOutputStream(output))
				{
					process(input, in, out);
				}
				catch (Exception e)
				{
					ProjectContext.getInstance().getJobFileAuditor().logReadWriteEvent(start, project, input, output, JobEventStatus.FAILED,
							getTaskAuditInfo());
					throw e;
				}
				ProjectContext.getInstance().getJobFileAuditor().logReadWriteEvent(start, project, input, output, JobEventStatus.SUCCESS,
						getTaskAuditInfo());
				outputs.add(output);
				if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
					fireInfo(this, MessageFormat.format(EncryptTaskMessages.getString("info.fileProcessed"), input.getPath(),
							output.getPath()));
			}
		}
		catch (ExecutionException e)
		{
			// Passed through unchanged so the catch below does not wrap it again.
			throw e;
		}
		catch (Exception e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		// Set only when every file succeeded; the name is expanded, so it may come from a
		// variable.
		if (this.outputFilesVariableAttribute != null)
			project.createOrReplaceVariable(project.expandVariables(this.outputFilesVariableAttribute), outputs);
		if (this.logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, MessageFormat.format(EncryptTaskMessages.getString("info.filesProcessed"), String.valueOf(outputs.size())));
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		}
		fireExecutionFinished(new ExecutionEvent(this));
	}

	/**
	 * The name without a trailing .pgp, .gpg or .asc, or with ".out" added when it has none.
	 */
	protected static String stripPGPExtension(String name)
	{
		// .sig is stripped too, ignoring case: "Report.TXT.PGP" gives "Report.TXT", "data.bin"
		// gives "data.bin.out". All four extensions are four characters long, which the substring
		// relies on.
		String lower = name.toLowerCase();
		if (lower.endsWith(".pgp") || lower.endsWith(".gpg") || lower.endsWith(".asc") || lower.endsWith(".sig"))
			return name.substring(0, name.length() - 4);
		return name + ".out";
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.OPEN_PGP_TASK;
	}
}
