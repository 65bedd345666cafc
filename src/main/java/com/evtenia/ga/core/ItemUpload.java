package com.evtenia.ga.core;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadBase;

/**
 * Streaming multipart parser: the items are read one by one from getItemIterator, so no
 * FileItemFactory is needed.
 */
public class ItemUpload extends FileUploadBase {

	/**
	 * Stays null unless a caller sets it. Streaming through getItemIterator does not need it.
	 */
	private FileItemFactory fileItemFactory = null;

	@Override
	public FileItemFactory getFileItemFactory() {
		return fileItemFactory;
	}

	@Override
	public void setFileItemFactory(FileItemFactory factory) {
		this.fileItemFactory = factory;
	}
}
