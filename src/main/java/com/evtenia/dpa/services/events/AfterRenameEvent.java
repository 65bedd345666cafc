package com.evtenia.dpa.services.events;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclasse abstract di evento generico scatenato dopo il rinomino di un file.
 * 
 */
public abstract class AfterRenameEvent extends AfterFileEvent 
{
	/**
	 * A rename keeps the source in the inherited fields and the destination in the to* fields.
	 */
	private static final long serialVersionUID = 8571660105951270234L;

	private static Logger LOGGER = LoggerFactory.getLogger(AfterRenameEvent.class);
	
	protected String toPhysicalPath = null;
	protected String toVirtualPath = null;
	protected String toPhysicalFolder = null;
	protected String toVirtualFolder = null;
	protected String toFileName = null;
	protected long toFileSize = 0L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the rename remarks
	 * @param fromFile the source file to rename
	 * @param toFile the destination file
	 */	
	public AfterRenameEvent(Object source, WebUserSession session, int domainId, char eventType, long startTime,
			String reason, ServiceFile fromFile, ServiceFile toFile) 
	{
		// The size 0L makes the superclass skip its own length lookup, so the source size is
		// always 0 here.
		super(source, session, domainId, eventType, startTime, reason, fromFile, 0L);

		// Path, name and virtual path are set before the try, so they survive a
		// FileSystemException thrown by exists, length or getParentFile. If that happens, the size
		// and folders stay at their defaults of 0 or null.
		if (toFile != null)
		{
			this.toPhysicalPath = toFile.getPath();
			this.toFileName = toFile.getName();
			this.toVirtualPath = toFile.getServiceFileInfo().getVirtualPath();

			try 
			{
				if (toFile.exists())
				{
					this.toFileSize = toFile.length();
				}

				ServiceFile parentFile = toFile.getParentFile();

				// Unlike the superclass, both destination folders here come from getParentFile.
				if (parentFile != null) 
				{
					this.toPhysicalFolder = parentFile.getPath();
					this.toVirtualFolder = parentFile.getServiceFileInfo().getVirtualPath();
				}
			}
			catch (FileSystemException e) 
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	public long getToFileSize() 
	{
		return toFileSize;
	}

	public String getToPhysicalPath() 
	{
		return toPhysicalPath;
	}

	public String getToVirtualPath() 
	{
		return toVirtualPath;
	}

	public String getToPhysicalFolder() 
	{
		return toPhysicalFolder;
	}

	public String getToVirtualFolder() 
	{
		return toVirtualFolder;
	}

	public String getToFileName() 
	{
		return toFileName;
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder(super.toString());

		builder.append("\n");
		builder.append("To Physical Path: " + toPhysicalPath);
		builder.append("\n");
		builder.append("To Virtual Path: " + toVirtualPath);
		builder.append("\n");
		builder.append("To Physical Folder: " + toPhysicalFolder);
		builder.append("\n");
		builder.append("To Virtual Folder: " + toVirtualFolder);
		builder.append("\n");
		builder.append("To File Name: " + toFileName);
		builder.append("\n");
		builder.append("To File Size: " + toFileSize);
		builder.append("\n");

		return builder.toString();
	}	
}
