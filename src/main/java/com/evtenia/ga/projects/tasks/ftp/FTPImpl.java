package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * An FTP session over Apache Commons Net.
 */
public class FTPImpl implements FTPInterface
{
	protected final int domainId;
	protected final FTPConnectionInfo info;
	protected FTPClient client = null;

	public FTPImpl(int domainId, FTPConnectionInfo info)
	{
		this.domainId = domainId;
		this.info = info;
	}

	public String getType()
	{
		return "ftp";
	}

	public ConnectionInfo getConnectionInfo()
	{
		return this.info;
	}

	protected FTPClient createClient() throws FTPInterfaceException
	{
		return new FTPClient();
	}

	/**
	 * Called once the control connection is open, before login.
	 */
	protected void afterConnect() throws IOException
	{
	}

	/**
	 * Called after login, before the data connection mode is set.
	 */
	protected void afterLogin() throws IOException
	{
	}

	/**
	 * Synchronized, and a no-op while connected, so a second call keeps the open session.
	 */
	public synchronized void connectAndLogin() throws FTPInterfaceException
	{
		if (isConnected())
			return;
		FTPClient c = createClient();
		try
		{
			// The encoding is set before connecting so that the server's first reply is already
			// read with it.
			if (this.info.getControlEncoding() != null)
				c.setControlEncoding(this.info.getControlEncoding());
			// Seconds to milliseconds, e.g. 60 gives 60000.
			c.setConnectTimeout(this.info.getConnectionTimeout() * 1000);
			c.connect(this.info.getHost(), this.info.getPort());
			// Stored before the reply check so reply() can read the server's answer and
			// disconnect() can close it on failure.
			this.client = c;
			if (!FTPReply.isPositiveCompletion(c.getReplyCode()))
				throw new FTPInterfaceException(reply("connect"));
			afterConnect();
			// A null password is sent as an empty string.
			if (!c.login(this.info.getUser(), this.info.getPassword() == null ? "" : this.info.getPassword()))
				throw new FTPInterfaceException(reply("login"));
			afterLogin();
			// Passive mode and binary type are set after login on every connect. setDataType can
			// change the type afterwards.
			if (this.info.isPassive())
				c.enterLocalPassiveMode();
			c.setFileType(FTP.BINARY_FILE_TYPE);
		}
		catch (IOException e)
		{
			// Any failure closes and clears the client, so the next connect starts over.
			disconnect();
			throw new FTPInterfaceException(e);
		}
		catch (FTPInterfaceException e)
		{
			disconnect();
			throw e;
		}
	}

	public boolean isConnected()
	{
		return this.client != null && this.client.isConnected();
	}

	public synchronized void logout()
	{
		if (!isConnected())
			return;
		try
		{
			// Errors are ignored, since disconnect closes the connection anyway.
			this.client.logout();
		}
		catch (IOException e)
		{
			// The connection is closed by disconnect.
		}
	}

	public synchronized void disconnect()
	{
		if (this.client == null)
			return;
		try
		{
			if (this.client.isConnected())
				this.client.disconnect();
		}
		catch (IOException e)
		{
			// Nothing more to close.
		}
		// Cleared even when disconnect failed, so isConnected reports false afterwards.
		this.client = null;
	}

	private FTPClient client() throws FTPInterfaceException
	{
		// Fails with a message naming the host instead of using a missing or closed client.
		if (!isConnected())
			throw new FTPInterfaceException("Not connected to " + this.info.getHost());
		return this.client;
	}

	private String reply(String operation)
	{
		// No client gives an empty reply, e.g. "login failed on host: ".
		String r = this.client == null ? "" : this.client.getReplyString();
		return operation + " failed on " + this.info.getHost() + ": " + (r == null ? "" : r.trim());
	}

	private void check(boolean ok, String operation) throws FTPInterfaceException
	{
		if (!ok)
			throw new FTPInterfaceException(reply(operation));
	}

