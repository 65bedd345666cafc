package com.evtenia.dpa.dao;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A file of a secure mail package.
 */
public class PackageFileVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * fileId starts at 0 and packageId at null until set; stubbed starts false.
	 */
	private int fileId = 0;
	private String packageId = null;
	private String fileName = null;
	private long fileSize = 0;
	private boolean stubbed = false;
	private Timestamp createdOn = null;

	public int getFileId()
	{
		return fileId;
	}

	public void setFileId(int fileId)
	{
		this.fileId = fileId;
	}

	public String getPackageId()
	{
		return packageId;
	}

	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public boolean isStubbed()
	{
		return stubbed;
	}

	public void setStubbed(boolean stubbed)
	{
		this.stubbed = stubbed;
	}

	public Timestamp getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn)
	{
		this.createdOn = createdOn;
	}

	/**
	 * The size for display, in the server's locale.
	 */
	public String getDisplaySize()
	{
		// Reads the current settings on every call, so the text follows the locale in force when
		// it is shown. The text is never stored, so it is not part of the serialized state.
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), fileSize, false, true);
	}
}
