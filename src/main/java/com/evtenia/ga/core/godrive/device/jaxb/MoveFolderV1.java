package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per MoveFolderV1 complex type.
 *
 * <p>Il seguente frammento di schema specifica il contenuto previsto
 * contenuto in questa classe.
 *
 * <pre>
 * &lt;complexType name="MoveFolderV1"&gt;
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
@XmlType(name = "MoveFolderV1", propOrder = {
    "goDriveFolder"
})
public class MoveFolderV1
        extends AbstractNotification {

    // Event payload for a moved folder; its subtree, if any, travels with it.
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
