package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Upload failure raised when the target file already exists; extends FileUploadException so it
 * travels through the same upload error handling.
 */
public class FileAlreadyExistsException extends FileUploadException
{
	private static final long serialVersionUID = -7857968021286639428L;


	/**
     * Constructor. Constructs the FileAlreadyExistsException.
     * 
     * @param message The error message for the exception
     * 
     */
	public FileAlreadyExistsException(String message)
	{
		super(message);
	}

}
