package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * The FTP transfer type for files with an extension: 'A' ASCII, 'E' EBCDIC or 'I' binary.
 */
public class FTPTypeVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String extension = null;
	/**
	 * One of "A", "E" or "I", held as a string rather than a char.
	 */
	private String dataType = null;

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}
}
