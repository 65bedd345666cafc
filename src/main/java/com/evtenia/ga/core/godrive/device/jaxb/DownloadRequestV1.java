package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type bound as the root element DownloadRequestV1; element order is DeviceID, FileId,
 * RevisionId as listed in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deviceID",
    "fileId",
    "revisionId"
})
@XmlRootElement(name = "DownloadRequestV1")
public class DownloadRequestV1 {

    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // FileId and RevisionId are primitive ints, so an absent element unmarshals as 0 instead of
    // null.
    @XmlElement(name = "FileId")
    protected int fileId;
    @XmlElement(name = "RevisionId")
    protected int revisionId;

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
     * Recupera il valore della proprietà fileId.
     *
     */
    public int getFileId() {
        return fileId;
    }

    /**
     * Imposta il valore della proprietà fileId.
     *
     */
    public void setFileId(int value) {
        this.fileId = value;
    }

    /**
     * Recupera il valore della proprietà revisionId.
     *
     */
    public int getRevisionId() {
        return revisionId;
    }

    /**
     * Imposta il valore della proprietà revisionId.
     *
     */
    public void setRevisionId(int value) {
        this.revisionId = value;
    }

}
