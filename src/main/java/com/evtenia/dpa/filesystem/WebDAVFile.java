package com.evtenia.dpa.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.projects.resources.WebDAVResource;
import com.github.sardine.DavResource;
import com.github.sardine.Sardine;

/**
 * A file or folder of a WebDAV resource ("resource:webdav://&lt;resource&gt;/path"); the path within
 * the resource is appended to the resource's URL. Uploads are written to a local temporary file
 * and sent with one PUT when the stream is closed.
 */
public class WebDAVFile extends RemoteResourceFile
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized. After deserialization sardine() throws "not connected" until a new client is
	 * set.
	 */
	private transient Sardine sardine;
	private final WebDAVResource resource;

	/** null while the file has not been looked up */
	private Boolean exists = null;
	/**
	 * The directory, length and lastModified fields mean something only once exists is non-null.
	 * For a missing file, refresh() resets them to false and 0.
	 */
	private boolean directory = false;
	private long length = 0L;
	private long lastModified = 0L;

	/**
	 * A file of the resource, looked up on the server.
	 */
	public WebDAVFile(Sardine sardine, WebDAVResource resource, String url) throws FileSystemException
	{
		this(sardine, resource, url, true);
	}

	/**
	 * @param sardine the client of the resource; null for a file that is not connected
	 * @param url the resource URL of the file
	 * @param refresh true to look the file up on the server now (with a client), false to do it on
	 *        first use
	 */
	public WebDAVFile(Sardine sardine, WebDAVResource resource, String url, boolean refresh) throws FileSystemException
	{
		super(url);
		this.sardine = sardine;
		this.resource = resource;
		// Without a client a lookup would throw, so a file that is not connected is always looked
		// up lazily.
		if (refresh && sardine != null)
			refresh();
	}

	/**
	 * The file of the name in the parent folder, looked up on first use.
	 */
	public WebDAVFile(WebDAVFile parent, String name) throws FileSystemException
	{
		super(parent, name);
		this.sardine = parent.sardine;
		this.resource = parent.resource;
	}

	protected BaseFile createChild(WebDAVFile parent, String name) throws FileSystemException
	{
		return new WebDAVFile(parent, name);
	}

	@Override
	protected BaseFile createFile(String url) throws FileSystemException
	{
		WebDAVFile f = new WebDAVFile(sardine, resource, url, false);
		f.setBaseDir(getBaseDir());
		return f;
	}

	@Override
	protected BaseFile child(String name) throws FileSystemException
	{
		return createChild(this, name);
	}

	public WebDAVResource getResource()
	{
		return resource;
	}

	private Sardine sardine() throws FileSystemException
	{
		if (sardine == null)
			throw new FileSystemException(FileSystemMessages.get("error.notConnected", resourceUrl));
		return sardine;
	}

	/**
	 * Builds the HTTP URL from the resource URL plus the encoded path parts. Folder URLs and the
	 * root always end with '/'.
	 */
	private String httpUrl(boolean folder)
	{
		String base = resource.getUrl();
		// Trailing separators are stripped so exactly one '/' joins the base and the first part.
		while (base.endsWith(SEPARATOR))
			base = base.substring(0, base.length() - 1);
		StringBuilder sb = new StringBuilder(base);
		for (String part : relativePath.split(SEPARATOR))
		{
			// Skips the empty parts left by leading, trailing or doubled separators.
			if (part.isEmpty())
				continue;
			// URLEncoder writes a space as '+' and a literal '+' as "%2B". Replacing '+' therefore
			// only touches spaces: "a b" gives "a%20b", and "c+d" gives "c%2Bd".
			sb.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		if (folder || isRoot())
			sb.append('/');
		return sb.toString();
	}

	private void setState(DavResource dav)
	{
		exists = Boolean.TRUE;
		directory = dav.isDirectory();
		Long size = dav.getContentLength();
		// Length is 0 for folders and when the server gives no content length or a negative one.
		length = directory || size == null || size.longValue() < 0 ? 0L : size.longValue();
		// Last modified is 0 when the server sends no modification date.
		lastModified = dav.getModified() == null ? 0L : dav.getModified().getTime();
	}

	/**
	 * Looks the file up again (a PROPFIND of depth 0).
	 */
	public synchronized void refresh() throws FileSystemException
	{
		try
		{
			// Checks existence first, so a missing file never reaches the depth-0 listing.
			if (!sardine().exists(httpUrl(false)))
			{
				exists = Boolean.FALSE;
				directory = false;
				length = 0L;
				lastModified = 0L;
				return;
			}
			List<DavResource> list = sardine().list(httpUrl(false), 0);
			if (list.isEmpty())
				exists = Boolean.FALSE;
			else
				setState(list.get(0));
		}
		catch (IOException e)
		{
			// I/O failures reach callers as FileSystemException.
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
		// Only the first call looks the file up. Later calls use the cached state until refresh()
		// is called.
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
	 * File times are set by the server.
	 */
	@Override
	public boolean setLastModified(long time) throws FileSystemException
	{
		return false;
	}

	/**
	 * Lists the folder (a PROPFIND of depth 1); the folder's own entry is left out.
	 */
	@Override
	public BaseFile[] listFiles() throws FileSystemException
	{
		List<DavResource> entries;
		try
		{
			// Uses the folder form of the URL (trailing '/') for the depth-1 PROPFIND.
			entries = sardine().list(httpUrl(true), 1);
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		List<BaseFile> list = new ArrayList<>();
		String self = httpUrl(true);
		boolean first = true;
		for (DavResource dav : entries)
		{
			// the first entry is the folder itself
			if (first)
			{
				first = false;
				if (dav.isDirectory() && self.endsWith(trimmed(dav.getHref().getRawPath()) + SEPARATOR))
					continue;
			}
			String name = dav.getName();
			// Entries without a name cannot become children and are left out.
			if (name == null || name.isEmpty())
				continue;
			BaseFile child = createChild(this, name);
			// State is taken from the listing, so children need no lookup of their own.
			if (child instanceof WebDAVFile)
				((WebDAVFile) child).setState(dav);
			list.add(child);
		}
		return list.toArray(new BaseFile[0]);
	}

	private static String trimmed(String path)
	{
		String p = path;
		while (p.endsWith(SEPARATOR))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	@Override
	public void createNewFile() throws FileSystemException
	{
		try
		{
			// A PUT with an empty body. The state is then set locally, and lastModified comes from
			// the local clock, not the server.
			sardine().put(httpUrl(false), new byte[0]);
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		exists = Boolean.TRUE;
		directory = false;
		length = 0L;
		lastModified = System.currentTimeMillis();
	}

	@Override
	public boolean mkdir() throws FileSystemException
	{
		// False for the root and for anything that already exists, including a file.
		if (isRoot() || exists())
			return false;
		try
		{
			sardine().createDirectory(httpUrl(true));
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		exists = Boolean.TRUE;
		directory = true;
		return true;
	}

	@Override
	public boolean mkdirs() throws FileSystemException
	{
		if (isRoot() || isDirectory())
			return false;
		List<WebDAVFile> missing = new ArrayList<>();
		BaseFile f = this;
		// Walks up to the nearest existing ancestor or the root, collecting the folders that are
		// missing.
		while (f instanceof WebDAVFile && !((WebDAVFile) f).isRoot() && !f.exists())
		{
			missing.add((WebDAVFile) f);
			f = f.getParentFile();
		}
		// Parents first: in WebDAV, MKCOL fails when the parent collection does not exist.
		Collections.reverse(missing);
		for (WebDAVFile m : missing)
			m.mkdir();
		return true;
	}

	/**
	 * Deletes the file, or a folder that is empty.
	 */
	@Override
	public boolean delete() throws FileSystemException
	{
		if (isRoot() || !exists())
			return false;
		// A non-empty folder is refused, which costs a full listing of it.
		if (directory && listFiles().length > 0)
			return false;
		try
		{
			// A folder is deleted by its URL with the trailing '/'.
			sardine().delete(httpUrl(directory));
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		exists = Boolean.FALSE;
		return true;
	}

	/**
	 * Moves the file to a target of the same resource (a WebDAV MOVE); an existing target is not
	 * overwritten.
	 */
	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException
	{
		if (!(target instanceof WebDAVFile) || isRoot() || !exists())
			return false;
		WebDAVFile dest = (WebDAVFile) target;
		// A MOVE is done only within the same resource, compared by the resource URL.
		if (!resource.getUrl().equals(dest.resource.getUrl()))
			return false;
		try
		{
			sardine().move(httpUrl(directory), dest.httpUrl(directory), false);
		}
		catch (IOException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
		// The source is marked gone. The target's cached state is cleared so its next use looks it
		// up again.
		exists = Boolean.FALSE;
		dest.exists = null;
		return true;
	}

	/**
	 * Reads the file; an offset is asked of the server as a byte range (unless the content is
	 * encrypted, where the stream is read from the start).
	 */
	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException
	{
		try
		{
			// An offset of 100 sends "Range: bytes=100-" (byte 100 to the end). Encrypted content
			// is always fetched whole.
			boolean ranged = options.getOffset() > 0 && options.getEncryptionInfo() == null;
			InputStream in = ranged
				? sardine().get(httpUrl(false), Collections.singletonMap("Range", "bytes=" + options.getOffset() + "-"))
				: sardine().get(httpUrl(false));
			return wrap(in, options, ranged);
		}
		catch (FileSystemException e)
		{
			// The "not connected" failure is rethrown as an IOException to fit this method's
			// signature.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the file: the content goes to a local temporary file and is sent when the stream is
	 * closed. Files cannot be appended to.
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException
	{
		// A PUT replaces the whole file, so appending or writing at an offset is refused.
		if (options.isAppend() || options.getOffset() > 0)
			throw new IOException(FileSystemMessages.get("error.appendNotSupported", resourceUrl));
		final Sardine client;
		try
		{
			// The client is checked before the temporary file is made, so an unconnected file
			// fails without leaving one behind.
			client = sardine();
		}
		catch (FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		final File temp = File.createTempFile("webdav", ".upload");
		final String url = httpUrl(false);
		OutputStream upload = new FilterOutputStream(new FileOutputStream(temp))
		{
			private boolean closed = false;

			// FilterOutputStream would otherwise write the array one byte at a time.
			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException
			{
				// Close is idempotent; a second close does not upload again.
				if (closed)
					return;
				closed = true;
				try
				{
					// Flushes and closes the temporary file first so the upload reads all of it
					// and temp.length() is final.
					super.close();
					try (InputStream in = new FileInputStream(temp))
					{
						// Sends the temporary file with one PUT, giving its length.
						client.put(url, in, null, true, temp.length());
					}
				}
				finally
				{
					// The temporary file is removed whether or not the upload succeeds.
					temp.delete();
				}
			}
		};
		// The cache is cleared when the stream opens. A lookup before close still sees the
		// server's old file.
		exists = null;
		return wrap(upload, options);
	}

	@Override
	public boolean isWebDAVFile()
	{
		return true;
	}
}
