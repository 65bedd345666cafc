/*
 * Top-level RenameFileRequestV1 document naming a device id, a file id and the new file name,
 * written in that order.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deviceID",
    "fileId",
    "fileName"
})
@XmlRootElement(name = "RenameFileRequestV1")
public class RenameFileRequestV1 
{
    @XmlElement(name = "DeviceID", required = true)
    protected String deviceID;
    // fileId is not marked required, but as a primitive int it is always written and reads 0 if
    // missing.
    @XmlElement(name = "FileId")
    protected int fileId;
    @XmlElement(name = "FileName", required = true)
    protected String fileName;
    
    public RenameFileRequestV1() 
    {
    }

    public String getDeviceID() 
    {
        return deviceID;
    }

    public void setDeviceID(String value) 
    {
        this.deviceID = value;
    }

    public int getFileId() 
    {
        return fileId;
    }

    public void setFileId(int value) 
    {
        this.fileId = value;
    }

    public String getFileName() 
    {
        return fileName;
    }

    // The name is stored as given, with no check for empty or null.
    public void setFileName(String value) 
    {
        this.fileName = value;
    }

}
