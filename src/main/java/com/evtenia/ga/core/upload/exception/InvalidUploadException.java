package com.evtenia.ga.core.upload.exception;

/**
 * The exception thrown whenever an upload request received from the 
 * client does not meet our standards.
 */
public class InvalidUploadException extends Exception
{
	/**
	 * Extends Exception directly, not FileUploadException, so handlers for upload errors do not
	 * catch it.
	 */
	private static final long serialVersionUID = 319305810959970205L;


	/**
     * Constructs a <code>InvalidUploadException</code> with a specified detail message.
     * 
     * @param message the detail message.
     */
    public InvalidUploadException(String message)
    {
        super(message);
    }
}
