package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.file.FileInterface;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A file or folder on a remote (FTP, FTPS, SFTP or agent) server: its path with "/" separators,
 * size and modification time. The base directory is the folder that relative paths (for example
 * when mirroring a folder tree) start from.
 */
public class RemoteFile implements Serializable, FileInterface
{
	private static final long serialVersionUID = -7690066216315736437L;

	public static final String SEPARATOR = "/";

	private String path = null;
	private boolean directory = false;
	private long size = 0;
	private long lastModified = 0;
	private RemoteFile baseDir = null;

	public RemoteFile(String path)
	{
		this(path, false);
	}

	public RemoteFile(String path, boolean directory)
	{
		this.path = normalize(path);
		this.directory = directory;
	}

	public RemoteFile(String parent, String child, boolean directory)
	{
		this(join(parent, child), directory);
	}

	public RemoteFile(String path, long size, long lastModified, boolean directory)
	{
		this(path, directory);
		this.size = size;
		this.lastModified = lastModified;
	}

	/**
	 * Turns backslashes into "/" and drops trailing separators but keeps a lone "/", so "a\b\"
	 * becomes "a/b" and "/" stays "/". A null or empty path is returned unchanged.
	 */
	private static String normalize(String path)
	{
		if (path == null || path.isEmpty())
			return path;
		String p = path.replace('\\', '/');
		while (p.length() > 1 && p.endsWith(SEPARATOR))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/**
	 * A child starting with "/" replaces the parent, and a null or empty parent gives the child
	 * alone. Otherwise exactly one "/" joins them, so both "/in" and "/in/" with "x.txt" give
	 * "/in/x.txt". The child must not be null.
	 */
	private static String join(String parent, String child)
	{
		if (parent == null || parent.isEmpty() || child.startsWith(SEPARATOR))
			return child;
		return parent.endsWith(SEPARATOR) ? parent + child : parent + SEPARATOR + child;
	}

	public String getPath()
	{
		return this.path;
	}

	public String getName()
	{
		int i = this.path.lastIndexOf('/');
		return i < 0 ? this.path : this.path.substring(i + 1);
	}

	/**
	 * The text after the last dot of the name, or "" when there is none.
	 */
	public String getExtension()
	{
		String name = getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	public String getNameWithoutExtension()
	{
		String name = getName();
		int i = name.lastIndexOf('.');
		// A leading dot (i == 0) counts as part of the name, so ".profile" keeps its whole name.
		return i <= 0 ? name : name.substring(0, i);
	}

	/**
	 * The path of the containing folder, or null for a top-level entry.
	 */
	public String getParent()
	{
		int i = this.path.lastIndexOf('/');
		if (i < 0)
			return null;
		// The parent of "/x" is "/", and "/" itself has no parent.
		if (i == 0)
			return this.path.length() > 1 ? SEPARATOR : null;
		return this.path.substring(0, i);
	}

	public RemoteFile getParentFile()
	{
		String parent = getParent();
		return parent == null ? null : new RemoteFile(parent, true);
	}

	public boolean isAbsolute()
	{
		return this.path.startsWith(SEPARATOR);
	}

	public boolean isDirectory()
	{
		return this.directory;
	}

	public boolean isFile()
	{
		return !this.directory;
	}

	public void setDirectory(boolean directory)
	{
		this.directory = directory;
	}

	public long getSize()
	{
		return this.size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public long getLastModified()
	{
		return this.lastModified;
	}

	public long getLastModifiedMillis()
	{
		return this.lastModified;
	}

	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

	public String getLastModifiedDate()
	{
		// Formats in the default time zone of the JVM.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.lastModified));
	}

	public RemoteFile getBaseDir()
	{
		return this.baseDir;
	}

	public void setBaseDir(RemoteFile baseDir)
	{
		this.baseDir = baseDir;
	}

	/**
	 * The path below the base directory (the name when there is no base directory).
	 */
	public String getRelativePath()
	{
		if (this.baseDir == null)
			return getName();
		String base = this.baseDir.getPath();
		if (!base.endsWith(SEPARATOR))
			base = base + SEPARATOR;
		// A path outside the base directory falls back to the bare name. For example, base "/in"
		// and path "/in/a/b.txt" give "a/b.txt".
		return this.path.startsWith(base) ? this.path.substring(base.length()) : getName();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality goes by path alone; size, time and the folder flag are ignored. An entry with a
		// null path equals nothing, not even itself.
		return obj instanceof RemoteFile && this.path != null && this.path.equals(((RemoteFile) obj).path);
	}

	@Override
	public int hashCode()
	{
		return this.path == null ? 0 : this.path.hashCode();
	}

	@Override
	public String toString()
	{
		return this.path;
	}
}
