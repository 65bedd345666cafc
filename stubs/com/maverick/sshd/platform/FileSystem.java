/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.platform;

import com.maverick.events.Event;
import com.maverick.sshd.SftpFile;
import com.maverick.sshd.SftpFileAttributes;
import com.maverick.util.UnsignedInteger32;
import com.maverick.util.UnsignedInteger64;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The files one SFTP or SCP session works on, as the server's SFTP and SCP engines call them.
 * Paths are absolute; handles are opaque bytes the file system hands out.
 */
public interface FileSystem {
	/**
	 * @return true if the directory was made, false if it already exists
	 */
	boolean makeDirectory(String path, SftpFileAttributes attrs)
			throws PermissionDeniedException, FileNotFoundException, IOException;

	SftpFileAttributes getFileAttributes(byte[] handle) throws IOException, InvalidHandleException;

	SftpFileAttributes getFileAttributes(String path) throws IOException, FileNotFoundException;

	byte[] openDirectory(String path) throws PermissionDeniedException, FileNotFoundException, IOException;

	/**
	 * The next entries of an open directory; EOFException when none are left.
	 */
	SftpFile[] readDirectory(byte[] handle) throws InvalidHandleException, EOFException, IOException;

	/**
	 * @param flags the SFTP open flags: 1 read, 2 write, 4 append, 8 create, 0x10 truncate, 0x20
	 *            exclusive
	 */
	byte[] openFile(String path, UnsignedInteger32 flags, SftpFileAttributes attrs)
			throws PermissionDeniedException, FileNotFoundException, IOException;

	/**
	 * @return the number of bytes read; EOFException at the end of the file
	 */
	int readFile(byte[] handle, UnsignedInteger64 offset, byte[] buffer, int off, int len)
			throws InvalidHandleException, EOFException, IOException;

	void writeFile(byte[] handle, UnsignedInteger64 offset, byte[] data, int off, int len)
			throws InvalidHandleException, IOException;

	void closeFile(byte[] handle) throws InvalidHandleException, IOException;

	void removeFile(String path) throws PermissionDeniedException, IOException, FileNotFoundException;

	void renameFile(String oldpath, String newpath) throws PermissionDeniedException, FileNotFoundException, IOException;

	/**
	 * The directory that relative paths start from.
	 */
	String getDefaultPath() throws FileNotFoundException;

	void removeDirectory(String path) throws PermissionDeniedException, FileNotFoundException, IOException;

	void setFileAttributes(String path, SftpFileAttributes attrs)
			throws PermissionDeniedException, IOException, FileNotFoundException;

	void setFileAttributes(byte[] handle, SftpFileAttributes attrs)
			throws PermissionDeniedException, IOException, InvalidHandleException;

	SftpFile readSymbolicLink(String path)
			throws UnsupportedFileOperationException, FileNotFoundException, IOException, PermissionDeniedException;

	void createSymbolicLink(String link, String target)
			throws UnsupportedFileOperationException, FileNotFoundException, IOException, PermissionDeniedException;

	boolean fileExists(String path) throws IOException;

	String getRealPath(String path) throws IOException, FileNotFoundException;

	/**
	 * The path an open handle was opened with.
	 */
	String getPathForHandle(byte[] handle) throws InvalidHandleException;

	/**
	 * Called when the session ends: closes whatever is still open.
	 */
	void closeFilesystem();

	/**
	 * Lets the file system add attributes to a file event before it is sent to the listeners.
	 */
	void populateEvent(Event event);
}
