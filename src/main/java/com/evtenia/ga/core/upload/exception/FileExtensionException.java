/*
 * Checked exception for file extension problems during upload; it extends FileUploadException, so
 * handlers catching that Commons FileUpload type also receive it.
 */
package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

public class FileExtensionException extends FileUploadException
{
	private static final long serialVersionUID = -4181504053531501930L;

    /**
     * Constructs a <code>FileExtensionException</code> without a detail message.
     */
    public FileExtensionException()
    {
    }
    
	public FileExtensionException(String message) 
	{
		super(message);
	}

	public FileExtensionException(String message, Throwable cause) 
	{
		super(message, cause);
	}


}
