package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per FolderUpdatedV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="FolderUpdatedV1"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="AbstractNotification"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="GoDriveFolder" type="FolderTypeV1"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FolderUpdatedV1", propOrder = {
    "goDriveFolder"
})
public class FolderUpdatedV1
        extends AbstractNotification {

    // Carries a whole FolderTypeV1, which may include its nested subtree of folders and files.
    @XmlElement(name = "GoDriveFolder", required = true)
    protected FolderTypeV1 goDriveFolder;

    /**
     * Recupera il valore della proprietà goDriveFolder.
     *
     * @return possible object is {@link FolderTypeV1 }
     *
     */
    public FolderTypeV1 getGoDriveFolder() {
        return goDriveFolder;
    }

    /**
     * Imposta il valore della proprietà goDriveFolder.
     *
     * @param value allowed object is {@link FolderTypeV1 }
     *
     */
    public void setGoDriveFolder(FolderTypeV1 value) {
        this.goDriveFolder = value;
    }

}
