/*
 * Disk-backed upload item for the file manager that records the outcome of the when-file-exists
 * choice and streams its content using the encryption settings of the destination file. The
 * encryption info is looked up once in the constructor from EncryptedFolderCache, so both
 * getInputStream and getOutputStream use the settings found when the item was created.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManagerFileItem extends UploadDiskItem {
	private static final long serialVersionUID = 1593275853884397077L;
	/**
	 * Starts as NONE in the constructor; the upload processor overwrites it after deciding how to
	 * treat an existing file.
	 */
	private WFEStatus wfeStatus = null;
	/**
	 * Set only for renamed uploads, where it holds the name of the existing file that caused the
	 * rename; null otherwise.
	 */
	private String originalName = null;
	private EncryptionInfo encryptionInfo = null;

	/**
	 * Outcome of resolving a name clash; SKIPPED and ERROR items are rejected later by the
	 * processor's validateFileItem.
	 */
	public enum WFEStatus {
		NONE, OVERWRITTEN, RENAMED, SKIPPED, ERROR
	}

	public FileManagerFileItem(String fieldName, String content, boolean formField, String name, BaseFile file) throws FileSystemException {
		super(fieldName, content, formField, name, file);
		wfeStatus = WFEStatus.NONE;
		encryptionInfo = EncryptedFolderCache.getInstance().getEncryptionInfo(file);
	}

	public void setOriginalName(String name) {
		originalName = name;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setWfeStatus(WFEStatus status) {
		wfeStatus = status;
	}

	public WFEStatus getWfeStatus() {
		return wfeStatus;
	}

	public OutputStream getOutputStream() throws IOException {
		OutputStreamOptions options = new OutputStreamOptions();
		options.setEncryptionInfo(encryptionInfo);
		// Writes go to the inherited file field, with the cached encryption info passed through
		// the options.
		return file.getOutputStream(options);
	}

	public InputStream getInputStream() throws IOException {
		InputStreamOptions options = new InputStreamOptions();
		options.setEncryptionInfo(encryptionInfo);
		return file.getInputStream(options);
	}
}
