package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Describes one folder offered to this device by another user; elements are written in propOrder
 * sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShareFolderRequestTypeV1", propOrder = {
    "sharedByName",
    "sharedOn",
    "folderId",
    "folderName"
})
public class ShareFolderRequestTypeV1
{
    // This type has no root element and is only written nested inside another element. Its element
    // names are fixed by the annotations, so renaming the fields does not change the XML.
    @XmlElement(name = "SharedByName", required = true)
    protected String sharedByName;
    // Written in xs:dateTime form. A zone offset appears only if the calendar has its timezone
    // set.
    @XmlElement(name = "SharedOn", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar sharedOn;
    // A primitive int, so a missing FolderId element reads as 0.
    @XmlElement(name = "FolderId")
    protected int folderId;
    @XmlElement(name = "FolderName", required = true)
    protected String folderName;

    public String getSharedByName()
    {
        return sharedByName;
    }

    public void setSharedByName(String value)
    {
        this.sharedByName = value;
    }

    public XMLGregorianCalendar getSharedOn()
    {
        return sharedOn;
    }

    public void setSharedOn(XMLGregorianCalendar value)
    {
        this.sharedOn = value;
    }

    public int getFolderId()
    {
        return folderId;
    }

    public void setFolderId(int value)
    {
        this.folderId = value;
    }

    public String getFolderName()
    {
        return folderName;
    }

    public void setFolderName(String value)
    {
        this.folderName = value;
    }
}
