/*
 * Root-element request in which a device answers a file share with its device id, the file's
 * integer id and an accept flag, marshalled straight from the fields in DeviceID, FileId, Accept
 * order.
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
    "fileId",
    "accept"
})
@XmlRootElement(name = "ShareFileAcknowledgementRequestV1")
public class ShareFileAcknowledgementRequestV1
{
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // FileId and Accept are primitives, so an absent element unmarshals as 0 or false, and a
    // missing Accept reads the same as a decline.
    @XmlElement(name = "FileId")
    protected int fileId;
    @XmlElement(name = "Accept")
    protected boolean accept;

    public String getDeviceID() {
        return deviceID;
    }

        public void setDeviceID(String value) {
        this.deviceID = value;
    }

        public int getFileId() {
        return fileId;
    }

    public void setFileId(int value) {
        this.fileId = value;
    }

    public boolean isAccept() {
        return accept;
    }

        public void setAccept(boolean value) {
        this.accept = value;
    }
}
