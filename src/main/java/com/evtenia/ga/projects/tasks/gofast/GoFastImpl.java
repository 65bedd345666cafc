package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.gofast.client.ClientConfiguration;
import com.evtenia.gofast.client.GoFastClient;
import com.evtenia.gofast.client.GoFastClientFile;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.ga.projects.tasks.ftp.ConnectionInfo;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with a Go Fast server, offered as a file transfer session so the file transfer
 * actions work with it. The server has no working directory of its own; it is kept here and
 * relative paths are resolved against it.
 */
public class GoFastImpl implements FTPInterface
{
	private final GoFastConnectionInfo info;
	private GoFastClient client = null;
	private String workingDirectory = "/";

	public GoFastImpl(GoFastConnectionInfo info)
	{
		this.info = info;
	}

	public String getType()
	{
		return "GoFast";
	}

	public ConnectionInfo getConnectionInfo()
	{
		return info;
	}

	/**
	 * Opens a new client on each call. If the connect or login fails, the connection is closed
	 * before the error is raised, so no half-open session remains.
	 */
	public void connectAndLogin() throws FTPInterfaceException
	{
		ClientConfiguration conf = new ClientConfiguration();
		conf.setHost(info.getHost());
		conf.setPort(info.getPort());
		// The settings are in seconds and the client takes milliseconds, so 30 becomes 30000.
		conf.setConnectionTimeout(info.getConnectionTimeout() * 1000);
		conf.setReadTimeout(info.getReadTimeout() * 1000);
		client = new GoFastClient(conf);
		try
		{
			client.connect(null);
			client.login(info.getUser(), info.getPassword());
			// Every new login starts again at the root folder.
			workingDirectory = "/";
		}
		catch (GoFastException e)
		{
			client.disconnect();
			throw wrap(e);
		}
	}

	/**
	 * Appends the server's error code to the message in parentheses.
	 */
	private static FTPInterfaceException wrap(GoFastException e)
	{
		return new FTPInterfaceException(e.getMessage() + " (" + e.getCode() + ")", e);
	}

	public boolean isConnected()
	{
		return client != null && client.isConnected();
	}

	public void logout()
	{
		if (client != null && client.isLoggedIn())
		{
			try
			{
				client.logout();
			}
			catch (GoFastException e)
			{
				// the connection is closed by disconnect either way
			}
		}
	}

	public void disconnect()
	{
		if (client != null)
		{
			client.disconnect();
		}
	}

	/**
	 * Every server call goes through here, so a call without a live connection fails with the host
	 * named in the message.
	 */
	private GoFastClient client() throws FTPInterfaceException
	{
		if (!isConnected())
		{
			throw new FTPInterfaceException("Not connected to " + info.getHost());
		}
		return client;
	}

	/**
	 * Resolves against the kept working folder: with "/in", "a.txt" becomes "/in/a.txt"; with "/",
	 * it becomes "/a.txt". Paths starting with "/" are returned unchanged.
	 */
	private String absolute(String path)
	{
		if (path.startsWith("/"))
		{
			return path;
		}
		return (workingDirectory.endsWith("/") ? workingDirectory : workingDirectory + "/") + path;
	}

	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	/**
	 * Switches only to an existing folder. Otherwise it throws, and the working folder stays as it
	 * was.
	 */
	public void setWorkingDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		String path = absolute(directory.getPath());
		RemoteFile details = getDetails(path);
		if (details == null || !details.isDirectory())
		{
			throw new FTPInterfaceException("The folder " + path + " does not exist");
		}
		workingDirectory = new RemoteFile(path, true).getPath();
	}

	public void setToParentDirectory()
	{
		// At the root there is no parent, so the folder stays "/".
		String parent = new RemoteFile(workingDirectory, true).getParent();
		workingDirectory = parent == null ? "/" : parent;
	}

	public List<RemoteFile> list() throws FTPInterfaceException
	{
		return list(workingDirectory);
	}

	private List<RemoteFile> list(String folder) throws FTPInterfaceException
	{
		try
		{
			List<RemoteFile> result = new ArrayList<RemoteFile>();
			for (GoFastClientFile f : client().list(folder))
			{
				result.add(new RemoteFile(f.getPath(), f.getSize(), f.getLastModified(), f.isDirectory()));
			}
			return result;
		}
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	/**
	 * Lists the parent folder and returns the entry; null when it does not exist.
	 */
	public RemoteFile getDetails(String path) throws FTPInterfaceException
	{
		RemoteFile file = new RemoteFile(absolute(path));
		// The root has no parent to list, so it is answered without a server call.
		if ("/".equals(file.getPath()))
		{
			return new RemoteFile("/", true);
		}
		try
		{
			for (RemoteFile f : list(file.getParent() == null ? "/" : file.getParent()))
			{
				if (f.getName().equals(file.getName()))
				{
					return f;
				}
			}
		}
		catch (FTPInterfaceException e)
		{
			// A failed listing, including a missing parent folder, counts as not found.
			return null;
		}
		return null;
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
			client().upload(in, absolute(path), false);
		}
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	public void append(String path, InputStream in) throws FTPInterfaceException
	{
		try
		{
			// The last argument is true only here, for appending to the remote file.
			client().upload(in, absolute(path), true);
		}
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	public void download(String path, OutputStream out) throws FTPInterfaceException
	{
		try
		{
			client().download(absolute(path), out);
		}
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	public void deleteFile(RemoteFile file) throws FTPInterfaceException
	{
		try
		{
			client().delete(absolute(file.getPath()));
		}
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	public void deleteDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		// Folders are removed with the same server delete call as files.
		deleteFile(directory);
	}

	public void createDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			client().mkdir(absolute(directory.getPath()));
		}
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	/**
	 * Creates each missing level from the root down. For "/a/b/c" it checks "/a", "/a/b" and
	 * "/a/b/c" in turn; a relative path is first resolved against the working folder.
	 */
	public void createDirectoryStructure(RemoteFile directory) throws FTPInterfaceException
	{
		StringBuilder current = new StringBuilder();
		for (String part : absolute(directory.getPath()).split("/"))
		{
			// Empty parts from the leading slash or from doubled slashes are skipped.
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
				// A file in the way stops the walk; levels already created stay in place.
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
		catch (GoFastException e)
		{
			throw wrap(e);
		}
	}

	/**
	 * The server keeps its own time stamps.
	 */
	public void setFileTimestamp(BaseFile localFile, RemoteFile remoteFile)
	{
	}
}
