package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

/**
 * The exception thrown when a file upload error occurs when the specified
 * parent directory does not exist.
 */
public class FileDirectoryNotFoundException extends FileUploadException
{
    private static final long serialVersionUID = -4181504053531501930L;

    /**
     * Constructs a <code>FileDirectoryNotFoundException</code> without a detail message.
     */
    public FileDirectoryNotFoundException()
    {
    }

    /**
     * Constructs a <code>FileDirectoryNotFoundException</code> with a specified detail message.
     *
     * @param message the detail message.
     */
    public FileDirectoryNotFoundException(String message)
    {
        super(message);
    }

    /**
     * Constructs a <code>FileDirectoryNotFoundException</code> with a specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause the cause.
     */
    public FileDirectoryNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
