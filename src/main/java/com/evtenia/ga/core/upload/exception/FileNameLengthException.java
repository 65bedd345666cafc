package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Upload failure raised for a file name length problem; a FileUploadException subtype.
 */
public class FileNameLengthException extends FileUploadException
{
	private static final long serialVersionUID = -4181504053531501930L;

    /**
     * Constructs a <code>FileNameLengthException</code> without a detail message.
     */
    public FileNameLengthException()
    {
    }

    /**
     * Constructs a <code>FileNameLengthException</code> with a specified detail message.
     * 
     * @param message the detail message.
     */
    public FileNameLengthException(String message)
    {
        super(message);
    }
    
    /**
     * Constructs a <code>FileNameLengthException</code> with a specified detail message and cause.
     * 
     * @param  message the detail message.
     * @param  cause the cause.
     */
	public FileNameLengthException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
