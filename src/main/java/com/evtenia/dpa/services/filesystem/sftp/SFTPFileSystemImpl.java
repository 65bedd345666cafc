package com.evtenia.dpa.services.filesystem.sftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceSharedFile;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.maverick.events.Event;
import com.maverick.sshd.Connection;
import com.maverick.sshd.SftpFile;
import com.maverick.sshd.SftpFileAttributes;
import com.maverick.sshd.platform.FileSystem;
import com.maverick.sshd.platform.InvalidHandleException;
import com.maverick.sshd.platform.PermissionDeniedException;
import com.maverick.sshd.platform.UnsupportedFileOperationException;
import com.maverick.util.UnsignedInteger32;
import com.maverick.util.UnsignedInteger64;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts the web user's ServiceFileSystem to the SSH server's FileSystem contract. Handles are
 * random UUID strings held as keys in openFiles, and each maps to an OpenSftpFile or an
 * OpenSftpDirectory.
 */
public class SFTPFileSystemImpl implements FileSystem {
	private static final Logger LOGGER = LoggerFactory.getLogger(SFTPFileSystemImpl.class);

	/**
	 * Handle strings are built from the default charset and looked up as US-ASCII text. This works
	 * because a UUID string holds only hex digits and dashes.
	 */
	private Map<String, OpenFile> openFiles = new HashMap<String, OpenFile>();
	private WebUserVO webUser = null;
	private WebUserSession webUserSession = null;
	private ServiceFileSystem fileSystem = null;
	private Integer bufferSize = null;

	/**
	 * creats a SFTPFileSystemImpl Object.
	 * 
	 * @param connection
	 * @param bufferSize
	 */
	public SFTPFileSystemImpl(Connection connection, int bufferSize) throws FileSystemException {
		// The connection must already carry the web user under this property name. Without it the
		// next line throws a NullPointerException.
		webUser = (WebUserVO) connection.getProperty("com.evtenia.dpa.services.webuser");
		fileSystem = webUser.getFileSystem();
		this.bufferSize = new Integer(bufferSize);
		webUserSession = WebUserSessionUtilities.getWebUserSession(connection);
	}

