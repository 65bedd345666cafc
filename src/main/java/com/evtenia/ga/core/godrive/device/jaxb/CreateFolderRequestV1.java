package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks for a new folder under a parent folder of the device's user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID", "parentId", "name"})
@XmlRootElement(name = "CreateFolderRequestV1")
public class CreateFolderRequestV1 {
	// propOrder lists these field names, so renaming a field needs the same change there.
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// Not required: a missing ParentId element leaves the int at 0.
	@XmlElement(name = "ParentId")
	protected int parentId;

	@XmlElement(name = "Name", required = true)
	protected String name;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getParentId() {
		return this.parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
