/*
 * Notification payload that carries the renamed folder as a FolderTypeV1 in a GoDriveFolder
 * element; required affects only a generated schema, so unmarshalled input may leave it null.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RenameFolderV1", propOrder = {
    "goDriveFolder"
})
public class RenameFolderV1 extends AbstractNotification 
{
    @XmlElement(name = "GoDriveFolder", required = true)
    protected FolderTypeV1 goDriveFolder;

    public RenameFolderV1() 
    {
    }

    public FolderTypeV1 getGoDriveFolder() 
    {
        return goDriveFolder;
    }

    public void setGoDriveFolder(FolderTypeV1 value) 
    {
        this.goDriveFolder = value;
    }

}
