/*
 * Notification payload holding one file id as the FileId element; the primitive int means an
 * absent element unmarshals as 0, which cannot be told apart from an explicit 0.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoveShareFileInviteV1", propOrder = {
    "fileId"
})
public class RemoveShareFileInviteV1 extends AbstractNotification 
{
    @XmlElement(name = "FileId")
    protected int fileId;

    public RemoveShareFileInviteV1() 
    {
    }

    public int getFileId() 
    {
        return fileId;
    }

    public void setFileId(int value) 
    {
        this.fileId = value;
    }

}
