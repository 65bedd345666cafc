package com.evtenia.ga.drummond.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

// Requesting that a party perform a series of tests using the Test Module and other infrastructure
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "description",
    "participant",
    "transmission",
    "instructions"
})
@XmlRootElement(name = "InSituTestRequest")
public class InSituTestRequest {

    // The root element's children are written in the propOrder sequence: Description, Participant,
    // Transmission, Instructions.
    @XmlElement(name = "Description", required = true)
    protected InSituTestRequest.Description description;
    // The list has no setter. It is filled by unmarshalling or through the live list returned by
    // getParticipant.
    @XmlElement(name = "Participant", required = true)
    protected List<ParticipantType> participant;
    // Repeated Transmission elements go into this list in document order.
    @XmlElement(name = "Transmission", required = true)
    protected List<TransmissionType> transmission;
    @XmlElement(name = "Instructions", required = true)
    protected InSituTestRequest.Instructions instructions;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link InSituTestRequest.Description }
     *     
     */
    public InSituTestRequest.Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link InSituTestRequest.Description }
     *     
     */
    public void setDescription(InSituTestRequest.Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the participant property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the participant property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParticipant().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParticipantType }
     * 
     * 
     */
    public List<ParticipantType> getParticipant() {
        // Created lazily, so the getter never returns null, and items added to the returned list
        // are kept in this object.
        if (participant == null) {
            participant = new ArrayList<ParticipantType>();
        }
        return this.participant;
    }

    /**
     * Gets the value of the transmission property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the transmission property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTransmission().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TransmissionType }
     * 
     * 
     */
    public List<TransmissionType> getTransmission() {
        // Created lazily the same way, so the result is never null and changes to it persist.
        if (transmission == null) {
            transmission = new ArrayList<TransmissionType>();
        }
        return this.transmission;
    }

    /**
     * Gets the value of the instructions property.
     * 
     * @return
     *     possible object is
     *     {@link InSituTestRequest.Instructions }
     *     
     */
    public InSituTestRequest.Instructions getInstructions() {
        // Returns null when the Instructions element was absent.
        return instructions;
    }

    /**
     * Sets the value of the instructions property.
     * 
     * @param value
     *     allowed object is
     *     {@link InSituTestRequest.Instructions }
     *     
     */
    public void setInstructions(InSituTestRequest.Instructions value) {
        this.instructions = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="TestRequestID" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="TargetParticipant">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
     *                 &lt;attribute name="ParticipantID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="Reason">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *                 &lt;attribute name="Purpose" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="Protocol" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="Requirement" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="TestCase" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="TestRound">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                   &lt;element name="Purpose" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                   &lt;element name="Phase" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="TimeStamp">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="Date" type="{http://www.w3.org/2001/XMLSchema}date"/>
     *                   &lt;element name="Time" type="{http://www.w3.org/2001/XMLSchema}time"/>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "testRequestID",
        "targetParticipant",
        "version",
        "reason",
        "testCase",
        "testRound",
        "timeStamp"
    })
    public static class Description {

        // Each child below is written in the propOrder sequence. A reordered XML input does not
        // match this type's sequence.
        @XmlElement(name = "TestRequestID", required = true)
        protected String testRequestID;
        @XmlElement(name = "TargetParticipant", required = true)
        protected InSituTestRequest.Description.TargetParticipant targetParticipant;
        @XmlElement(name = "Version", required = true)
        protected String version;
        @XmlElement(name = "Reason", required = true)
        protected InSituTestRequest.Description.Reason reason;
        @XmlElement(name = "TestCase", required = true)
        protected String testCase;
        @XmlElement(name = "TestRound", required = true)
        protected InSituTestRequest.Description.TestRound testRound;
        // Holds the date and time as separate elements, not as one combined timestamp.
        @XmlElement(name = "TimeStamp", required = true)
        protected InSituTestRequest.Description.TimeStamp timeStamp;

        /**
         * Gets the value of the testRequestID property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTestRequestID() {
            return testRequestID;
        }

        /**
         * Sets the value of the testRequestID property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTestRequestID(String value) {
            this.testRequestID = value;
        }

        /**
         * Gets the value of the targetParticipant property.
         * 
         * @return
         *     possible object is
         *     {@link InSituTestRequest.Description.TargetParticipant }
         *     
         */
        public InSituTestRequest.Description.TargetParticipant getTargetParticipant() {
            return targetParticipant;
        }

        /**
         * Sets the value of the targetParticipant property.
         * 
         * @param value
         *     allowed object is
         *     {@link InSituTestRequest.Description.TargetParticipant }
         *     
         */
        public void setTargetParticipant(InSituTestRequest.Description.TargetParticipant value) {
            this.targetParticipant = value;
        }

        /**
         * Gets the value of the version property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVersion() {
            return version;
        }

        /**
         * Sets the value of the version property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVersion(String value) {
            this.version = value;
        }

        /**
         * Gets the value of the reason property.
         * 
         * @return
         *     possible object is
         *     {@link InSituTestRequest.Description.Reason }
         *     
         */
        public InSituTestRequest.Description.Reason getReason() {
            return reason;
        }

        /**
         * Sets the value of the reason property.
         * 
         * @param value
         *     allowed object is
         *     {@link InSituTestRequest.Description.Reason }
         *     
         */
        public void setReason(InSituTestRequest.Description.Reason value) {
            this.reason = value;
        }

        /**
         * Gets the value of the testCase property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTestCase() {
            return testCase;
        }

        /**
         * Sets the value of the testCase property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTestCase(String value) {
            this.testCase = value;
        }

        /**
         * Gets the value of the testRound property.
         * 
         * @return
         *     possible object is
         *     {@link InSituTestRequest.Description.TestRound }
         *     
         */
        public InSituTestRequest.Description.TestRound getTestRound() {
            return testRound;
        }

        /**
         * Sets the value of the testRound property.
         * 
         * @param value
         *     allowed object is
         *     {@link InSituTestRequest.Description.TestRound }
         *     
         */
        public void setTestRound(InSituTestRequest.Description.TestRound value) {
            this.testRound = value;
        }

        /**
         * Gets the value of the timeStamp property.
         * 
         * @return
         *     possible object is
         *     {@link InSituTestRequest.Description.TimeStamp }
         *     
         */
        public InSituTestRequest.Description.TimeStamp getTimeStamp() {
            return timeStamp;
        }

        /**
         * Sets the value of the timeStamp property.
         * 
         * @param value
         *     allowed object is
         *     {@link InSituTestRequest.Description.TimeStamp }
         *     
         */
        public void setTimeStamp(InSituTestRequest.Description.TimeStamp value) {
            this.timeStamp = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *       &lt;attribute name="Purpose" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="Protocol" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="Requirement" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Reason {

            // The element's text content. Its attributes are mapped to the fields that follow.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "Purpose", required = true)
            protected String purpose;
            @XmlAttribute(name = "Protocol", required = true)
            protected String protocol;
            // Optional. Null means the attribute was absent, and the getter reports "Required" in
            // that case.
            @XmlAttribute(name = "Requirement")
            protected String requirement;

            /**
             * Gets the value of the value property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the purpose property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPurpose() {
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

            /**
             * Gets the value of the protocol property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getProtocol() {
                return protocol;
            }

            /**
             * Sets the value of the protocol property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setProtocol(String value) {
                this.protocol = value;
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
                // An absent Requirement attribute is treated as "Required". A caller can therefore
                // never see null here, even when none was set.
                if (requirement == null) {
                    // This default only affects reads. The field stays null, so marshalling writes
                    // no attribute.
                    return "Required";
                } else {
                    // Any explicitly set value, including an empty string, is returned as is.
                    return requirement;
                }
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


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>anySimpleType">
         *       &lt;attribute name="ParticipantID" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class TargetParticipant {

            /**
             * The element has no text content. Only this attribute is mapped.
             */
            @XmlAttribute(name = "ParticipantID", required = true)
            protected String participantID;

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


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="Purpose" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="Phase" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "name",
            "purpose",
            "phase"
        })
        public static class TestRound {

            // Name, Purpose and Phase are written as child elements in this order.
            @XmlElement(name = "Name", required = true)
            protected String name;
            @XmlElement(name = "Purpose", required = true)
            protected String purpose;
            @XmlElement(name = "Phase", required = true)
            protected String phase;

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
             * Gets the value of the purpose property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPurpose() {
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

            /**
             * Gets the value of the phase property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPhase() {
                return phase;
            }

            /**
             * Sets the value of the phase property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPhase(String value) {
                this.phase = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="Date" type="{http://www.w3.org/2001/XMLSchema}date"/>
         *         &lt;element name="Time" type="{http://www.w3.org/2001/XMLSchema}time"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "date",
            "time"
        })
        public static class TimeStamp {

            // Tagged as the schema date type, so only the date fields are expected. The time
            // fields are left undefined.
            @XmlElement(name = "Date", required = true)
            @XmlSchemaType(name = "date")
            protected XMLGregorianCalendar date;
            // Tagged as the schema time type, so the date fields are undefined. Combine it with
            // date to get a full instant.
            @XmlElement(name = "Time", required = true)
            @XmlSchemaType(name = "time")
            protected XMLGregorianCalendar time;

            /**
             * Gets the value of the date property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDate() {
                return date;
            }

            /**
             * Sets the value of the date property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDate(XMLGregorianCalendar value) {
                this.date = value;
            }

            /**
             * Gets the value of the time property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getTime() {
                return time;
            }

            /**
             * Sets the value of the time property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setTime(XMLGregorianCalendar value) {
                this.time = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;choice maxOccurs="unbounded">
     *         &lt;element name="EvaluateTest" type="{}EvaluateTestType"/>
     *         &lt;element name="Receive" type="{}ReceiveType"/>
     *         &lt;element name="Ack" type="{}AckType"/>
     *         &lt;element name="Send" type="{}SendType"/>
     *       &lt;/choice>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "ackOrSendOrReceive"
    })
    public static class Instructions {

        // Each list item is written under the element name of its runtime class. For example, a
        // SendType becomes "Send". An item whose class is not listed here cannot be mapped.
        @XmlElements({
            // EvaluateTest and Ack both extend FeedbackType, and the exact class picks the element
            // name. A plain FeedbackType therefore has no element name here.
            @XmlElement(name = "EvaluateTest", type = EvaluateTestType.class),
            @XmlElement(name = "Receive", type = ReceiveType.class),
            @XmlElement(name = "Ack", type = AckType.class),
            @XmlElement(name = "Send", type = SendType.class)
        })
        protected List<InstructionType> ackOrSendOrReceive;

        /**
         * Gets the value of the ackOrSendOrReceive property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the ackOrSendOrReceive property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAckOrSendOrReceive().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EvaluateTestType }
         * {@link ReceiveType }
         * {@link AckType }
         * {@link SendType }
         * 
         * 
         */
        public List<InstructionType> getAckOrSendOrReceive() {
            // Created lazily so the getter never returns null. The returned list is live, and
            // instructions keep their document order.
            if (ackOrSendOrReceive == null) {
                ackOrSendOrReceive = new ArrayList<InstructionType>();
            }
            return this.ackOrSendOrReceive;
        }

    }

}
