package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UploadType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadType", propOrder = {
    "appliesTo"
})
public class UploadType
    extends FeedbackType
{

    // AppliesTo is optional and is written after the elements inherited from FeedbackType, because
    // a subclass's propOrder follows its parent's.
    @XmlElement(name = "AppliesTo")
    protected AppliesToType appliesTo;
    // Format is required by the schema but may still be null when input is not validated.
    @XmlAttribute(name = "Format", required = true)
    protected String format;

    /**
     * Gets the value of the appliesTo property.
     * 
     * @return
     *     possible object is
     *     {@link AppliesToType }
     *     
     */
    public AppliesToType getAppliesTo() {
        return appliesTo;
    }

    /**
     * Sets the value of the appliesTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link AppliesToType }
     *     
     */
    public void setAppliesTo(AppliesToType value) {
        this.appliesTo = value;
    }

    /**
     * Gets the value of the format property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormat(String value) {
        this.format = value;
    }

}
