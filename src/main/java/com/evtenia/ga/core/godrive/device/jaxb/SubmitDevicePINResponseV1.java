/*
 * Response that adds a DeviceStatus string to the AbstractResponse base; no enum limits which
 * status values it may hold.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubmitDevicePINResponseV1", propOrder = {
    "deviceStatus"
})
public class SubmitDevicePINResponseV1 extends AbstractResponse
{
    // Null until set or unmarshalled.
    @XmlElement(name = "DeviceStatus", required = true)
    protected String deviceStatus;

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String value) {
        this.deviceStatus = value;
    }
}
