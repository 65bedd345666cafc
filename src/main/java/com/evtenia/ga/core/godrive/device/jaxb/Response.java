/*
 * Top-level Response envelope with an int status, a message and an optional payload typed as
 * AbstractResponse, such as a RemoteSnapshotResponseV1 or V2.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "status",
    "message",
    "responseData"
})
@XmlRootElement(name = "Response")
public class Response 
{
	// Status is primitive, so it is 0 until set and is always written.
	@XmlElement(name = "Status")
    protected int status;
    @XmlElement(name = "Message", required = true)
    protected String message;
    // The field is declared as the abstract base, so JAXB must find the concrete subclass in its
    // context to marshal or unmarshal it; ObjectFactory registers the snapshot types.
    @XmlElement(name = "ResponseData")
    protected AbstractResponse responseData;

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int value)
    {
        this.status = value;
    }

    public String getMessage() 
    {
        return message;
    }

    public void setMessage(String value)
    {
        this.message = value;
    }
  
    public AbstractResponse getResponseData() 
    {
        return responseData;
    }
    
    public void setResponseData(AbstractResponse responseData) 
    {
		this.responseData = responseData;
	}
}
