package com.evtenia.ga.drummond.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// HTTP information for the TargetParticipant or the test module
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HTTPType")
public class HTTPType {

    /**
     * A primitive boolean, so an absent attribute reads as false.
     */
    @XmlAttribute(name = "TLS", required = true)
    protected boolean tls;
    /**
     * A primitive boolean, so a missing "Compression" attribute means false.
     */
    @XmlAttribute(name = "Compression", required = true)
    protected boolean compression;
    /**
     * Optional, so null means the attribute is absent.
     */
    @XmlAttribute(name = "URL")
    protected String url;
    /**
     * Kept as text with no unit or numeric check. Null means the attribute is absent.
     */
    @XmlAttribute(name = "Timeout")
    protected String timeout;
    /**
     * A boxed Boolean, so null (absent) can be told apart from an explicit false.
     */
    @XmlAttribute(name = "Chunked-Transfer-Encoding")
    protected Boolean chunkedTransferEncoding;
    /**
     * A boxed Boolean, so null means the attribute was not given. Callers must handle null before
     * unboxing.
     */
    @XmlAttribute(name = "AS2Restart")
    protected Boolean as2Restart;

    /**
     * Gets the value of the tls property.
     * 
     */
    public boolean isTLS() {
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
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getURL() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setURL(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the timeout property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimeout() {
        return timeout;
    }

    /**
     * Sets the value of the timeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimeout(String value) {
        this.timeout = value;
    }

    /**
     * Gets the value of the chunkedTransferEncoding property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isChunkedTransferEncoding() {
        // May return null. Unboxing it directly in a condition throws a NullPointerException.
        return chunkedTransferEncoding;
    }

    /**
     * Sets the value of the chunkedTransferEncoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setChunkedTransferEncoding(Boolean value) {
        this.chunkedTransferEncoding = value;
    }

    /**
     * Gets the value of the as2Restart property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAS2Restart() {
        // May return null when the attribute is absent, so check before unboxing.
        return as2Restart;
    }

    /**
     * Sets the value of the as2Restart property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAS2Restart(Boolean value) {
        this.as2Restart = value;
    }

}
