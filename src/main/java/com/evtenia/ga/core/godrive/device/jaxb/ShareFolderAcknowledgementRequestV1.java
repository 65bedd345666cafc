/*
 * Root-element request with an anonymous type that carries a device's answer to a folder share.
 * The three fields map directly to DeviceID, FolderId and Accept, written in that order.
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
    "folderId",
    "accept"
})
@XmlRootElement(name = "ShareFolderAcknowledgementRequestV1")
public class ShareFolderAcknowledgementRequestV1 {

    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // FolderId and Accept are primitives: an absent element gives 0 or false, never null, so a
    // missing answer cannot be told apart from a refusal.
    @XmlElement(name = "FolderId")
    protected int folderId;
    @XmlElement(name = "Accept")
    protected boolean accept;

    public String getDeviceID()
    {
        return deviceID;
    }

    public void setDeviceID(String value)
    {
        this.deviceID = value;
    }

    public int getFolderId()
    {
        return folderId;
    }

    public void setFolderId(int value)
    {
        this.folderId = value;
    }

    public boolean isAccept()
    {
        return accept;
    }

    public void setAccept(boolean value)
    {
        this.accept = value;
    }
}
