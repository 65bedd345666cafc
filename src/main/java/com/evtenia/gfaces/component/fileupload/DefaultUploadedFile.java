package com.evtenia.gfaces.component.fileupload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.primefaces.model.UploadedFile;

/**
 * An uploaded file: the item its content was written to, and the id the upload widget knows it
 * by.
 */
public class DefaultUploadedFile implements UploadedFile, Serializable {
	private static final long serialVersionUID = 1L;

	private final FileItem fileItem;
	private final String uniqueFileUploadId;

	public DefaultUploadedFile(FileItem fileItem, String uniqueFileUploadId) {
		this.fileItem = fileItem;
		this.uniqueFileUploadId = uniqueFileUploadId;
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public String getUniqueFileUploadId() {
		return uniqueFileUploadId;
	}

	/**
	 * @return the name of the file without the client's folders
	 */
	@Override
	public String getFileName() {
		String name = fileItem.getName();
		// Everything up to the last '/' or '\' is cut off, so "C:\docs\a.txt" gives "a.txt". A
		// bare "a.txt" stays whole, because lastIndexOf gives -1 and -1 + 1 = 0.
		return name == null ? null : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	@Override
	public List<String> getFileNames() {
		// The list always holds exactly one entry, which is null when the item has no name.
		return Collections.singletonList(getFileName());
	}

	@Override
	public InputStream getInputstream() throws IOException {
		return fileItem.getInputStream();
	}

	@Override
	public long getSize() {
		return fileItem.getSize();
	}

	@Override
	public byte[] getContents() {
		// The whole content is returned at once, in memory.
		return fileItem.get();
	}

	@Override
	public String getContentType() {
		return fileItem.getContentType();
	}

	@Override
	public void write(String filePath) throws Exception {
		fileItem.write(new File(filePath));
	}
}
