package com.evtenia.gfaces.component.fileupload;

import java.io.IOException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Makes the items that the parts of an upload request are written to, and checks each uploaded
 * file before its content is written.
 */
public interface UploadFileItemFactory {
	/**
	 * Called for each form field. Its content is written through getOutputStream and then read as
	 * UTF-8 text.
	 */
	FileItem createParameterItem(String fieldName, String contentType, boolean isFormField) throws IOException;

	/**
	 * The item is made before validateFileItem runs and receives the file's content only if that
	 * accepts it.
	 */
	FileItem createFileItem(String fieldName, String contentType, boolean isFormField, String fileName) throws FileUploadException;

	/**
	 * @throws FileUploadException (or a subclass such as FileSkippedException) when the file is not
	 *             to be written
	 */
	void validateFileItem(FileItem item) throws FileUploadException;
}
