package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VerifyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyType", propOrder = {
    "currentComment",
    "appliesTo"
})
public class VerifyType
    extends FeedbackType
{

    // CurrentComment is written before AppliesTo, after any inherited FeedbackType elements;
    // reordering propOrder changes the output order.
    @XmlElement(name = "CurrentComment")
    protected String currentComment;
    @XmlElement(name = "AppliesTo")
    protected AppliesToType appliesTo;
    // VerificationAspect is a required attribute, but without schema validation an absent
    // attribute leaves it null.
    @XmlAttribute(name = "VerificationAspect", required = true)
    protected String verificationAspect;

    /**
     * Gets the value of the currentComment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCurrentComment() {
        return currentComment;
    }

    /**
     * Sets the value of the currentComment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCurrentComment(String value) {
        this.currentComment = value;
    }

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
     * Gets the value of the verificationAspect property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVerificationAspect() {
        return verificationAspect;
    }

    /**
     * Sets the value of the verificationAspect property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVerificationAspect(String value) {
        this.verificationAspect = value;
    }

}
