package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks for a new registration PIN for the device.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceID"})
@XmlRootElement(name = "RegenerateDevicePINRequestV1")
public class RegenerateDevicePINRequestV1 {
	// The device whose PIN is replaced. A request lacking DeviceID still unmarshals, with null
	// here.
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
}
