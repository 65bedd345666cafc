package com.evtenia.dpa.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Base of the files of a network share resource ("resource:smb://&lt;resource&gt;/path") reached
 * with an SMB client: the operations on the jcifs file of the path within the share. A file without
 * a connection (made before logging in) has no SMB file and refuses remote operations.
 */
public abstract class AbstractSmbFile extends RemoteResourceFile
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization and remote operations then throw
	 * notConnected.
	 */
	protected transient SmbFile smbFile = null;

	protected AbstractSmbFile(String url)
	{
		super(url);
	}

	protected AbstractSmbFile(AbstractSmbFile parent, String name) throws FileSystemException
	{
		super(parent, name);
		// A child of an unconnected parent stays unconnected; a connected child reuses the
		// parent's credentials.
		if (parent.smbFile != null)
			this.smbFile = parent.smbFor(getPathInResource());
	}

	/**
	 * Makes the file of a listed SMB file in this folder; subclasses return their own kind.
	 */
	protected abstract BaseFile listedChild(SmbFile child, String name) throws FileSystemException;

	protected SmbFile smb() throws FileSystemException
	{
		if (smbFile == null)
			throw new FileSystemException(FileSystemMessages.get("error.notConnected", resourceUrl));
		return smbFile;
	}

	/**
	 * @return "smb://host/share/" of this file's share
	 */
	protected String shareUrl() throws FileSystemException
	{
		SmbFile f = smb();
		return "smb://" + f.getServer() + "/" + f.getShare() + "/";
	}

	/**
	 * @return the SMB file of a path within the share, with this file's credentials; folders (and
	 *         the root) are addressed with a trailing "/", as jcifs lists only such URLs
	 */
	protected SmbFile smbFor(String pathInResource) throws FileSystemException
	{
		try
		{
			String url = shareUrl() + (pathInResource.startsWith("/") ? pathInResource.substring(1) : pathInResource);
			// The child gets the same NTLM credentials as this file.
			return new SmbFile(url, (NtlmPasswordAuthentication) smb().getPrincipal());
		}
		catch (MalformedURLException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * The SMB file addressed as a file (no trailing "/", except for the root).
	 */
	private SmbFile asFile() throws FileSystemException
	{
		SmbFile f = smb();
		if (isRoot() || !f.getPath().endsWith("/"))
			return f;
		String p = f.getPath();
		try
		{
			return new SmbFile(p.substring(0, p.length() - 1), (NtlmPasswordAuthentication) f.getPrincipal());
		}
		catch (MalformedURLException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * The SMB file addressed as a folder (trailing "/").
	 */
	private SmbFile asFolder() throws FileSystemException
	{
		SmbFile f = smb();
		if (f.getPath().endsWith("/"))
			return f;
		try
		{
			return new SmbFile(f.getPath() + "/", (NtlmPasswordAuthentication) f.getPrincipal());
		}
		catch (MalformedURLException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	private static FileSystemException error(SmbException e)
	{
		return new FileSystemException(e.getMessage(), e);
	}

	@Override
	public boolean exists() throws FileSystemException
	{
		try
		{
			return asFile().exists();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean isFile() throws FileSystemException
	{
		try
		{
			// The root is never a file; no server call is made for it.
			return !isRoot() && asFile().isFile();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean isDirectory() throws FileSystemException
	{
		try
		{
			// The root is always a folder, without asking the server.
			return isRoot() || asFile().isDirectory();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean isHidden() throws FileSystemException
	{
		try
		{
			return !isRoot() && asFile().isHidden();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean canRead() throws FileSystemException
	{
		try
		{
			return asFile().canRead();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean canWrite() throws FileSystemException
	{
		try
		{
			return asFile().canWrite();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public long length() throws FileSystemException
	{
		try
		{
			// Folders and missing files report 0.
			return isFile() ? asFile().length() : 0L;
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public long getLastModifiedMillis() throws FileSystemException
	{
		try
		{
			return asFile().lastModified();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean setLastModified(long time) throws FileSystemException
	{
		try
		{
			asFile().setLastModified(time);
			// Returns true whenever jcifs returns without an exception.
			return true;
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public BaseFile[] listFiles() throws FileSystemException
	{
		SmbFile[] files;
		try
		{
			// Listing needs the folder form of the URL.
			files = asFolder().listFiles();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
		// A null listing is passed on as null.
		if (files == null)
			return null;
		BaseFile[] list = new BaseFile[files.length];
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			// jcifs names folders with a trailing "/". It is stripped so that "docs/" becomes
			// "docs", matching the names of children made by name.
			if (name.endsWith("/"))
				name = name.substring(0, name.length() - 1);
			list[i] = listedChild(files[i], name);
		}
		return list;
	}

	@Override
	public void createNewFile() throws FileSystemException
	{
		try
		{
			asFile().createNewFile();
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean mkdir() throws FileSystemException
	{
		try
		{
			// Returns false when anything of that name exists, a file as well as a folder, instead
			// of letting jcifs throw.
			if (exists())
				return false;
			asFolder().mkdir();
			return true;
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public boolean mkdirs() throws FileSystemException
	{
		try
		{
			// Returns false when anything of that name already exists, even if its parents are
			// missing.
			if (exists())
				return false;
			asFolder().mkdirs();
			return true;
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	/**
	 * Deletes the file, or a folder that is empty (jcifs alone would delete a folder with all its
	 * content).
	 */
	@Override
	public boolean delete() throws FileSystemException
	{
		// The root is never deleted.
		if (isRoot() || !exists())
			return false;
		try
		{
			if (isDirectory())
			{
				SmbFile folder = asFolder();
				SmbFile[] content = folder.listFiles();
				// A folder with any listed entry is kept and false is returned.
				if (content != null && content.length > 0)
					return false;
				folder.delete();
			}
			else
				asFile().delete();
			return true;
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	/**
	 * Renames or moves the file within the server.
	 */
	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException
	{
		// Only SMB targets can be used; a target of another kind, or renaming the root, gives
		// false.
		if (!(target instanceof AbstractSmbFile) || isRoot())
			return false;
		try
		{
			asFile().renameTo(((AbstractSmbFile) target).asFile());
			return true;
		}
		catch (SmbException e)
		{
			throw error(e);
		}
	}

	@Override
	public InputStream getInputStream(InputStreamOptions options) throws IOException
	{
		try
		{
			// The stream starts at byte 0, and false tells wrap that no offset was applied at the
			// source.
			return wrap(new SmbFileInputStream(asFile()), options, false);
		}
		catch (FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the file: from the start (truncating), appended, or from the offset (the file is cut
	 * there first).
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) throws IOException
	{
		SmbFile f;
		try
		{
			f = asFile();
		}
		catch (FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		// With an offset and no append, the file is cut at the offset and writing continues from
		// there. For example, offset 100 on a 500-byte file leaves 100 bytes and then writes at
		// byte 100.
		if (options.getOffset() > 0 && !options.isAppend())
		{
			final SmbRandomAccessFile raf = new SmbRandomAccessFile(f, "rw");
			raf.setLength(options.getOffset());
			raf.seek(options.getOffset());
			OutputStream out = new OutputStream()
			{
				@Override
				public void write(int b) throws IOException
				{
					// The random access file is closed only by this stream's close.
					raf.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException
				{
					// The OutputStream default would pass arrays to write(int) one byte at a time.
					raf.write(b, off, len);
				}

				@Override
				public void close() throws IOException
				{
					raf.close();
				}
			};
			return wrap(out, options);
		}
		try
		{
			// With append set, any offset is ignored and writing starts at the end; otherwise the
			// file is truncated.
			return wrap(new SmbFileOutputStream(f, options.isAppend()), options);
		}
		catch (UnknownHostException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}
}
