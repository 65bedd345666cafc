/*
 * Maps the root element DeleteFolderRequestV1 with DeviceID then FolderId. DeviceID is marked
 * required, but FolderId is not. FolderId is a primitive int, so it reads 0 if the element is
 * missing.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID", "folderId"})
@XmlRootElement(name = "DeleteFolderRequestV1")
public class DeleteFolderRequestV1 {
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// A value of 0 here may also mean the element was left out.
	@XmlElement(name = "FolderId")
	protected int folderId;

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
}
