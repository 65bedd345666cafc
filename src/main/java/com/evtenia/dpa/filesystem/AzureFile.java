package com.evtenia.dpa.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.projects.resources.AzureResource;
import com.microsoft.azure.storage.ResultContinuation;
import com.microsoft.azure.storage.ResultSegment;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobListingDetails;
import com.microsoft.azure.storage.blob.BlobProperties;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.CopyStatus;
import com.microsoft.azure.storage.blob.ListBlobItem;

/**
 * A file or folder of an Azure blob container resource ("resource:azureblob://&lt;resource&gt;/path").
 * The path within the resource is the blob name; folders are the virtual directories of blob
 * names ("dir/"), a folder made here gets an empty marker blob of that name.
 */
public class AzureFile extends RemoteResourceFile
{
	private static final long serialVersionUID = 1L;

	/** How long a rename waits between looks at a server side copy. */
	private static final long COPY_POLL_MILLIS = 200L;

	/**
	 * Not serialized: after deserialization it is null, and every server call fails with
	 * error.notConnected.
	 */
	private transient CloudBlobContainer container;
	private final AzureResource resource;

	/** null while the blob has not been looked up */
	private Boolean exists = null;
	private boolean directory = false;
	private long length = 0L;
	private long lastModified = 0L;

	/**
	 * A file of the resource, looked up on the server.
	 */
	public AzureFile(CloudBlobContainer container, AzureResource resource, String url) throws FileSystemException
	{
		this(container, resource, url, true);
	}

	/**
	 * @param container the container of the resource; null for a file that is not connected
	 * @param url the resource URL of the file
	 * @param refresh true to look the file up on the server now (with a container), false to do it
	 *        on first use
	 */
	public AzureFile(CloudBlobContainer container, AzureResource resource, String url, boolean refresh) throws FileSystemException
	{
		super(url);
		this.container = container;
		this.resource = resource;
		if (refresh && container != null)
			refresh();
	}

	/**
	 * The file of the name in the parent folder, looked up on first use.
	 */
	public AzureFile(AzureFile parent, String name) throws FileSystemException
	{
		super(parent, name);
		this.container = parent.container;
		this.resource = parent.resource;
	}

	/**
	 * A file found by listing the parent folder.
	 *
	 * @param lastModified the blob's time; null for a folder (a virtual directory)
	 */
	public AzureFile(AzureFile parent, String name, long length, Date lastModified) throws FileSystemException
	{
		super(parent, name);
		this.container = parent.container;
		this.resource = parent.resource;
		this.exists = Boolean.TRUE;
		// A null time is what marks a listed folder. Folders keep 0 for length and time.
		this.directory = lastModified == null;
		this.length = lastModified == null ? 0L : length;
		this.lastModified = lastModified == null ? 0L : lastModified.getTime();
	}

	protected BaseFile createChild(AzureFile parent, String name) throws FileSystemException
	{
		return new AzureFile(parent, name);
	}

	protected BaseFile createChild(AzureFile parent, String name, long length, Date lastModified) throws FileSystemException
	{
		return new AzureFile(parent, name, length, lastModified);
	}

	@Override
	protected BaseFile createFile(String url) throws FileSystemException
	{
		// Not looked up now (refresh false). The lookup happens on first use.
		AzureFile f = new AzureFile(container, resource, url, false);
		f.setBaseDir(getBaseDir());
		return f;
	}

	@Override
	protected BaseFile child(String name) throws FileSystemException
	{
		return createChild(this, name);
	}

	public AzureResource getResource()
	{
		return resource;
	}

	public CloudBlobContainer getContainer()
	{
		return container;
	}

	private CloudBlobContainer container() throws FileSystemException
	{
		if (container == null)
			throw new FileSystemException(FileSystemMessages.get("error.notConnected", resourceUrl));
		return container;
	}

	private String folderPrefix()
	{
		// The root's prefix is "", so its listings cover the whole container. Otherwise a key
		// "a/b" gives "a/b/".
		return isRoot() ? "" : getKey() + SEPARATOR;
	}

