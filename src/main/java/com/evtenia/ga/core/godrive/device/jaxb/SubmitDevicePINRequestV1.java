/*
 * Root-element request that sends a PIN for a device, with DeviceID written before PIN as
 * propOrder fixes.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deviceID",
    "pin"
})
@XmlRootElement(name = "SubmitDevicePINRequestV1")
public class SubmitDevicePINRequestV1
{
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // Held as a String, so leading zeros survive; JAXB binds this field directly, so the getPIN
    // and setPIN names matter only to Java callers.
    @XmlElement(name = "PIN", required = true)
    protected String pin;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String value) {
        this.deviceID = value;
    }

    public String getPIN() {
        return pin;
    }

    public void setPIN(String value) {
        this.pin = value;
    }
}
