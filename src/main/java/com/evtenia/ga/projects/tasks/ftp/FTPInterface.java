package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.file.BaseFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One session with an FTP, FTPS or SFTP server. Relative paths are taken from the working
 * directory; list() gives the entries of the working directory with absolute paths.
 */
public interface FTPInterface
{
	/**
	 * How file contents are transferred.
	 */
	public enum DataType
	{
		/**
		 * Applies to transfers made after setDataType is called.
		 */
		ASCII, BINARY, EBCDIC
	}

	/**
	 * "ftp", "ftps" or "sftp".
	 */
	public String getType();

	/**
	 * The settings the session was built with. The actions read the user name from here for their
	 * audit entries.
	 */
	public ConnectionInfo getConnectionInfo();

	/**
	 * Connects and logs in, unless already connected.
	 */
	public void connectAndLogin() throws FTPInterfaceException;

	public boolean isConnected();

	public void logout();

	/**
	 * Closes the connection; does nothing when not connected.
	 */
	public void disconnect();

	/**
	 * The actions resolve relative remote paths against this value.
	 */
	public String getWorkingDirectory() throws FTPInterfaceException;

	public void setWorkingDirectory(RemoteFile directory) throws FTPInterfaceException;

	public void setToParentDirectory() throws FTPInterfaceException;

	public List<RemoteFile> list() throws FTPInterfaceException;

	/**
	 * The entry at the path, or null when there is none.
	 */
	public RemoteFile getDetails(String path) throws FTPInterfaceException;

	public void setDataType(DataType type) throws FTPInterfaceException;

	/**
	 * Creates or replaces the remote file. PutAction uses this for OVERWRITE and for new files.
	 * The caller owns the stream and closes it.
	 */
	public void upload(String path, InputStream in) throws FTPInterfaceException;

	/**
	 * Adds to the end of the remote file. PutAction uses it for APPEND when the target already
	 * exists.
	 */
	public void append(String path, InputStream in) throws FTPInterfaceException;

	/**
	 * The caller owns out; GetAction closes it after this call returns.
	 */
	public void download(String path, OutputStream out) throws FTPInterfaceException;

	public void deleteFile(RemoteFile file) throws FTPInterfaceException;

	public void deleteDirectory(RemoteFile directory) throws FTPInterfaceException;

	public void createDirectory(RemoteFile directory) throws FTPInterfaceException;

	/**
	 * Creates the directory and any missing parents.
	 */
	public void createDirectoryStructure(RemoteFile directory) throws FTPInterfaceException;

	public void rename(RemoteFile from, RemoteFile to) throws FTPInterfaceException;

	/**
	 * Gives the remote file the modification time of the local one (or, when the local file is
	 * null, the time held by the remote file).
	 */
	public void setFileTimestamp(BaseFile localFile, RemoteFile remoteFile) throws FTPInterfaceException;
}