	public String getWorkingDirectory() throws FTPInterfaceException
	{
		try
		{
			return client().printWorkingDirectory();
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void setWorkingDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			check(client().changeWorkingDirectory(directory.getPath()), "cd " + directory.getPath());
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void setToParentDirectory() throws FTPInterfaceException
	{
		try
		{
			check(client().changeToParentDirectory(), "cdup");
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public List<RemoteFile> list() throws FTPInterfaceException
	{
		try
		{
			String dir = client().printWorkingDirectory();
			FTPFile[] files = client().listFiles();
			List<RemoteFile> list = new ArrayList<RemoteFile>(files.length);
			for (FTPFile f : files)
			{
				// Null entries and the "." and ".." entries are left out.
				if (f == null || ".".equals(f.getName()) || "..".equals(f.getName()))
					continue;
				list.add(toRemoteFile(dir, f));
			}
			return list;
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	private static RemoteFile toRemoteFile(String dir, FTPFile f)
	{
		String name = f.getName();
		// A name with slashes keeps only its last part, e.g. "a/b.txt" becomes "b.txt".
		int slash = name.lastIndexOf('/');
		if (slash >= 0)
			name = name.substring(slash + 1);
		// A missing timestamp is recorded as 0.
		long modified = f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis();
		return new RemoteFile(new RemoteFile(dir, name, f.isDirectory()).getPath(), f.getSize(), modified, f.isDirectory());
	}

	public RemoteFile getDetails(String path) throws FTPInterfaceException
	{
		try
		{
			// A relative path is resolved against the current working directory.
			String absolute = path.startsWith(RemoteFile.SEPARATOR) ? path : new RemoteFile(client().printWorkingDirectory(), path, false)
					.getPath();
			// The root is always reported as a directory.
			if (RemoteFile.SEPARATOR.equals(absolute))
				return new RemoteFile(absolute, true);
			String cwd = client().printWorkingDirectory();
			// A path the server can change into is a directory. The previous working directory is
			// then restored.
			if (client().changeWorkingDirectory(absolute))
			{
				client().changeWorkingDirectory(cwd);
				return new RemoteFile(absolute, true);
			}
			FTPFile[] files = client().listFiles(absolute);
			// A file only when the listing returns exactly one non-directory entry. Anything else,
			// including a missing path, gives null.
			if (files != null && files.length == 1 && files[0] != null && !files[0].isDirectory())
			{
				RemoteFile parent = new RemoteFile(absolute).getParentFile();
				return toRemoteFile(parent == null ? RemoteFile.SEPARATOR : parent.getPath(), files[0]);
			}
			return null;
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void setDataType(DataType type) throws FTPInterfaceException
	{
		// Any type other than ASCII or EBCDIC falls back to binary.
		int t = type == DataType.ASCII ? FTP.ASCII_FILE_TYPE : type == DataType.EBCDIC ? FTP.EBCDIC_FILE_TYPE : FTP.BINARY_FILE_TYPE;
		try
		{
			check(client().setFileType(t), "type " + type);
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void upload(String path, InputStream in) throws FTPInterfaceException
	{
		try
		{
			check(client().storeFile(path, in), "put " + path);
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void append(String path, InputStream in) throws FTPInterfaceException
	{
		try
		{
			check(client().appendFile(path, in), "append " + path);
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void download(String path, OutputStream out) throws FTPInterfaceException
	{
		try
		{
			check(client().retrieveFile(path, out), "get " + path);
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void deleteFile(RemoteFile file) throws FTPInterfaceException
	{
		try
		{
			check(client().deleteFile(file.getPath()), "delete " + file.getPath());
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void deleteDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			check(client().removeDirectory(directory.getPath()), "rmdir " + directory.getPath());
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void createDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			check(client().makeDirectory(directory.getPath()), "mkdir " + directory.getPath());
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	/**
	 * Creates the missing levels from the top down and skips existing ones. For /a/b/c with only
	 * /a present, it creates /a/b, then /a/b/c.
	 */
	public void createDirectoryStructure(RemoteFile directory) throws FTPInterfaceException
	{
		RemoteFile parent = directory.getParentFile();
		if (parent != null && getDetails(parent.getPath()) == null)
			createDirectoryStructure(parent);
		if (getDetails(directory.getPath()) == null)
			createDirectory(directory);
	}

	public void rename(RemoteFile from, RemoteFile to) throws FTPInterfaceException
	{
		try
		{
			check(client().rename(from.getPath(), to.getPath()), "rename " + from.getPath());
		}
		catch (IOException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	/**
	 * Sets the time with the MFMT command.
	 */
	public void setFileTimestamp(BaseFile localFile, RemoteFile remoteFile) throws FTPInterfaceException
	{
		try
		{
			// Takes the local file's time when one is given, otherwise the time already recorded
			// on the remote file.
			long time = localFile == null ? remoteFile.getLastModified() : localFile.getLastModifiedMillis();
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
			// The MFMT time is written in GMT as yyyyMMddHHmmss.
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			check(client().setModificationTime(remoteFile.getPath(), f.format(new Date(time))), "mfmt " + remoteFile.getPath());
		}
		catch (IOException | FileSystemException e)
		{
			throw new FTPInterfaceException(e);
		}
	}
}
