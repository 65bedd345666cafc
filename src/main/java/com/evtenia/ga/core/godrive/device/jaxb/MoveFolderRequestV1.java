package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="FolderId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="DestinationFolderId" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *       &lt;/sequence&gt;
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
    "folderId",
    "destinationFolderId"
})
@XmlRootElement(name = "MoveFolderRequestV1")
public class MoveFolderRequestV1 {

    // Same shape as MoveFileRequestV1 but without the replaceWhenConflict attribute, so a folder
    // move has no switch for replacing on conflict.
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // Both ids are primitive ints; an absent element reads as 0 rather than failing.
    @XmlElement(name = "FolderId")
    protected int folderId;
    @XmlElement(name = "DestinationFolderId")
    protected int destinationFolderId;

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
     * Recupera il valore della proprietà folderId.
     *
     */
    public int getFolderId() {
        return folderId;
    }

    /**
     * Imposta il valore della proprietà folderId.
     *
     */
    public void setFolderId(int value) {
        this.folderId = value;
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

}
