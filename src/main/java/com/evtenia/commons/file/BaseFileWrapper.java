package com.evtenia.commons.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link BaseFile} that hands every call to another one. Subclasses set {@link #wrappedFile}
 * and change the calls that differ.
 */
public abstract class BaseFileWrapper implements BaseFile {

	/** The file that calls are handed to. */
	protected BaseFile wrappedFile = null;

	/**
	 * Null until a subclass sets the field; every delegating call but toString then throws
	 * NullPointerException.
	 */
	public BaseFile getWrappedFile() {
		return wrappedFile;
	}

	@Override
	public String getName() {
		return wrappedFile.getName();
	}

	@Override
	public String getPath() {
		return wrappedFile.getPath();
	}

	@Override
	public String getAbsolutePath() {
		return wrappedFile.getAbsolutePath();
	}

	@Override
	public String getCanonicalPath() throws FileSystemException {
		return wrappedFile.getCanonicalPath();
	}

	@Override
	public String getExtension() {
		return wrappedFile.getExtension();
	}

	@Override
	public String getNameWithoutExtension() throws FileSystemException {
		return wrappedFile.getNameWithoutExtension();
	}

	@Override
	public String getSeparator() {
		return wrappedFile.getSeparator();
	}

	@Override
	public char getSeparatorChar() {
		return wrappedFile.getSeparatorChar();
	}

	/**
	 * Results of getParentFile, resolve, listFiles and listDirs come straight from the wrapped
	 * file, so they are not wrapped and skip a subclass's overrides.
	 */
	@Override
	public BaseFile getParentFile() throws FileSystemException {
		return wrappedFile.getParentFile();
	}

	@Override
	public BaseFile resolve(String path) throws FileSystemException {
		return wrappedFile.resolve(path);
	}

	@Override
	public BaseFile[] listFiles() throws FileSystemException {
		return wrappedFile.listFiles();
	}

	@Override
	public BaseFile[] listDirs() throws FileSystemException {
		return wrappedFile.listDirs();
	}

	@Override
	public BaseFile getBaseDir() {
		return wrappedFile.getBaseDir();
	}

	/**
	 * The base folder is kept by the wrapped file, so setting it here changes it for everyone
	 * holding that file.
	 */
	@Override
	public void setBaseDir(BaseFile baseDir) {
		wrappedFile.setBaseDir(baseDir);
	}

	@Override
	public boolean exists() throws FileSystemException {
		return wrappedFile.exists();
	}

	@Override
	public boolean isExists() throws FileSystemException {
		return wrappedFile.isExists();
	}

	@Override
	public boolean isFile() throws FileSystemException {
		return wrappedFile.isFile();
	}

	@Override
	public boolean isDirectory() throws FileSystemException {
		return wrappedFile.isDirectory();
	}

	@Override
	public boolean isHidden() throws FileSystemException {
		return wrappedFile.isHidden();
	}

	@Override
	public boolean canRead() throws FileSystemException {
		return wrappedFile.canRead();
	}

	@Override
	public boolean canWrite() throws FileSystemException {
		return wrappedFile.canWrite();
	}

	@Override
	public long length() throws FileSystemException {
		return wrappedFile.length();
	}

	@Override
	public long getSize() throws FileSystemException {
		return wrappedFile.getSize();
	}

	@Override
	public long getLastModifiedMillis() throws FileSystemException {
		return wrappedFile.getLastModifiedMillis();
	}

	@Override
	public String getLastModifiedDate() throws FileSystemException {
		return wrappedFile.getLastModifiedDate();
	}

	@Override
	public boolean setLastModified(long time) throws FileSystemException {
		return wrappedFile.setLastModified(time);
	}

	@Override
	public void createNewFile() throws FileSystemException {
		wrappedFile.createNewFile();
	}

	@Override
	public boolean mkdir() throws FileSystemException {
		return wrappedFile.mkdir();
	}

	@Override
	public boolean mkdirs() throws FileSystemException {
		return wrappedFile.mkdirs();
	}

	@Override
	public boolean delete() throws FileSystemException {
		return wrappedFile.delete();
	}

	/**
	 * The target is handed on as given, which may itself be a wrapper.
	 */
	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException {
		return wrappedFile.renameTo(target);
	}

	@Override
	public boolean trySharedLock() throws FileSystemException {
		return wrappedFile.trySharedLock();
	}

	/**
	 * Streams come from the wrapped file directly; a subclass that must see reads or writes has to
	 * override these.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return wrappedFile.getInputStream();
	}

	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException {
		return wrappedFile.getInputStream(options);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return wrappedFile.getOutputStream();
	}

	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		return wrappedFile.getOutputStream(options);
	}

	/**
	 * Transfer information lives on the wrapped file, as the base folder does.
	 */
	@Override
	public TransferInfo getTransferInfo() {
		return wrappedFile.getTransferInfo();
	}

	@Override
	public void setTransferInfo(TransferInfo transferInfo) {
		wrappedFile.setTransferInfo(transferInfo);
	}

	/**
	 * A wrapper reports the kind of the file it wraps, not a kind of its own.
	 */
	@Override
	public boolean isLocalFile() {
		return wrappedFile.isLocalFile();
	}

	@Override
	public boolean isSMBNetworkFile() {
		return wrappedFile.isSMBNetworkFile();
	}

	@Override
	public boolean isNativeNetworkFile() {
		return wrappedFile.isNativeNetworkFile();
	}

	@Override
	public boolean isJnqNetworkFile() {
		return wrappedFile.isJnqNetworkFile();
	}

	@Override
	public boolean isGoDriveFile() {
		return wrappedFile.isGoDriveFile();
	}

	@Override
	public boolean isAmazonS3File() {
		return wrappedFile.isAmazonS3File();
	}

	@Override
	public boolean isAzureFile() {
		return wrappedFile.isAzureFile();
	}

	@Override
	public boolean isWebDAVFile() {
		return wrappedFile.isWebDAVFile();
	}

	@Override
	public boolean isFTPFile() {
		return wrappedFile.isFTPFile();
	}

	@Override
	public boolean isSFTPFile() {
		return wrappedFile.isSFTPFile();
	}

	@Override
	public boolean isAgentFile() {
		return wrappedFile.isAgentFile();
	}

	@Override
	public boolean isSOAPFile() {
		return wrappedFile.isSOAPFile();
	}

	/**
	 * String.valueOf prints "null" instead of throwing while nothing is wrapped.
	 */
	@Override
	public String toString() {
		return String.valueOf(wrappedFile);
	}
}