	private CloudBlockBlob blob(String name) throws FileSystemException
	{
		try
		{
			return container().getBlockBlobReference(name);
		}
		catch (URISyntaxException | StorageException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Looks the file up again: a blob of the name is a file; a name prefix with blobs below it is
	 * a folder.
	 */
	public synchronized void refresh() throws FileSystemException
	{
		// The root always counts as an existing folder, with no server call.
		if (isRoot())
		{
			exists = Boolean.TRUE;
			directory = true;
			return;
		}
		try
		{
			CloudBlockBlob b = blob(getKey());
			// The blob of the exact name is checked first, so a name that has both a blob and
			// blobs below it counts as a file.
			if (b.exists())
			{
				BlobProperties p = b.getProperties();
				exists = Boolean.TRUE;
				directory = false;
				length = p.getLength();
				// A missing server time is kept as 0.
				lastModified = p.getLastModified() == null ? 0L : p.getLastModified().getTime();
				return;
			}
			// One result is enough: any blob under "key/", the marker included, makes this a
			// folder.
			ResultSegment<ListBlobItem> r = container().listBlobsSegmented(folderPrefix(), true, EnumSet.noneOf(BlobListingDetails.class),
				Integer.valueOf(1), null, null, null);
			exists = Boolean.valueOf(!r.getResults().isEmpty());
			directory = exists.booleanValue();
			length = 0L;
			lastModified = 0L;
		}
		catch (StorageException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	private void ensureLoaded() throws FileSystemException
	{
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
	 * Blob times are set by the server.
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
			ResultContinuation token = null;
			do
			{
				// A non-flat listing returns deeper names as virtual directories. The loop follows
				// continuation tokens until none is left, collecting every page.
				ResultSegment<ListBlobItem> segment = container().listBlobsSegmented(prefix, false,
					EnumSet.noneOf(BlobListingDetails.class), null, token, null, null);
				for (ListBlobItem item : segment.getResults())
				{
					if (item instanceof CloudBlobDirectory)
					{
						String p = ((CloudBlobDirectory) item).getPrefix();
						// The prefix "a/b/" under "a/" gives the name "b": the folder prefix and
						// the trailing separator are cut.
						String name = p.substring(prefix.length(), p.endsWith(SEPARATOR) ? p.length() - 1 : p.length());
						if (!name.isEmpty())
							list.add(createChild(this, name, 0L, null));
					}
					else if (item instanceof CloudBlob)
					{
						CloudBlob b = (CloudBlob) item;
						String name = b.getName().substring(prefix.length());
						// The folder's own marker blob ("a/" under the prefix "a/") has an empty
						// name and is not listed.
						if (name.isEmpty())
							continue;
						BlobProperties p = b.getProperties();
						// Date 0 rather than null, because a null time would make the child a
						// folder.
						Date modified = p.getLastModified() == null ? new Date(0L) : p.getLastModified();
						list.add(createChild(this, name, p.getLength(), modified));
					}
				}
				token = segment.getContinuationToken();
			}
			while (token != null);
		}
		catch (StorageException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		return list.toArray(new BaseFile[0]);
	}

	private void putEmpty(String name) throws FileSystemException
	{
		try
		{
			blob(name).uploadFromByteArray(new byte[0], 0, 0);
		}
		catch (StorageException | IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	public void createNewFile() throws FileSystemException
	{
		if (isRoot())
			return;
		putEmpty(getKey());
		exists = Boolean.TRUE;
		directory = false;
		length = 0L;
		// This is the local clock, not the server's time. The next refresh replaces it.
		lastModified = System.currentTimeMillis();
	}

	/**
	 * Makes the folder marker blob ("name/").
	 */
	@Override
	public boolean mkdir() throws FileSystemException
	{
		if (isRoot() || isDirectory())
			return false;
		putEmpty(folderPrefix());
		exists = Boolean.TRUE;
		directory = true;
		return true;
	}

	/**
	 * Blob containers have no folder hierarchy: the marker of this folder is enough for every level
	 * to show.
	 */
	@Override
	public boolean mkdirs() throws FileSystemException
	{
		return mkdir();
	}

	/**
	 * Deletes the blob, or the marker of an empty folder; a folder with content is not deleted.
	 */
	@Override
	public boolean delete() throws FileSystemException
	{
		if (isRoot() || !exists())
			return false;
		try
		{
			if (directory)
			{
				// Only the marker is left when the listing is empty, and deleteIfExists tolerates
				// it being gone already.
				if (listFiles().length > 0)
					return false;
				blob(folderPrefix()).deleteIfExists();
			}
			else
				blob(getKey()).delete();
		}
		catch (StorageException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		exists = Boolean.FALSE;
		return true;
	}

	/**
	 * Copies the blob (every blob of a folder) to the target in the same container and deletes the
	 * originals.
	 */
	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException
	{
		if (!(target instanceof AzureFile) || isRoot() || !exists())
			return false;
		AzureFile dest = (AzureFile) target;
		// Only renames within the same container are done, because the copy runs server side
		// within it.
		if (dest.isRoot() || dest.container == null || !dest.container.getName().equals(container().getName()))
			return false;
		try
		{
			List<String> names = new ArrayList<>();
			String to;
			String from;
			if (directory)
			{
				from = folderPrefix();
				to = dest.getKey() + SEPARATOR;
				// A flat listing gives every blob below the folder, its marker included. All names
				// are collected before anything is copied.
				for (ListBlobItem item : container().listBlobs(from, true))
					if (item instanceof CloudBlob)
						names.add(((CloudBlob) item).getName());
			}
			else
			{
				from = getKey();
				to = dest.getKey();
				names.add(from);
			}
			// Every copy completes before any original is deleted. A failure part way leaves all
			// originals, and the copies made so far stay. For example, "a/x/y" renamed from folder
			// "a" to "b" becomes "b/x/y".
			for (String name : names)
				copy(blob(name), blob(to + name.substring(from.length())));
			for (String name : names)
				blob(name).deleteIfExists();
		}
		catch (StorageException | URISyntaxException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new FileSystemException(e.getMessage(), e);
		}
		exists = Boolean.FALSE;
		// Unknown again, so the target is looked up on its next use.
		dest.exists = null;
		return true;
	}

	private static void copy(CloudBlockBlob source, CloudBlockBlob target) throws StorageException, URISyntaxException, InterruptedException
	{
		// The copy runs asynchronously on the server. Its status is polled for as long as it stays
		// PENDING; no copy state counts as success, and any other status is thrown.
		target.startCopy(source);
		while (true)
		{
			target.downloadAttributes();
			CopyStatus status = target.getCopyState() == null ? CopyStatus.SUCCESS : target.getCopyState().getStatus();
			if (status == CopyStatus.SUCCESS)
				return;
			if (status != CopyStatus.PENDING)
				throw new StorageException(String.valueOf(status), target.getCopyState().getStatusDescription(), null);
			Thread.sleep(COPY_POLL_MILLIS);
		}
	}

	/**
	 * Reads the blob; an offset is read from the server as a range (unless the content is
	 * encrypted, where the stream is read from the start).
	 */
	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException
	{
		try
		{
			CloudBlockBlob b = blob(getKey());
			// An encrypted blob, or a read with no offset, opens the whole blob from the start.
			boolean ranged = options.getOffset() > 0 && options.getEncryptionInfo() == null;
			InputStream in = ranged ? b.openInputStream(options.getOffset(), null, null, null, null) : b.openInputStream();
			return wrap(in, options, ranged);
		}
		catch (FileSystemException | StorageException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the blob (committed when the stream is closed). Blobs cannot be appended to.
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException
	{
		// Both append and a write offset are refused, since a block blob is written whole.
		if (options.isAppend() || options.getOffset() > 0)
			throw new IOException(FileSystemMessages.get("error.appendNotSupported", resourceUrl));
		try
		{
			OutputStream out = blob(getKey()).openOutputStream();
			// Reset so that the next query looks up the blob as written.
			exists = null;
			return wrap(out, options);
		}
		catch (FileSystemException | StorageException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isAzureFile()
	{
		return true;
	}
}
