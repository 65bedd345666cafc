/*
 * Connects the project runtime's file-system interface to the platform's file classes. The
 * local-file, copy, rename and encryption helpers hand straight off to LocalFile,
 * FileSystemUtilities or EncryptedFolderCache, while resolveLocalOrNetworkFile turns a path into a
 * remote or local BaseFile. That method canonicalizes the path, parses it as a ResourceURL and
 * dispatches on the protocol or resource type to one private resolver per kind; a path that fails
 * to parse goes back to the execution context as a local file. The resolvers look up the named
 * resource in the caller's domain under a SystemSession, check the user's permission, build a file
 * on a protocol client and set its base directory to its parent. Errors are rewrapped as
 * ExecutionException or FileSystemException.
 */
package com.evtenia.ga.projects.impl;

import com.amazonaws.services.s3.AmazonS3Client;
import com.github.sardine.Sardine;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.NetworkShareClientType;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.AbstractFTPFile;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.filesystem.FTPFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.SFTPFile;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.AmazonS3Resource;
import com.evtenia.ga.projects.resources.AzureResource;
import com.evtenia.ga.projects.resources.ResourceClientUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.ga.projects.resources.WebDAVResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.evtenia.projects.context.ProjectAPIFileSystem;
import com.evtenia.projects.context.UserContext;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.visuality.nq.auth.PasswordCredentials;
import com.visuality.nq.client.Mount;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

/**
 * Package-private, so only code in this package can create it; it keeps no fields, so every call
 * works only from its arguments and static services.
 */
class GoAnywhereProjectFileSystem implements ProjectAPIFileSystem 
{
	/**
	 * Wraps the java.io.File with its domain id in a LocalFile; getProjectLocalFile below does
	 * exactly the same.
	 */
	public BaseFile getBasicLocalFile(int domain,File file)
	{
		return new LocalFile(domain,file);
	}

	/**
	 * Passes all four flags through unchanged to FileSystemUtilities.copy, which decides the
	 * result.
	 */
	public boolean copy(BaseFile source, BaseFile target, boolean rewrite, boolean bool)
			throws IOException, FileSystemException 
	{
		return FileSystemUtilities.copy(source, target, rewrite, bool);
	}

	/**
	 * Only a LocalFile is accepted: any other BaseFile fails the cast with a ClassCastException
	 * before a data source is built.
	 */
	public DataSource getLocalFileDataSource(BaseFile file)
			throws FileSystemException 
	{
		return new FileDataSource(((LocalFile)file).getWrappedFile());
	}

	public boolean rename(BaseFile source, BaseFile target, boolean localOnly) 
	{
		return FileSystemUtilities.rename(source, target, localOnly);
	}
	
	public BaseFile getProjectLocalFile(int domain,File file)
	{
		return new LocalFile(domain,file);
	}
	@Override
	public BaseFile resolveLocalFile(int domain,String path) throws FileSystemException {
		return FileSystemUtilities.resolveLocalFile(domain,path);
	}

	@Override
	public File resolveJavaFile(int domain,String path) throws FileSystemException {
		return FileSystemUtilities.resolveJavaFile(domain,path);
	}
	
	public boolean isResourcepath(String path)
	{
		return FileSystemUtilities.isResourcePath(path);
	}
	
	/**
	 * Reads encryption settings from the shared EncryptedFolderCache singleton, so the result
	 * reflects whatever that cache holds for the file.
	 */
	public EncryptionInfo getEncryptionInfo(BaseFile file) throws FileSystemException
	{
		return EncryptedFolderCache.getInstance().getEncryptionInfo(file);
	}
	
