package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

// A class for those instructions expecting feedback from the operator
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeedbackType")
@XmlSeeAlso({
    // Lists the subclasses so the JAXB context knows every concrete feedback type when only this
    // class is bound.
    ReportType.class,
    UploadType.class,
    VerifyType.class,
    EvaluateTestType.class,
    AckType.class
})
public class FeedbackType extends InstructionType {

    // Maps the required "ResponseID" attribute, which every feedback subclass shares. It can be
    // null if the input omits it.
    @XmlAttribute(name = "ResponseID", required = true)
    protected String responseID;
    // Maps the required "Requirement" attribute. Unlike Reason.getRequirement, this getter applies
    // no default.
    @XmlAttribute(name = "Requirement", required = true)
    protected String requirement;

    /**
     * Gets the value of the responseID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResponseID() {
        return responseID;
    }

    /**
     * Sets the value of the responseID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResponseID(String value) {
        this.responseID = value;
    }

    /**
     * Gets the value of the requirement property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequirement() {
        return requirement;
    }

    /**
     * Sets the value of the requirement property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequirement(String value) {
        this.requirement = value;
    }

}
