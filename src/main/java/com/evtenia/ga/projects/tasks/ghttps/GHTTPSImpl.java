package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.projects.tasks.ftp.ConnectionInfo;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.ghttpsclient.GHTTPSClient;
import com.evtenia.ghttpsclient.GHTTPSException;
import com.evtenia.ghttpsclient.utils.GHTTPSFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with an HTTPS file server of the product through its web client interface, offered
 * as a file transfer session so the file transfer actions work with it.
 */
public class GHTTPSImpl implements FTPInterface
{
	private final GHTTPSConnectionInfo info;
	private GHTTPSClient client = null;
	private boolean connected = false;

	public GHTTPSImpl(GHTTPSConnectionInfo info)
	{
		this.info = info;
	}

	public String getType()
	{
		return "GHTTPS";
	}

	public ConnectionInfo getConnectionInfo()
	{
		return info;
	}

	/**
	 * Each call builds a new client from the settings. The timeouts are given in seconds and
	 * passed in milliseconds, so 30 becomes 30000.
	 */
	public void connectAndLogin() throws FTPInterfaceException
	{
		client = new GHTTPSClient();
		client.setHost(info.getHost());
		client.setPort(info.getPort());
		// When no context URL is set, the client keeps its own default.
		if (info.getContextUrl() != null)
		{
			client.setContextUrl(info.getContextUrl());
		}
		client.setUsername(info.getUser());
		client.setPassword(info.getPassword());
		client.setConnectionTimeout(info.getConnectionTimeout() * 1000);
		client.setReadTimeout(info.getReadTimeout() * 1000);
		if (info.getProxyHost() != null)
		{
			client.setProxyHost(info.getProxyHost());
			client.setProxyPort(info.getProxyPort());
			client.setProxyUser(info.getProxyUser());
			client.setProxyPassword(info.getProxyPassword());
		}
		try
		{
			client.connect();
			// Set only after connect returns, so a first attempt that fails leaves the session not
			// connected.
			connected = true;
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void logout()
	{
		// The client object is kept, but client() refuses it once connected is false.
		if (client != null)
		{
			client.closeConnections();
		}
		connected = false;
	}

	public void disconnect()
	{
		logout();
	}

	private GHTTPSClient client() throws FTPInterfaceException
	{
		if (client == null || !connected)
		{
			throw new FTPInterfaceException("Not connected to " + info.getHost());
		}
		return client;
	}

	public String getWorkingDirectory() throws FTPInterfaceException
	{
		return client().getWorkingDirectory().getPath();
	}

	public void setWorkingDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			client().cd(new GHTTPSFile(directory.getPath()));
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void setToParentDirectory() throws FTPInterfaceException
	{
		try
		{
			client().cdUp();
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public List<RemoteFile> list() throws FTPInterfaceException
	{
		try
		{
			List<RemoteFile> result = new ArrayList<RemoteFile>();
			for (GHTTPSFile f : client().list())
			{
				result.add(toRemoteFile(f));
			}
			return result;
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	private static RemoteFile toRemoteFile(GHTTPSFile f)
	{
		return new RemoteFile(f.getPath(), f.getSize(), f.getLastModified(), f.isDirectory());
	}

	static GHTTPSFile toGHTTPSFile(RemoteFile f)
	{
		return new GHTTPSFile(f.getPath(), f.isDirectory(), f.getSize(), f.getLastModified());
	}

	/**
	 * A relative path is joined to the working directory with one "/". Both "/in" and "/in/" with
	 * "a.txt" give "/in/a.txt".
	 */
	private String absolute(String path) throws FTPInterfaceException
	{
		if (path.startsWith("/"))
		{
			return path;
		}
		String base = getWorkingDirectory();
		return (base.endsWith("/") ? base : base + "/") + path;
	}

	/**
	 * Lists the parent folder and returns the entry; null when it does not exist. The working
	 * directory is the same afterwards.
	 */
	public RemoteFile getDetails(String path) throws FTPInterfaceException
	{
		RemoteFile file = new RemoteFile(absolute(path));
		// The root has no parent folder to list, so it is answered directly as a folder.
		if ("/".equals(file.getPath()))
		{
			return new RemoteFile("/", true);
		}
		// Finding the entry needs a change to its parent folder, so the current folder is saved
		// and restored in finally. A failed restore replaces the result with an exception.
		String current = getWorkingDirectory();
		try
		{
			client().cd(new GHTTPSFile(file.getParent()));
			for (GHTTPSFile f : client().list())
			{
				// Names must match exactly, including case.
				if (f.getName().equals(file.getName()))
				{
					return toRemoteFile(f);
				}
			}
			return null;
		}
		catch (GHTTPSException e)
		{
			// Any client error, for example a missing parent folder, counts as "not found".
			return null;
		}
		finally
		{
			try
			{
				client().cd(new GHTTPSFile(current));
			}
			catch (GHTTPSException e)
			{
				throw new FTPInterfaceException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Transfers are always binary.
	 */
	public void setDataType(DataType type)
	{
	}

	public void upload(String path, InputStream in) throws FTPInterfaceException
	{
		try
		{
			// Differs from append only in the last argument of upload.
			client().upload(in, absolute(path), false);
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void append(String path, InputStream in) throws FTPInterfaceException
	{
		try
		{
			client().upload(in, absolute(path), true);
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void download(String path, OutputStream out) throws FTPInterfaceException
	{
		try
		{
			client().download(absolute(path), out);
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void deleteFile(RemoteFile file) throws FTPInterfaceException
	{
		// Files and folders go through the same client call.
		delete(file);
	}

	public void deleteDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		delete(directory);
	}

	private void delete(RemoteFile file) throws FTPInterfaceException
	{
		try
		{
			client().delete(absolute(file.getPath()));
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	public void createDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			client().mkdir(absolute(directory.getPath()));
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public void createDirectoryStructure(RemoteFile directory) throws FTPInterfaceException
	{
		// Walks down from the root one segment at a time, so "/a/b" checks "/a" and then "/a/b".
		// Each check lists a folder. Empty segments, from the leading "/" or from "//", are
		// skipped.
		String path = absolute(directory.getPath());
		StringBuilder current = new StringBuilder();
		for (String part : path.split("/"))
		{
			if (part.isEmpty())
			{
				continue;
			}
			current.append('/').append(part);
			RemoteFile existing = getDetails(current.toString());
			if (existing == null)
			{
				createDirectory(new RemoteFile(current.toString(), true));
			}
			else if (!existing.isDirectory())
			{
				// Stops at the first segment that exists as a file. Folders already created above
				// it stay in place.
				throw new FTPInterfaceException(current + " is a file");
			}
		}
	}

	public void rename(RemoteFile from, RemoteFile to) throws FTPInterfaceException
	{
		try
		{
			client().rename(absolute(from.getPath()), absolute(to.getPath()));
		}
		catch (GHTTPSException e)
		{
			throw new FTPInterfaceException(e.getMessage(), e);
		}
	}

	/**
	 * The web client interface keeps the server's time stamps.
	 */
	public void setFileTimestamp(BaseFile localFile, RemoteFile remoteFile)
	{
	}
}
