package com.evtenia.ga.core.filesystem;

import com.amazonaws.services.s3.AmazonS3Client;
import com.github.sardine.Sardine;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.NetworkShareClientType;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.AmazonS3Resource;
import com.evtenia.ga.projects.resources.AzureResource;
import com.evtenia.ga.projects.resources.ResourceClientUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.ga.projects.resources.WebDAVResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.io.File;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

/**
 * Utility class for the project FileSystem related features
 * 
 *
 */
public class ProjectFileSystemUtilities {
	
	protected static final ResourceBundle BUNDLE = 
			ResourceBundle.getBundle("com.evtenia.dpa.Project", 
					DPASettings.getCurrentSettings().getSystemLogLocale());

	/**
	 * Resolve a local file or a file contained in a network resource
	 * 
	 * @param domainId the owning domain identifier
	 * @param orgPath the resource path
	 * @param sessionOwner the session owner
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveLocalOrNetworkFile(int domainId, String orgPath, 
			DefaultPrincipal sessionOwner)
	throws FileSystemException
	{
		// Defaults to checking permissions; callers acting without a user must pass false
		// explicitly, or validatePermission rejects a null owner.
		return resolveLocalOrNetworkFile(domainId, orgPath, sessionOwner, true);
	}
	
	/**
	 * Resolve a file contained (or to be contained in the case of an output file) in a network resource
	 * 
	 * @param domainId the owning domain identifier
	 * @param orgPath the resource path
	 * @param sessionOwner the session owner
	 * @param checkPermission true if the IAM provider should be consulted, otherwise false
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveLocalOrNetworkFile(int domainId, String orgPath, 
			DefaultPrincipal sessionOwner, boolean checkPermission)
	throws FileSystemException
	{	
		// A path that ResourceURL cannot parse is treated as a local path, so the
		// MalformedURLException below is the normal route to resolveLocalFile, not an error case.
		// Any path that does parse but carries an unknown type fails instead of falling back.
		try {
			ResourceURL resourceURL = new ResourceURL(orgPath);
			String resourceType = resourceURL.getResourceType();
			/* now resolve the basefile depending on the type */
			if(resourceType.equals("smb") || resourceType.equals("share"))
				return resolveNetworkFile(resourceURL, sessionOwner, domainId, checkPermission);
			else if(resourceType.equals("s3"))
				return resolveAmazonS3File(resourceURL, domainId, sessionOwner, checkPermission);
			else if(resourceType.equals("webdav"))
				return resolveWebDAVFile(resourceURL, domainId, sessionOwner, checkPermission);
			else if(resourceType.equals("sftp"))
				return resolveSFTPFile(resourceURL, domainId, sessionOwner, checkPermission);
			else if(resourceType.equals("ftp") || 
					resourceType.equals("ftps"))
				return resolveFTPFile(resourceURL, domainId, sessionOwner, checkPermission);
			else if(resourceType.equals("azureblob"))
				return resolveAzureFile(resourceURL, domainId, sessionOwner, checkPermission);
			else if(resourceType.equals("agent"))
				return resolveAgentFile(resourceURL, domainId, sessionOwner, checkPermission);
			else				
				throw new FileSystemException("Invalid resource type: "+resourceType);
		} catch (MalformedURLException e) {
			/* this must be a local file */
			return resolveLocalFile(domainId, orgPath);
		}
	}
	
	/**
	 * Resolve a SFTP file
	 * 
	 * @param resourceURL the resource path
	 * @param domainId the owning domain identifier
	 * @param sessionOwner the session owner
	 * @param checkPermission if true validate the user is authorized for the underlying resource
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveSFTPFile(ResourceURL resourceURL, int domainId, 
			DefaultPrincipal sessionOwner, boolean checkPermission)
	throws FileSystemException
	{
		String resourceName = resourceURL.getResourceName();
		// SFTP resources are stored under the "ssh" type, so the URL type "sftp" cannot be used
		// for the lookup; the client is still requested as "sftp".
		String resType = "ssh";
		
		try {
			// A fresh SystemSession is used for the lookup so the resource can be read regardless
			// of the caller's rights; access is then checked separately against the session owner.
			ResourceVO resVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domainId);	
			validatePermission(sessionOwner, resVO, "error.notAuthorizedForSSH", checkPermission);
	
			AbstractFTPResource resource = resVO.getResourceObject();
			FTPInterface client = FTPUtilities.getImplementation(resource, "sftp");
			AbstractFTPFile sftpFile = new SFTPFile(client, resource, resourceURL.toString());
			// Every resolver sets the base directory to the file's own parent, so relative
			// resolution from the returned file starts at its containing folder.
			sftpFile.setBaseDir(sftpFile.getParentFile());
			return sftpFile;
		} catch (Exception e) {
			// All failures, including authorization ExecutionExceptions, are rewrapped as
			// FileSystemException with the original as cause.
			throw new FileSystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * Resolve a FTP file*
	 * 
	 * @param resourceURL the resource path
	 * @param domainId the owning domain identifier
	 * @param sessionOwner the session owner
	 * @param checkPermission if true validate the user is authorized for the underlying resource
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveFTPFile(ResourceURL resourceURL, int domainId, 
			DefaultPrincipal sessionOwner, boolean checkPermission)
	throws FileSystemException
	{
		String resourceName = resourceURL.getResourceName();
		String resType = resourceURL.getResourceType();

		try {
			ResourceVO resVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domainId);
			// The message key is built from the URL type, e.g. "ftps" gives
			// "error.notAuthorizedForFTPS", so each FTP variant needs its own bundle entry.
			validatePermission(sessionOwner, resVO, "error.notAuthorizedFor"+resType.toUpperCase(), checkPermission);

			AbstractFTPResource resource = resVO.getResourceObject();
			// Passing resType lets FTPUtilities choose plain FTP or FTPS from the same resource.
			FTPInterface client = FTPUtilities.getImplementation(resource, resType);
			AbstractFTPFile ftpFile = new FTPFile(client, resource, resourceURL.toString());
			ftpFile.setBaseDir(ftpFile.getParentFile());
			return ftpFile;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * Resolve an Amazon S3 file
	 * 
 	 * @param resourceURL the resource path
	 * @param domainId the owning domain identifier
	 * @param sessionOwner the session owner
	 * @param checkPermission if true validate the user is authorized for the underlying resource
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveAmazonS3File(ResourceURL resourceURL, int domainId, 
			DefaultPrincipal sessionOwner, boolean checkPermission)
	throws FileSystemException
	{
		String resourceName = resourceURL.getResourceName();
		String resType = resourceURL.getResourceType();
		
		try {
			ResourceVO resVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domainId);	
			validatePermission(sessionOwner, resVO, "error.notAuthorizedForAmazonS3", checkPermission);

			AmazonS3Resource resource = resVO.getResourceObject();
			AmazonS3Client s3Client = ResourceClientUtilities.getS3Client(resource);
			AmazonS3File s3File = new AmazonS3File(s3Client, resource, resourceURL.toString());
			s3File.setBaseDir(s3File.getParentFile());
			return s3File;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Resolve an Azure blob file
	 * 
 	 * @param resourceURL the resource path
	 * @param domainId the owning domain identifier
	 * @param sessionOwner the session owner
	 * @param checkPermission if true validate the user is authorized for the underlying resource
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveAzureFile(ResourceURL resourceURL, int domainId, 
			DefaultPrincipal sessionOwner, boolean checkPermission)
	throws FileSystemException
	{
		String resourceName = resourceURL.getResourceName();
		String resType = resourceURL.getResourceType();
		
		try {
			ResourceVO resVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domainId);	
			validatePermission(sessionOwner, resVO, "error.notAuthorizedForAzure", checkPermission);

			AzureResource resource = resVO.getResourceObject();
			CloudBlobContainer azContainer = ResourceClientUtilities.getAzureContainer(resource);
			AzureFile azFile = new AzureFile(azContainer, resource, resourceURL.toString());
			azFile.setBaseDir(azFile.getParentFile());
			return azFile;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Resolve a WebDAV resource
	 * 
	 * @param resourceURL the resource path
	 * @param domainId the owning domain identifier
	 * @param sessionOwner the session owner
	 * @param checkPermission if true validate the user is authorized for the underlying resource
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveWebDAVFile(ResourceURL resourceURL, int domainId, 
			DefaultPrincipal sessionOwner, boolean checkPermission)
	throws FileSystemException
	{
		String resourceName = resourceURL.getResourceName();
		String resType = resourceURL.getResourceType();
		
		try {
			ResourceVO resVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domainId);	
			validatePermission(sessionOwner, resVO, "error.notAuthorizedForWebDAV", checkPermission);

			WebDAVResource resource = resVO.getResourceObject();
			Sardine webdavClient = ResourceClientUtilities.getWebDAVClient(resource);
			WebDAVFile webdavFile = new WebDAVFile(webdavClient, resource, resourceURL.toString());
			webdavFile.setBaseDir(webdavFile.getParentFile());
			return webdavFile;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * Resolve a local file from a local path
	 * 
	 * @param domainId the owning domain identifier
	 * @param orgPath the local path
	 * @return the associated {@link LocalFile}
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveLocalFile(int domainId, String orgPath) 
	throws FileSystemException
	{
		File _f = new File(orgPath);
		// The domain access check runs on the absolute path, so relative paths are checked as
		// resolved against the working directory.
		DomainAPI.hasAccess(domainId, _f.getAbsolutePath());
		LocalFile localFile = new LocalFile(domainId, _f);
		localFile.setBaseDir(localFile.getParentFile());
		return localFile;
	}

	/**
	 * Resolve a File contained in a network share, depending on the client type of the resource
	 * 
 	 * @param resourceURL the resource path
	 * @param sessionOwner the session owner
	 * @param domainId the owning domain identifier
	 * @param checkPermission if true validate the user is authorized for the underlying resource
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveNetworkFile(ResourceURL resourceURL, DefaultPrincipal sessionOwner, int domainId, 
			boolean checkPermission)
	throws FileSystemException
	{
		String resourceName = resourceURL.getResourceName();

		try {
			// The lookup type is fixed to "smb" even when the URL said "share".
			ResourceVO resVO = ResourceAPI.getDetails(new SystemSession(), "smb", resourceName, domainId);
			validatePermission(sessionOwner, resVO, "error.notAuthorizedForNetworkShare", checkPermission);

			SMBResource resource = resVO.getResourceObject();
			BaseFile baseFile = null;
			/* retrieve the client type */
			NetworkShareClientType clientType = NetworkShareClientType.parse(resource.getClientType());
			if(clientType == NetworkShareClientType.SMB) {
				SmbFile smbFile = FileSystemUtilities.getSMBFile(resource, resourceURL.getPath(), sessionOwner);
				
				/* now retrieve the retry adapter */
				SmbRetryAdapter adapter = ResourceClientUtilities.getSmbRetryAdapter(resource);
				SMBNetworkFile networkFile = new SMBNetworkFile(smbFile, resourceURL.toString(), adapter);
				baseFile = networkFile;
			}
			else if(clientType == NetworkShareClientType.SMB_ALL) {
				baseFile = FileSystemUtilities.resolveJnqFile(resourceURL,
						 new int[] { domainId }, sessionOwner);
			}
			else {
				baseFile = new NativeNetworkFile(domainId, resource, resourceURL.toString());
			}
			baseFile.setBaseDir(baseFile.getParentFile());
			return baseFile;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * Resolve a File contained in an agent
	 * 
 	 * @param resourceURL the resource path
 	 * @param domainId the owning domain identifier
	 * @param sessionOwner the session owner
	 * @param checkPermission if true validate the user is authorized for the agent
	 * @return the associated BaseFile
	 * @throws FileSystemException in case of error
	 */
	public static BaseFile resolveAgentFile(ResourceURL resourceURL, int domainId, DefaultPrincipal sessionOwner, 
			boolean checkPermission)
	throws FileSystemException
	{
		try {
			ResourceVO resVO = null;
			// The AgentFile is built before the permission check because the agent id and name
			// used for authorization come from it.
			AgentFile agentFile = new AgentFile(domainId, resourceURL.toString());
			
			/* first validate the user is authorized */
			if(checkPermission) {
				if(sessionOwner == null) {
					String msg = BUNDLE.getString("error.userRequiredAgent");
					throw new ExecutionException(MessageFormat.format(msg, resourceURL.getResourceName()));
				}
				
				// Agents are authorized with the project-category execute action on the agent id,
				// not with RESOURCES_USE as other resources are.
				AuthorizationContext authorizationContext = new AuthorizationContext(
						sessionOwner.getId(), true, agentFile.getAgentId());
				if(!AuthorizationAPI.isActionAllowed(IAMAction.PROJECTCATEGORIES_EXECUTE, authorizationContext)) {				
					String msg = MessageFormat.format(
							BUNDLE.getString("error.notAuthorizedForAgent"), agentFile.getAgentName());
					throw new ExecutionException(msg);
				}
			}
						
			agentFile.setBaseDir(agentFile.getParentFile());
			return agentFile;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * Validate the session owner is authorized to access a given resource
	 * 
	 * @param sessionOwner the session owner
	 * @param resVO the resource
	 * @param messageKey the human readable message (in case of error)
	 * @throws ExecutionException in case of permission failure
	 * @throws DAOException in case of error
	 */
	private static void validatePermission(DefaultPrincipal sessionOwner, ResourceVO resVO, 
			String messageKey, boolean checkPermission)
	throws ExecutionException, DAOException
	{
		// When checkPermission is false nothing is checked, including a null session owner.
		if(checkPermission) {
			if(sessionOwner == null) {
				String msg = BUNDLE.getString("error.userRequired");
				throw new ExecutionException(MessageFormat.format(msg, resVO.getName()));
			}
			
			AuthorizationContext authorizationContext = new AuthorizationContext(sessionOwner.getId());
			// The resource name fills the {0} placeholder of the caller-supplied message.
			if(!AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authorizationContext, resVO)) {				
				String msg = MessageFormat.format(BUNDLE.getString(messageKey), resVO.getName());
				throw new ExecutionException(msg);
			}
		}
	}
}
