package com.evtenia.dpa.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import com.evtenia.ga.projects.resources.ResourceURL;

/**
 * Base of the files of a resource (cloud storage, WebDAV, network share) addressed by a resource
 * URL such as "resource:s3://Bucket1/dir/file.txt": the resource's root is "resource:s3://Bucket1"
 * and the path within the resource "/dir/file.txt". It keeps the URL arithmetic (name, parent,
 * resolving), the base directory and transfer info, and the stream options common to all (offset,
 * encryption, bandwidth monitoring); subclasses do the remote operations.
 */
public abstract class RemoteResourceFile implements BaseFile, Serializable
{
	private static final long serialVersionUID = 1L;

	protected static final String SEPARATOR = "/";

	/** The canonical resource URL, without a trailing separator except for the root. */
	protected String resourceUrl = null;
	/** The URL of the resource's root, e.g. "resource:s3://Bucket1". */
	protected String rootUrl = null;
	/** The path within the resource, "/" for the root. */
	protected String relativePath = null;

	private BaseFile baseDir = null;
	private TransferInfo transferInfo = null;

	/**
	 * @throws IllegalArgumentException when the URL is not a resource URL
	 */
	protected RemoteResourceFile(String url)
	{
		setResourceUrl(url);
	}

	/**
	 * A file below the parent; the name may hold several path elements.
	 */
	protected RemoteResourceFile(RemoteResourceFile parent, String name)
	{
		// This avoids a doubled separator under the root, whose URL ends in "/".
		String url = parent.resourceUrl.endsWith(SEPARATOR) ? parent.resourceUrl + name : parent.resourceUrl + SEPARATOR + name;
		setResourceUrl(url);
		this.baseDir = parent.baseDir;
		this.transferInfo = parent.transferInfo;
	}

	private void setResourceUrl(String url)
	{
		// Backslashes become forward slashes before canonicalizing, so "dir\file" resolves like
		// "dir/file".
		String canonical = FileSystemUtilities.canonicalize(url.replace('\\', '/'));
		ResourceURL parsed;
		try
		{
			parsed = new ResourceURL(canonical);
		}
		catch (MalformedURLException e)
		{
			// The exception is unchecked, as documented on the URL constructor.
			throw new IllegalArgumentException(FileSystemMessages.get("error.invalidResourceUrl", url), e);
		}
		this.rootUrl = parsed.getRootPath();
		String path = parsed.getPath();
		// "/dir/sub//" becomes "/dir/sub", and an empty path becomes the root "/".
		while (path.length() > 1 && path.endsWith(SEPARATOR))
			path = path.substring(0, path.length() - 1);
		if (!path.startsWith(SEPARATOR))
			path = SEPARATOR + path;
		this.relativePath = path;
		this.resourceUrl = SEPARATOR.equals(path) ? rootUrl + SEPARATOR : rootUrl + path;
	}

	/**
	 * Makes the file of another URL of the same resource (used for the parent and for absolute
	 * paths); subclasses return their own kind.
	 */
	protected abstract BaseFile createFile(String url) throws FileSystemException;

	/**
	 * Makes the file of the name in this folder through the subclass's createChild, so subclasses
	 * of the subclass (service files) get their own kind.
	 */
	protected abstract BaseFile child(String name) throws FileSystemException;

	public String getResourceUrl()
	{
		return resourceUrl;
	}

	/**
	 * @return the path of the file within the resource, "/" for the resource's root
	 */
	protected String getPathInResource()
	{
		return relativePath;
	}

	/**
	 * @return the name of the resource (the part of the URL after the type)
	 */
	public String getResourceName()
	{
		return rootUrl.substring(rootUrl.indexOf("://") + 3);
	}

	/**
	 * @return the path within the resource without the leading separator (an object key)
	 */
	protected String getKey()
	{
		// The root gives "", and "/dir/file.txt" gives "dir/file.txt".
		return relativePath.substring(1);
	}

	public boolean isRoot()
	{
		return SEPARATOR.equals(relativePath);
	}

	@Override
	public String getName()
	{
		if (isRoot())
			return "";
		return relativePath.substring(relativePath.lastIndexOf('/') + 1);
	}

	@Override
	public String getPath()
	{
		return resourceUrl;
	}

	@Override
	public String getAbsolutePath()
	{
		return resourceUrl;
	}

	@Override
	public String getCanonicalPath() throws FileSystemException
	{
		return resourceUrl;
	}

	@Override
	public String getExtension()
	{
		String name = getName();
		int i = name.lastIndexOf('.');
		// "archive.tar.gz" gives "gz", ".profile" gives "profile", and a name without a dot gives
		// "".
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
		return SEPARATOR;
	}

	@Override
	public char getSeparatorChar()
	{
		return '/';
	}

	/**
	 * @return the folder holding the file, null for the resource's root
	 */
	@Override
	public BaseFile getParentFile() throws FileSystemException
	{
		if (isRoot())
			return null;
		String parent = relativePath.substring(0, relativePath.lastIndexOf('/'));
		// An empty parent means a direct child of the root, whose path is "/".
		return createFile(rootUrl + (parent.isEmpty() ? SEPARATOR : parent));
	}

