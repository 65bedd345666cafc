package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// FTP information for the TargetParticipant or the test module
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FTPType")
public class FTPType {

    /**
     * A primitive boolean, so an absent attribute reads as false rather than null.
     */
    @XmlAttribute(name = "TLS", required = true)
    protected boolean tls;
    /**
     * No name is given, so the XML attribute name is the field name "host".
     */
    @XmlAttribute(required = true)
    protected String host;
    /**
     * Held as a string, not a number, so it is not checked to be numeric or to fall within a port
     * range.
     */
    @XmlAttribute(required = true)
    protected String port;
    /**
     * The hyphenated XML name "tls-port" differs from the Java field name. Renaming either one
     * breaks the mapping.
     */
    @XmlAttribute(name = "tls-port", required = true)
    protected String tlsPort;
    /**
     * Optional, so null means the directory attribute is absent.
     */
    @XmlAttribute
    protected String directory;
    /**
     * Optional, so null means the attribute is absent. The XML name is hyphenated.
     */
    @XmlAttribute(name = "hosted-by")
    protected String hostedBy;

    /**
     * Gets the value of the tls property.
     * 
     */
    public boolean isTLS() {
        // This is false both when TLS is off and when the attribute was missing.
        return tls;
    }

    /**
     * Sets the value of the tls property.
     * 
     */
    public void setTLS(boolean value) {
        this.tls = value;
    }

    /**
     * Gets the value of the host property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Gets the value of the port property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPort(String value) {
        this.port = value;
    }

    /**
     * Gets the value of the tlsPort property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTlsPort() {
        return tlsPort;
    }

    /**
     * Sets the value of the tlsPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTlsPort(String value) {
        this.tlsPort = value;
    }

    /**
     * Gets the value of the directory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the value of the directory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDirectory(String value) {
        this.directory = value;
    }

    /**
     * Gets the value of the hostedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHostedBy() {
        return hostedBy;
    }

    /**
     * Sets the value of the hostedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHostedBy(String value) {
        this.hostedBy = value;
    }

}
