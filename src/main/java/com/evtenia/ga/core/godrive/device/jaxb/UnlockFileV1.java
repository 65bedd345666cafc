package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Notification that a file was unlocked; the file itself is carried as a nested FileTypeV1
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnlockFileV1", propOrder = {
    "goDriveFile"
})
public class UnlockFileV1 extends AbstractNotification
{
    // The whole file description is embedded, not just an id, so receivers get the file details in
    // the notification itself.
    @XmlElement(name = "GoDriveFile", required = true)
    protected FileTypeV1 goDriveFile;

    /**
     * Reads the value of the goDriveFile property.
     * 
     * @return
     *     possible object is
     *     {@link FileTypeV1 }
     *     
     */
    public FileTypeV1 getGoDriveFile() {
        return goDriveFile;
    }

    /**
     * Sets the value of the goDriveFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileTypeV1 }
     *     
     */
    public void setGoDriveFile(FileTypeV1 value) {
        this.goDriveFile = value;
    }

}
