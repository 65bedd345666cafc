package com.evtenia.ga.core.filesystem;

import com.jcraft.jsch.SftpException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.net.MalformedURLException;

/**
 * {@link BaseFile} implementation for SFTP resources
 * 
 */
public class SFTPFile extends AbstractFTPFile {

	protected static final String ROOT_PARENT_RESOURCE_URL = "resource:sftp://";

	/**
	 * Construct an instance of SFTPFile
	 * 
	 * @param client the SFTP client
	 * @param resource the resource the file belongs to
	 * @param resourceURL the resource URL identifying the file to resolve as a file itself
	 * @throws FileSystemException in case of error
	 */
	public SFTPFile(FTPInterface client, AbstractFTPResource resource, String resourceURL)
	throws FileSystemException
	{
		this(client, resource, resourceURL, true);
	}
	
	/**
	 * Construct an instance of SFTPFile
	 * 
	 * @param client the SFTP client
	 * @param resource the resource the file belongs to
	 * @param resourceURL the resource URL identifying the file to resolve as a file itself
	 * @param alreadyConnected true if the client is already connected
	 * @throws FileSystemException in case of error
	 */
	public SFTPFile(FTPInterface client, AbstractFTPResource resource, String resourceURL, boolean alreadyConnected)
	throws FileSystemException
	{
		super(client, resource, resourceURL, alreadyConnected);
	}
	
	/**
	 * Construct a new instance of SFTPFile
	 * 
	 * @param parent the parent file instance
	 * @param resourceURL the resource URL identifying the file to resolve as a file itself
	 */
	public SFTPFile(AbstractFTPFile parent, String resourceURL)
	throws FileSystemException
	{
		super(parent, resourceURL);
	}
	
	/**
	 * Construct a new instance of SFTPFile
	 * 
	 * @param parent the parent file instance
	 * @param remoteFile the remote file metadata
	 */
	public SFTPFile(AbstractFTPFile parent, RemoteFile remoteFile)
	throws FileSystemException
	{
		super(parent, remoteFile);
	}
	
	@Override
	protected AbstractFTPFile create(FTPInterface client, AbstractFTPResource resource,
			String resourceURL)
	throws FileSystemException 
	{
		return new SFTPFile(client, resource, resourceURL);
	}
		
	@Override
	protected AbstractFTPFile createChild(AbstractFTPFile parent, RemoteFile remoteFile)
	throws FileSystemException 
	{
		return new SFTPFile(parent, remoteFile);
	}
	
	@Override
	protected AbstractFTPFile createChild(AbstractFTPFile parent, String name)
	throws FileSystemException 
	{
		return new SFTPFile(parent, name);
	}
	
	@Override
	protected String getRootParentResourceURL() {
		return ROOT_PARENT_RESOURCE_URL;
	}
	
	@Override
	protected void refreshProperties(boolean alreadyConnected)
	throws FileSystemException
	{
		String resourcePrefix = getRootParentResourceURL()+resource.getResourceName();
		String relPath = resourceUrl.substring(resourcePrefix.length());
		if(relPath.equals(""))
			relPath = "/";

		try {
			// The client is connected only here when the caller has not already done it, and is
			// then disconnected in finally so no session stays open.
			if(!alreadyConnected)
				client.connectAndLogin();
			file = client.getDetails(relPath);
			exists = true;
		} catch(FTPInterfaceException e) {
			if(e.getCause() instanceof SftpException) {
				SftpException se = (SftpException)e.getCause();
				// A missing remote file is not an error: exists becomes false with placeholder
				// metadata, so output files can be resolved before they are written. Other
				// failures are rethrown.
				if(se.id == com.jcraft.jsch.ChannelSftp.SSH_FX_NO_SUCH_FILE ) {
					exists = false;
					file = new RemoteFile(relPath);
					return;
				}
			}
			throw new FileSystemException(e);
		}
		finally {
			if(!alreadyConnected)
				client.disconnect();
		}
	}
	
	@Override
	public boolean isFTPFile() {
		return false;
	}
	
	@Override
	public boolean isSFTPFile() {
		return true;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		// Wrappers are unwrapped so a wrapped SFTP file equals its underlying file.
		if(obj instanceof BaseFileWrapper)
			return equals(((BaseFileWrapper)obj).getWrappedFile());
		if(obj instanceof BaseFile){
			if(((BaseFile)obj).isSFTPFile()) {
				SFTPFile sftpFile = (SFTPFile)obj;
	
				try {
					ResourceURL u1 = new ResourceURL(resourceUrl);
					ResourceURL u2 = new ResourceURL(sftpFile.resourceUrl);
					String r1 = u1.getRootPath();
					String r2 = u2.getRootPath();
					// Files on different root paths never match; if a URL cannot be parsed the
					// root comparison is skipped and only the remote metadata is compared.
					if(!r1.equalsIgnoreCase(r2))
						return false;
				} catch (MalformedURLException e) {
					/* IGNORE */
				}

				return file.equals(sftpFile.file);
			}
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Hashing uses the URL while equals compares roots case-insensitively plus metadata, so
		// URLs differing only in case may be equal but hash differently.
		return resourceUrl.hashCode();
	}
	
	@Override
	public boolean isSOAPFile() {
		return false;
	}
}
