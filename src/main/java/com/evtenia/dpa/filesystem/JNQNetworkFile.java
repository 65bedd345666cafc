package com.evtenia.dpa.filesystem;

import java.net.MalformedURLException;
import java.util.Date;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.visuality.nq.auth.PasswordCredentials;
import com.visuality.nq.client.Mount;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * A file of a network share resource reached through a JNQ mount of the share (client type
 * SMB_ALL); the file operations go to the share of the mount with its credentials.
 */
public class JNQNetworkFile extends AbstractSmbFile
{
	private static final long serialVersionUID = 1L;

	private transient Mount mount;

	/**
	 * @param mount the mounted share of the resource, null for a file that is not connected
	 * @param url the resource URL of the file
	 */
	public JNQNetworkFile(Mount mount, String url) throws FileSystemException
	{
		super(url);
		this.mount = mount;
		// The SMB file is built only when there is a mount; without one the file is not connected.
		if (mount != null)
			this.smbFile = fromMount(mount, getPathInResource());
	}

	/**
	 * The file of the name in the parent folder.
	 */
	public JNQNetworkFile(JNQNetworkFile parent, String name) throws FileSystemException
	{
		super(parent, name);
		this.mount = parent.mount;
	}

	/**
	 * A file found by listing a folder, with what the listing said of it.
	 *
	 * @param connectionId the id of the listing's connection (not kept)
	 * @param modDate the file's modification time
	 * @param isDirectory whether it is a folder
	 * @param attributes its SMB attributes (not kept)
	 * @param desktopIni whether it is a folder's desktop.ini (not kept)
	 */
	public JNQNetworkFile(JNQNetworkFile parent, String name, long connectionId, Date modDate, boolean isDirectory, int attributes,
		boolean desktopIni) throws FileSystemException
	{
		// None of the listing's values are kept. The child is set up exactly like one made by
		// name.
		this(parent, name);
	}

	private static SmbFile fromMount(Mount mount, String pathInResource) throws FileSystemException
	{
		PasswordCredentials c = mount.getCredentials();
		String share = mount.getShare().getName();
		String url = "smb://" + mount.getShare().getUser().getServer().getName() + "/" + (share == null ? "" : share + "/")
			+ (pathInResource.startsWith("/") ? pathInResource.substring(1) : pathInResource);
		try
		{
			// The share is opened with the mount's domain, user and password as NTLM credentials.
			return new SmbFile(url, new NtlmPasswordAuthentication(c.getDomain(), c.getUser(), c.getPassword()));
		}
		catch (MalformedURLException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	protected BaseFile createChild(JNQNetworkFile parent, String name) throws FileSystemException
	{
		return new JNQNetworkFile(parent, name);
	}

	protected BaseFile createChild(JNQNetworkFile parent, String name, long connectionId, Date modDate, boolean isDirectory, int attributes,
		boolean desktopIni) throws FileSystemException
	{
		return new JNQNetworkFile(parent, name, connectionId, modDate, isDirectory, attributes, desktopIni);
	}

	@Override
	protected BaseFile listedChild(SmbFile child, String name) throws FileSystemException
	{
		try
		{
			// The connection id is passed as 0, and desktop.ini is matched ignoring case; the
			// constructor keeps neither.
			return createChild(this, name, 0L, new Date(child.lastModified()), child.isDirectory(), child.getAttributes(),
				"desktop.ini".equalsIgnoreCase(name));
		}
		catch (jcifs.smb.SmbException e)
		{
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	@Override
	protected BaseFile child(String name) throws FileSystemException
	{
		return createChild(this, name);
	}

	@Override
	protected BaseFile createFile(String url) throws FileSystemException
	{
		// Files made from a URL share this file's mount. With a null mount they are not connected.
		JNQNetworkFile f = new JNQNetworkFile(mount, url);
		f.setBaseDir(getBaseDir());
		return f;
	}

	public Mount getMount()
	{
		return mount;
	}

	/**
	 * @return the path of the file within the resource without the leading separator ("" for the
	 *         resource's root)
	 */
	public String getRelativePath()
	{
		return getKey();
	}

	@Override
	public boolean isJnqNetworkFile()
	{
		return true;
	}
}
