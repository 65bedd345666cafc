package com.evtenia.commons.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or folder on any of the file systems the server reaches: local disk, network shares,
 * cloud storage, agents, FTP/SFTP servers and the service (virtual) file systems. The is...File
 * methods tell which kind it is.
 */
public interface BaseFile extends FileInterface {

	String getName();

	String getPath();

	String getAbsolutePath();

	String getCanonicalPath() throws FileSystemException;

	/**
	 * Returns the extension, the text after the last dot of the name.
	 */
	String getExtension();

	String getNameWithoutExtension() throws FileSystemException;

	String getSeparator();

	char getSeparatorChar();

	BaseFile getParentFile() throws FileSystemException;

	/**
	 * Returns the file at the given path below this folder.
	 */
	BaseFile resolve(String path) throws FileSystemException;

	BaseFile[] listFiles() throws FileSystemException;

	/**
	 * Returns the sub folders of this folder.
	 */
	BaseFile[] listDirs() throws FileSystemException;

	/**
	 * Returns the folder that relative names are resolved against.
	 */
	BaseFile getBaseDir();

	/**
	 * Changes which folder relative names resolve against; it does not move the file.
	 */
	void setBaseDir(BaseFile baseDir);

	boolean exists() throws FileSystemException;

	boolean isExists() throws FileSystemException;

	boolean isFile() throws FileSystemException;

	boolean isDirectory() throws FileSystemException;

	boolean isHidden() throws FileSystemException;

	boolean canRead() throws FileSystemException;

	boolean canWrite() throws FileSystemException;

	long length() throws FileSystemException;

	long getSize() throws FileSystemException;

	long getLastModifiedMillis() throws FileSystemException;

	/**
	 * Returns the last modification time as text.
	 */
	String getLastModifiedDate() throws FileSystemException;

	/**
	 * Takes milliseconds since the epoch, as getLastModifiedMillis returns.
	 */
	boolean setLastModified(long time) throws FileSystemException;

	void createNewFile() throws FileSystemException;

	boolean mkdir() throws FileSystemException;

	boolean mkdirs() throws FileSystemException;

	boolean delete() throws FileSystemException;

	/**
	 * The target is another BaseFile; BasicBaseFile uses only its absolute path.
	 */
	boolean renameTo(BaseFile target) throws FileSystemException;

	/**
	 * Tries to take a shared lock on the file, to see that nobody writes it.
	 */
	boolean trySharedLock() throws FileSystemException;

	InputStream getInputStream() throws IOException;

	/**
	 * The options can start reading part way in, at an offset.
	 */
	InputStream getInputStream(InputStreamOptions options) throws IOException;

	OutputStream getOutputStream() throws IOException;

	/**
	 * The options choose between appending, writing from an offset and replacing the file.
	 */
	OutputStream getOutputStream(OutputStreamOptions options) throws IOException;

	/**
	 * Returns what is recorded about the transfer that streams of this file take part in.
	 */
	TransferInfo getTransferInfo();

	void setTransferInfo(TransferInfo transferInfo);

	boolean isLocalFile();

	boolean isSMBNetworkFile();

	boolean isNativeNetworkFile();

	boolean isJnqNetworkFile();

	boolean isGoDriveFile();

	boolean isAmazonS3File();

	boolean isAzureFile();

	boolean isWebDAVFile();

	boolean isFTPFile();

	boolean isSFTPFile();

	boolean isAgentFile();

	boolean isSOAPFile();
}
