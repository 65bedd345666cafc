package com.evtenia.ga.drummond.xml;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// Asymmetric encryption algorithm and symmetric encryption key size
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AsymmetricAlgorithmType")
public class AsymmetricAlgorithmType {

    /**
     * Maps the required "Name" attribute. It is stored as text and is not checked against a list
     * of algorithm names.
     */
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    /**
     * Kept as BigInteger so any schema integer is preserved. Convert with care, because values
     * outside the long range are possible.
     */
    @XmlAttribute(name = "Strength", required = true)
    protected BigInteger strength;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the strength property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getStrength() {
        // Returns null when the attribute was absent from the input.
        return strength;
    }

    /**
     * Sets the value of the strength property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setStrength(BigInteger value) {
        this.strength = value;
    }

}
