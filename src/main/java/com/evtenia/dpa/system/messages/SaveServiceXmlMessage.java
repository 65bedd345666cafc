package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * This message is used by Hot Plug Service Parser and Deployer to send the xml representation in string
 * format for a service from one gateway to other gateways.
 */
public class SaveServiceXmlMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 8105175896652178825L;
	/**
	 * Code and label identify the service the XML defines; code defaults to 0.
	 */
	private int serviceCode = 0;
	private String serviceLabel = null;
	/**
	 * Holds the whole service definition as one string.
	 */
	private String xml = null;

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
	/**
	 * @return the serviceLabel
	 */
	public String getServiceLabel() {
		return serviceLabel;
	}
	/**
	 * @param serviceLabel the serviceLabel to set
	 */
	public void setServiceLabel(String serviceLabel) {
		this.serviceLabel = serviceLabel;
	}
	/**
	 * @return the xml
	 */
	public String getXml() {
		return xml;
	}
	/**
	 * @param xml the xml to set
	 */
	public void setXml(String xml) {
		this.xml = xml;
	}
}
