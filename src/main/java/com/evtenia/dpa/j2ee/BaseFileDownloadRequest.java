/*
 * Download request whose content is a BaseFile. The download name falls back to the file's own
 * name when none was given.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.file.BaseFile;

import java.nio.charset.Charset;

public class BaseFileDownloadRequest  extends DownloadRequest
{
	protected BaseFile file = null;
	
	public BaseFileDownloadRequest(BaseFile file)
	{
		this(file,null,null,null,null,false);
	}
	
	public BaseFileDownloadRequest(BaseFile file,String name,Charset encoding,String contentType,String disposition,boolean utf8Encoding)
	{
		// Stamps the request with the current time in milliseconds.
		this(file,name,encoding,contentType,disposition,utf8Encoding,System.currentTimeMillis());
	}		

	public BaseFileDownloadRequest(BaseFile file,String name,Charset encoding,String contentType,String disposition,boolean utf8Encoding,long requestDate)
	{
		super(name,encoding,contentType,disposition,utf8Encoding,requestDate);
		this.file = file;
	}	
	
	@Override
	public String getName()
	{
		// An explicit name wins: a name given as report.csv for a file named tmp1 downloads as
		// report.csv.
		if(name != null)
			return name;
		
		return file.getName();
	}
	
	public BaseFile getFile() 
	{
		return file;
	}

	public void setFile(BaseFile file)
	{
		this.file = file;
	}
}
