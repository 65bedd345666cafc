package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response to a stub upload, returning the server's description of the file as a nested element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadStubResponseV1", propOrder = {
    "goDriveFile"
})
public class UploadStubResponseV1 extends AbstractResponse
{
    // The returned file may differ from what was sent, so callers should read it from here instead
    // of reusing their request data.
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
