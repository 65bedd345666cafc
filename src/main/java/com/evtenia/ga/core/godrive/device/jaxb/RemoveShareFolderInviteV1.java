/*
 * Notification payload with a single FolderId element for the folder id; being a primitive int,
 * the field reads 0 when the element is missing from the input.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemoveShareFolderInviteV1", propOrder = {
    "folderId"
})

public class RemoveShareFolderInviteV1 extends AbstractNotification 
{
    @XmlElement(name = "FolderId")
    protected int folderId;

    public RemoveShareFolderInviteV1() 
    {
    }

    public int getFolderId() 
    {
        return folderId;
    }

    public void setFolderId(int value) 
    {
        this.folderId = value;
    }
}
