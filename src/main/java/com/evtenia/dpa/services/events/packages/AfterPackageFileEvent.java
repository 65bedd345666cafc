/*
 * Base for package events about one file. The constructor copies the file's path, name, size and
 * parent folder into fields once, so the getters and toString never go back to the file. If
 * reading the size or the parent throws a FileSystemException, it is logged and the fields not yet
 * filled keep their defaults.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AfterPackageFileEvent extends AfterPackageEvent {
	private static final long serialVersionUID = 6538066059215686643L;
	private static Logger LOGGER=LoggerFactory.getLogger(AfterPackageFileEvent.class);

	public AfterPackageFileEvent(Object source, WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,String remarks, BaseFile file)
	{
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks);
		// With a null file, all five fields keep their defaults: null strings and a size of 0.
		if(file!=null)
		{
			this.file=file;
			physicalPath = file.getPath();
			fileName = file.getName();
			try
			{
				// If length() fails, the parent lookup is skipped as well, so fileSize stays 0 and
				// physicalFolder stays null.
				fileSize = file.length();
				BaseFile parent=file.getParentFile();
				// A file with no parent leaves physicalFolder null.
				if(parent!=null)
					physicalFolder = parent.getPath();
			}
			catch(FileSystemException e)
			{
				LOGGER.error(e.getMessage(),e);
			}
		}
	}

	public BaseFile getFile() {
		return file;
	}

	public long getFileSize() {
		return fileSize;
	}
	public String getPhysicalPath() {
		return physicalPath;
	}
	public String getPhysicalFolder() {
		return physicalFolder;
	}

	public String getFileName() {
		return fileName;
	}
	@Override
	public String toString() {
		// AfterPackageEvent's text already ends in a newline, so appending another one puts a
		// blank line before the file details.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append("\n");
		builder.append("Physical Path: "+physicalPath);
		builder.append("\n");
		builder.append("Physical Folder: "+physicalFolder);
		builder.append("\n");
		builder.append("File Name: "+fileName);
		builder.append("\n");
		builder.append("File Size: "+fileSize);
		builder.append("\n");
		return builder.toString();
	}
	protected String physicalPath = null;
	protected String physicalFolder = null;
	protected BaseFile file = null;
	protected String fileName = null;
	protected long fileSize=0;
}
