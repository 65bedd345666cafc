/*
 * Lets a running job's steps reach the job, its domain and its project through ExecutionContext;
 * all three are fixed by the constructor and read by every other method. Stream requests look up
 * the file's encryption info and the lock settings and put them into the stream options before the
 * file is opened. File names become domain-bound files after workspace, secure-form payload and
 * domain-access checks. Debug break points, hold and cancel, feature licensing, and the user and
 * domain contexts are each passed on to the job or to the domain, license and login APIs.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.StreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.io.IOStreamFactory;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.ProjectFileSystemUtilities;
import com.evtenia.ga.core.filesystem.SecureFormProjectFile;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.project.WorkflowTransferInfo;
import com.evtenia.ga.core.secureform.PayloadVariable;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.ExecutableProjectComponent;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectIOStreamFactory;
import com.evtenia.ga.projects.TaskLicenseRequest;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.ga.projects.util.JobState;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.JobInterface;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.UserContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobRuntimeContext 
implements ExecutionContext
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JobRuntimeContext.class);
	
	private Job job=null;
	private DomainVO domain=null;
	private Project project=null;
	
	public JobRuntimeContext(Job job,DomainVO domain,Project project)
	{
		this.job=job;
		this.domain=domain;
		this.project=project;
	}
	
	public DomainContext getDomainContext() 
	{
		DomainContext context=null;
    	try
    	{
    		// If the lookup fails, the error is logged and null is returned, so callers must allow
    		// for a null context.
    		context=DomainAPI.createContext(this.domain);
    	}
    	catch(DAOException e)
    	{
    		LOGGER.error(e.getMessage(),e);
    	}
		return(context);
	}

	public InputStream getInputStream(BaseFile file,InputStreamOptions options) 
	throws IOException
	{
		try
		{
			// Options are filled before the stream is opened so that encryption and locking apply
			// to this very stream.
			setAllStreamOptions(file,options,null);
			InputStream retVal=file.getInputStream(options);
			return(retVal);
		}
		catch(FileSystemException e)
		{
			// FileSystemException is wrapped so that callers only need to handle IOException.
			throw new IOException(e.getMessage(), e);
		}		
	}
	
	public OutputStream getOutputStream(BaseFile file,OutputStreamOptions options) 
	throws IOException
	{
		try
		{
			setAllStreamOptions(file,null,options);
			OutputStream retVal=file.getOutputStream(options);
			return(retVal);
		}
		catch(FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}		

    public void setAllStreamOptions(BaseFile file,InputStreamOptions inOption,OutputStreamOptions outOption) 
    throws FileSystemException 
    {
    	// The encryption info is looked up once per call and shared by both option objects, so
    	// input and output for the same file get the same settings.
    	EncryptionInfo encInfo=EncryptedFolderCache.getInstance().getEncryptionInfo(file);
    	DPASettings settings=DPASettings.getCurrentSettings();
    	// Either option object may be null and is then skipped; getInputStream passes null for
    	// output and getOutputStream passes null for input.
    	Optional.ofNullable(inOption).ifPresent(
    			t->setOptions(encInfo,settings,t));
    	Optional.ofNullable(outOption).ifPresent(
    			t->setOptions(encInfo,settings,t));
    }         
        
    private static String canonicalPath(String path)
    {
    	File file=new File(path);
    	try
    	{
    		return(file.getCanonicalPath());
    	}
    	catch(IOException e)
    	{
    		LOGGER.error("Failed to canonicalize path: "+path,e);
    		// If canonicalization fails, the normalized path still drops "." and ".." parts but
    		// does not resolve links, so a containment check can still be made.
    		return(file.toPath().normalize().toString());
    	}
    }

    private final void setOptions(EncryptionInfo encInfo,DPASettings settings,StreamOptions options)
    {
		options.setEncryptionInfo(encInfo);
		options.setAcquireLock(settings.isFileLockEnabled());
		options.setAcquireLockTimeout(settings.getFileLockTimeout());				
    }        
	
	private boolean isFromSecureForm()
	{
		boolean retVal=false;
		try
		{
			// Returns false both when the variable "form" is absent and when it holds some other
			// type.
			Object form=this.project.getVariableValue("form");
			if(form instanceof PayloadVariable)
				retVal=true;
		}
		catch(VariableNotFoundException ignore)
		{}
		return(retVal);
	}
	
	public BaseFile resolveForFileInfo(String fileName) 
	throws ExecutionException, FileSystemException
	{
    	UserVO vo=this.job.getUserVO();
		// Access is resolved as the job's user and against the job's domain id.
		DefaultUserPrincipal principal=LoginUtilities.toPrincipal(vo);
		return(ProjectFileSystemUtilities.resolveLocalOrNetworkFile(
				this.job.getDomain().getId(),fileName,principal));
	}
	
	/**
	 * Break point implementation. Before execute any step job checks if it should 
	 * be stopped or held
	 */
	public void checkForHoldAndCancel()
	{
		this.job.cancelJob();
		this.job.holdJob();
	}

	public void checkForCancel()
	{
		this.job.cancelJob();
	}

	public void checkForHold()
	{
		this.job.holdJob();
	}
	
	/**
	 * @param component
	 * @return true if job has to run this step. Returns false if job has to skip this step
	 */
	public boolean checkForBreakPoint(ExecutableProjectComponent component)
	{
		// Outside debug mode every step runs. In debug mode a STEP state first stops at the break
		// point, and the state is read again afterwards. If it is then SKIP, the job is advanced
		// with step() and false tells the caller to skip this component.
		if(!this.job.isDebugMode()) //we are not in debug mode
			return(true);
		
		if(this.job.getState()==JobState.STEP)
		{ 			
			this.job.breakPoint(component);
		}	
		if(this.job.getState()==JobState.SKIP)
		{ 			
			this.job.step();
			return(false);
		}
		return(true);
	}

	public void isFeatureLicensed(TaskLicenseRequest taskLicenseRequest) throws ExecutionException {
		// The two checks are independent: a null feature skips the feature check, and an empty
		// uuid skips the marketplace expiry check. Either failure throws ExecutionException with a
		// localized message.
		if (taskLicenseRequest.getFeature() != null) {
			if (!ProductLicenseAPI.isFeatureLicensed(taskLicenseRequest.getFeature())) {
				String message = RuntimeMessages.getSystemString("error.featureNotLicensed");
				throw new ExecutionException(MessageFormat.format(message, ProductLicenseAPI.getTaskFeatureTypeName(taskLicenseRequest.getFeature()), "Example Vendor"));
			}
		}
		if (!StringUtilities.isEmpty(taskLicenseRequest.getUuid())) {
			if (ProductLicenseAPI.isMarketplaceFeatureExpired(taskLicenseRequest.getUuid(), taskLicenseRequest.getAuthorId())) {
				String message = RuntimeMessages.getSystemString("error.connectorNotLicensed");
				throw new ExecutionException(MessageFormat.format(message, taskLicenseRequest.getAddonName(), "Example Vendor"));
			}
		}
	}

	public UserContext getUserContext() 
	{
		UserContext userContext=new UserContext();
		UserVO vo=this.job.getUserVO();
		// With no user on the job, an empty context is returned.
		if(vo!=null)
		{
			userContext.setUserId(vo.getId());
			userContext.setUserName(vo.getName());
			try {
				// If encryption fails, the error is logged and the context is still returned, just
				// without a password.
				userContext.setEncryptedPassword(EncryptionTool.encryptPassword(vo.getPassword()));
			} catch (CryptoException e) {
				LOGGER.error(e.getMessage(), e);
			}
			List<Integer> roleIdList = new ArrayList<>();
			// build role ids
			for(RoleVO role: vo.getRoles()) {
				// Role ids are added in the order the user's role collection yields them.
				roleIdList.add(Integer.valueOf(role.getId()));
			}
			userContext.setRoleIds(roleIdList);
		}
		return userContext;
	}
		
	public long getJobNumber() 
	{
		return this.job.getJobNumber();
	}

	public JobInterface getJob() {
		return this.job;
	}

	public IOStreamFactory getIOStreamFactory() 
	{
		// Each call creates a new factory bound to this context, so its streams go through
		// getInputStream and getOutputStream above.
		return(new ProjectIOStreamFactory(this));
	}
	
	public TransferInfo getWorkflowTransferInfo(String host, String path, String username, String password,long id) 
	{
		return(new WorkflowTransferInfo(host, path, username, password, id));
	}

	public TransferInfo getWorkflowTransferInfo(BaseFile file, String host, String username, String password,long id)
	{
		return(new WorkflowTransferInfo(file,host, username, password, id));	
	}
	
	public void hasDomainAccess(String path) 
	throws DomainAccessFileSystemException 
	{
		// A path outside the domain is reported through the declared
		// DomainAccessFileSystemException; nothing is returned.
		DomainAPI.hasAccess(this.domain.getId(), path);
	}	
		
    public BaseFile resolveLocalFile(String fileName)
    throws FileSystemException 
    {
    	File file=new File(fileName);
    	boolean resolved=false;
    	BaseFile projectFile=null;
		// A relative name is resolved under the job's workspace directory. If canonicalization
		// fails, the uncanonical path is kept and only logged.
		if(!file.isAbsolute())
		{
			File workspaceDir=(File)this.project.getVariableValue("system.job.workspace");
			file=new File(workspaceDir,fileName);			
			try
			{
				file=file.getCanonicalFile();
			}
			catch(IOException e)
			{
				LOGGER.error("Failed to canonicalize path: "+fileName,e);
			}
		}
		else
		{
			if(isFromSecureForm())
			{
				PayloadVariable payloadVariable=(PayloadVariable)this.project.getVariableValue("form");
				PayloadVO payload=payloadVariable.getPayload();				
				// Both paths are canonicalized and passed through handleCase, so that the
				// comparison below sees the same spelling for both.
				String payloadDirectoryPath=FileSystemUtilities.handleCase(
						canonicalPath(((LocalFile)payloadVariable.getPayloadDirectory()).getAbsolutePath()));
				String filePath=FileSystemUtilities.handleCase(canonicalPath(file.getAbsolutePath()));
				// Appending the separator keeps a sibling such as /data/payload2 from matching the
				// payload directory /data/payload.
				if(filePath.equals(payloadDirectoryPath) || filePath.startsWith(payloadDirectoryPath+File.separator))
				{
					resolved=true;
					LocalFile projectRootDirectory=new LocalFile(this.domain.getId(),file);			
					// A file inside the payload directory is wrapped with its payload, and its
					// base directory is set to its parent.
					projectFile=new SecureFormProjectFile(projectRootDirectory,payload);
					projectFile.setBaseDir(projectFile.getParentFile());							
				}
			}			
		}
		// Any path not matched as a payload file is validated first as a local path and then for
		// domain access; either check may throw before a LocalFile is created.
		if(!resolved)
		{
			//check if valid local path
			ProjectContext.getInstance().getFileSystem().resolveLocalFile(this.domain.getId(), fileName);
			//then it will be valid also for file info
	        DomainAPI.hasAccess(this.domain.getId(), file.getAbsolutePath());
			projectFile=new LocalFile(this.domain.getId(),file);
			projectFile.setBaseDir(projectFile.getParentFile());
		}
		return(projectFile);
    }	
}