	@Override
	public BaseFile resolveLocalOrNetworkFile(String path, ExecutionContext context) throws ExecutionException, FileSystemException 
	{
		try
		{
			// Canonicalizing first means ResourceURL parses a normalized path; if either step
			// throws MalformedURLException, the catch at the end treats the input as a local path
			// instead.
			String canonicalPath = FileSystemUtilities.canonicalize(path);
			ResourceURL resUrl = new ResourceURL(canonicalPath);
			String resType = resUrl.getResourceType();
			
			// The user check runs only after the path has parsed as a resource URL, so plain local
			// paths still resolve when there is no user context.
			UserContext userContext = context.getUserContext();
			if (userContext == null)
				throw new ExecutionException("Error resolving path '" + path + "'. Resolving resource paths is not allowed in this context");

			int userId = userContext.getUserId();
			int domain = context.getDomainContext().getId();
			
			// The protocol test comes first and ignores case, so an agent URL wins whatever its
			// type; the type tests below are case-sensitive, so for example "SMB" falls through to
			// the invalid-type error.
			if (resUrl.getResourceProtocol().equalsIgnoreCase("agent")) {
				return resolveAgentFile(resUrl, domain, userId);
			}
			else if (resType.equals("smb") || resType.equals("share")) {
				return resolveNetworkFile(resUrl, domain, context.getUserContext());
			}
			else if (resType.equals("s3")) {
				return resolveAmazonS3File(resUrl, domain, userId);
			}
			else if (resType.equals("webdav")) {
				return resolveWebDAVFile(resUrl, domain, userId);
			}
			else if (resType.equals("sftp")) {
				return resolveSFTPFile(resUrl, domain, userId);
			}
			else if (resType.equals("ftp") || resType.equals("ftps")) {
				return resolveFTPFile(resUrl, domain, userId);
			}
			else if (resType.equals("azureblob")) {
				return resolveAzureFile(resUrl, domain, userId);
			}
			else
				throw new ExecutionException("Invalid resource type: " + resType);
		}
		catch (MalformedURLException mfe)
		{
			// Non-resource paths are delegated to the execution context's own local-file
			// resolution.
			return context.resolveLocalFile(path);
		}
	}

