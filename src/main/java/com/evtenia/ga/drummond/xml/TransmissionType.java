package com.evtenia.ga.drummond.xml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields, not getters, are bound to XML, so renaming an accessor leaves the mapping alone, but
 * renaming a field without keeping its annotation name changes nothing in the XML while breaking
 * reflection-based code that expects the field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransmissionType", propOrder = {
    "payload",
    "originator",
    "recipient",
        "settings"
})
public class TransmissionType {

    // The propOrder above fixes element order on output as Payload, Originator, Recipient,
    // Settings; a schema-validating reader will reject any other order, so keep propOrder in step
    // with the schema when adding fields.
    @XmlElement(name = "Payload", required = true)
    protected TransmissionType.Payload payload;
    // required = true affects schema generation and validation only; the unmarshaller still leaves
    // this null when the element is absent unless a schema is set on it.
    @XmlElement(name = "Originator", required = true)
    protected TransmissionType.Originator originator;
    @XmlElement(name = "Recipient", required = true)
    protected TransmissionType.Recipient recipient;
    // Settings is the last element in propOrder, so a new element added after it must also be
    // appended to propOrder or marshalling will fail with a property-order mismatch.
    @XmlElement(name = "Settings", required = true)
    protected TransmissionType.Settings settings;

    /**
     * Gets the value of the payload property.
     * 
     * @return
     *     possible object is
     *     {@link TransmissionType.Payload }
     *     
     */
    public TransmissionType.Payload getPayload() {
        // Returns null when the document had no Payload element and no setter has been called;
        // callers must check.
        return payload;
    }

    /**
     * Sets the value of the payload property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransmissionType.Payload }
     *     
     */
    public void setPayload(TransmissionType.Payload value) {
        this.payload = value;
    }

    /**
     * Gets the value of the originator property.
     * 
     * @return
     *     possible object is
     *     {@link TransmissionType.Originator }
     *     
     */
    public TransmissionType.Originator getOriginator() {
        return originator;
    }

    /**
     * Sets the value of the originator property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransmissionType.Originator }
     *     
     */
    public void setOriginator(TransmissionType.Originator value) {
        this.originator = value;
    }

    /**
     * Gets the value of the recipient property.
     * 
     * @return
     *     possible object is
     *     {@link TransmissionType.Recipient }
     *     
     */
    public TransmissionType.Recipient getRecipient() {
        return recipient;
    }

    /**
     * Sets the value of the recipient property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransmissionType.Recipient }
     *     
     */
    public void setRecipient(TransmissionType.Recipient value) {
        this.recipient = value;
    }

    /**
     * Gets the value of the settings property.
     * 
     * @return
     *     possible object is
     *     {@link TransmissionType.Settings }
     *     
     */
    public TransmissionType.Settings getSettings() {
        return settings;
    }

