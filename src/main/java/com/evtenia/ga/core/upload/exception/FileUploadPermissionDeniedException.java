/*
 * Message-only upload exception; as a FileUploadException subtype, existing FileUploadException
 * handlers also catch it.
 */
package com.evtenia.ga.core.upload.exception;

import org.apache.commons.fileupload.FileUploadException;

public class FileUploadPermissionDeniedException extends FileUploadException
{
	private static final long serialVersionUID = -3475355201724839660L;

	public FileUploadPermissionDeniedException(String message)
    {
        super(message);
    }
}
