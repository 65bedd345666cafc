/*
 * Maps the root element DeleteFileRequestV1 with DeviceID then FileId. DeviceID is marked
 * required, but FileId is not. FileId is a primitive int, so it defaults to 0 when missing.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID", "fileId"})
@XmlRootElement(name = "DeleteFileRequestV1")
public class DeleteFileRequestV1 {
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// Zero is indistinguishable from an absent FileId element.
	@XmlElement(name = "FileId")
	protected int fileId;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getFileId() {
		return this.fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
}
