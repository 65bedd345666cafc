package com.evtenia.ga.projects.addons;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.io.IOStreamFactory;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.ExecutableProjectComponent;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectIOStreamFactory;
import com.evtenia.ga.projects.TaskLicenseRequest;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.JobInterface;
import com.evtenia.projects.context.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The context of an add-on project: inside a job (a cloud connector task running an action) it
 * hands everything to the calling project's context; in the designer, where there is no job, the
 * job checks do nothing and file access is refused.
 */
public class AddonRuntimeContext implements ExecutionContext
{
	/**
	 * This is null in the designer. Queries then return null or 0, job checks do nothing, and
	 * file, domain and license access throw.
	 */
	private ExecutionContext parent = null;
	private Project project = null;
	private CloudConnectorTask task = null;

	public AddonRuntimeContext(ExecutionContext parent, Project project, CloudConnectorTask task)
	{
		this.parent = parent;
		this.project = project;
		this.task = task;
	}

	public Project getProject()
	{
		return this.project;
	}

	public CloudConnectorTask getTask()
	{
		return this.task;
	}

	public DomainContext getDomainContext()
	{
		return this.parent == null ? null : this.parent.getDomainContext();
	}

	public InputStream getInputStream(BaseFile file, InputStreamOptions options) throws IOException
	{
		return parent().getInputStream(file, options);
	}

	public OutputStream getOutputStream(BaseFile file, OutputStreamOptions options) throws IOException
	{
		return parent().getOutputStream(file, options);
	}

	public BaseFile resolveForFileInfo(String fileName) throws ExecutionException, FileSystemException
	{
		if (this.parent == null)
			throw new ExecutionException("No job to resolve " + fileName);
		return this.parent.resolveForFileInfo(fileName);
	}

	public void checkForHoldAndCancel()
	{
		if (this.parent != null)
			this.parent.checkForHoldAndCancel();
	}

	public void checkForCancel()
	{
		if (this.parent != null)
			this.parent.checkForCancel();
	}

	public void checkForHold()
	{
		if (this.parent != null)
			this.parent.checkForHold();
	}

	/**
	 * True keeps every step of the action running.
	 */
	public boolean checkForBreakPoint(ExecutableProjectComponent component)
	{
		// The steps of an action are not debugged one by one.
		return true;
	}

	/**
	 * Without a job, licensing throws instead of passing.
	 */
	public void isFeatureLicensed(TaskLicenseRequest request) throws ExecutionException
	{
		if (this.parent == null)
			throw new ExecutionException("No job to check the license of " + request.getAddonName());
		this.parent.isFeatureLicensed(request);
	}

	public UserContext getUserContext()
	{
		return this.parent == null ? null : this.parent.getUserContext();
	}

	public long getJobNumber()
	{
		return this.parent == null ? 0 : this.parent.getJobNumber();
	}

	public JobInterface getJob()
	{
		return this.parent == null ? null : this.parent.getJob();
	}

	public IOStreamFactory getIOStreamFactory()
	{
		// Each call returns a new factory bound to this context rather than to the parent.
		return new ProjectIOStreamFactory(this);
	}

	public TransferInfo getWorkflowTransferInfo(String host, String path, String username, String password, long id)
	{
		return this.parent == null ? null : this.parent.getWorkflowTransferInfo(host, path, username, password, id);
	}

	public TransferInfo getWorkflowTransferInfo(BaseFile file, String host, String username, String password, long id)
	{
		return this.parent == null ? null : this.parent.getWorkflowTransferInfo(file, host, username, password, id);
	}

	public void hasDomainAccess(String path) throws DomainAccessFileSystemException
	{
		if (this.parent == null)
			throw new DomainAccessFileSystemException("No domain to access " + path);
		this.parent.hasDomainAccess(path);
	}

	public BaseFile resolveLocalFile(String fileName) throws FileSystemException
	{
		// Without a job this throws FileSystemException, because this signature allows only that
		// type, while resolveForFileInfo throws ExecutionException.
		if (this.parent == null)
			throw new FileSystemException("No job to resolve " + fileName);
		return this.parent.resolveLocalFile(fileName);
	}

	/**
	 * This throws IOException because the stream methods may declare only that.
	 */
	private ExecutionContext parent() throws IOException
	{
		if (this.parent == null)
			throw new IOException("No job to open files for");
		return this.parent;
	}
}
