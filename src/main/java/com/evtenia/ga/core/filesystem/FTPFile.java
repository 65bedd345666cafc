/*
 * Represents a path on an FTP or FTPS server as a file object. The remote path is taken from the
 * file's resource URL by stripping the scheme prefix and the resource name. Its details are then
 * fetched through the shared FTP client, which is connected and released around the lookup unless
 * the caller already holds a connection.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.net.MalformedURLException;

public class FTPFile extends AbstractFTPFile
{
	protected static final String ROOT_PARENT_FTP_RESOURCE_URL = "resource:ftp://";
	protected static final String ROOT_PARENT_FTPS_RESOURCE_URL = "resource:ftps://";

	public FTPFile(FTPInterface client, AbstractFTPResource resource, String path) throws FileSystemException
	{
		// Defaults to checking that the remote path exists.
		this(client, resource, path, true);
	}

	public FTPFile(FTPInterface client, AbstractFTPResource resource, String path, boolean checkExists) throws FileSystemException
	{
		super(client, resource, path, checkExists);
	}

	public FTPFile(AbstractFTPFile parent, String name) throws FileSystemException
	{
		super(parent, name);
	}

	public FTPFile(AbstractFTPFile parent, RemoteFile remoteFile) throws FileSystemException
	{
		super(parent, remoteFile);
	}

	/**
	 * The parent and child factories all build FTPFile, so files made through them keep this
	 * class's FTP behaviour.
	 */
	@Override
	protected AbstractFTPFile create(FTPInterface client, AbstractFTPResource resource, String path) throws FileSystemException
	{
		return new FTPFile(client, resource, path);
	}

	@Override
	protected AbstractFTPFile createChild(AbstractFTPFile parent, RemoteFile remoteFile) throws FileSystemException
	{
		return new FTPFile(parent, remoteFile);
	}

	@Override
	protected AbstractFTPFile createChild(AbstractFTPFile parent, String path) throws FileSystemException
	{
		return new FTPFile(parent, path);
	}

	@Override
	protected String getRootParentResourceURL()
	{
		// Only a resource type of exactly "ftp" picks the plain prefix; any other type, including
		// a different case, yields the FTPS prefix.
		if (resource.getResourceType().equals("ftp"))
			return ROOT_PARENT_FTP_RESOURCE_URL;
		return ROOT_PARENT_FTPS_RESOURCE_URL;
	}

	@Override
	protected void refreshProperties(boolean isConnected) throws FileSystemException
	{
		String url = getRootParentResourceURL() + resource.getResourceName();
		String path = resourceUrl.substring(url.length());
		if (path.equals(""))
			path = "/";
		try
		{
			// The flag tells whether the caller owns an open session. Only when it does not is a
			// connection opened here and closed in the finally block.
			if (!isConnected)
				client.connectAndLogin();
			this.file = client.getDetails(path);
			// A null lookup means the path is absent: exists becomes false, and a bare RemoteFile
			// keeps the path so later calls still have one.
			if (this.file == null)
			{
				exists = false;
				this.file = new RemoteFile(path);
			}
			else
				exists = true;
		}
		catch (FTPInterfaceException e)
		{
			throw new FileSystemException(e);
		}
		finally
		{
			if (!isConnected)
				client.disconnect();
		}
	}

	@Override
	public boolean isFTPFile()
	{
		return true;
	}

	@Override
	public boolean isSFTPFile()
	{
		return false;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		else if (obj instanceof BaseFileWrapper)
			return this.equals(((BaseFileWrapper) obj).getWrappedFile());
		else if (obj instanceof BaseFile)
		{
			BaseFile gofile = (BaseFile) obj;
			if (!gofile.isFTPFile())
				return false;
			FTPFile ftpFile = (FTPFile) obj;
			try
			{
				// Files under different root paths, compared ignoring case, are unequal. If either
				// URL cannot be parsed, this check is skipped and only the remote file details
				// decide.
				ResourceURL currentRURL = new ResourceURL(this.resourceUrl);
				ResourceURL rRURL = new ResourceURL(ftpFile.resourceUrl);
				if (!currentRURL.getRootPath().equalsIgnoreCase(rRURL.getRootPath()))
					return false;
			}
			catch (MalformedURLException e)
			{
			}
			return this.file.equals(ftpFile.file);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return resourceUrl.hashCode();
	}

	@Override
	public boolean isSOAPFile()
	{
		return false;
	}

}
