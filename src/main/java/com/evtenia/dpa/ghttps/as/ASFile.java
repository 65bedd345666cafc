package com.evtenia.dpa.ghttps.as;

import com.evtenia.dpa.services.filesystem.ServiceFile;

import java.io.Serializable;
import java.util.Optional;

/**
 * A file received or sent in an AS message, as recorded in the audit log: where it was stored, its
 * size and its path as the user sees it.
 */
public class ASFile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long eventID = 0;
	private String path = null;
	private long size = 0;
	private String virtualPath = null;
	private String checksum = null;
	/** The file itself, while it is at hand (not kept when the object is serialized or read from the log). */
	private transient ServiceFile file = null;

	public ASFile()
	{
	}

	/**
	 * A file that was just written for a message.
	 *
	 * @param file the file as the service wrote it
	 * @param path its physical path
	 * @param size its size in bytes
	 * @param virtualPath its path as the user sees it
	 */
	public ASFile(ServiceFile file, String path, long size, String virtualPath)
	{
		this.file = file;
		this.path = path;
		this.size = size;
		this.virtualPath = virtualPath;
	}

	/**
	 * A file as stored in the audit log.
	 */
	public ASFile(long eventID, String path, long size, String virtualPath, String checksum)
	{
		this.eventID = eventID;
		this.path = path;
		this.size = size;
		this.virtualPath = virtualPath;
		this.checksum = checksum;
	}

	public long getEventID()
	{
		return eventID;
	}

	public void setEventID(long eventID)
	{
		this.eventID = eventID;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public String getVirtualPath()
	{
		return virtualPath;
	}

	public void setVirtualPath(String virtualPath)
	{
		this.virtualPath = virtualPath;
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	public String generateChecksum()
	{
		// The hash covers the fields concatenated without separators; a null field appears as
		// "null". For example, eventID 7, path "/in/a", size 12 and virtualPath "/a" give
		// "7/in/a12/a". The file and the checksum itself are not included.
		return ASChecksum.generate(eventID + path + size + virtualPath);
	}

	public boolean isValid()
	{
		// Changing any hashed field after the checksum is stored makes the record invalid, as does
		// a missing checksum.
		return ASChecksum.isValid(checksum, generateChecksum());
	}

	/**
	 * @return the file, when the object was made with it (empty for files read from the audit log)
	 */
	public Optional<ServiceFile> getFile()
	{
		return Optional.ofNullable(file);
	}
}
