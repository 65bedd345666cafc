package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// Encryption certificate for Application Software Signing Form
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptionCertificateType")
public class EncryptionCertificateType extends CertificateType {

    /**
     * This attribute is added on top of the fields inherited from the certificate base type. It is
     * required in the schema but can still be null after unmarshalling.
     */
    @XmlAttribute(name = "Purpose", required = true)
    protected String purpose;

    /**
     * Gets the value of the purpose property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPurpose() {
        // Returns null when the attribute was missing from the input.
        return purpose;
    }

    /**
     * Sets the value of the purpose property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPurpose(String value) {
        this.purpose = value;
    }

}