	/**
	 * Builds an AgentFile from the full URL and checks project-category execute permission against
	 * that file's agent id rather than a stored resource. The catch below also catches the
	 * not-authorized ExecutionException and rewraps it with the same message.
	 */
	private BaseFile resolveAgentFile(ResourceURL resourceURL, int domain, int userId) throws ExecutionException {
		try
		{
			AgentFile agentFile = new AgentFile(domain,resourceURL.toString());
			
			AuthorizationContext authorizationContext = new AuthorizationContext(userId,true, agentFile.getAgentId());
	        boolean isAllowed = AuthorizationAPI.isActionAllowed(IAMAction.PROJECTCATEGORIES_EXECUTE, authorizationContext);
	        if (isAllowed) {
	        	agentFile.setBaseDir(agentFile.getParentFile());
	            return agentFile;
	        } 
	        else {
	        	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedForAgent"), agentFile.getAgentName());
	        	throw new ExecutionException(message);
	        }			
		}
		catch (Exception ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}

	/**
	 * Always loads the resource under the type "smb", even for share URLs, and checks the user's
	 * use permission. The resource's client type then chooses the file implementation: SMB builds
	 * a jcifs file with a retry adapter, SMB_ALL goes through JNQ, and any other type gets a
	 * NativeNetworkFile. Any failure, including the permission error, is rethrown as
	 * ExecutionException.
	 */
	private BaseFile resolveNetworkFile(ResourceURL resourceURL, int domain, UserContext userContext) throws ExecutionException {
		String resourceName = resourceURL.getResourceName();

		try
		{
			ResourceVO resource = ResourceAPI.getDetails(new SystemSession(), "smb", resourceName, domain);
			boolean isAllowed = false;
			
        	AuthorizationContext authzContext = new AuthorizationContext(userContext.getUserId());
            isAllowed = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authzContext, resource);
            
            if (!isAllowed) {
            	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedForNetworkShare"), resourceName);
            	throw new ExecutionException(message);
            } 
            
            SMBResource resourceObject = (SMBResource)resource.getResourceObject();

            BaseFile bf = null;
            NetworkShareClientType clientType = NetworkShareClientType.parse(resourceObject.getClientType());
            if (clientType == NetworkShareClientType.SMB) {
            	SmbFile smbFile = getSMBFile(resourceObject, resourceURL.getPath(), userContext);
            	SmbRetryAdapter adapter = ResourceClientUtilities.getSmbRetryAdapter(resourceObject);
            	bf = new SMBNetworkFile(smbFile, resourceURL.toString(),  adapter);
            	
            } else if (clientType == NetworkShareClientType.SMB_ALL) {
            	// resolveJnqFile fetches the resource details again, by the URL's own type, and
            	// reports failures as FileSystemException, which the catch below wraps.
            	bf = resolveJnqFile(resourceURL, domain, userContext);
            } else {
            	bf = new NativeNetworkFile(domain, resourceObject, resourceURL.toString());   	
            }
            // Anchors the base directory at the file's parent, as each resolver here does.
            bf.setBaseDir(bf.getParentFile());
            return bf;
		}
		catch (Exception ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}

	private SmbFile getSMBFile(SMBResource resource, String inFileName, UserContext userContext) throws ExecutionException
	{
		NtlmPasswordAuthentication auth = null;
		String host = resource.getHost();
        String useLoggedInName = resource.getUseLoggedInUserCredentials();
        String user = resource.getUser();
        String password = resource.getPassword();
        String domain = resource.getDomain();
        String shareName = resource.getShareName();
        boolean useCurrentUser = false;
        
        // A missing or empty flag leaves useCurrentUser false; only a non-empty value is parsed.
        if (!StringUtilities.isEmpty(useLoggedInName)) {
            useCurrentUser = StringUtilities.parseBoolean(useLoggedInName);
        }

        // Checked before any use of userContext, which would otherwise fail with a
        // NullPointerException at the next step.
        if (useCurrentUser && userContext == null) {
        	throw new ExecutionException("The SMB Resource requires the logged in user's credentials and the user is not available.");
        }

        if (useCurrentUser) {
        	user = userContext.getUserName();
        	// use the logged in user's password
        	password = userContext.getEncryptedPassword();
        	try {
        		// The user context holds the password encrypted; it is decrypted here before being
        		// handed to NTLM authentication.
        		password = EncryptionTool.decryptPassword(password);
        	} catch (CryptoException ce) {
        		throw new ExecutionException(ce.getMessage(), ce);
        	}
        	auth = new NtlmPasswordAuthentication(domain, user, password);

        } else if (user != null) {
            String encryptedPass = resource.getPasswordIsEncrypted();
            if (encryptedPass != null && StringUtilities.parseBoolean(encryptedPass) ) {
                try {
                    password = EncryptionTool.decryptPassword(password);
                } 
                catch (CryptoException ce) {
                    throw new ExecutionException(ce.getMessage(), ce);
                }
            }
        	auth = new NtlmPasswordAuthentication(domain, user, password);
        }
        
        // build the fully-qualified URL for the smb Share
        
        String url = "smb://" + host;
        if (!StringUtilities.isEmpty(shareName)) {
        	// check if the share name starts with a slash (this is an accepted format)
        	if (shareName.startsWith("/")) {
        		// Only one leading slash is removed, so "/data" and "data" yield the same URL.
        		shareName = shareName.substring(1);
        	}
        	url = url + "/" + shareName;
        	if (!shareName.endsWith("/")) {
        		url = url  + "/";
        	}
        }
        
        // The file path gets a trailing slash unless it already has one.
        if (!StringUtilities.isEmpty(inFileName)) {
	       if (!inFileName.endsWith("/")) {
	           inFileName = inFileName + "/";
	       }
        }
        url = url + inFileName;
        
        try {
        	return new SmbFile(url, auth);
        } catch (MalformedURLException mfe) {
        	throw new ExecutionException(mfe.getMessage(), mfe);
        }
	}

	/**
	 * Builds a JNQ network file from a Mount of host, share and credentials. It uses the same
	 * credential rules as getSMBFile, but with a default domain of "." and credentials that may
	 * stay null. Every exception, including its own ExecutionExceptions, is rethrown as
	 * FileSystemException.
	 */
	private BaseFile resolveJnqFile(ResourceURL url, int domain, UserContext userContext) throws FileSystemException
	{
		String resourceName = url.getResourceName();
		String resType = url.getResourceType();
		
		try
		{
			ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domain);
			SMBResource resource = (SMBResource) resourceVO.getResourceObject();

			PasswordCredentials credentials = null;
			String domainStr = resource.getDomain();
			if (StringUtilities.isEmpty(domainStr) ) {
				// need a default value for domain:  '.' means current domain for the current computer
				domainStr = ".";
			}
			
			// check if the credentials should come from the current logged-on user
			boolean useLoggedInCreds = false;
			if (!StringUtilities.isEmpty(resource.getUseLoggedInUserCredentials())) {
				useLoggedInCreds = StringUtilities.parseBoolean(resource.getUseLoggedInUserCredentials());
			}

			if (useLoggedInCreds && userContext == null) {
				throw new ExecutionException("The SMB Resource requires the logged in user's credentials and the user is not available.");
			}

			if (useLoggedInCreds) {				
				// create credentials based on the current logged in user
				String loggedUser = userContext.getUserName();
				String enctptedPass = userContext.getEncryptedPassword();
				
				String plainPass;
				try {
					plainPass = EncryptionTool.decryptPassword(enctptedPass);
				} catch (CryptoException e) {
					throw new ExecutionException(e.getMessage(), e);
				}
				credentials = new PasswordCredentials(loggedUser, plainPass, domainStr);
			}
			else if (resource.getUser() != null) {
				String encryptedPassword = resource.getPassword();
				// check if the stored password is  encrypted
				String passIsEncrypted = resource.getPasswordIsEncrypted();
				String plainTextPass = encryptedPassword;
				if (resource.getPasswordIsEncrypted() != null && StringUtilities.parseBoolean(passIsEncrypted)) {
					try {
						plainTextPass = EncryptionTool.decryptPassword(encryptedPassword);
					} catch (CryptoException e) {
						throw new ExecutionException(e.getMessage(), e);
					}
				}
				credentials = new PasswordCredentials(resource.getUser(), plainTextPass, domainStr);
			}
			
			String shareName = resource.getShareName();
			// A null share name is passed to the Mount unchanged; only a leading slash is
			// stripped.
			if (shareName != null) {
				if (shareName.startsWith("/")) {
					// remove the leading slash 
					shareName = shareName.substring(1);
				}
			}
			Mount mount = new Mount(resource.getHost(), shareName, credentials);
			JNQNetworkFile file = new JNQNetworkFile(mount, url.toString());
			file.setBaseDir(file.getParentFile());
			return file;
		}
		catch (Exception ex) {
			throw new FileSystemException(ex.getMessage(), ex);
		}		
	}

