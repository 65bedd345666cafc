package com.evtenia.ga.drummond.xml;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// Information about files that the AS2/MDN applies to
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AppliesToType")
public class AppliesToType {

    /**
     * Maps the required XML attribute "Filename". Unmarshalling does not fill it in if the input
     * omits it, so it can still be null.
     */
    @XmlAttribute(name = "Filename", required = true)
    protected String filename;
    /**
     * BigInteger matches an unbounded schema integer. Callers that need an int must check the
     * range themselves.
     */
    @XmlAttribute(name = "MultipartIndex", required = true)
    protected BigInteger multipartIndex;
    /**
     * Maps the required "Type" attribute. It is kept as free text with no check against a fixed
     * set of values.
     */
    @XmlAttribute(name = "Type", required = true)
    protected String type;

    /**
     * Gets the value of the filename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilename() {
        // Returns null when the attribute was absent from the input.
        return filename;
    }

    /**
     * Sets the value of the filename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilename(String value) {
        this.filename = value;
    }

    /**
     * Gets the value of the multipartIndex property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMultipartIndex() {
        // Returns null when the attribute was absent. A value too large for an int or long is kept
        // without loss.
        return multipartIndex;
    }

    /**
     * Sets the value of the multipartIndex property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMultipartIndex(BigInteger value) {
        this.multipartIndex = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
