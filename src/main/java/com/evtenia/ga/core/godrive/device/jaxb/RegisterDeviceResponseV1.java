package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a device registration: the id the server gave the device and its status code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterDeviceResponseV1", propOrder = {"deviceID", "deviceStatus"})
public class RegisterDeviceResponseV1 extends AbstractResponse {
	// This type has no root element, so it is only written nested inside another element. The
	// elements inherited from AbstractResponse come before DeviceID and DeviceStatus.
	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// A status code kept as text, not a number.
	@XmlElement(name = "DeviceStatus", required = true)
	protected String deviceStatus;

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceStatus() {
		return this.deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
