/*
 * Notification payload that wraps the renamed file's FileTypeV1 description in a GoDriveFile
 * element; the field stays null if that element is absent.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RenameFileV1", propOrder = {
    "goDriveFile"
})
public class RenameFileV1 extends AbstractNotification 
{
    @XmlElement(name = "GoDriveFile", required = true)
    protected FileTypeV1 goDriveFile;

    public RenameFileV1() 
    {
    }

    public FileTypeV1 getGoDriveFile() 
    {
        return goDriveFile;
    }

    // Stores the reference itself, so later changes to the passed object show in this
    // notification.
    public void setGoDriveFile(FileTypeV1 value) 
    {
        this.goDriveFile = value;
    }

}
