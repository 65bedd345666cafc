package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// A certificate named by the file that holds it
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateType")
public class CertificateType {

    /**
     * FIELD access binds this field directly. A document without Filename still unmarshals,
     * leaving the field null.
     */
    @XmlAttribute(name = "Filename", required = true)
    protected String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String value) {
        this.filename = value;
    }

}