    /**
     * Sets the value of the settings property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransmissionType.Settings }
     *     
     */
    public void setSettings(TransmissionType.Settings value) {
        this.settings = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Originator {

        /**
         * ParticipantID is required by the schema but a plain String, so an unvalidated document
         * can still leave it null.
         */
        @XmlAttribute(name = "ParticipantID", required = true)
        protected String participantID;
        /**
         * Role is optional; null means the attribute was absent, not an empty role.
         */
        @XmlAttribute(name = "Role")
        protected String role;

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

        /**
         * Gets the value of the role property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRole() {
            return role;
        }

        /**
         * Sets the value of the role property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRole(String value) {
            this.role = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "payloadPart"
    })
    public static class Payload {

        // The list is created lazily in getPayloadPart, so this field stays null until that getter
        // runs; read it through the getter, never directly.
        @XmlElement(name = "PayloadPart")
        protected List<TransmissionType.Payload.PayloadPart> payloadPart;
        @XmlAttribute(name = "Filename")
        protected String filename;
        // Type and the two sender and receiver pairs are required attributes, while Filename and
        // ControlNumber may be null after unmarshalling.
        @XmlAttribute(name = "Type", required = true)
        protected String type;
        @XmlAttribute(name = "ControlNumber")
        protected String controlNumber;
        @XmlAttribute(name = "SenderQualifier", required = true)
        protected String senderQualifier;
        @XmlAttribute(name = "SenderID", required = true)
        protected String senderID;
        @XmlAttribute(name = "ReceiverID", required = true)
        protected String receiverID;
        @XmlAttribute(name = "ReceiverQualifier", required = true)
        protected String receiverQualifier;

        /**
         * Gets the value of the payloadPart property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the payloadPart property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getPayloadPart().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TransmissionType.Payload.PayloadPart }
         * 
         * 
         */
        public List<TransmissionType.Payload.PayloadPart> getPayloadPart() {
            // Creating the list on first access means an absent PayloadPart sequence reads as an
            // empty list, never null, and marshalling an empty list writes no PayloadPart
            // elements.
            if (payloadPart == null) {
                payloadPart = new ArrayList<TransmissionType.Payload.PayloadPart>();
            }
            // The live list is returned, so changes made by the caller are written out on the next
            // marshal; there is no copy or setter.
            return this.payloadPart;
        }

        /**
         * Gets the value of the filename property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFilename() {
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

        /**
         * Gets the value of the controlNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getControlNumber() {
            return controlNumber;
        }

        /**
         * Sets the value of the controlNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setControlNumber(String value) {
            this.controlNumber = value;
        }

        /**
         * Gets the value of the senderQualifier property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSenderQualifier() {
            return senderQualifier;
        }

        /**
         * Sets the value of the senderQualifier property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSenderQualifier(String value) {
            this.senderQualifier = value;
        }

        /**
         * Gets the value of the senderID property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSenderID() {
            return senderID;
        }

        /**
         * Sets the value of the senderID property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSenderID(String value) {
            this.senderID = value;
        }

        /**
         * Gets the value of the receiverID property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getReceiverID() {
            return receiverID;
        }

        /**
         * Sets the value of the receiverID property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setReceiverID(String value) {
            this.receiverID = value;
        }

        /**
         * Gets the value of the receiverQualifier property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getReceiverQualifier() {
            return receiverQualifier;
        }

        /**
         * Sets the value of the receiverQualifier property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setReceiverQualifier(String value) {
            this.receiverQualifier = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class PayloadPart {

            /**
             * Filename and Type are required here even though the same attributes are optional or
             * differ on the enclosing Payload.
             */
            @XmlAttribute(name = "Filename", required = true)
            protected String filename;
            @XmlAttribute(name = "Type", required = true)
            protected String type;
            @XmlAttribute(name = "ControlNumber")
            protected String controlNumber;
            /**
             * MultipartIndex is a BigInteger because the schema type is an unbounded integer;
             * convert with care, since values beyond long range are accepted.
             */
            @XmlAttribute(name = "MultipartIndex", required = true)
            protected BigInteger multipartIndex;

            /**
             * Gets the value of the filename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFilename() {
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

            /**
             * Gets the value of the controlNumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getControlNumber() {
                return controlNumber;
            }

            /**
             * Sets the value of the controlNumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setControlNumber(String value) {
                this.controlNumber = value;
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

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Recipient {

        @XmlAttribute(name = "ParticipantID", required = true)
        protected String participantID;
        @XmlAttribute(name = "Role")
        protected String role;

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

        /**
         * Gets the value of the role property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRole() {
            return role;
        }

        /**
         * Sets the value of the role property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRole(String value) {
            this.role = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "transport",
            "payloadSecurity",
            "mdn",
            "headers"
    })
    public static class Settings {

        // Within Settings, element order is Transport, PayloadSecurity, MDN, Headers per
        // propOrder; MDN is the only optional child.
        @XmlElement(name = "Transport", required = true)
        protected TransmissionType.Settings.Transport transport;
        @XmlElement(name = "PayloadSecurity", required = true)
        protected TransmissionType.Settings.PayloadSecurity payloadSecurity;
        // A null MDN means the element was absent, which is distinct from an MDN with Sync and
        // Signed both false.
        @XmlElement(name = "MDN")
        protected TransmissionType.Settings.MDN mdn;
        @XmlElement(name = "Headers", required = true)
        protected TransmissionType.Settings.Headers headers;

        /**
         * Gets the value of the transport property.
         * 
         * @return
         *     possible object is
         *     {@link TransmissionType.Settings.Transport }
         *     
         */
        public TransmissionType.Settings.Transport getTransport() {
            return transport;
        }

        /**
         * Sets the value of the transport property.
         * 
         * @param value
         *     allowed object is
         *     {@link TransmissionType.Settings.Transport }
         *     
         */
        public void setTransport(TransmissionType.Settings.Transport value) {
            this.transport = value;
        }

        /**
         * Gets the value of the payloadSecurity property.
         * 
         * @return
         *     possible object is
         *     {@link TransmissionType.Settings.PayloadSecurity }
         *     
         */
        public TransmissionType.Settings.PayloadSecurity getPayloadSecurity() {
            return payloadSecurity;
        }

        /**
         * Sets the value of the payloadSecurity property.
         * 
         * @param value
         *     allowed object is
         *     {@link TransmissionType.Settings.PayloadSecurity }
         *     
         */
        public void setPayloadSecurity(TransmissionType.Settings.PayloadSecurity value) {
            this.payloadSecurity = value;
        }

        /**
         * Gets the value of the mdn property.
         * 
         * @return
         *     possible object is
         *     {@link TransmissionType.Settings.MDN }
         *     
         */
        public TransmissionType.Settings.MDN getMDN() {
            return mdn;
        }

        /**
         * Sets the value of the mdn property.
         * 
         * @param value
         *     allowed object is
         *     {@link TransmissionType.Settings.MDN }
         *     
         */
        public void setMDN(TransmissionType.Settings.MDN value) {
            this.mdn = value;
        }

        /**
         * Gets the value of the headers property.
         * 
         * @return
         *     possible object is
         *     {@link TransmissionType.Settings.Headers }
         *     
         */
        public TransmissionType.Settings.Headers getHeaders() {
            return headers;
        }

        /**
         * Sets the value of the headers property.
         * 
         * @param value
         *     allowed object is
         *     {@link TransmissionType.Settings.Headers }
         *     
         */
        public void setHeaders(TransmissionType.Settings.Headers value) {
            this.headers = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Headers {

            /**
             * The attribute names contain a hyphen, which is why each one is mapped to a
             * differently spelled Java field by an explicit name.
             */
            @XmlAttribute(name = "AS2-To")
            protected String as2To;
            @XmlAttribute(name = "AS2-From")
            protected String as2From;
            /**
             * AS-From and AS-To are separate attributes from AS2-From and AS2-To; setting one pair
             * does not fill the other.
             */
            @XmlAttribute(name = "AS-From")
            protected String asFrom;
            @XmlAttribute(name = "AS-To")
            protected String asTo;

            /**
             * Gets the value of the as2To property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAS2To() {
                return as2To;
            }

            /**
             * Sets the value of the as2To property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAS2To(String value) {
                this.as2To = value;
            }

            /**
             * Gets the value of the as2From property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAS2From() {
                return as2From;
            }

            /**
             * Sets the value of the as2From property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAS2From(String value) {
                this.as2From = value;
            }

            /**
             * Gets the value of the asFrom property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getASFrom() {
                return asFrom;
            }

            /**
             * Sets the value of the asFrom property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setASFrom(String value) {
                this.asFrom = value;
            }

            /**
             * Gets the value of the asTo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getASTo() {
                return asTo;
            }

            /**
             * Sets the value of the asTo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setASTo(String value) {
                this.asTo = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "http",
                "smtp",
                "ftpUpload",
                "ftpDownload",
                "hashAlgorithm",
                "asymmetricAlgorithm",
                "signingCertificate"
        })
        public static class MDN {

            // Each MDN transport element is optional and independent; the code does not enforce
            // that only one is set.
            @XmlElement(name = "HTTP")
            protected HTTPType http;
            @XmlElement(name = "SMTP")
            protected SMTPType smtp;
            @XmlElement(name = "FTPUpload")
            protected FTPType ftpUpload;
            @XmlElement(name = "FTPDownload")
            protected FTPType ftpDownload;
            @XmlElement(name = "HashAlgorithm")
            protected HashAlgorithmType hashAlgorithm;
            @XmlElement(name = "AsymmetricAlgorithm")
            protected AsymmetricAlgorithmType asymmetricAlgorithm;
            @XmlElement(name = "SigningCertificate")
            protected SigningCertificateType signingCertificate;
            // Sync and Signed are primitive booleans, so an absent attribute reads as false and
            // cannot be told apart from an explicit false.
            @XmlAttribute(name = "Sync", required = true)
            protected boolean sync;
            @XmlAttribute(name = "Signed", required = true)
            protected boolean signed;
            // AsyncTimeout is optional, so null here means no value was given; it is an unbounded
            // integer with no unit stated in this code.
            @XmlAttribute(name = "AsyncTimeout")
            protected BigInteger asyncTimeout;
            // These three notification attributes keep the hyphenated XML names, which differ in
            // spelling from the fields.
            @XmlAttribute(name = "Disposition-Notification-To")
            protected String dispositionNotificationTo;
            @XmlAttribute(name = "Disposition-Notification-Options")
            protected String dispositionNotificationOptions;
            @XmlAttribute(name = "Receipt-Delivery-Option")
            protected String receiptDeliveryOption;

            /**
             * Gets the value of the http property.
             * 
             * @return
             *     possible object is
             *     {@link HTTPType }
             *     
             */
            public HTTPType getHTTP() {
                return http;
            }

            /**
             * Sets the value of the http property.
             * 
             * @param value
             *     allowed object is
             *     {@link HTTPType }
             *     
             */
            public void setHTTP(HTTPType value) {
                this.http = value;
            }

            /**
             * Gets the value of the smtp property.
             * 
             * @return
             *     possible object is
             *     {@link SMTPType }
             *     
             */
            public SMTPType getSMTP() {
                return smtp;
            }

            /**
             * Sets the value of the smtp property.
             * 
             * @param value
             *     allowed object is
             *     {@link SMTPType }
             *     
             */
            public void setSMTP(SMTPType value) {
                this.smtp = value;
            }

            /**
             * Gets the value of the ftpUpload property.
             * 
             * @return
             *     possible object is
             *     {@link FTPType }
             *     
             */
            public FTPType getFTPUpload() {
                return ftpUpload;
            }

            /**
             * Sets the value of the ftpUpload property.
             * 
             * @param value
             *     allowed object is
             *     {@link FTPType }
             *     
             */
            public void setFTPUpload(FTPType value) {
                this.ftpUpload = value;
            }

            /**
             * Gets the value of the ftpDownload property.
             * 
             * @return
             *     possible object is
             *     {@link FTPType }
             *     
             */
            public FTPType getFTPDownload() {
                return ftpDownload;
            }

            /**
             * Sets the value of the ftpDownload property.
             * 
             * @param value
             *     allowed object is
             *     {@link FTPType }
             *     
             */
            public void setFTPDownload(FTPType value) {
                this.ftpDownload = value;
            }

            /**
             * Gets the value of the hashAlgorithm property.
             * 
             * @return
             *     possible object is
             *     {@link HashAlgorithmType }
             *     
             */
            public HashAlgorithmType getHashAlgorithm() {
                return hashAlgorithm;
            }

            /**
             * Sets the value of the hashAlgorithm property.
             * 
             * @param value
             *     allowed object is
             *     {@link HashAlgorithmType }
             *     
             */
            public void setHashAlgorithm(HashAlgorithmType value) {
                this.hashAlgorithm = value;
            }

            /**
             * Gets the value of the asymmetricAlgorithm property.
             * 
             * @return
             *     possible object is
             *     {@link AsymmetricAlgorithmType }
             *     
             */
            public AsymmetricAlgorithmType getAsymmetricAlgorithm() {
                return asymmetricAlgorithm;
            }

            /**
             * Sets the value of the asymmetricAlgorithm property.
             * 
             * @param value
             *     allowed object is
             *     {@link AsymmetricAlgorithmType }
             *     
             */
            public void setAsymmetricAlgorithm(AsymmetricAlgorithmType value) {
                this.asymmetricAlgorithm = value;
            }

            /**
             * Gets the value of the signingCertificate property.
             * 
             * @return
             *     possible object is
             *     {@link SigningCertificateType }
             *     
             */
            public SigningCertificateType getSigningCertificate() {
                return signingCertificate;
            }

            /**
             * Sets the value of the signingCertificate property.
             * 
             * @param value
             *     allowed object is
             *     {@link SigningCertificateType }
             *     
             */
            public void setSigningCertificate(SigningCertificateType value) {
                this.signingCertificate = value;
            }

            /**
             * Gets the value of the sync property.
             * 
             */
            public boolean isSync() {
                return sync;
            }

            /**
             * Sets the value of the sync property.
             * 
             */
            public void setSync(boolean value) {
                this.sync = value;
            }

            /**
             * Gets the value of the signed property.
             * 
             */
            public boolean isSigned() {
                return signed;
            }

            /**
             * Sets the value of the signed property.
             * 
             */
            public void setSigned(boolean value) {
                this.signed = value;
            }

            /**
             * Gets the value of the asyncTimeout property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getAsyncTimeout() {
                return asyncTimeout;
            }

            /**
             * Sets the value of the asyncTimeout property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setAsyncTimeout(BigInteger value) {
                this.asyncTimeout = value;
            }

            /**
             * Gets the value of the dispositionNotificationTo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDispositionNotificationTo() {
                return dispositionNotificationTo;
            }

            /**
             * Sets the value of the dispositionNotificationTo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDispositionNotificationTo(String value) {
                this.dispositionNotificationTo = value;
            }

            /**
             * Gets the value of the dispositionNotificationOptions property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDispositionNotificationOptions() {
                return dispositionNotificationOptions;
            }

            /**
             * Sets the value of the dispositionNotificationOptions property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDispositionNotificationOptions(String value) {
                this.dispositionNotificationOptions = value;
            }

            /**
             * Gets the value of the receiptDeliveryOption property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getReceiptDeliveryOption() {
                return receiptDeliveryOption;
            }

            /**
             * Sets the value of the receiptDeliveryOption property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setReceiptDeliveryOption(String value) {
                this.receiptDeliveryOption = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "encryption",
                "signature"
        })
        public static class PayloadSecurity {

            // Encryption and Signature are optional elements; the code does not tie their presence
            // to the Encrypted and Signed flags, which may disagree.
            @XmlElement(name = "Encryption")
            protected TransmissionType.Settings.PayloadSecurity.Encryption encryption;
            @XmlElement(name = "Signature")
            protected TransmissionType.Settings.PayloadSecurity.Signature signature;
            // Primitive boolean flags default to false when absent, so a missing attribute cannot
            // be distinguished from false.
            @XmlAttribute(name = "Signed", required = true)
            protected boolean signed;
            @XmlAttribute(name = "Encrypted", required = true)
            protected boolean encrypted;
            @XmlAttribute(name = "Compression", required = true)
            protected boolean compression;

            /**
             * Gets the value of the encryption property.
             * 
             * @return
             *     possible object is
             *     {@link TransmissionType.Settings.PayloadSecurity.Encryption }
             *     
             */
            public TransmissionType.Settings.PayloadSecurity.Encryption getEncryption() {
                return encryption;
            }

            /**
             * Sets the value of the encryption property.
             * 
             * @param value
             *     allowed object is
             *     {@link TransmissionType.Settings.PayloadSecurity.Encryption }
             *     
             */
            public void setEncryption(TransmissionType.Settings.PayloadSecurity.Encryption value) {
                this.encryption = value;
            }

            /**
             * Gets the value of the signature property.
             * 
             * @return
             *     possible object is
             *     {@link TransmissionType.Settings.PayloadSecurity.Signature }
             *     
             */
            public TransmissionType.Settings.PayloadSecurity.Signature getSignature() {
                return signature;
            }

            /**
             * Sets the value of the signature property.
             * 
             * @param value
             *     allowed object is
             *     {@link TransmissionType.Settings.PayloadSecurity.Signature }
             *     
             */
            public void setSignature(TransmissionType.Settings.PayloadSecurity.Signature value) {
                this.signature = value;
            }

            /**
             * Gets the value of the signed property.
             * 
             */
            public boolean isSigned() {
                return signed;
            }

            /**
             * Sets the value of the signed property.
             * 
             */
            public void setSigned(boolean value) {
                this.signed = value;
            }

            /**
             * Gets the value of the encrypted property.
             * 
             */
            public boolean isEncrypted() {
                return encrypted;
            }

            /**
             * Sets the value of the encrypted property.
             * 
             */
            public void setEncrypted(boolean value) {
                this.encrypted = value;
            }

            /**
             * Gets the value of the compression property.
             * 
             */
            public boolean isCompression() {
                return compression;
            }

            /**
             * Sets the value of the compression property.
             * 
             */
            public void setCompression(boolean value) {
                this.compression = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "symmetricAlgorithm",
                    "asymmetricAlgorithm",
                    "encryptionCertificate"
            })
            public static class Encryption {

                // SymmetricAlgorithm is a nested type holding only a Name attribute, while the
                // asymmetric algorithm uses a shared type from this package.
                @XmlElement(name = "SymmetricAlgorithm", required = true)
                protected SymmetricAlgorithm symmetricAlgorithm;
                @XmlElement(name = "AsymmetricAlgorithm", required = true)
                protected AsymmetricAlgorithmType asymmetricAlgorithm;
                // EncryptionCertificate is optional and may be null even when the algorithms are
                // set.
                @XmlElement(name = "EncryptionCertificate")
                protected EncryptionCertificateType encryptionCertificate;

                /**
                 * Gets the value of the symmetricAlgorithm property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link SymmetricAlgorithm }
                 *     
                 */
                public SymmetricAlgorithm getSymmetricAlgorithm() {
                    return symmetricAlgorithm;
                }

                /**
                 * Sets the value of the symmetricAlgorithm property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link SymmetricAlgorithm }
                 *     
                 */
                public void setSymmetricAlgorithm(SymmetricAlgorithm value) {
                    this.symmetricAlgorithm = value;
                }

                /**
                 * Gets the value of the asymmetricAlgorithm property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link AsymmetricAlgorithmType }
                 *     
                 */
                public AsymmetricAlgorithmType getAsymmetricAlgorithm() {
                    return asymmetricAlgorithm;
                }

                /**
                 * Sets the value of the asymmetricAlgorithm property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link AsymmetricAlgorithmType }
                 *     
                 */
                public void setAsymmetricAlgorithm(AsymmetricAlgorithmType value) {
                    this.asymmetricAlgorithm = value;
                }

                /**
                 * Gets the value of the encryptionCertificate property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link EncryptionCertificateType }
                 *     
                 */
                public EncryptionCertificateType getEncryptionCertificate() {
                    return encryptionCertificate;
                }

                /**
                 * Sets the value of the encryptionCertificate property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link EncryptionCertificateType }
                 *     
                 */
                public void setEncryptionCertificate(EncryptionCertificateType value) {
                    this.encryptionCertificate = value;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class SymmetricAlgorithm {

                    /**
                     * Name is required by the schema but a plain String, so unvalidated input can
                     * leave it null.
                     */
                    @XmlAttribute(name = "Name", required = true)
                    protected String name;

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

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "hashAlgorithm",
                    "asymmetricAlgorithm",
                    "signingCertificate"
            })
            public static class Signature {

                // Hash and asymmetric algorithm are required within Signature; SigningCertificate
                // may be null.
                @XmlElement(name = "HashAlgorithm", required = true)
                protected HashAlgorithmType hashAlgorithm;
                @XmlElement(name = "AsymmetricAlgorithm", required = true)
                protected AsymmetricAlgorithmType asymmetricAlgorithm;
                @XmlElement(name = "SigningCertificate")
                protected SigningCertificateType signingCertificate;

                /**
                 * Gets the value of the hashAlgorithm property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link HashAlgorithmType }
                 *     
                 */
                public HashAlgorithmType getHashAlgorithm() {
                    return hashAlgorithm;
                }

                /**
                 * Sets the value of the hashAlgorithm property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link HashAlgorithmType }
                 *     
                 */
                public void setHashAlgorithm(HashAlgorithmType value) {
                    this.hashAlgorithm = value;
                }

                /**
                 * Gets the value of the asymmetricAlgorithm property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link AsymmetricAlgorithmType }
                 *     
                 */
                public AsymmetricAlgorithmType getAsymmetricAlgorithm() {
                    return asymmetricAlgorithm;
                }

                /**
                 * Sets the value of the asymmetricAlgorithm property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link AsymmetricAlgorithmType }
                 *     
                 */
                public void setAsymmetricAlgorithm(AsymmetricAlgorithmType value) {
                    this.asymmetricAlgorithm = value;
                }

                /**
                 * Gets the value of the signingCertificate property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link SigningCertificateType }
                 *     
                 */
                public SigningCertificateType getSigningCertificate() {
                    return signingCertificate;
                }

                /**
                 * Sets the value of the signingCertificate property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link SigningCertificateType }
                 *     
                 */
                public void setSigningCertificate(SigningCertificateType value) {
                    this.signingCertificate = value;
                }

            }

        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "http",
                "smtp",
                "ftpUpload",
                "ftpDownload"
        })
        public static class Transport {

            // Transport elements are all optional and written in the order HTTP, SMTP, FTPUpload,
            // FTPDownload; any combination, including none, survives a round trip.
            @XmlElement(name = "HTTP")
            protected HTTPType http;
            @XmlElement(name = "SMTP")
            protected SMTPType smtp;
            // Upload and download share FTPType, so the element name alone distinguishes
            // direction.
            @XmlElement(name = "FTPUpload")
            protected FTPType ftpUpload;
            @XmlElement(name = "FTPDownload")
            protected FTPType ftpDownload;

            /**
             * Gets the value of the http property.
             * 
             * @return
             *     possible object is
             *     {@link HTTPType }
             *     
             */
            public HTTPType getHTTP() {
                return http;
            }

            /**
             * Sets the value of the http property.
             * 
             * @param value
             *     allowed object is
             *     {@link HTTPType }
             *     
             */
            public void setHTTP(HTTPType value) {
                this.http = value;
            }

            /**
             * Gets the value of the smtp property.
             * 
             * @return
             *     possible object is
             *     {@link SMTPType }
             *     
             */
            public SMTPType getSMTP() {
                return smtp;
            }

            /**
             * Sets the value of the smtp property.
             * 
             * @param value
             *     allowed object is
             *     {@link SMTPType }
             *     
             */
            public void setSMTP(SMTPType value) {
                this.smtp = value;
            }

            /**
             * Gets the value of the ftpUpload property.
             * 
             * @return
             *     possible object is
             *     {@link FTPType }
             *     
             */
            public FTPType getFTPUpload() {
                return ftpUpload;
            }

            /**
             * Sets the value of the ftpUpload property.
             * 
             * @param value
             *     allowed object is
             *     {@link FTPType }
             *     
             */
            public void setFTPUpload(FTPType value) {
                this.ftpUpload = value;
            }

            /**
             * Gets the value of the ftpDownload property.
             * 
             * @return
             *     possible object is
             *     {@link FTPType }
             *     
             */
            public FTPType getFTPDownload() {
                return ftpDownload;
            }

            /**
             * Sets the value of the ftpDownload property.
             * 
             * @param value
             *     allowed object is
             *     {@link FTPType }
             *     
             */
            public void setFTPDownload(FTPType value) {
                this.ftpDownload = value;
            }

        }

    }

}
