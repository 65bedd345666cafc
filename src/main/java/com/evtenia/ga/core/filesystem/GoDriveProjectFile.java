/*
 * Read-only view of a stored file that reports the name, path, size and modification time given at
 * construction instead of the wrapped file's own. Reading delegates to the wrapped file after
 * attaching the supplied encryption details to the options. Writing, renaming, deleting, listing
 * and directory creation throw with a localized read-only message, and the file reports no parent
 * or base directory.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.projects.ProjectMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang.NotImplementedException;

public class GoDriveProjectFile extends BaseFileWrapper
{
	/**
	 * Loaded once when the class initializes and shared by every rejecting method.
	 */
	private static final String notImplemented = ProjectMessages.getString("error.readOnlyGoDriveFiles");

	private String fileName = null;
	private String goDrivePath = null;
	private long lastModified = 0, fileSize = 0;
	private EncryptionInfo encInfo = null;

	public GoDriveProjectFile(BaseFile wrappedFile, String fileName, String goDrivePath, long lastModified, long fileSize, EncryptionInfo encInfo)
	{
		super();
		this.wrappedFile = wrappedFile;
		this.fileName = fileName;
		this.goDrivePath = goDrivePath;
		this.lastModified = lastModified;
		this.fileSize = fileSize;
		this.encInfo = encInfo;
	}

	@Override
	public long getSize()
	{
		return fileSize;
	}

	@Override
	public String getPath()
	{
		return goDrivePath;
	}

	@Override
	public String getAbsolutePath()
	{
		return goDrivePath;
	}

	@Override
	public String getCanonicalPath()
	{
		return goDrivePath;
	}

	@Override
	public String getLastModifiedDate()
	{
		// Formats the stored milliseconds in the JVM's default time zone to millisecond precision.
		// A new formatter is built per call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(lastModified);
	}

	@Override
	public long getLastModifiedMillis()
	{
		return lastModified;
	}

	@Override
	public String getName()
	{
		return fileName;
	}

	@Override
	public String getNameWithoutExtension() throws FileSystemException
	{
		// Directories yield an empty name. A dot at position 0 is not treated as an extension
		// separator, so ".profile" stays whole while "a.tar.gz" gives "a.tar".
		if (!isDirectory())
		{
			String name = getName();
			int pos = name.lastIndexOf(".");
			if (pos > 0)
				return name.substring(0, pos);
			else
				return name;
		}
		return "";
	}

	@Override
	public String getExtension()
	{
		String name = getName();
		int pos = name.lastIndexOf('.');
		// Same dot rule without the directory check: "a.tar.gz" gives "gz", while ".profile" and
		// "README" give an empty string.
		if (pos < 1)
		{
			return "";
		}
		return name.substring(pos + 1);
	}

	@Override
	public InputStream getInputStream(InputStreamOptions iso) throws IOException
	{
		// This sets the encryption details on the caller's own options object before passing it
		// on.
		iso.setEncryptionInfo(encInfo);
		return wrappedFile.getInputStream(iso);
	}

	@Override
	public boolean isGoDriveFile()
	{
		return true;
	}

	@Override
	public OutputStream getOutputStream(OutputStreamOptions oso) throws IOException
	{
		// Rejected with a checked IOException, unlike the other rejecting methods, which throw the
		// unchecked NotImplementedException.
		throw new IOException(notImplemented);
	}

	@Override
	public boolean setLastModified(long time)
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public BaseFile getParentFile()
	{
		return null;
	}

	@Override
	public BaseFile resolve(String path)
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public BaseFile[] listFiles()
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public boolean mkdir() throws FileSystemException
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public boolean mkdirs()
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public boolean delete() throws FileSystemException
	{
		throw new NotImplementedException(notImplemented);
	}

	@Override
	public void createNewFile() throws FileSystemException
	{
		throw new NotImplementedException(notImplemented);
	}

	/**
	 * Ignored: the base directory stays unset, and getBaseDir always returns null.
	 */
	@Override
	public void setBaseDir(BaseFile baseDir)
	{
	}

	@Override
	public BaseFile getBaseDir()
	{
		return null;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return getInputStream(new InputStreamOptions());
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		// Always ends in the IOException thrown by the options variant.
		return getOutputStream(new OutputStreamOptions());
	}

	@Override
	public long length() throws FileSystemException
	{
		return fileSize;
	}

	@Override
	public String toString()
	{
		return goDrivePath;
	}
}
