/*
 * Captures, when the event is built, the physical and virtual paths, the folders, the name and the
 * size of the ServiceFile involved, so later readers get plain values instead of asking the file
 * again. Both constructors delegate to the private loader. The first reads the size from the file
 * when it exists; the second takes a size from the caller. Any FileSystemException is logged and
 * swallowed, so a built event may hold only part of its file data. toString adds each value on its
 * own line after the parent's text.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclasse abstract base per rappresentare un evento scatenato su un file 
 * di un filesystem.
 * 
 */
public abstract class AfterFileEvent extends AfterEvent 
{
	private static final long serialVersionUID = 4867897876403498376L;

	private static Logger LOGGER = LoggerFactory.getLogger(AfterFileEvent.class);

	protected String physicalPath = null;
	protected String virtualPath = null;
	protected String physicalFolder = null;
	protected String virtualFolder = null;
	protected ServiceFile file = null;
	protected String fileName = null;
	/**
	 * Stays 0 when no file is given. In the first constructor it also stays 0 when the file does
	 * not exist or loading fails, because the size is read only after load returns.
	 */
	protected long fileSize = 0L;

	public AfterFileEvent(Object source, WebUserSession session, int domainId, char type, 
			long startTime, String remarks, ServiceFile file) 
	{
		super(source, session, domainId, type, startTime, remarks);

		if (file != null) 
		{
			try 
			{
				load(file, session);

				if (file.exists())
				{
					this.fileSize = file.length();
				}
			}
			catch (FileSystemException e) 
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	public AfterFileEvent(Object source, WebUserSession session, int domainId, char type,
			long startTime, String remarks, ServiceFile file, long fileSize) {
		super(source, session, domainId, type, startTime, remarks);

		if (file != null) 
		{
			try 
			{
				// Set before load so the caller's size survives a load failure; with a null file
				// this line is never reached and the size stays 0.
				this.fileSize = fileSize;

				load(file, session);
			} 
			catch (FileSystemException e) 
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The virtual folder comes from the service-info parent and the physical folder from the plain
	 * parent file; the two parents are looked up separately. If a call throws part way, fields
	 * already assigned keep their values and the rest stay null.
	 */
	private void load(ServiceFile file, WebUserSession session)
			throws FileSystemException {
		ServiceFile parent = null;

		this.file = file;
		this.physicalPath = file.getPath();
		this.fileName = file.getName();

		parent = file.getServiceFileInfo().getParentServiceFile();

		if (parent != null) 
		{
			virtualFolder = parent.getServiceFileInfo().getVirtualPath();
		}
		else 
		{
			virtualFolder = null;
		}

		virtualPath = file.getServiceFileInfo().getVirtualPath();

		parent = file.getParentFile();

		if (parent != null) 
		{
			physicalFolder = parent.getPath();
		}
	}

	public long getFileSize() 
	{
		return fileSize;
	}

	public String getPhysicalPath() 
	{
		return physicalPath;
	}

	public String getVirtualPath() 
	{
		return virtualPath;
	}

	public String getPhysicalFolder() 
	{
		return physicalFolder;
	}

	public String getVirtualFolder() 
	{
		return virtualFolder;
	}

	public ServiceFile getFile() 
	{
		return file;
	}

	public String getFileName() 
	{
		return fileName;
	}

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder(super.toString());

		builder.append("\n");	
		builder.append("Physical Path: " + physicalPath);
		builder.append("\n");
		builder.append("Virtual Path: " + virtualPath);
		builder.append("\n");
		builder.append("Physical Folder: " + physicalFolder);
		builder.append("\n");
		builder.append("Virtual Folder: " + virtualFolder);
		builder.append("\n");
		builder.append("File Name: " + fileName);
		builder.append("\n");
		builder.append("File Size: " + fileSize);
		builder.append("\n");

		return builder.toString();
	}
}