	/**
	 * Resolves a path against this folder: relative paths go down from here ("." stays, ".."
	 * goes up), a path starting with the separator starts at the resource's root.
	 */
	@Override
	public BaseFile resolve(String path) throws FileSystemException
	{
		String p = path.replace('\\', '/');
		// A leading separator makes the path absolute within this resource, so walking starts at
		// the root.
		BaseFile current = p.startsWith(SEPARATOR) ? createFile(rootUrl + SEPARATOR) : this;
		for (String part : p.split(SEPARATOR))
		{
			if (part.isEmpty() || part.equals("."))
				continue;
			if (part.equals(".."))
			{
				BaseFile parent = current.getParentFile();
				// ".." at the root stays at the root instead of failing.
				if (parent != null)
					current = parent;
				continue;
			}
			// The child goes through the subclass so it keeps the subclass's kind. A current file
			// that is not a resource file resolves the element itself.
			current = current instanceof RemoteResourceFile ? ((RemoteResourceFile) current).child(part) : current.resolve(part);
		}
		return current;
	}

	@Override
	public BaseFile[] listDirs() throws FileSystemException
	{
		BaseFile[] all = listFiles();
		// A null listing is passed on unchanged.
		if (all == null)
			return null;
		List<BaseFile> dirs = new ArrayList<>();
		for (BaseFile f : all)
			if (f.isDirectory())
				dirs.add(f);
		return dirs.toArray(new BaseFile[0]);
	}

	@Override
	public BaseFile getBaseDir()
	{
		return baseDir;
	}

	@Override
	public void setBaseDir(BaseFile baseDir)
	{
		this.baseDir = baseDir;
	}

	@Override
	public boolean isExists() throws FileSystemException
	{
		return exists();
	}

	@Override
	public long getSize() throws FileSystemException
	{
		return length();
	}

	@Override
	public String getLastModifiedDate() throws FileSystemException
	{
		// The format is taken from the current settings on every call.
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(getLastModifiedMillis()));
	}

	@Override
	public boolean isHidden() throws FileSystemException
	{
		return false;
	}

	@Override
	public boolean canRead() throws FileSystemException
	{
		return true;
	}

	@Override
	public boolean canWrite() throws FileSystemException
	{
		return true;
	}

	/**
	 * Resources do not take file locks.
	 */
	@Override
	public boolean trySharedLock() throws FileSystemException
	{
		return false;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return getInputStream(new InputStreamOptions());
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return getOutputStream(new OutputStreamOptions());
	}

	/**
	 * Applies the options to a stream opened on the file: skips to the offset (unless the
	 * subclass opened the stream there already), decrypts, counts for bandwidth.
	 */
	protected InputStream wrap(InputStream raw, InputStreamOptions options, boolean offsetApplied) throws IOException
	{
		InputStream stream = raw;
		try
		{
			if (options.getEncryptionInfo() != null)
				stream = FileSystemUtilities.getCryptoStream(stream, options.getEncryptionInfo());
			// The skip runs after decryption is wrapped in, so the offset counts decrypted bytes.
			if (!offsetApplied && options.getOffset() > 0)
			{
				long skipped = 0;
				while (skipped < options.getOffset())
				{
					// skip may return fewer bytes than asked, hence the loop. It stops at the end
					// of the stream, so an offset past the end leaves the stream at its end
					// without an error.
					long n = stream.skip(options.getOffset() - skipped);
					if (n <= 0)
						break;
					skipped += n;
				}
			}
			// The bandwidth stream goes outermost so it counts the bytes the caller actually
			// reads.
			if (options.isMonitored())
				stream = new BandwidthThrottleInputStream(stream, this, options.isThrottled(), transferInfoCopy(false));
			return stream;
		}
		catch (IOException e)
		{
			// On failure the stream opened so far is closed here, since the caller never receives
			// it.
			IOUtils.closeQuietly(stream);
			throw e;
		}
		catch (Exception e)
		{
			IOUtils.closeQuietly(stream);
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Applies the options to a stream opened on the file: encrypts, counts for bandwidth.
	 */
	protected OutputStream wrap(OutputStream raw, OutputStreamOptions options) throws IOException
	{
		OutputStream stream = raw;
		try
		{
			if (options.getEncryptionInfo() != null)
				stream = FileSystemUtilities.getCryptoStream(stream, options.getEncryptionInfo());
			if (options.isMonitored())
				stream = new BandwidthThrottleOutputStream(stream, this, options.isThrottled(), transferInfoCopy(true));
			return stream;
		}
		catch (Exception e)
		{
			IOUtils.closeQuietly(stream);
			throw new IOException(e.getMessage(), e);
		}
	}

	private TransferInfo transferInfoCopy(boolean outbound)
	{
		if (transferInfo == null)
			return null;
		// The info is cloned because child files share the same TransferInfo reference, and
		// setOutbound must not change theirs.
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
		return false;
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
		// Equality looks at the URL only, so files of different subclasses with the same URL are
		// equal. hashCode matches this.
		return o instanceof RemoteResourceFile && resourceUrl.equals(((RemoteResourceFile) o).resourceUrl);
	}

	@Override
	public int hashCode()
	{
		return resourceUrl.hashCode();
	}

	@Override
	public String toString()
	{
		return resourceUrl;
	}
}
