/*
 * Maps the root element ActivateDeviceRequestV1, whose DeviceID and SyncFolder elements are
 * written in that order, as propOrder fixes. Both are marked required in the mapping. Without
 * schema validation, a missing element is not rejected; its field simply stays null.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID", "syncFolder"})
@XmlRootElement(name = "ActivateDeviceRequestV1")
public class ActivateDeviceRequestV1 {
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	@XmlElement(name = "SyncFolder", required = true)
	protected String syncFolder;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getSyncFolder() {
		return this.syncFolder;
	}

	public void setSyncFolder(String syncFolder) {
		this.syncFolder = syncFolder;
	}
}
