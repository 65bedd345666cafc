package com.evtenia.dpa.filesystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.projects.resources.AmazonS3Resource;

/**
 * A file or folder of an Amazon S3 bucket resource ("resource:s3://&lt;resource&gt;/path"). The path
 * within the resource is the object key; folders are key prefixes ending in "/" (a folder made
 * here gets an empty marker object of that name). Uploads go through a multipart upload that can be
 * aborted (see AmazonS3OutputStreamWrapper).
 */
public class AmazonS3File extends RemoteResourceFile
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization and every server operation then throws
	 * notConnected.
	 */
	private transient AmazonS3Client client;
	private final AmazonS3Resource resource;

	/** null while the object has not been looked up */
	private Boolean exists = null;
	/**
	 * directory, length and lastModified are meaningful only once exists is not null.
	 */
	private boolean directory = false;
	private long length = 0L;
	private long lastModified = 0L;

	/**
	 * A file of the resource, looked up on the server.
	 */
	public AmazonS3File(AmazonS3Client client, AmazonS3Resource resource, String url) throws FileSystemException
	{
		this(client, resource, url, true);
	}

	/**
	 * @param client the client of the resource; null for a file that is not connected
	 * @param url the resource URL of the file
	 * @param refresh true to look the file up on the server now (with a client), false to do it on
	 *        first use
	 */
	public AmazonS3File(AmazonS3Client client, AmazonS3Resource resource, String url, boolean refresh) throws FileSystemException
	{
		super(url);
		this.client = client;
		this.resource = resource;
		// Without a client the lookup would throw, so it waits for first use.
		if (refresh && client != null)
			refresh();
	}

	/**
	 * The file of the name in the parent folder, looked up on first use.
	 */
	public AmazonS3File(AmazonS3File parent, String name) throws FileSystemException
	{
		super(parent, name);
		this.client = parent.client;
		this.resource = parent.resource;
	}

	/**
	 * A file found by listing the parent folder.
	 *
	 * @param lastModified the object's time; null for a folder (a common prefix)
	 */
	public AmazonS3File(AmazonS3File parent, String name, long length, Date lastModified) throws FileSystemException
	{
		super(parent, name);
		this.client = parent.client;
		this.resource = parent.resource;
		this.exists = Boolean.TRUE;
		// A null time marks a common prefix, which means a folder, with length and time 0.
		this.directory = lastModified == null;
		this.length = lastModified == null ? 0L : length;
		this.lastModified = lastModified == null ? 0L : lastModified.getTime();
	}

	protected BaseFile createChild(AmazonS3File parent, String name) throws FileSystemException
	{
		return new AmazonS3File(parent, name);
	}

	protected BaseFile createChild(AmazonS3File parent, String name, long length, Date lastModified) throws FileSystemException
	{
		return new AmazonS3File(parent, name, length, lastModified);
	}

	@Override
	protected BaseFile createFile(String url) throws FileSystemException
	{
		// Made with refresh false, so the file is looked up on first use and keeps this file's
		// base dir.
		AmazonS3File f = new AmazonS3File(client, resource, url, false);
		f.setBaseDir(getBaseDir());
		return f;
	}

	@Override
	protected BaseFile child(String name) throws FileSystemException
	{
		return createChild(this, name);
	}

	public AmazonS3Client getS3Client()
	{
		return client;
	}

	public AmazonS3Resource getResource()
	{
		return resource;
	}

	private String bucket()
	{
		return resource.getBucket();
	}

	private String folderPrefix()
	{
		// The root prefix "" covers the whole bucket; otherwise "a/b" becomes "a/b/".
		return isRoot() ? "" : getKey() + SEPARATOR;
	}

	private AmazonS3Client client() throws FileSystemException
	{
		if (client == null)
			throw new FileSystemException(FileSystemMessages.get("error.notConnected", resourceUrl));
		return client;
	}

	/**
	 * Looks the file up again: an object of the key is a file; a key prefix with objects below it
	 * is a folder.
	 */
	public synchronized void refresh() throws FileSystemException
	{
		try
		{
			if (isRoot())
			{
				// The root always exists as a folder, with no request made.
				exists = Boolean.TRUE;
				directory = true;
				return;
			}
			try
			{
				// A metadata request on the exact key; if an object is found, it is a file.
				ObjectMetadata meta = client().getObjectMetadata(bucket(), getKey());
				exists = Boolean.TRUE;
				directory = false;
				length = meta.getContentLength();
				lastModified = meta.getLastModified() == null ? 0L : meta.getLastModified().getTime();
				return;
			}
			catch (AmazonS3Exception e)
			{
				// Only 404 falls through to the folder check. Other service errors propagate and
				// are wrapped below, as AmazonS3Exception is an SdkClientException.
				if (e.getStatusCode() != 404)
					throw e;
			}
			// One key is enough to decide. A marker object "key/" counts, so an empty folder made
			// here still exists.
			ListObjectsV2Result r = client().listObjectsV2(new ListObjectsV2Request().withBucketName(bucket())
				.withPrefix(folderPrefix()).withMaxKeys(1));
			// A result of false is cached too; only refresh looks the key up again.
			exists = Boolean.valueOf(r.getKeyCount() > 0);
			directory = exists.booleanValue();
			length = 0L;
			lastModified = 0L;
		}
		catch (SdkClientException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	private void ensureLoaded() throws FileSystemException
	{
		// Looked up once; later changes on the server are not seen until refresh.
		if (exists == null)
			refresh();
	}

	@Override
	public boolean exists() throws FileSystemException
	{
		ensureLoaded();
		return exists.booleanValue();
	}

	@Override
	public boolean isFile() throws FileSystemException
	{
		ensureLoaded();
		return exists.booleanValue() && !directory;
	}

	@Override
	public boolean isDirectory() throws FileSystemException
	{
		ensureLoaded();
		return exists.booleanValue() && directory;
	}

	@Override
	public long length() throws FileSystemException
	{
		ensureLoaded();
		return length;
	}

	@Override
	public long getLastModifiedMillis() throws FileSystemException
	{
		ensureLoaded();
		return lastModified;
	}

	/**
	 * Object times are set by the server.
	 */
	@Override
	public boolean setLastModified(long time) throws FileSystemException
	{
		return false;
	}

	@Override
	public BaseFile[] listFiles() throws FileSystemException
	{
		String prefix = folderPrefix();
		List<BaseFile> list = new ArrayList<>();
		try
		{
			// The delimiter folds deeper keys into common prefixes, so only direct children are
			// returned.
			ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket()).withPrefix(prefix).withDelimiter(SEPARATOR);
			ListObjectsV2Result result;
			do
			{
				result = client().listObjectsV2(request);
				for (String p : result.getCommonPrefixes())
				{
					// With prefix "a/", the common prefix "a/b/" gives the name "b".
					String name = p.substring(prefix.length(), p.length() - 1);
					if (!name.isEmpty())
						list.add(createChild(this, name, 0L, null));
				}
				for (S3ObjectSummary o : result.getObjectSummaries())
				{
					String name = o.getKey().substring(prefix.length());
					// This folder's own marker "a/" gives an empty name and is skipped, so a
					// folder does not list itself.
					if (!name.isEmpty())
						list.add(createChild(this, name, o.getSize(), o.getLastModified() == null ? new Date(0L) : o.getLastModified()));
				}
				// Pages are followed until the listing is no longer truncated.
				request.setContinuationToken(result.getNextContinuationToken());
			}
			while (result.isTruncated());
		}
		catch (SdkClientException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		return list.toArray(new BaseFile[0]);
	}

	private void putEmpty(String key) throws FileSystemException
	{
		ObjectMetadata meta = new ObjectMetadata();
		// A known length lets the client send the body without buffering it.
		meta.setContentLength(0L);
		try
		{
			client().putObject(bucket(), key, new ByteArrayInputStream(new byte[0]), meta);
		}
		catch (SdkClientException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	public void createNewFile() throws FileSystemException
	{
		if (isRoot())
			return;
		// putObject replaces any object of the key with an empty one.
		putEmpty(getKey());
		exists = Boolean.TRUE;
		directory = false;
		length = 0L;
		// Uses the local time, not the server's; refresh gives the server value.
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Makes the folder marker object ("key/").
	 */
	@Override
	public boolean mkdir() throws FileSystemException
	{
		// isDirectory may query the server. An object "key" does not stop this method from writing
		// the marker "key/".
		if (isRoot() || isDirectory())
			return false;
		putEmpty(folderPrefix());
		exists = Boolean.TRUE;
		directory = true;
		return true;
	}

	/**
	 * S3 has no folder hierarchy: the marker of this folder is enough for every level to show.
	 */
	@Override
	public boolean mkdirs() throws FileSystemException
	{
		// Returns false when the folder already exists.
		return mkdir();
	}

	/**
	 * Deletes the object, or the marker of an empty folder; a folder with content is not deleted.
	 */
	@Override
	public boolean delete() throws FileSystemException
	{
		if (isRoot() || !exists())
			return false;
		try
		{
			// The directory flag was set by the lookup in exists() above.
			if (directory)
			{
				// listFiles follows every page, so any child at all keeps the folder.
				if (listFiles().length > 0)
					return false;
				client().deleteObject(bucket(), folderPrefix());
			}
			else
				client().deleteObject(bucket(), getKey());
		}
		catch (SdkClientException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		// After deleting, the file reads as absent without a new lookup.
		exists = Boolean.FALSE;
		return true;
	}

	/**
	 * Copies the object (every object of a folder) to the target of the same bucket resource and
	 * deletes the originals.
	 */
	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException
	{
		if (!(target instanceof AmazonS3File) || isRoot() || !exists())
			return false;
		AmazonS3File dest = (AmazonS3File) target;
		// copyObject is used within one bucket, so both files must share it; the root cannot be a
		// target.
		if (!bucket().equals(dest.bucket()) || dest.isRoot())
			return false;
		try
		{
			if (directory)
			{
				String from = folderPrefix();
				// With from "a/" and to "b/", the key "a/x/y.txt" is copied to "b/x/y.txt".
				String to = dest.getKey() + SEPARATOR;
				List<String> keys = new ArrayList<>();
				// No delimiter is set, so keys at every depth are collected, including the folder
				// marker.
				ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket()).withPrefix(from);
				ListObjectsV2Result result;
				do
				{
					result = client().listObjectsV2(request);
					for (S3ObjectSummary o : result.getObjectSummaries())
						keys.add(o.getKey());
					request.setContinuationToken(result.getNextContinuationToken());
				}
				while (result.isTruncated());
				// Every copy is made before any delete, so a failed copy leaves all originals in
				// place.
				for (String key : keys)
					client().copyObject(new CopyObjectRequest(bucket(), key, bucket(), to + key.substring(from.length())));
				for (String key : keys)
					client().deleteObject(bucket(), key);
			}
			else
			{
				client().copyObject(new CopyObjectRequest(bucket(), getKey(), bucket(), dest.getKey()));
				client().deleteObject(bucket(), getKey());
			}
		}
		catch (SdkClientException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		// The target's state is cleared so that it is looked up again on next use.
		exists = Boolean.FALSE;
		dest.exists = null;
		return true;
	}

	/**
	 * Reads the object; an offset is asked of the server as a byte range (unless the content is
	 * encrypted, where the stream is read from the start).
	 */
	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException
	{
		try
		{
			GetObjectRequest request = new GetObjectRequest(bucket(), getKey());
			// Encrypted content is read from the start. ranged tells wrap whether the offset was
			// already applied by the server.
			boolean ranged = options.getOffset() > 0 && options.getEncryptionInfo() == null;
			// Reads from the offset to the end; offset 1024 asks for bytes 1024 onward.
			if (ranged)
				request.setRange(options.getOffset());
			S3Object object = client().getObject(request);
			return wrap(object.getObjectContent(), options, ranged);
		}
		catch (FileSystemException | SdkClientException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the object through a multipart upload; the upload completes when the stream is
	 * closed, and is dropped when abortUpload is called first. Objects cannot be appended to.
	 *
	 * @return an AmazonS3OutputStreamWrapper
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException
	{
		// Refused before any upload is started.
		if (options.isAppend() || options.getOffset() > 0)
			throw new IOException(FileSystemMessages.get("error.appendNotSupported", resourceUrl));
		S3UploadStream upload;
		try
		{
			upload = new S3UploadStream(client(), bucket(), getKey());
		}
		catch (FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		// The object changes only when the upload completes on close, so it is looked up again on
		// next use.
		exists = null;
		// Keeps the raw upload so that abortUpload can reach it beneath the wrapping streams.
		return new AmazonS3OutputStreamWrapper(wrap(upload, options), upload);
	}

	@Override
	public boolean isAmazonS3File()
	{
		return true;
	}
}
