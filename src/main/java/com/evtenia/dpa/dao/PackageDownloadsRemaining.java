package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * The downloads of one file of a package, counted over all its recipients, and how many are left.
 */
public class PackageDownloadsRemaining implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fileName = null;
	/**
	 * Both counts start at 0 and are set independently; neither setter checks the other or rejects
	 * a negative value.
	 */
	private int downloadCount = 0;
	private int downloadsRemaining = 0;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public int getDownloadCount()
	{
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount)
	{
		this.downloadCount = downloadCount;
	}

	public int getDownloadsRemaining()
	{
		return downloadsRemaining;
	}

	public void setDownloadsRemaining(int downloadsRemaining)
	{
		this.downloadsRemaining = downloadsRemaining;
	}
}
