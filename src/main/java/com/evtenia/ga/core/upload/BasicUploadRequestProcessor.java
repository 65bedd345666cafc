/*
 * Minimal upload processor that wraps every part in an in-memory UploadMemoryItem, returns an
 * empty URI array and applies no per-item validation.
 */
package com.evtenia.ga.core.upload;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class BasicUploadRequestProcessor extends UploadRequestProcessor {
	public BasicUploadRequestProcessor() {

	}

	public FileItem createFileItem(String fieldName, String content, boolean formField, String name) throws FileUploadException {
		return new UploadMemoryItem(fieldName, content, formField, name);
	}

	protected String[] getValidURIs() {
		return new String[0];
	}

	public void validateFileItem(FileItem item) throws FileUploadException {
	}
}
