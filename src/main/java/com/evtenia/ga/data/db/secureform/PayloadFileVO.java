package com.evtenia.ga.data.db.secureform;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SFFileType;

import java.io.Serializable;

/**
 * A file of a secure form payload: one a user uploaded (input) or one a project wrote for the form
 * (output). The bytes are only held while a SOAP request passes the file.
 */
public class PayloadFileVO implements Serializable {

	private static final long serialVersionUID = 423001222067256298L;

	private String fileId = null;
	private String payloadId = null;
	private String componentId = null;
	private String variableName = null;
	private String fileName = null;
	/**
	 * Set on its own and never taken from fileBytes, so it stays valid while the bytes are null.
	 */
	private long fileSize = 0;
	private SFFileType fileType = null;
	/**
	 * The array is stored as passed, not copied, so a caller that changes it afterwards changes
	 * this file's bytes.
	 */
	private byte[] fileBytes = null;

	public String getFileId() {
		return this.fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getPayloadId() {
		return this.payloadId;
	}

	public void setPayloadId(String payloadId) {
		this.payloadId = payloadId;
	}

	public String getComponentId() {
		return this.componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getVariableName() {
		return this.variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public SFFileType getFileType() {
		return this.fileType;
	}

	public void setFileType(SFFileType fileType) {
		this.fileType = fileType;
	}

	public byte[] getFileBytes() {
		return this.fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}

	/**
	 * The file size as text in the admin interface's language, such as "12 KB".
	 */
	public String getAdminLocaleDisplaySize() {
		// Read from SystemInfo on each call, so the text follows the admin interface locale at the
		// time of the call, whoever asks.
		return FileSizeFormatter.format(SystemInfo.getAdminInterfaceLocale(), fileSize, false, true);
	}
}
