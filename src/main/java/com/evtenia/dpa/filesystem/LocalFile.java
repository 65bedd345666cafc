package com.evtenia.dpa.filesystem;

import com.evtenia.commons.bandwidth.BandwidthThrottleInputStream;
import com.evtenia.commons.bandwidth.BandwidthThrottleOutputStream;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;

/**
 * A file of the server's own file system, seen by users of the given domains. Streams can skip to
 * an offset, decrypt or encrypt the file of an encrypted folder, lock the file while it is in use
 * and count the bytes for bandwidth limits.
 */
public class LocalFile implements BaseFile, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * How long to wait between tries for a lock that another process holds.
	 */
	private static final long LOCK_RETRY_MILLIS = 250;

	private File file = null;
	/**
	 * The path as given; a relative one names the file under the home folder (GAFileUtilities.resolveFile).
	 */
	private File path = null;
	private int[] domainIds = null;
	private BaseFile baseDir = null;
	private TransferInfo transferInfo = null;

	public LocalFile(int domainId, File file)
	{
		this(new int[] { domainId }, file);
	}

	public LocalFile(int domainId, String path)
	{
		this(new int[] { domainId }, new File(path));
	}

	public LocalFile(int[] domainIds, File file)
	{
		this.domainIds = domainIds;
		this.path = file;
		this.file = GAFileUtilities.resolveFile(file.getPath());
	}

	public LocalFile(int[] domainIds, String path)
	{
		this(domainIds, new File(path));
	}

	public LocalFile(int domainId, File parent, String name)
	{
		this(new int[] { domainId }, new File(parent, name));
	}

	public LocalFile(int domainId, String parent, String name)
	{
		this(new int[] { domainId }, new File(parent, name));
	}

	public LocalFile(int[] domainIds, File parent, String name)
	{
		this(domainIds, new File(parent, name));
	}

	public LocalFile(int[] domainIds, String parent, String name)
	{
		this(domainIds, new File(parent, name));
	}

	public LocalFile(int[] domainIds, LocalFile parent, String name)
	{
		// An empty path is the home folder (java.io would put its files in the root).
		this(domainIds, new File(parent.path.getPath().isEmpty() ? parent.file : parent.path, name));
	}

	/**
	 * Makes the object for a file found under this one (a listed or resolved file); subclasses
	 * return their own kind.
	 */
	protected BaseFile createChild(int[] domainIds, File file) throws FileSystemException
	{
		return new LocalFile(domainIds, file);
	}

	/**
	 * Makes the object for the named file in the given folder; subclasses return their own kind.
	 */
	protected BaseFile createChild(int[] domainIds, LocalFile parent, String name) throws FileSystemException
	{
		return new LocalFile(domainIds, parent, name);
	}

	/**
	 * @return the java.io file that is opened: a relative path's under the home folder
	 * @throws FileSystemException declared for file systems where the path is not a local file
	 */
	public File getWrappedFile() throws FileSystemException
	{
		return file;
	}

	/**
	 * The java.io file, for subclasses.
	 */
	protected File file()
	{
		return file;
	}

	/**
	 * The domains whose users may see the file.
	 */
	public int[] getDomainIds()
	{
		return domainIds;
	}

	public void setDomainIds(int[] domainIds)
	{
		this.domainIds = domainIds;
	}

	@Override
	public String getName()
	{
		return file.getName();
	}

	@Override
	public String getPath()
	{
		return path.getPath();
	}

	@Override
	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}

	@Override
	public String getCanonicalPath() throws FileSystemException
	{
		try
		{
			return file.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * @throws FileSystemException declared for file systems that must look the path up
	 */
	public boolean isAbsolute() throws FileSystemException
	{
		return path.isAbsolute();
	}

	/**
	 * The part of the name after the last '.'; empty when there is none.
	 */
	@Override
	public String getExtension()
	{
		String name = getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	@Override
	public String getNameWithoutExtension() throws FileSystemException
	{
		String name = getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? name : name.substring(0, i);
	}

	@Override
	public String getSeparator()
	{
		return File.separator;
	}

	@Override
	public char getSeparatorChar()
	{
		return File.separatorChar;
	}

	/**
	 * The folder holding the file; null for a root.
	 */
	@Override
	public BaseFile getParentFile() throws FileSystemException
	{
		File parent = path.getParentFile();
		if (parent == null && !path.isAbsolute() && !path.getPath().isEmpty())
			parent = new File("");
		return parent == null ? null : createChild(domainIds, parent);
	}

	/**
	 * An absolute path names its file; a relative one goes down from this folder one name at a
	 * time, each file made from its folder (an empty path is this folder).
	 */
	@Override
	public BaseFile resolve(String path) throws FileSystemException
	{
		File f = new File(path);
		if (f.isAbsolute())
			return createChild(domainIds, f);
		BaseFile current = this;
		for (String name : path.split("/"))
			if (!name.isEmpty())
				current = createChild(domainIds, (LocalFile) current, name);
		return current;
	}

	@Override
	public BaseFile[] listFiles() throws FileSystemException
	{
		File[] files = file.listFiles();
		if (files == null)
			return null;
		BaseFile[] list = new BaseFile[files.length];
		for (int i = 0; i < files.length; i++)
			list[i] = createChild(domainIds, files[i]);
		return list;
	}

	/**
	 * The folders in this folder.
	 */
	@Override
	public BaseFile[] listDirs() throws FileSystemException
	{
		File[] files = file.listFiles(File::isDirectory);
		if (files == null)
			return null;
		BaseFile[] list = new BaseFile[files.length];
		for (int i = 0; i < files.length; i++)
			list[i] = createChild(domainIds, files[i]);
		return list;
	}

	/**
	 * The folder that relative paths were resolved against; a file of this file system.
	 */
	@Override
	public LocalFile getBaseDir()
	{
		return (LocalFile) baseDir;
	}

	@Override
	public void setBaseDir(BaseFile baseDir)
	{
		this.baseDir = baseDir;
	}

	@Override
	public boolean exists() throws FileSystemException
	{
		return file.exists();
	}

	@Override
	public boolean isExists() throws FileSystemException
	{
		return file.exists();
	}

	@Override
	public boolean isFile() throws FileSystemException
	{
		return file.isFile();
	}

	@Override
	public boolean isDirectory() throws FileSystemException
	{
		return file.isDirectory();
	}

	@Override
	public boolean isHidden() throws FileSystemException
	{
		return file.isHidden();
	}

	@Override
	public boolean canRead() throws FileSystemException
	{
		return file.canRead();
	}

	@Override
	public boolean canWrite() throws FileSystemException
	{
		return file.canWrite();
	}

	@Override
	public long length() throws FileSystemException
	{
		return file.length();
	}

	@Override
	public long getSize() throws FileSystemException
	{
		return file.length();
	}

	@Override
	public long getLastModifiedMillis() throws FileSystemException
	{
		return file.lastModified();
	}

	/**
	 * The time of the last change, in the server's timestamp format.
	 */
	@Override
	public String getLastModifiedDate() throws FileSystemException
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(file.lastModified()));
	}

	@Override
	public boolean setLastModified(long time) throws FileSystemException
	{
		return file.setLastModified(time);
	}

	@Override
	public void createNewFile() throws FileSystemException
	{
		try
		{
			if (!file.createNewFile() && !file.isFile())
				throw new FileSystemException("Unable to create the file " + file);
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	public boolean mkdir() throws FileSystemException
	{
		return file.mkdir();
	}

	@Override
	public boolean mkdirs() throws FileSystemException
	{
		return file.mkdirs();
	}

	@Override
	public boolean delete() throws FileSystemException
	{
		return file.delete();
	}

	/**
	 * Renames or moves the file to another file of this file system; other targets are refused.
	 */
	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException
	{
		if (!(target instanceof LocalFile))
			return false;
		return file.renameTo(((LocalFile) target).file);
	}

	/**
	 * Whether a shared lock on the file can be had now, that is, no one writes it.
	 */
	@Override
	public boolean trySharedLock() throws FileSystemException
	{
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel())
		{
			FileLock lock = channel.tryLock(0, Long.MAX_VALUE, true);
			if (lock == null)
				return false;
			lock.release();
			return true;
		}
		catch (OverlappingFileLockException e)
		{
			return false;
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Waits up to the given seconds for the lock; 0 tries once.
	 */
	private static FileLock acquireLock(FileChannel channel, boolean shared, int timeoutSeconds) throws IOException
	{
		long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
		while (true)
		{
			FileLock lock = null;
			try
			{
				lock = channel.tryLock(0, Long.MAX_VALUE, shared);
			}
			catch (OverlappingFileLockException e)
			{
				lock = null;
			}
			if (lock != null)
				return lock;
			if (System.currentTimeMillis() >= end)
				throw new IOException("Unable to lock the file: it is in use");
			try
			{
				Thread.sleep(LOCK_RETRY_MILLIS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted while waiting to lock the file", e);
			}
		}
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return getInputStream(new InputStreamOptions());
	}

	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException
	{
		InputStream stream = null;
		try
		{
			FileInputStream in = new FileInputStream(file);
			stream = in;
			if (options.isAcquireLock())
			{
				final FileLock lock = acquireLock(in.getChannel(), true, options.getAcquireLockTimeout());
				stream = new FilterInputStream(stream)
				{
					@Override
					public void close() throws IOException
					{
						try
						{
							if (lock.isValid())
								lock.release();
						}
						finally
						{
							super.close();
						}
					}
				};
			}
			if (options.getEncryptionInfo() != null)
				stream = FileSystemUtilities.getCryptoStream(stream, options.getEncryptionInfo());
			if (options.getOffset() > 0)
			{
				long skipped = 0;
				while (skipped < options.getOffset())
				{
					long n = stream.skip(options.getOffset() - skipped);
					if (n <= 0)
						break;
					skipped += n;
				}
			}
			if (options.isMonitored())
			{
				TransferInfo info = getTransferInfoCopy(false);
				stream = new BandwidthThrottleInputStream(stream, this, options.isThrottled(), info);
			}
			return stream;
		}
		catch (IOException e)
		{
			IOUtils.closeQuietly(stream);
			throw e;
		}
		catch (Exception e)
		{
			IOUtils.closeQuietly(stream);
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return getOutputStream(new OutputStreamOptions());
	}

	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException
	{
		OutputStream stream = null;
		try
		{
			FileOutputStream out = new FileOutputStream(file, options.isAppend() || options.isAcquireLock());
			stream = out;
			if (options.isAcquireLock())
			{
				final FileLock lock = acquireLock(out.getChannel(), false, options.getAcquireLockTimeout());
				if (!options.isAppend())
					out.getChannel().truncate(0);
				stream = new FilterOutputStream(stream)
				{
					@Override
					public void write(byte[] b, int off, int len) throws IOException
					{
						out.write(b, off, len);
					}

					@Override
					public void close() throws IOException
					{
						try
						{
							super.close();
						}
						finally
						{
							if (lock.isValid())
								lock.release();
						}
					}
				};
			}
			if (options.getEncryptionInfo() != null)
				stream = FileSystemUtilities.getCryptoStream(stream, options.getEncryptionInfo());
			if (options.isMonitored())
			{
				TransferInfo info = getTransferInfoCopy(true);
				stream = new BandwidthThrottleOutputStream(stream, this, options.isThrottled(), info);
			}
			return stream;
		}
		catch (IOException e)
		{
			IOUtils.closeQuietly(stream);
			throw e;
		}
		catch (Exception e)
		{
			IOUtils.closeQuietly(stream);
			throw new IOException(e.getMessage(), e);
		}
	}

	private TransferInfo getTransferInfoCopy(boolean outbound)
	{
		if (transferInfo == null)
			return null;
		TransferInfo info = transferInfo.clone();
		info.setOutbound(outbound);
		return info;
	}

	@Override
	public TransferInfo getTransferInfo()
	{
		return transferInfo;
	}

	@Override
	public void setTransferInfo(TransferInfo transferInfo)
	{
		this.transferInfo = transferInfo;
	}

	@Override
	public boolean isLocalFile()
	{
		return true;
	}

	@Override
	public boolean isSMBNetworkFile()
	{
		return false;
	}

	@Override
	public boolean isNativeNetworkFile()
	{
		return false;
	}

	@Override
	public boolean isJnqNetworkFile()
	{
		return false;
	}

	@Override
	public boolean isGoDriveFile()
	{
		return false;
	}

	@Override
	public boolean isAmazonS3File()
	{
		return false;
	}

	@Override
	public boolean isAzureFile()
	{
		return false;
	}

	@Override
	public boolean isWebDAVFile()
	{
		return false;
	}

	@Override
	public boolean isFTPFile()
	{
		return false;
	}

	@Override
	public boolean isSFTPFile()
	{
		return false;
	}

	@Override
	public boolean isAgentFile()
	{
		return false;
	}

	@Override
	public boolean isSOAPFile()
	{
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof LocalFile && file.equals(((LocalFile) o).file);
	}

	@Override
	public int hashCode()
	{
		return file.hashCode();
	}

	@Override
	public String toString()
	{
		return path.getPath();
	}
}
