package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

// Base class for instructions to perform single test or participate in a test round
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstructionType", propOrder = {
    "displayText",
    "summaryText"
})
@XmlSeeAlso({
    // Lists the direct subclasses so the JAXB context can bind the whole hierarchy starting from
    // this base class.
    SendType.class,
    ReceiveType.class,
    FeedbackType.class
})
public class InstructionType {

    // DisplayText and SummaryText are child elements in this order, ahead of any elements that
    // subclasses add.
    @XmlElement(name = "DisplayText", required = true)
    protected String displayText;
    @XmlElement(name = "SummaryText", required = true)
    protected String summaryText;
    // An attribute rather than an element. It is required in the schema but can still be null if
    // the input omits it.
    @XmlAttribute(name = "ParticipantID", required = true)
    protected String participantID;

    /**
     * Gets the value of the displayText property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayText() {
        return displayText;
    }

    /**
     * Sets the value of the displayText property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayText(String value) {
        this.displayText = value;
    }

    /**
     * Gets the value of the summaryText property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSummaryText() {
        return summaryText;
    }

    /**
     * Sets the value of the summaryText property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSummaryText(String value) {
        this.summaryText = value;
    }

    /**
     * Gets the value of the participantID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParticipantID() {
        return participantID;
    }

    /**
     * Sets the value of the participantID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParticipantID(String value) {
        this.participantID = value;
    }

}
