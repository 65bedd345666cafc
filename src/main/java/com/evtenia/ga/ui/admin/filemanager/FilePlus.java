/*
 * Holds a snapshot of a file's path, name, type, size and modification time, taken once at
 * construction from either a java.io.File or a BaseFile, plus a selection flag for the UI. getFile
 * later resolves the stored path again through FileSystemUtilities with the stored domain ids to
 * get a live BaseFile.
 */
package com.evtenia.ga.ui.admin.filemanager;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class FilePlus implements Serializable
{
	private static final long serialVersionUID = -908243248673287450L;

	private String path = null;
	private boolean selected = false;
	private boolean dir = false;
	private String name = null;
	private long lastModified = 0;
	private long length = 0;

	private int[] domainIds = null;

	/**
	 * Read once when the class loads and shared by every instance; getDisplaySize uses its locale.
	 */
	private static DPASettings settings = DPASettings.getCurrentSettings();

	private String rowKey = null;

	public FilePlus(int[] domainIds, File f)
	{
		path = f.getPath();
		dir = f.isDirectory();
		name = f.getName();
		// Commas in the name become %2C so the key holds no comma, e.g. "a,b.txt" gives
		// "a%2Cb.txt".
		rowKey = name.replace(",", "%2C");
		// For a missing file java.io.File reports 0 for both the modification time and the length.
		lastModified = f.lastModified();
		length = f.length();
		this.domainIds=domainIds;
	}

	public FilePlus(int[] domainIds, BaseFile f) throws FileSystemException
	{
		path = f.getPath();
		dir = f.isDirectory();
		name = f.getName();
		rowKey = name.replace(",", "%2C");
		lastModified = f.getLastModifiedMillis();
		length = f.length();
		this.domainIds=domainIds;
    }

	public long getLastModified()
	{
		return lastModified;
	}

	public Date getLastModifiedDate()
	{
		return new Date(lastModified);
	}

	public String getName()
	{
		return name;
	}

	public String getJavascriptEscapedName()
	{
		return StringUtilities.escapeJavaScript(name);
	}

	public long getLength()
	{
		return length;
	}

	public String getDisplaySize()
	{
		return FileSizeFormatter.format(settings.getLocale(), length, false, true);
	}

	public String getPath()
	{
		return path;
	}

	public boolean isDirectory()
	{
		return dir;
	}

	public boolean isFile()
	{
		return !dir;
	}

	public void setSelected(boolean p)
	{
		selected = p;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public BaseFile getFile() throws FileSystemException
	{
		// Resolves the file anew on each call from the path captured at construction, so it
		// reflects the current file system.
		return FileSystemUtilities.resolveLocalOrNetworkFile(domainIds, path);
	}

	public String toString()
	{
		return path;
	}

	public String getRowKey()
	{
		return rowKey;
	}
}
