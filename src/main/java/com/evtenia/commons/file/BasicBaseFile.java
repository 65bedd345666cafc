package com.evtenia.commons.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A {@link BaseFile} on the local disk without any domain or permission checks, for files that
 * the server itself keeps, such as key rings.
 */
public class BasicBaseFile implements BaseFile {

	private final File file;
	private BaseFile baseDir = null;
	private TransferInfo transferInfo = null;

	public BasicBaseFile(String path) {
		this(new File(path));
	}

	public BasicBaseFile(File file) {
		this.file = file;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	@Override
	public String getCanonicalPath() throws FileSystemException {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	public String getExtension() {
		// The text after the last dot: "a.tar.gz" gives "gz", "README" gives "", and ".profile"
		// gives "profile".
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	@Override
	public String getNameWithoutExtension() {
		// Matches getExtension, so ".profile" gives "" here.
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	@Override
	public String getSeparator() {
		return File.separator;
	}

	@Override
	public char getSeparatorChar() {
		return File.separatorChar;
	}

	@Override
	public BaseFile getParentFile() {
		// Made absolute first, so a relative name like "a.txt" still has a parent; null comes only
		// at a root.
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? null : new BasicBaseFile(parent);
	}

	@Override
	public BaseFile resolve(String path) {
		return new BasicBaseFile(new File(file, path));
	}

	@Override
	public BaseFile[] listFiles() throws FileSystemException {
		return list(false);
	}

	@Override
	public BaseFile[] listDirs() throws FileSystemException {
		return list(true);
	}

	private BaseFile[] list(boolean dirsOnly) throws FileSystemException {
		// listFiles returns null for a non-folder or a read error; that becomes an exception,
		// never an empty list.
		File[] files = file.listFiles();
		if (files == null) {
			throw new FileSystemException("Unable to list the folder " + file.getPath());
		}
		List<BaseFile> list = new ArrayList<BaseFile>(files.length);
		for (File child : files) {
			// Without dirsOnly, folders are listed along with files.
			if (!dirsOnly || child.isDirectory()) {
				list.add(new BasicBaseFile(child));
			}
		}
		return list.toArray(new BaseFile[list.size()]);
	}

	@Override
	public BaseFile getBaseDir() {
		return baseDir;
	}

	@Override
	public void setBaseDir(BaseFile baseDir) {
		this.baseDir = baseDir;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public boolean isExists() {
		return file.exists();
	}

	@Override
	public boolean isFile() {
		return file.isFile();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return file.isHidden();
	}

	@Override
	public boolean canRead() {
		return file.canRead();
	}

	@Override
	public boolean canWrite() {
		return file.canWrite();
	}

	@Override
	public long length() {
		return file.length();
	}

	@Override
	public long getSize() {
		return file.length();
	}

	@Override
	public long getLastModifiedMillis() {
		return file.lastModified();
	}

	@Override
	public String getLastModifiedDate() {
		// Uses the local time zone; a file that is not there has time 0 and shows the start of
		// 1970 in local time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
	}

	@Override
	public boolean setLastModified(long time) {
		return file.setLastModified(time);
	}

	@Override
	public void createNewFile() throws FileSystemException {
		try {
			// createNewFile returns false when the file exists, which is reported here as an error
			// rather than a result.
			if (!file.createNewFile()) {
				throw new FileSystemException("The file " + file.getPath() + " already exists");
			}
		} catch (IOException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	public boolean mkdir() {
		return file.mkdir();
	}

	@Override
	public boolean mkdirs() {
		return file.mkdirs();
	}

	@Override
	public boolean delete() {
		return file.delete();
	}

	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException {
		// Only the target's absolute path is used, read as a path on the local disk whatever kind
		// of file the target is.
		return file.renameTo(new File(target.getAbsolutePath()));
	}

	@Override
	public boolean trySharedLock() throws FileSystemException {
		// A shared lock needs a channel open for reading, so mode "r" is enough.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel()) {
			// tryLock returns null while another program holds a conflicting lock; a lock held in
			// this JVM throws OverlappingFileLockException instead.
			FileLock lock = channel.tryLock(0L, Long.MAX_VALUE, true);
			if (lock == null) {
				return false;
			}
			// Released at once, so true only says that no conflicting lock was held at that
			// moment.
			lock.release();
			return true;
		} catch (IOException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Opens the file for reading from the options' offset.
	 */
	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException {
		// An offset of 0 or less reads from the start.
		if (options == null || options.getOffset() <= 0) {
			return getInputStream();
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		raf.seek(options.getOffset());
		return Channels.newInputStream(raf.getChannel());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	/**
	 * Opens the file for writing: appending, from the options' offset, or replacing it.
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException {
		if (options == null) {
			return getOutputStream();
		}
		if (options.getOffset() > 0) {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Cuts the file to the offset first: 100 bytes with offset 40 keeps bytes 0 to 39 and
			// writing goes on at 40; append is ignored here.
			raf.setLength(options.getOffset());
			raf.seek(options.getOffset());
			return Channels.newOutputStream(raf.getChannel());
		}
		return new FileOutputStream(file, options.isAppend());
	}

	@Override
	public TransferInfo getTransferInfo() {
		return transferInfo;
	}

	@Override
	public void setTransferInfo(TransferInfo transferInfo) {
		this.transferInfo = transferInfo;
	}

	@Override
	public boolean isLocalFile() {
		return true;
	}

	@Override
	public boolean isSMBNetworkFile() {
		return false;
	}

	@Override
	public boolean isNativeNetworkFile() {
		return false;
	}

	@Override
	public boolean isJnqNetworkFile() {
		return false;
	}

	@Override
	public boolean isGoDriveFile() {
		return false;
	}

	@Override
	public boolean isAmazonS3File() {
		return false;
	}

	@Override
	public boolean isAzureFile() {
		return false;
	}

	@Override
	public boolean isWebDAVFile() {
		return false;
	}

	@Override
	public boolean isFTPFile() {
		return false;
	}

	@Override
	public boolean isSFTPFile() {
		return false;
	}

	@Override
	public boolean isAgentFile() {
		return false;
	}

	@Override
	public boolean isSOAPFile() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal by absolute path, not canonical path, so "a/../b" and "b" differ; baseDir and
		// transferInfo are not compared.
		return obj instanceof BasicBaseFile && file.getAbsoluteFile().equals(((BasicBaseFile) obj).file.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		return file.getAbsoluteFile().hashCode();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
