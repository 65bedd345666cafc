package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Upload failure raised when a file name uses a reserved prefix; a FileUploadException subtype.
 */
public class FileNameReservedPrefixException extends FileUploadException
{
	private static final long serialVersionUID = -4181504053531501930L;

    /**
     * Constructs a <code>FileNameReservedPrefixException</code> without a detail message.
     */
    public FileNameReservedPrefixException()
    {
    }

    /**
     * Constructs a <code>FileNameReservedPrefixException</code> with a specified detail message.
     *
     * @param message the detail message.
     */
    public FileNameReservedPrefixException(String message)
    {
        super(message);
    }

    /**
     * Constructs a <code>FileNameReservedPrefixException</code> with a specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause the cause.
     */
	public FileNameReservedPrefixException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
