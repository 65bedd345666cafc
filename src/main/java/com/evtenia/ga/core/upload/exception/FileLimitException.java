/*
 * Upload exception that can carry a numeric file limit alongside its message.
 */
package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

public class FileLimitException extends FileUploadException
{
	private static final long serialVersionUID = 3528488905394059606L;
	/**
	 * Stays 0 when the message-only constructor is used, so getFileLimit then returns 0.
	 */
	private int fileLimit = 0;
	
	public FileLimitException(String message)
	{
		super(message);
	}
	
	public FileLimitException(String message, int fileLimit)
	{
		super(message);
		this.fileLimit = fileLimit;
	}

	/**
	 * @return the fileLimit
	 */
	public int getFileLimit() {
		return fileLimit;
	}
}
