package com.evtenia.dpa.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;

import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

/**
 * A file of a network share resource reached with the jcifs SMB client (client type SMB).
 */
public class SMBNetworkFile extends AbstractSmbFile
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized file has no retry settings (null).
	 */
	private transient SmbRetryAdapter adapter;

	/**
	 * @param smbFile the SMB file of the path, null for a file that is not connected
	 * @param url the resource URL of the file
	 * @param adapter the retry settings of the resource
	 */
	public SMBNetworkFile(SmbFile smbFile, String url, SmbRetryAdapter adapter)
	{
		super(url);
		this.smbFile = smbFile;
		this.adapter = adapter;
	}

	/**
	 * A file found by listing a folder.
	 *
	 * @param smbFile the listed SMB file
	 * @param name its name
	 * @param folderUrl the resource URL of the folder
	 */
	public SMBNetworkFile(SmbFile smbFile, String name, String folderUrl, SmbRetryAdapter adapter) throws FileSystemException
	{
		// Adds a separator only when the folder URL lacks one. For example, folder "…/dir/" or
		// "…/dir" with name "a.txt" both give "…/dir/a.txt".
		super(folderUrl.endsWith(SEPARATOR) ? folderUrl + name : folderUrl + SEPARATOR + name);
		this.smbFile = smbFile;
		this.adapter = adapter;
	}

	/**
	 * The file of the name in the parent folder.
	 */
	public SMBNetworkFile(SMBNetworkFile parent, String name) throws FileSystemException
	{
		super(parent, name);
		// The child shares the parent's retry settings rather than getting its own.
		this.adapter = parent.adapter;
	}

	protected BaseFile createChild(SmbFile smbFile, String name, String folderUrl, SmbRetryAdapter adapter) throws FileSystemException
	{
		return new SMBNetworkFile(smbFile, name, folderUrl, adapter);
	}

	protected BaseFile createChild(SMBNetworkFile parent, String name) throws FileSystemException
	{
		return new SMBNetworkFile(parent, name);
	}

	@Override
	protected BaseFile listedChild(SmbFile child, String name) throws FileSystemException
	{
		// Listed children use this folder's resource URL as their folder, so their URLs stay in
		// the same resource.
		return createChild(child, name, resourceUrl, adapter);
	}

	@Override
	protected BaseFile child(String name) throws FileSystemException
	{
		return createChild(this, name);
	}

	@Override
	protected BaseFile createFile(String url) throws FileSystemException
	{
		// Starts unconnected. It gets an SmbFile only when this file has one, so a copy of an
		// unconnected file stays unconnected.
		SMBNetworkFile f = new SMBNetworkFile((SmbFile) null, url, adapter);
		if (smbFile != null)
			f.smbFile = smbFor(f.getPathInResource());
		// Keeps the base directory so the new file's paths resolve like this one's.
		f.setBaseDir(getBaseDir());
		return f;
	}

	/**
	 * @return the jcifs file of the path (server, credentials, URL)
	 */
	public SmbFile getWrappedFile()
	{
		return smbFile;
	}

	/**
	 * @return the path as an "smb://host/share/path" URL, as monitors stored it before network
	 *         shares were resources; null for a file that is not connected
	 */
	public String getLegacySMBPath()
	{
		return smbFile == null ? null : smbFile.getPath();
	}

	@Override
	public boolean isSMBNetworkFile()
	{
		return true;
	}
}
