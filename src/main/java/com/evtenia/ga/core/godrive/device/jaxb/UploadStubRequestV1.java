package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Announces a file the device is about to upload: its name, size, folder and the revision it
 * replaces (0 for a new file).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID", "parentFolderId", "fileName", "fileSize", "baseRevisionId"})
@XmlRootElement(name = "UploadStubRequestV1")
public class UploadStubRequestV1 {
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// A primitive int, so a missing ParentFolderId element reads as 0.
	@XmlElement(name = "ParentFolderId")
	protected int parentFolderId;

	@XmlElement(name = "FileName", required = true)
	protected String fileName;

	// A long, so sizes above 2,147,483,647 bytes (about 2 GiB) fit. A missing element reads as 0.
	@XmlElement(name = "FileSize")
	protected long fileSize;

	// A missing BaseRevisionId reads as 0, which is the value for a new file. An upload that omits
	// it is therefore taken as new rather than as a replacement.
	@XmlElement(name = "BaseRevisionId")
	protected int baseRevisionId;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getParentFolderId() {
		return this.parentFolderId;
	}

	public void setParentFolderId(int parentFolderId) {
		this.parentFolderId = parentFolderId;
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

	public int getBaseRevisionId() {
		return this.baseRevisionId;
	}

	public void setBaseRevisionId(int baseRevisionId) {
		this.baseRevisionId = baseRevisionId;
	}
}
