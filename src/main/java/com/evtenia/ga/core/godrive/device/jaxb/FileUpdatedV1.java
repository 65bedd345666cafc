package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per FileUpdatedV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="FileUpdatedV1"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="AbstractNotification"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="GoDriveFile" type="FileTypeV1"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileUpdatedV1", propOrder = {
    "goDriveFile"
})
public class FileUpdatedV1
        extends AbstractNotification {

    // Same file payload as the other notification types; the subclass alone marks which event it
    // is.
    @XmlElement(name = "GoDriveFile", required = true)
    protected FileTypeV1 goDriveFile;

    /**
     * Recupera il valore della proprietà goDriveFile.
     *
     * @return possible object is {@link FileTypeV1 }
     *
     */
    public FileTypeV1 getGoDriveFile() {
        return goDriveFile;
    }

    /**
     * Imposta il valore della proprietà goDriveFile.
     *
     * @param value allowed object is {@link FileTypeV1 }
     *
     */
    public void setGoDriveFile(FileTypeV1 value) {
        this.goDriveFile = value;
    }

}
