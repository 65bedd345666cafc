package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * This message is used to retrieve the XML that defines a hot plugged service from a gateway.
 */
public class GetServiceXmlMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 5133133022931549442L;
	/**
	 * Names the service whose XML is wanted; defaults to 0 when unset.
	 */
	private int serviceCode = 0;
	
	/**
	 * @return the serviceCode
	 */
	public int getServiceCode() {
		return serviceCode;
	}
	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}
}
