package com.evtenia.gfaces.component.fileupload;

import org.apache.commons.fileupload.FileUploadException;

/**
 * An uploaded file left out because the user chose to skip files that already exist.
 */
public class FileSkippedException extends FileUploadException {
	private static final long serialVersionUID = 1L;

	/**
	 * MultipartRequest records a skipped file with no exception, so its listeners see it as
	 * uploaded.
	 */
	public FileSkippedException(String message) {
		super(message);
	}
}
