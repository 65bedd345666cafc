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
import com.evtenia.ga.projects.TaskLicenseRequest;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.JobInterface;
import com.evtenia.projects.context.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What a running project (or an add-on action being tested) needs from its host: the job it
 * belongs to, its domain and user, file streams with the folder settings applied, licensing and
 * the debugger's hold, cancel and break point checks.
 */
public interface ExecutionContext
{
	public DomainContext getDomainContext();

	public InputStream getInputStream(BaseFile file, InputStreamOptions options) throws IOException;

	public OutputStream getOutputStream(BaseFile file, OutputStreamOptions options) throws IOException;

	public BaseFile resolveForFileInfo(String fileName) throws ExecutionException, FileSystemException;

	public void checkForHoldAndCancel();

	public void checkForCancel();

	public void checkForHold();

	/**
	 * Returns false when the debugger skips the component.
	 */
	public boolean checkForBreakPoint(ExecutableProjectComponent component);

	/**
	 * Throws when the task's feature or add-on is not licensed.
	 */
	public void isFeatureLicensed(TaskLicenseRequest request) throws ExecutionException;

	public UserContext getUserContext();

	/**
	 * This is 0 when there is no job, as AddonRuntimeContext returns.
	 */
	public long getJobNumber();

	public JobInterface getJob();

	public IOStreamFactory getIOStreamFactory();

	public TransferInfo getWorkflowTransferInfo(String host, String path, String username, String password, long id);

	public TransferInfo getWorkflowTransferInfo(BaseFile file, String host, String username, String password, long id);

	/**
	 * Despite its name this returns nothing. It throws when the path may not be accessed.
	 */
	public void hasDomainAccess(String path) throws DomainAccessFileSystemException;

	public BaseFile resolveLocalFile(String fileName) throws FileSystemException;
}
