package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks to rename a folder of the device's user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID", "folderId", "folderName"})
@XmlRootElement(name = "RenameFolderRequestV1")
public class RenameFolderRequestV1 {
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// A primitive int, so a missing FolderId element reads as 0, the same as an explicit folder 0.
	@XmlElement(name = "FolderId")
	protected int folderId;

	// A missing FolderName still unmarshals, with null here.
	@XmlElement(name = "FolderName", required = true)
	protected String folderName;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getFolderId() {
		return this.folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
