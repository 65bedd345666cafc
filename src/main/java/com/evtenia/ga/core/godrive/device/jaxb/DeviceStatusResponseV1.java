/*
 * A response subtype with XML type name DeviceStatusResponseV1 carrying one required DeviceStatus
 * string. The field is null until it is set or unmarshalled.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceStatusResponseV1", propOrder = {"deviceStatus"})
public class DeviceStatusResponseV1 extends AbstractResponse {
	@XmlElement(name = "DeviceStatus", required = true)
	protected String deviceStatus;

	public String getDeviceStatus() {
		return this.deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
