/*
 * Holds one multipart part entirely in memory as a FileItem. Content arrives by writing to the
 * stream from getOutputStream and closing it, and only that close stores the bytes. get,
 * getInputStream, getSize, getString and write all read that stored array, and delete drops it.
 * getString takes its charset from the charset parameter of the content type. It falls back to
 * ISO-8859-1, then to the platform default when the named charset is unsupported.
 */
package com.evtenia.ga.core.upload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.ParameterParser;

public class UploadMemoryItem implements FileItem
{
	private static final long serialVersionUID = -4875892490416254140L;
	/**
	 * Used by getString() only when the content type names no charset.
	 */
	private static final String DEFAULT_CHARSET = "ISO-8859-1";
	private String fieldName;
	private String contentType;
	private boolean isFormField;
	/**
	 * Filled only when the stream from getOutputStream is closed, and cleared by delete.
	 */
	private byte[] cachedContent;
	private FileItemHeaders headers;
	private String fileName = null;
	
	public UploadMemoryItem(String fieldName, String contentType, boolean isFormField, String fileName)
	{
		this.fieldName = fieldName;
		this.contentType = contentType;
		this.isFormField = isFormField;
		this.fileName = fileName;
	}
	
	public InputStream getInputStream() throws IOException
	{
		return new ByteArrayInputStream(this.cachedContent);
	}

	public String getContentType()
	{
		return this.contentType;
	}

	public boolean isInMemory()
	{
		return true;
	}

	public long getSize()
	{
		return this.cachedContent.length;
	}

	/**
	 * Hands out the stored array itself, so changes a caller makes to it show in later reads
	 * through every other accessor.
	 */
	public byte[] get()
	{
		return this.cachedContent;
	}

	public String getString(String charset) throws UnsupportedEncodingException
	{
		return new String(get(), charset);
	}

	/**
	 * For example, "text/plain; charset=UTF-8" decodes as UTF-8 and plain "text/plain" decodes as
	 * ISO-8859-1. A charset name the JVM does not support falls back to the platform default
	 * instead of throwing.
	 */
	public String getString()
	{
		byte[] rawdata = get();
		String charset = getCharSet();
		if(charset == null)
			charset = DEFAULT_CHARSET;
		
		try
		{
			return new String(rawdata, charset);
		} 
		catch( UnsupportedEncodingException e)
		{
			return new String(rawdata);
		}
	}

	/**
	 * The stream is closed in finally so the file handle is released even when the write throws.
	 */
	public void write(File file) throws Exception
	{
		FileOutputStream fout = null;
		try
		{
			fout = new FileOutputStream(file);
			fout.write(get());
		}
		finally
		{
			if(fout != null)
				fout.close();
		}
	}

	public void delete()
	{
		this.cachedContent = null;
	}

	public String getFieldName()
	{
		return this.fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public boolean isFormField()
	{
		return this.isFormField;
	}

	public void setFormField(boolean state)
	{
		this.isFormField = state;
	}

	/**
	 * Each call returns a fresh buffer. Its bytes become the item's content only when close is
	 * called, and they replace any earlier content.
	 */
	public OutputStream getOutputStream() throws IOException
	{
		OutputStream result = new ByteArrayOutputStream()
		{
			public void close() throws IOException
			{
				super.close();
				cachedContent = toByteArray();
			}
		};
		
		return result;
	}

	public String toString()
	{
		return String.format("name=%s, size=%s bytes, isFormField=%s, FieldName=%s", new Object[] { getName(), Long.valueOf(getSize()), Boolean.valueOf(isFormField()), getFieldName() });
	}

	public FileItemHeaders getHeaders()
	{
		return this.headers;
	}

	public void setHeaders(FileItemHeaders headers)
	{
		this.headers = headers;
	}

	public String getName()
	{
		return this.fileName;
	}
	
	/**
	 * Parameter names are lower-cased, so "Charset=" and "charset=" both match. The result is null
	 * when the content type carries no charset parameter.
	 */
	public String getCharSet()
	{
		ParameterParser parser = new ParameterParser();
		parser.setLowerCaseNames(true);
		Map params = parser.parse(getContentType(), ';');
		return (String)params.get("charset");
	}
}
