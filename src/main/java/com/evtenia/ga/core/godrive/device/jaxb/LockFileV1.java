package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per LockFileV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="LockFileV1"&gt;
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
@XmlType(name = "LockFileV1", propOrder = {
    "goDriveFile"
})
public class LockFileV1
        extends AbstractNotification {

    // Lock state is read from the flags of the enclosed file; this type adds no fields of its own.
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