	/**
	 * Looks the resource up by the URL's type and requires use permission. It then builds the file
	 * on an S3 client from ResourceClientUtilities, and any failure becomes ExecutionException.
	 */
	private BaseFile resolveAmazonS3File(ResourceURL url, int domain, int userId) throws ExecutionException
	{
		String resourceName = url.getResourceName();
		String resType = url.getResourceType();
		
		try
		{
			ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domain);
			AuthorizationContext authzContext = new AuthorizationContext(userId);
	        boolean isAllowed = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authzContext, resourceVO);

	        if (!isAllowed) {
	        	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedForAmazonS3"), resourceVO.getName());
	        	throw new ExecutionException(message);
	        } 

			AmazonS3Resource resource = (AmazonS3Resource) resourceVO.getResourceObject();
			AmazonS3Client client = ResourceClientUtilities.getS3Client(resource);
			AmazonS3File file = new AmazonS3File(client, resource, url.toString());
			file.setBaseDir(file.getParentFile());
			return file;	
		}
		catch (Exception ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Unlike the S3 and WebDAV resolvers, failures here come out as FileSystemException because of
	 * the catch below; that includes the not-authorized ExecutionException.
	 */
	private BaseFile resolveAzureFile(ResourceURL url, int domain, int userId) throws FileSystemException
	{
		String resourceName = url.getResourceName();
		String resType = url.getResourceType();
		
		try
		{
			ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domain);
			AuthorizationContext authzContext = new AuthorizationContext(userId);
	        boolean isAllowed = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authzContext, resourceVO);

	        if (!isAllowed) {
	        	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedForAzure"), resourceVO.getName());
	        	throw new ExecutionException(message);
	        } 

			AzureResource resource = (AzureResource) resourceVO.getResourceObject();
			CloudBlobContainer container = ResourceClientUtilities.getAzureContainer(resource);
			AzureFile file = new AzureFile(container, resource, url.toString());
			file.setBaseDir(file.getParentFile());
			return file;	
		}
		catch (Exception ex) {
			throw new FileSystemException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds a WebDAVFile on a Sardine client made from the stored resource after the
	 * use-permission check; errors become ExecutionException.
	 */
	private BaseFile resolveWebDAVFile(ResourceURL url, int domain, int userId) throws ExecutionException
	{
		String resourceName = url.getResourceName();
		String resType = url.getResourceType();
		
		try
		{
			ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domain);
			AuthorizationContext authzContext = new AuthorizationContext(userId);
	        boolean isAllowed = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authzContext, resourceVO);

	        if (!isAllowed) {
	        	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedForWebDAV"), resourceVO.getName());
	        	throw new ExecutionException(message);
	        } 

			WebDAVResource resource = (WebDAVResource) resourceVO.getResourceObject();
			Sardine client = ResourceClientUtilities.getWebDAVClient(resource);
			WebDAVFile file = new WebDAVFile(client, resource, url.toString());
			file.setBaseDir(file.getParentFile());
			return file;	
		}
		catch (Exception ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}	

	/**
	 * Looks the resource up as "ssh" but asks FTPUtilities for the "sftp" implementation; the
	 * not-authorized message names the resource from the URL, not the stored one.
	 */
	private BaseFile resolveSFTPFile(ResourceURL url, int domain, int userId) throws ExecutionException
	{
		String resourceName = url.getResourceName();
		String resType = "ssh";
		
		try
		{
			ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domain);
			AuthorizationContext authzContext = new AuthorizationContext(userId);
	        boolean isAllowed = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authzContext, resourceVO);

	        if (!isAllowed) {
	        	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedForSSH"), resourceName);
	        	throw new ExecutionException(message);
	        } 

	        AbstractFTPResource resource = (AbstractFTPResource) resourceVO.getResourceObject();
	        FTPInterface ftp = FTPUtilities.getImplementation(resource, "sftp");
			AbstractFTPFile file = new SFTPFile(ftp, resource, url.toString());
			file.setBaseDir(file.getParentFile());
			return file;	
		}
		catch (Exception ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}
	
	private BaseFile resolveFTPFile(ResourceURL url, int domain, int userId) throws ExecutionException
	{
		String resourceName = url.getResourceName();
		String resType = url.getResourceType();
		
		try
		{
			ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), resType, resourceName, domain);
			AuthorizationContext authzContext = new AuthorizationContext(userId);
	        boolean isAllowed = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authzContext, resourceVO);

	        if (!isAllowed) {
	        	// The message key is derived from the type: "ftp" reads error.notAuthorizedForFTP
	        	// and "ftps" reads error.notAuthorizedForFTPS.
	        	String message = MessageFormat.format(Project.getBundle().getString("error.notAuthorizedFor" + resType.toUpperCase()), resourceName);
	        	throw new ExecutionException(message);
	        } 

	        AbstractFTPResource resource = (AbstractFTPResource) resourceVO.getResourceObject();
	        // The URL type also selects the FTP or FTPS client implementation.
	        FTPInterface ftp = FTPUtilities.getImplementation(resource, resType);
			AbstractFTPFile file = new FTPFile(ftp, resource, url.toString());
			file.setBaseDir(file.getParentFile());
			return file;	
		}
		catch (Exception ex) {
			throw new ExecutionException(ex.getMessage(), ex);
		}
	}

}
