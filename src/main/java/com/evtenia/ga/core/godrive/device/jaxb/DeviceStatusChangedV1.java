/*
 * A notification subtype with XML type name DeviceStatusChangedV1 holding one required
 * DeviceStatus string. The status is plain text, and no value is checked here.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceStatusChangedV1", propOrder = {"deviceStatus"})
public class DeviceStatusChangedV1 extends AbstractNotification {
	@XmlElement(name = "DeviceStatus", required = true)
	protected String deviceStatus;

	public String getDeviceStatus() {
		return this.deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
}