	/**
	 * closes the open files; handles that report success are dropped from the table
	 */
	public void closeFilesystem() {
		// Removal goes through the iterator, so the map can be changed while the loop runs.
		Iterator<String> i = openFiles.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			try {
				// With removeIfClosed false, closeFile returns true once it has closed the entry,
				// and the entry is then dropped here. Any exception leaves the entry in the map
				// and the loop goes on to the next handle.
				if (closeFile(key.getBytes(), false)) i.remove();
			} catch (Exception _ex) {

			}
		}
	}

	/**
	 * make a directory on a file system. The path specified as a string is the absolute
	 * path of the directory to create.
	 * 
	 * @param requestedPath
	 * @param attr
	 *            ignored
	 * @throws FileNotFoundException
	 * @throws PermissionDeniedException
	 *             if you are not authorized to make the directory
	 * @throws IOException
	 * @return boolean true if the directory is created, false if it already exists
	 */
	public boolean makeDirectory(String requestedPath, SftpFileAttributes attr) throws PermissionDeniedException, FileNotFoundException, IOException {
		String virtualPath = requestedPath;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			// The permission check runs before the existence check. A user without mkdir rights
			// gets denied even for a directory that already exists.
			if (!file.getServiceFileInfo().isMkDirAllowed()) {
				throw new PermissionDeniedException("Permission denied. ");
			}
			if (file.exists()) return false;
			file.mkdirs();
			// mkdirs' own result is ignored, and success is read back from the file's state.
			return file.exists();
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed to create directory " + virtualPath);
		}
	}

	/**
	 * Looks up the file or directory behind an open handle. An unknown handle throws
	 * InvalidHandleException, and a known handle of another type throws IOException.
	 */
	public SftpFileAttributes getFileAttributes(byte[] handleBytes) throws IOException, InvalidHandleException {
		String handle = getHandle(handleBytes);
		ServiceFile file = null;
		if (openFiles.containsKey(handle)) {
			OpenFile open = openFiles.get(handle);
			if (open instanceof OpenSftpFile) {
				file = ((OpenSftpFile) open).getFile();
			} else if (open instanceof OpenSftpDirectory) {
				file = ((OpenSftpDirectory) open).getFile();
			} else throw new IOException("Unexpected open file handle");
		} else throw new InvalidHandleException("The handle is invalid");
		String path = file.getServiceFileInfo().getVirtualPath();
		try {
			SftpFileAttributes attr = getDefaultPermissions(file);
			// The size goes through a decimal string because UnsignedInteger64 is built here from
			// text. For example, a length of 5000 becomes "5000".
			attr.setSize(new UnsignedInteger64(String.valueOf(file.length())));
			// SFTP times are unsigned 32-bit seconds, so milliseconds are divided by 1000 and
			// clamped. A pre-epoch time becomes 0, and anything past 0xFFFFFFFF is capped there.
			// For example, 1700000000123 ms gives 1700000000. Access and modify times are both set
			// to the modified time.
			long ts1 = file.getLastModifiedMillis() / 1000;
			if (ts1 < 0) ts1 = 0;
			else if (ts1 > 0xFFFFFFFFL) ts1 = 0xFFFFFFFFL;
			attr.setTimes(new UnsignedInteger64(ts1), new UnsignedInteger64(ts1));
			return attr;
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed getting file attributes for " + path);
		}
	}

	/**
	 * get the attributes for a file on the file system. The path specified as a string
	 * is the absolute path of the file to return. Only permissions, size and times are
	 * filled in.
	 */
	public SftpFileAttributes getFileAttributes(String requestedPath) throws IOException, FileNotFoundException {
		String path = requestedPath;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			path = file.getServiceFileInfo().getVirtualPath();
			if (!file.exists()) {
				throw new FileNotFoundException(path + " doesn't exist");
			}
			SftpFileAttributes attr = getDefaultPermissions(file);
			attr.setSize(new UnsignedInteger64(String.valueOf(file.length())));
			long ts1 = file.getLastModifiedMillis() / 1000;
			if (ts1 < 0) ts1 = 0;
			else if (ts1 > 0xFFFFFFFFL) ts1 = 0xFFFFFFFFL;
			attr.setTimes(new UnsignedInteger64(ts1), new UnsignedInteger64(ts1));
			return attr;
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed getting file attributes for " + path);
		}
	}

	/**
	 * get the attributes for the given file. Only permissions, size and times are
	 * filled in.
	 */
	public SftpFileAttributes getFileAttributes(ServiceFile file) throws IOException, FileNotFoundException {
		String path = file.getServiceFileInfo().getVirtualPath();
		try {
			if (!file.exists()) {
				throw new FileNotFoundException(path + " doesn't exist");
			}
			SftpFileAttributes attr = getDefaultPermissions(file);
			attr.setSize(new UnsignedInteger64(String.valueOf(file.length())));
			long ts1 = file.getLastModifiedMillis() / 1000;
			if (ts1 < 0) ts1 = 0;
			else if (ts1 > 0xFFFFFFFFL) ts1 = 0xFFFFFFFFL;
			attr.setTimes(new UnsignedInteger64(ts1), new UnsignedInteger64(ts1));
			return attr;
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed getting file attributes for " + path);
		}
	}

	/**
	 * Used for resources whose backing connection is down. It returns only the type and permission
	 * bits, with no size or times, so the disconnected resource is never touched.
	 */
	public SftpFileAttributes getFileAttributesDisconnected(ServiceFile file) throws IOException, FileNotFoundException {
		String path = file.getServiceFileInfo().getVirtualPath();
		try {
			return getDefaultPermissions(file);
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed getting file attributes for " + path);
		}
	}

	/**
	 * open a directory on a file system. The path specified as a string is the absolute
	 * path of the directory to open.
	 * 
	 * @param requestedPath
	 * @throws FileNotFoundException
	 * @throws PermissionDeniedException
	 * @throws IOException
	 * 
	 * @return byte[] the handle required to list directory entries
	 */
	public byte[] openDirectory(String requestedPath) throws PermissionDeniedException, FileNotFoundException, IOException {
		String path = requestedPath;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			path = file.getServiceFileInfo().getVirtualPath();
			if (!file.exists()) throw new FileNotFoundException(path + " does not exist");
			if (!file.isDirectory()) throw new IOException(path + " is not a directory");
			// The map key is the US-ASCII reading of the returned bytes, which matches the way
			// later calls decode the handle.
			byte[] handle = getHandle();
			openFiles.put(getHandle(handle), new OpenSftpDirectory(requestedPath, file));
			return handle;
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed to open directory " + path);
		}
	}

	/**
	 * A new handle is a random UUID as text, for example 36 bytes such as "xxxxxxxx-xxxx-...".
	 */
	private byte[] getHandle() {
		return UUID.randomUUID().toString().getBytes();
	}

	private String getHandle(byte[] handleBytes) throws UnsupportedEncodingException {
		return new String(handleBytes, "US-ASCII");
	}

	/**
	 * reads the list of files from an open directory, at most 100 entries per call. When
	 * there are no more files left to list an EOFException is thrown.
	 * 
	 * @param handleBytes
	 *            the handle of a directory previously opened with openDirectory()
	 * @throws InvalidHandleException
	 * @throws EOFException
	 * @throws IOException
	 * 
	 * @return SftpFile[] an array of the files in the directory
	 */
	public SftpFile[] readDirectory(byte[] handleBytes) throws InvalidHandleException, EOFException, IOException {
		String handle = getHandle(handleBytes);
		if (openFiles.containsKey(handle)) {
			OpenFile open = openFiles.get(handle);
			if (open instanceof OpenSftpDirectory) {
				OpenSftpDirectory dir = (OpenSftpDirectory) open;
				String path = dir.getPath();
				// Without list permission the folder reads as empty rather than raising an error.
				if (!dir.getFile().getServiceFileInfo().isListFolderAllowed()) throw new EOFException("There are no more files");
				int position = dir.getPosition();
				ServiceFile[] files = dir.getChildren();
				if (files == null) throw new IOException(SFTPFileSystemImplMessages.getBundleString("error.permission"));
				// The batch is capped at 100 entries. For example, with 250 children the calls
				// return 100, 100 and 50 entries, and then EOF.
				int numfiles = (files.length - position) < 100 ? (files.length - position) : 100;				
				if (numfiles > 0) {
					Vector<SftpFile> children = new Vector<SftpFile>();
					try {
						for (int i = 0; i < numfiles; i++) {
							ServiceFile file = files[position + i];
							// Entries that are neither files nor directories are skipped, but they
							// still count toward the position advance. Because of that, a batch
							// can return fewer entries than numfiles.
							if (files[(position + i)].isFile() || files[(position + i)].isDirectory()) {
								SftpFileAttributes stat;
								// Virtual and shared entries whose resource is not connected get
								// only their default permissions. This avoids touching the
								// unreachable backing store.
								if (((file instanceof ServiceVirtualFile)
										&& !((ServiceVirtualFile) file).getServiceFileInfo().isResourceConnected()) || ((file instanceof ServiceSharedFile)
										&& !((ServiceSharedFile) file).getServiceFileInfo().isResourceConnected())) {
									stat = getFileAttributesDisconnected(file);
								} else {
									stat = getFileAttributes(file);
								}
								children.add(new SftpFile(file.getName(), stat));
							}
						}
					} catch (FileSystemException _ex) {
						LOGGER.error(_ex.getMessage(), _ex);
						throw new IOException("Failed to read directory " + path);
					}
					// The position only moves forward after the whole batch succeeds. If the batch
					// fails, the same range is read again on the next call.
					dir.setPosition(position + numfiles);
					SftpFile[] entries = new SftpFile[children.size()];
					children.copyInto(entries);
					return entries;
				}
				throw new EOFException("There are no more files");
			}
			throw new InvalidHandleException("Handle is not an open directory");
		}
		throw new InvalidHandleException("The handle is invalid");
	}

	/**
	 * open a file on a file system. The path specified as a string is the absolute path
	 * of the file to be opened. The flags checked are read (1), write (2), append (4),
	 * create (8) and exclusive (0x20).
	 * 
	 * @param requestedPath
	 * @param openFlags
	 * @param attributes
	 *            ignored
	 * @throws PermissionDeniedException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 * @return returns a file handle to apply for file operations
	 */
	public byte[] openFile(String requestedPath, UnsignedInteger32 openFlags, SftpFileAttributes attributes) throws PermissionDeniedException, FileNotFoundException, IOException {
		// The bits follow SFTP open flags: 1 read, 2 write, 4 append, 8 create, 0x20 exclusive.
		int flags = openFlags.intValue();
		boolean READ = (flags & 1) > 0;
		boolean WRITE = (flags & 2) > 0;
		boolean APPEND = (flags & 4) > 0;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			String path = file.getServiceFileInfo().getVirtualPath();
			boolean exists = file.exists();
			if (exists) {
				if (file.isDirectory()) {
					throw new IOException(path + ": Access is denied");
				}
			}
			if (READ) {
				if (!file.getServiceFileInfo().isDownloadAllowed()) {
					throw new PermissionDeniedException("Permission denied");
				}
			}
			if (WRITE) {
				// Creating a new file needs write permission, while replacing an existing file
				// needs overwrite permission.
				if (!exists) {
					if (!file.getServiceFileInfo().isWriteAllowed()) throw new PermissionDeniedException("Permission denied");
				} else if (!file.getServiceFileInfo().isOverwriteAllowed()) {
					throw new PermissionDeniedException("Permission denied");
				}
			}
			if (APPEND) {
				if (!file.getServiceFileInfo().isAppendAllowed()) {
					throw new PermissionDeniedException("Permission denied");
				}
			}
			// The inbound directory and file name rules apply only when content will change.
			// Failures in them are reported as permission denied.
			if (WRITE || APPEND) {
				GSFTPService service = GSFTPService.getInstance();
				try {
					ServiceUtilities.validateInboundDirectoryRestriction(webUser, service, path);
				} catch (ServiceException _ex) {
					throw new PermissionDeniedException(_ex.getMessage());
				}
				try {
					ServiceUtilities.validateFileName(service, path);
				} catch (ServiceException _ex) {
					throw new PermissionDeniedException(_ex.getMessage());
				}

			}
			// 8 = create, 0x20 = exclusive
			if (!exists) {
				// Without the create flag, a missing file is an error. With both create and
				// exclusive set, an existing file is an error.
				if ((openFlags.longValue() & 8L) != 8L) throw new FileNotFoundException(path + " does not exist");
			} else {
				if (((openFlags.longValue() & 8L) == 8L) && ((openFlags.longValue() & 0x20L) == 0x20L)) {
					throw new IOException(path + " already exists");
				}
			}
			byte[] handle = getHandle();
			OpenSftpFile open = new OpenSftpFile(file, openFlags, requestedPath, bufferSize, webUserSession);
			// The handle is registered before its stream is opened. If opening the stream fails,
			// the entry stays in the map.
			openFiles.put(getHandle(handle), open);
			// Read takes priority. A read+write open gets only an input stream, so writeFile on
			// that handle then fails with "not opened for writing".
			if (READ) open.openInputStream();
			else if (WRITE || APPEND) open.openOutputStream();
			return handle;
		} catch (FileSystemException _ex) {
			throw new IOException(_ex.getMessage());
		}
	}

	/**
	 * Read from a file on the file system that has already been successfully opened.
	 * 
	 * @param handleBytes
	 *            the handle of file previously opened with openFile()
	 * @param offset
	 *            the file offset, applied on the first access only
	 * @param buffer
	 *            the buffer to read into
	 * @param off
	 *            the start position in the buffer
	 * @param len
	 *            the number of bytes to read
	 * @throws InvalidHandleException
	 * @throws EOFException
	 * @throws IOException
	 * 
	 * @return int the number of bytes read
	 */
	public int readFile(byte[] handleBytes, UnsignedInteger64 offset, byte[] buffer, int off, int len) throws InvalidHandleException, EOFException, IOException {
		String handle = getHandle(handleBytes);
		if (openFiles.containsKey(handle)) {
			OpenFile open = openFiles.get(handle);
			if (open instanceof OpenSftpFile) {
				OpenSftpFile openFile = (OpenSftpFile) open;
				if ((openFile.getFlags().longValue() & 1L) != 1L) throw new InvalidHandleException("The file handle was not opened for reading");
				// The client's offset is applied only on the first read. Later reads continue
				// sequentially, and their offsets are ignored.
				if (openFile.isFirstAccess()) {
					openFile.setOffset(offset.longValue());
					openFile.setFirstAccess(false);
				}
				InputStream inputStream = openFile.getInputStream();
				if (inputStream != null) {
					int read = FileSystemUtilities.readFully(inputStream, buffer, off, len);
					// A negative count from readFully means end of file. It becomes EOFException,
					// as the SFTP contract expects.
					if (read < 0) throw new EOFException("The file is EOF");
					return read;
				}
				throw new InvalidHandleException("The file handle was not opened for reading");
			}
			throw new InvalidHandleException("Handle is not an open file");
		}
		throw new InvalidHandleException("The handle is invalid");
	}

	/**
	 * Write data to a file on the file system that has already been successfully opened.
	 * 
	 * @param handleBytes
	 *            the handle of file previously opened with openFile()
	 * @param offset
	 *            the file offset of the data
	 * @param data
	 *            the data to write
	 * @param off
	 *            the offset in the data buffer to start writing from
	 * @param len
	 *            the length of the data to write
	 * @throws InvalidHandleException
	 * @throws IOException
	 */
	public void writeFile(byte[] handleBytes, UnsignedInteger64 offset, byte[] data, int off, int len) throws InvalidHandleException, IOException {
		String handle = getHandle(handleBytes);
		if (openFiles.containsKey(handle)) {
			OpenFile open = openFiles.get(handle);
			if (open instanceof OpenSftpFile) {
				OpenSftpFile openFile = (OpenSftpFile) open;
				// Every write passes its own offset to the stream for the size check. The stream
				// itself only appends, so out-of-order offsets are not honored.
				long pos = offset.longValue();
				if ((openFile.getFlags().longValue() & 2L) != 2L) throw new InvalidHandleException("The file was not opened for writing");
				if (openFile.isFirstAccess()) {
					openFile.setOffset(offset.longValue());
					openFile.setFirstAccess(false);
				}
				try {
					SFTPOutputStream outputStream = openFile.getOutputStream();
					if (outputStream != null) outputStream.write(pos, data, off, len);
					else throw new InvalidHandleException("The file was not opened for writing");
				} catch (IOException _ex) {
					// Write failures, including the max-upload-size error, are wrapped in
					// SFTPFileSystemException.
					throw new SFTPFileSystemException(_ex);
				}
			} else {
				throw new InvalidHandleException("Handle is not an open file");
			}
		} else {
			throw new InvalidHandleException("The handle is invalid");
		}
	}

	/**
	 * close a file that has been previously opened by openFile() or openDirectory().
	 * 
	 * @param handleBytes
	 *            the handle of file to close
	 * @throws InvalidHandleException
	 * @throws IOException
	 */
	public void closeFile(byte[] handleBytes) throws InvalidHandleException, IOException {
		closeFile(handleBytes, true);
	}

	/**
	 * With removeIfClosed true the entry leaves the map and false is returned. With false the
	 * entry stays and true is returned, so the caller can remove it itself. Directories need no
	 * close step.
	 */
	private boolean closeFile(byte[] handleBytes, boolean removeIfClosed) throws InvalidHandleException, IOException {
		String handle = getHandle(handleBytes);
		if (openFiles.containsKey(handle)) {
			OpenFile open = openFiles.get(handle);
			if (open instanceof OpenSftpDirectory) {
				if (removeIfClosed) {
					openFiles.remove(handle);
					return false;
				}
				return true;
			} else if (open instanceof OpenSftpFile) {
				OpenSftpFile openFile = (OpenSftpFile) open;
				openFile.close();
				if (removeIfClosed) {
					openFiles.remove(handle);
					return false;
				}
				return true;
			} else {
				throw new InvalidHandleException("Internal server error");
			}
		} else {
			throw new InvalidHandleException("The handle is invalid");
		}
	}

	/**
	 * remove a file from a file system. The path specified as a string is the absolute
	 * path of the file to remove.
	 * 
	 * @param requestedPath
	 * @throws PermissionDeniedException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void removeFile(String requestedPath) throws PermissionDeniedException, IOException, FileNotFoundException {
		String path = requestedPath;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			path = file.getServiceFileInfo().getVirtualPath();
			if (!file.getServiceFileInfo().isDeleteFileAllowed()) {
				throw new PermissionDeniedException("Permission denied. ");
			}
			// The permission check comes before the existence check, so a denied user cannot learn
			// whether the path exists.
			if (!file.exists()) throw new FileNotFoundException(path + " does not exist");
			try {
				if (file.isFile()) {
					if (!file.delete()) throw new IOException("Failed to delete " + path);
				} else throw new IOException(path + " is a directory, use remove directory command to remove");
			} catch (SecurityException _ex) {
				throw new PermissionDeniedException("Permission denied");
			}
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed to delete " + path);
		}
	}

	/**
	 * rename a file on the file system. The oldpath and newpath are specified as strings
	 * which are the absolute path of the file.
	 * 
	 * @param oldpath
	 * @param newpath
	 * @throws PermissionDeniedException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void renameFile(String oldpath, String newpath) throws PermissionDeniedException, FileNotFoundException, IOException {
		String path = oldpath;
		try {
			ServiceFile file = fileSystem.getFile(oldpath);
			path = file.getServiceFileInfo().getVirtualPath();
			if (!file.exists()) {
				throw new FileNotFoundException(path + " does not exist");
			}
			if (file.isFile()) {
				if (!file.getServiceFileInfo().isRenameFileAllowed()) {
					throw new PermissionDeniedException("Permission denied. ");
				}
			}
			if (file.isDirectory()) {
				if (!file.getServiceFileInfo().isRenameDirAllowed()) {
					throw new PermissionDeniedException("Permission denied. ");
				}
			}
			ServiceFile newFile = fileSystem.getFile(newpath);
			String newPath = newFile.getServiceFileInfo().getVirtualPath();
			if (file.isFile()) {
				GSFTPService service = GSFTPService.getInstance();
				try {
					ServiceUtilities.validateInboundDirectoryRestriction(webUser, service, newPath);
					ServiceUtilities.validateFileName(service, newPath);
				} catch (ServiceException _ex) {
					throw new PermissionDeniedException(_ex.getMessage());
				}
			}
			// An existing target is never overwritten.
			if (newFile.exists()) throw new IOException(newPath + " already exists");
			if (!ServiceFileSystemUtilities.rename(file, newFile)) {
				throw new IOException("Failed to rename file " + path);
			}
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed to rename file " + path);
		}
	}

	/**
	 * get the default or current directory path, which is always the root.
	 * 
	 * @throws FileNotFoundException
	 */
	public String getDefaultPath() throws FileNotFoundException {
		return "/";
	}

	/**
	 * remove an empty directory from the file system. The path specified as a string is
	 * the absolute path of the directory to remove.
	 * 
	 * @param requestedPath
	 * @throws PermissionDeniedException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void removeDirectory(String requestedPath) throws PermissionDeniedException, FileNotFoundException, IOException {
		String path = requestedPath;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			path = file.getServiceFileInfo().getVirtualPath();
			if (!file.getServiceFileInfo().isDeleteDirectoryAllowed()) {
				throw new PermissionDeniedException("Permission denied. ");
			}
			// The directory test comes before the existence test, so a missing path reports "is
			// not a directory".
			if (!file.isDirectory()) throw new IOException(path + " is not a directory");
			if (!file.exists()) throw new FileNotFoundException(path + " does not exist");
			ServiceFile[] files = file.listFiles();
			// Only empty directories are removed. A non-empty one fails instead of being deleted
			// recursively.
			if (files.length != 0) throw new IOException(path + " is not an empty directory");
			if (!file.delete()) throw new IOException("Failed to remove directory " + path);
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("Failed to remove directory " + path);
		}
	}

	/**
	 * setting file attributes by path is not supported; the call is ignored.
	 * 
	 * @param path
	 * @param attrs
	 */
	public void setFileAttributes(String path, SftpFileAttributes attrs) throws PermissionDeniedException, IOException, FileNotFoundException {
	}

	/**
	 * setting attributes on an open file is not supported; the call is ignored.
	 * 
	 * @param handle
	 * @param attrs
	 */
	public void setFileAttributes(byte[] handle, SftpFileAttributes attrs) throws PermissionDeniedException, IOException, InvalidHandleException {
	}

	/**
	 * symbolic links are not supported; always throws.
	 * 
	 * @param path
	 * @throws UnsupportedFileOperationException
	 */
	public SftpFile readSymbolicLink(String path) throws UnsupportedFileOperationException, FileNotFoundException, IOException, PermissionDeniedException {
		throw new UnsupportedFileOperationException(""
				+ "Symbolic links are not supported by the "
				+ "Virtual File System");
	}

	/**
	 * symbolic links are not supported; always throws.
	 * 
	 * @param link
	 * @param target
	 * @throws UnsupportedFileOperationException
	 */
	public void createSymbolicLink(String link, String target) throws UnsupportedFileOperationException, FileNotFoundException, IOException,
			PermissionDeniedException {
		throw new UnsupportedFileOperationException("Symbolic links are not supported by the "
				+ "Virtual File System");
	}

	/**
	 * determine if a file exists on the file system. The path specified as a string is
	 * the absolute path of the file to check.
	 * 
	 * @param requestedPath
	 * @throws IOException
	 * @return boolean true if file exists
	 */
	public boolean fileExists(String requestedPath) throws IOException {
		String path = requestedPath;
		try {
			ServiceFile file = fileSystem.getFile(requestedPath);
			path = file.getServiceFileInfo().getVirtualPath();
			return file.exists();
		} catch (FileSystemException _ex) {
			LOGGER.error(_ex.getMessage(), _ex);
			throw new IOException("File exists check failed for " + path);
		}
	}

	/**
	 * get the canonical absolute path for a path on the file system.
	 * 
	 * @param path
	 * @throws FileNotFoundException
	 * @throws IOException
	 * 
	 * @return String the real path of the file
	 */
	public String getRealPath(String path) throws IOException, FileNotFoundException {
		return fileSystem.canonicalize(path);
	}

	public String getPathForHandle(byte[] handleBytes) throws InvalidHandleException {
		// This decodes the handle with the default charset, not US-ASCII. For UUID handles the
		// result is the same.
		Object o = openFiles.get(new String(handleBytes));
		if (o == null) throw new InvalidHandleException("");
		return ((OpenFile) o).getPath();
	}

	private SftpFileAttributes getDefaultPermissions(ServiceFile f) throws FileSystemException {
		SftpFileAttributes attr = new SftpFileAttributes(DPASettings.getCurrentSettings().getCharacterEncoding());
		// 511 is octal 0777, giving rwx to everyone. 0x4000 marks a directory and 0x8000 a regular
		// file. These bits are fixed, not the user's real rights.
		attr.setPermissions(new UnsignedInteger32(511 | (f.isDirectory() ? 0x4000 : 0x8000)));
		return attr;
	}

	public ServiceFileSystem getFileSystem() {
		return fileSystem;
	}

	public void populateEvent(Event event) {

	}

}
