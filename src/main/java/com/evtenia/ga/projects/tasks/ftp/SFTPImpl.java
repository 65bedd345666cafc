package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.projects.tasks.execssh.ExecSSHTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

/**
 * An SFTP session over JSch. When the connection info names a host key fingerprint, a server
 * presenting another key is refused.
 */
public class SFTPImpl implements FTPInterface
{
	private final int domainId;
	private final SSHConnectionInfo info;
	private Session session = null;
	private ChannelSftp channel = null;

	public SFTPImpl(int domainId, SSHConnectionInfo info)
	{
		this.domainId = domainId;
		this.info = info;
	}

	public int getDomainId()
	{
		return this.domainId;
	}

	public String getType()
	{
		return "sftp";
	}

	public ConnectionInfo getConnectionInfo()
	{
		return this.info;
	}

	public synchronized void connectAndLogin() throws FTPInterfaceException
	{
		if (isConnected())
			return;
		try
		{
			JSch jsch = new JSch();
			if (!StringUtilities.isEmpty(this.info.getPrivateKeyFile()))
				jsch.addIdentity(this.info.getPrivateKeyFile(), this.info.getPrivateKeyPassword());
			Session s = jsch.getSession(this.info.getUser(), this.info.getHost(), this.info.getPort());
			if (!StringUtilities.isEmpty(this.info.getPassword()))
				s.setPassword(this.info.getPassword());
			if (StringUtilities.isEmpty(this.info.getHostKeyFingerprint()))
				s.setConfig("StrictHostKeyChecking", "no");
			else
			{
				s.setHostKeyRepository(ExecSSHTask.fingerprintRepository(jsch, this.info.getHostKeyFingerprint().trim()));
				s.setConfig("StrictHostKeyChecking", "yes");
			}
			s.connect(this.info.getConnectionTimeout() * 1000);
			this.session = s;
			String expected = this.info.getHostKeyFingerprint();
			if (!StringUtilities.isEmpty(expected))
			{
				String actual = s.getHostKey().getFingerPrint(jsch);
				if (!expected.trim().equalsIgnoreCase(actual))
					throw new FTPInterfaceException("Host key of " + this.info.getHost() + " (" + actual
							+ ") does not match the expected fingerprint " + expected);
			}
			ChannelSftp c = (ChannelSftp) s.openChannel("sftp");
			c.connect(this.info.getConnectionTimeout() * 1000);
			this.channel = c;
		}
		catch (JSchException e)
		{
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
		return this.channel != null && this.channel.isConnected();
	}

	public void logout()
	{
		disconnect();
	}

	public synchronized void disconnect()
	{
		if (this.channel != null)
			this.channel.disconnect();
		if (this.session != null)
			this.session.disconnect();
		this.channel = null;
		this.session = null;
	}

	private ChannelSftp channel() throws FTPInterfaceException
	{
		if (!isConnected())
			throw new FTPInterfaceException("Not connected to " + this.info.getHost());
		return this.channel;
	}

	public String getWorkingDirectory() throws FTPInterfaceException
	{
		try
		{
			return channel().pwd();
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void setWorkingDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			channel().cd(directory.getPath());
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void setToParentDirectory() throws FTPInterfaceException
	{
		try
		{
			channel().cd("..");
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public List<RemoteFile> list() throws FTPInterfaceException
	{
		try
		{
			String dir = channel().pwd();
			Vector<?> entries = channel().ls(dir);
			List<RemoteFile> list = new ArrayList<RemoteFile>(entries.size());
			for (Object o : entries)
			{
				ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
				if (".".equals(e.getFilename()) || "..".equals(e.getFilename()))
					continue;
				list.add(toRemoteFile(new RemoteFile(dir, e.getFilename(), false).getPath(), e.getAttrs()));
			}
			return list;
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	private static RemoteFile toRemoteFile(String path, SftpATTRS attrs)
	{
		return new RemoteFile(path, attrs.getSize(), attrs.getMTime() * 1000L, attrs.isDir());
	}

	/**
	 * The entry at the path; a missing one fails with the SFTP "no such file" error.
	 */
	public RemoteFile getDetails(String path) throws FTPInterfaceException
	{
		try
		{
			String absolute = path.startsWith(RemoteFile.SEPARATOR) ? path : new RemoteFile(channel().pwd(), path, false).getPath();
			return toRemoteFile(absolute, channel().stat(absolute));
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	/**
	 * SFTP always transfers bytes as they are.
	 */
	public void setDataType(DataType type)
	{
	}

	public void upload(String path, InputStream in) throws FTPInterfaceException
	{
		transferIn(path, in, ChannelSftp.OVERWRITE);
	}

	public void append(String path, InputStream in) throws FTPInterfaceException
	{
		transferIn(path, in, ChannelSftp.APPEND);
	}

	private void transferIn(String path, InputStream in, int mode) throws FTPInterfaceException
	{
		try
		{
			channel().put(in, path, mode);
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void download(String path, OutputStream out) throws FTPInterfaceException
	{
		try
		{
			channel().get(path, out);
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void deleteFile(RemoteFile file) throws FTPInterfaceException
	{
		try
		{
			channel().rm(file.getPath());
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void deleteDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			channel().rmdir(directory.getPath());
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void createDirectory(RemoteFile directory) throws FTPInterfaceException
	{
		try
		{
			channel().mkdir(directory.getPath());
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void createDirectoryStructure(RemoteFile directory) throws FTPInterfaceException
	{
		RemoteFile parent = directory.getParentFile();
		if (parent != null && !exists(parent.getPath()))
			createDirectoryStructure(parent);
		if (!exists(directory.getPath()))
			createDirectory(directory);
	}

	private boolean exists(String path) throws FTPInterfaceException
	{
		try
		{
			channel().stat(path);
			return true;
		}
		catch (SftpException e)
		{
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return false;
			throw new FTPInterfaceException(e);
		}
	}

	public void rename(RemoteFile from, RemoteFile to) throws FTPInterfaceException
	{
		try
		{
			channel().rename(from.getPath(), to.getPath());
		}
		catch (SftpException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	public void setFileTimestamp(BaseFile localFile, RemoteFile remoteFile) throws FTPInterfaceException
	{
		try
		{
			long time = localFile == null ? remoteFile.getLastModified() : localFile.getLastModifiedMillis();
			channel().setMtime(remoteFile.getPath(), (int) (time / 1000));
		}
		catch (SftpException | FileSystemException e)
		{
			throw new FTPInterfaceException(e);
		}
	}
}
