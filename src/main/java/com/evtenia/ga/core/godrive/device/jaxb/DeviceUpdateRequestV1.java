package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound as the anonymous root element DeviceUpdateRequestV1; field access means JAXB reads and
 * writes the fields directly, so the getters and setters take no part in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deviceID",
    "syncFolder"
})
@XmlRootElement(name = "DeviceUpdateRequestV1")
public class DeviceUpdateRequestV1 {

    // Both elements are required and written in propOrder, DeviceID first; a null left here
    // marshals with the element omitted rather than rejected.
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    @XmlElement(name = "SyncFolder", required = true)
    protected String syncFolder;

    /**
     * Recupera il valore della proprietà deviceID.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Imposta il valore della proprietà deviceID.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDeviceID(String value) {
        this.deviceID = value;
    }

    /**
     * Recupera il valore della proprietà syncFolder.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSyncFolder() {
        return syncFolder;
    }

    /**
     * Imposta il valore della proprietà syncFolder.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSyncFolder(String value) {
        this.syncFolder = value;
    }

}
