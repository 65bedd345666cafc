/*
 * Implements the commons-fileupload FileItem over a BaseFile, so uploaded content is streamed to
 * that file and read back from it rather than held in memory. Writers use getOutputStream and
 * readers getInputStream, both passing through to the file. getSize asks the file for its length,
 * because size stays -1 in this class. get and both getString methods read the whole file, with
 * getString() decoding by the content type's charset parameter or ISO-8859-1.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.ParameterParser;
import org.apache.commons.fileupload.util.Streams;

public class UploadDiskItem implements FileItem {
	   /**
     * Serial version UID, being used, if instances of this class are
     * serialized.
     */
    private static final long serialVersionUID = -6738114507869827075L;

    /**
     * Default content charset to be used when no explicit charset
     * parameter is provided by the sender.
     */
    public static final String DEFAULT_CHARSET = "ISO-8859-1";
	
	private String fieldName;
	private String contentType;
	private boolean isFormField;
	private String fileName;
	/**
	 * -1 means not known, so getSize reads the file length instead.
	 */
	private long size = -1;
	protected BaseFile file;
	private FileItemHeaders headers;
	private String uniqueFileUploadId = null;
	
	
	public UploadDiskItem(String fieldName,String contentType,boolean isFormField,String fileName,BaseFile file)
	{
		this.fieldName = fieldName;
		this.contentType = contentType;
		this.isFormField = isFormField;
		this.fileName = fileName;
		this.file = file;
	}
	
	public InputStream getInputStream() throws IOException {
		return file.getInputStream();
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		// Streams.checkFileName throws when the name holds a NUL character.
		return Streams.checkFileName(fileName);
	}

	public boolean isInMemory() {
		return false;
	}

	public long getSize() {
		// On a file system error, the stack trace is printed and 0 is returned.
		if(size >= 0)return size;
		long s = 0;
		try {
			s = file.length();
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return(s);
	}

	public byte[] get() {
		// The size is cast to int, so files over 2 GB give a wrong array length. Reads repeat
		// until the array is full or the stream ends.
		byte[] bytes = new byte[(int)getSize()];
		InputStream in = null;

		try {
			in = new BufferedInputStream(getInputStream());
			FileSystemUtilities.readFully(in, bytes, 0, bytes.length);
		} catch (IOException e) {
			// A read failure yields null rather than a partial array.
			bytes = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		
		return bytes;
	}

	public String getString(String charset)
			throws UnsupportedEncodingException {
		return new String(get(), charset);		
	}

	public String getString() {
		byte[] rawdata = get();
		// The charset comes from the content type header; when it has none, ISO-8859-1 is used.
		String charset = getCharSet();

		if (charset == null) 
			charset = DEFAULT_CHARSET;

		try {
			return new String(rawdata, charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default encoding.
			return new String(rawdata);
		}
	}

	public void write(File file) throws Exception {
		
	}
	
	public void delete()
	{
		
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isFormField() {
		return isFormField;
	}

	public void setFormField(boolean isFormField) {
		this.isFormField = isFormField;
	}

	public OutputStream getOutputStream() throws IOException {
		return file.getOutputStream();
	}

	protected void finalize()
	{
			
	}
	
    public String toString() {
        // Calling getSize here reads the file length on each call.
        return String.format("name=%s, StoreLocation=%s, size=%s bytes, isFormField=%s, FieldName=%s",
                getName(), file,
                Long.valueOf(getSize()),Boolean.valueOf(isFormField()),getFieldName());
    }

	public FileItemHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(FileItemHeaders headers) {
		this.headers = headers;
	}

	/**
	 * Parses the content type's ';'-separated parameters with lower-cased names, so "text/plain;
	 * Charset=UTF-8" gives "UTF-8". It returns null when there is no charset parameter.
	 */
	public String getCharSet() {
        ParameterParser parser = new ParameterParser();
        parser.setLowerCaseNames(true);
        // Parameter parser can handle null input
        Map<?, ?> params = parser.parse(getContentType(), ';');
        return (String) params.get("charset");
    }
	
	public BaseFile getFile()
	{
		return file;
	}
}
