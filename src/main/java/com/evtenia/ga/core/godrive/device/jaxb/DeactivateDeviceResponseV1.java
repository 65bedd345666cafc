/*
 * A response subtype with XML type name DeactivateDeviceResponseV1 holding one required
 * DeviceStatus string. Nothing here limits which status text may be set.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeactivateDeviceResponseV1", propOrder = {"deviceStatus"})
public class DeactivateDeviceResponseV1
		extends AbstractResponse {
	@XmlElement(name = "DeviceStatus", required = true)
	protected String deviceStatus;

	public String getDeviceStatus() {
		return this.deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
