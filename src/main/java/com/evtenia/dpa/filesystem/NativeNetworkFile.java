package com.evtenia.dpa.filesystem;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SMBResource;

/**
 * A file of a network share resource reached through the operating system (client type NATIVE):
 * the share is used as a local path, \\host\share\path on Windows, so the file works like a local
 * file, while its path is the resource URL ("resource:smb://&lt;resource&gt;/path").
 */
public class NativeNetworkFile extends LocalFile
{
	private static final long serialVersionUID = 1L;

	private static final String SEPARATOR = "/";

	private final SMBResource resource;
	private final String resourceUrl;
	private final String rootUrl;
	private final String pathInResource;

	public NativeNetworkFile(int domainId, SMBResource resource, String url) throws FileSystemException
	{
		this(new int[] {domainId}, resource, url);
	}

	/**
	 * @param domainIds the domains whose users may see the file
	 * @param url the resource URL of the file
	 */
	public NativeNetworkFile(int[] domainIds, SMBResource resource, String url) throws FileSystemException
	{
		this(domainIds, resource, parse(url));
	}

	/**
	 * The file of the name in the parent folder.
	 */
	public NativeNetworkFile(NativeNetworkFile parent, String name) throws FileSystemException
	{
		this(parent.getDomainIds(), parent.resource, parse(parent.resourceUrl.endsWith(SEPARATOR) ? parent.resourceUrl + name
			: parent.resourceUrl + SEPARATOR + name));
		// The private constructor does not carry the base directory or the transfer info, so the
		// child takes them from the parent here.
		setBaseDir(parent.getBaseDir());
		setTransferInfo(parent.getTransferInfo());
	}

	private NativeNetworkFile(int[] domainIds, SMBResource resource, String[] parsed)
	{
		// The share path is built by a static helper because the super call must come first,
		// before any field is set.
		super(domainIds, localFile(resource, parsed[1]));
		this.resource = resource;
		this.rootUrl = parsed[0];
		this.pathInResource = parsed[1];
		this.resourceUrl = SEPARATOR.equals(parsed[1]) ? parsed[0] + SEPARATOR : parsed[0] + parsed[1];
	}

	/**
	 * @return the root URL and the path within the resource
	 */
	private static String[] parse(String url) throws FileSystemException
	{
		try
		{
			ResourceURL parsed = new ResourceURL(FileSystemUtilities.canonicalize(url.replace('\\', '/')));
			String path = parsed.getPath();
			// A lone "/" is kept, so "/a/b//" becomes "/a/b" and "" or "/" becomes the root "/".
			while (path.length() > 1 && path.endsWith(SEPARATOR))
				path = path.substring(0, path.length() - 1);
			if (!path.startsWith(SEPARATOR))
				path = SEPARATOR + path;
			return new String[] {parsed.getRootPath(), path};
		}
		catch (MalformedURLException e)
		{
			throw new FileSystemException(FileSystemMessages.get("error.invalidResourceUrl", url), e);
		}
	}

	/**
	 * @return the share path of the operating system: \\host\share\path on Windows
	 */
	private static File localFile(SMBResource resource, String pathInResource)
	{
		String sep = File.separator;
		// Separators are stripped so the share adds exactly one path element. A null share leaves
		// an empty element. For host "srv", share "/docs" and path "/a/b", Windows gives
		// \\srv\docs\a\b.
		String share = resource.getShareName() == null ? "" : resource.getShareName().replace("/", "").replace("\\", "");
		StringBuilder sb = new StringBuilder(sep).append(sep).append(resource.getHost()).append(sep).append(share);
		// Empty elements are skipped, so the root "/" adds nothing after the share.
		for (String part : pathInResource.split(SEPARATOR))
			if (!part.isEmpty())
				sb.append(sep).append(part);
		return new File(sb.toString());
	}

	@Override
	protected BaseFile createChild(int[] domainIds, LocalFile parent, String name) throws FileSystemException
	{
		// The parent must be a NativeNetworkFile, or the cast throws ClassCastException.
		return new NativeNetworkFile((NativeNetworkFile) parent, name);
	}

	public SMBResource getResource()
	{
		return resource;
	}

	public String getResourceUrl()
	{
		return resourceUrl;
	}

	public String getResourceName()
	{
		return rootUrl.substring(rootUrl.indexOf("://") + 3);
	}

	/**
	 * @return the share path of the operating system (what domain folder access is checked on)
	 */
	public String getLocalFilePath()
	{
		return file().getPath();
	}

	private boolean isRoot()
	{
		return SEPARATOR.equals(pathInResource);
	}

	@Override
	public String getName()
	{
		return isRoot() ? "" : pathInResource.substring(pathInResource.lastIndexOf('/') + 1);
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
	public String getSeparator()
	{
		return SEPARATOR;
	}

	@Override
	public char getSeparatorChar()
	{
		return '/';
	}

	@Override
	public boolean isAbsolute() throws FileSystemException
	{
		return true;
	}

	/**
	 * @return the folder holding the file, null for the resource's root
	 */
	@Override
	public BaseFile getParentFile() throws FileSystemException
	{
		if (isRoot())
			return null;
		String parent = pathInResource.substring(0, pathInResource.lastIndexOf('/'));
		// An empty parent means this file sits directly under the root, so the parent is the root
		// "/".
		NativeNetworkFile f = new NativeNetworkFile(getDomainIds(), resource, rootUrl + (parent.isEmpty() ? SEPARATOR : parent));
		f.setBaseDir(getBaseDir());
		return f;
	}

	/**
	 * Resolves a path against this folder: relative paths go down from here ("." stays, ".." goes
	 * up), a path starting with a separator starts at the resource's root.
	 */
	@Override
	public BaseFile resolve(String path) throws FileSystemException
	{
		String p = path.replace('\\', '/');
		BaseFile current = this;
		if (p.startsWith(SEPARATOR))
		{
			// The base directory is copied because the private constructor leaves it unset.
			NativeNetworkFile root = new NativeNetworkFile(getDomainIds(), resource, rootUrl + SEPARATOR);
			root.setBaseDir(getBaseDir());
			current = root;
		}
		for (String part : p.split(SEPARATOR))
		{
			if (part.isEmpty() || part.equals("."))
				continue;
			if (part.equals(".."))
			{
				BaseFile parent = current.getParentFile();
				// ".." at the resource's root stays at the root instead of failing.
				if (parent != null)
					current = parent;
				continue;
			}
			current = createChild(getDomainIds(), (LocalFile) current, part);
		}
		return current;
	}

	@Override
	public BaseFile[] listFiles() throws FileSystemException
	{
		return list(false);
	}

	@Override
	public BaseFile[] listDirs() throws FileSystemException
	{
		return list(true);
	}

	private BaseFile[] list(boolean dirsOnly) throws FileSystemException
	{
		File[] files = dirsOnly ? file().listFiles(File::isDirectory) : file().listFiles();
		// File.listFiles gives null when this is not a directory or the listing fails, and that
		// null is passed on.
		if (files == null)
			return null;
		List<BaseFile> list = new ArrayList<>(files.length);
		for (File f : files)
			list.add(createChild(getDomainIds(), this, f.getName()));
		return list.toArray(new BaseFile[0]);
	}

	@Override
	public boolean isLocalFile()
	{
		return false;
	}

	@Override
	public boolean isNativeNetworkFile()
	{
		return true;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality looks at the resource URL only, not at the domains or the base directory.
		return o instanceof NativeNetworkFile && resourceUrl.equals(((NativeNetworkFile) o).resourceUrl);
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
