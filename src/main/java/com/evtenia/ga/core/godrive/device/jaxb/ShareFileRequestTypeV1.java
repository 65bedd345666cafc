/*
 * Named schema type holding one shared file: who shared it, when, and the file's id and name. It
 * has no @XmlRootElement, so it is written as the content of an enclosing element, with its four
 * elements in propOrder sequence.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShareFileRequestTypeV1", propOrder = {
    "sharedByName",
    "sharedOn",
    "fileId",
    "fileName"
})
public class ShareFileRequestTypeV1
{

    @XmlElement(name = "SharedByName", required = true)
    protected String sharedByName;
    // Bound as xs:dateTime, so the date, time and any zone offset are written in that lexical
    // form; the getter returns this same mutable calendar, so changes made through it alter this
    // object.
    @XmlElement(name = "SharedOn", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar sharedOn;
    // Primitive, so a missing FileId reads as 0.
    @XmlElement(name = "FileId")
    protected int fileId;
    @XmlElement(name = "FileName", required = true)
    protected String fileName;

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

    public void setFileName(String value)
    {
        this.fileName = value;
    }
}
