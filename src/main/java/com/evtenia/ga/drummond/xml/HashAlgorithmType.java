package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// Hash algorithm of a signature
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HashAlgorithmType")
public class HashAlgorithmType {

    /**
     * Kept as the text given. Nothing here checks it against a list of known algorithm names.
     */
    @XmlAttribute(name = "Name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
