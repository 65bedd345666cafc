package com.evtenia.commons;

import java.util.List;

/**
 * A folder listing sent to a client: the folder's own details, and its files as children.
 */
public class FileListCodec extends FileInfoCodec {

	public FileListCodec(List<FileInfoCodec> files) {
		// The files become the child elements; the folder's own fields keep their defaults until
		// set.
		children.addAll(files);
	}

	@Override
	public String getTagName() {
		return "fileList";
	}
}
