package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per anonymous complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DeviceID" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="FileId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="DestinationFolderId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="replaceWhenConflict" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deviceID",
    "fileId",
    "destinationFolderId"
})
@XmlRootElement(name = "MoveFileRequestV1")
public class MoveFileRequestV1 {

    // Root element MoveFileRequestV1 carries three child elements plus one attribute.
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // FileId and DestinationFolderId default to 0 when absent, because both are primitive ints.
    @XmlElement(name = "FileId")
    protected int fileId;
    @XmlElement(name = "DestinationFolderId")
    protected int destinationFolderId;
    // replaceWhenConflict is an XML attribute, not an element, so propOrder does not list it; as a
    // primitive it is always written, false by default.
    @XmlAttribute(name = "replaceWhenConflict", required = true)
    protected boolean replaceWhenConflict;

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
     * Recupera il valore della proprietà destinationFolderId.
     *
     */
    public int getDestinationFolderId() {
        return destinationFolderId;
    }

    /**
     * Imposta il valore della proprietà destinationFolderId.
     *
     */
    public void setDestinationFolderId(int value) {
        this.destinationFolderId = value;
    }

    /**
     * Recupera il valore della proprietà replaceWhenConflict.
     *
     */
    public boolean isReplaceWhenConflict() {
        return replaceWhenConflict;
    }

    /**
     * Imposta il valore della proprietà replaceWhenConflict.
     *
     */
    public void setReplaceWhenConflict(boolean value) {
        this.replaceWhenConflict = value;
    }

}
