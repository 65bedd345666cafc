package com.evtenia.ga.core.as4;

import com.evtenia.ga.projects.tasks.as4.PropertyElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * An ebMS user message: the parties, the collaboration (agreement, service, action,
 * conversation), the message properties and the payloads (the SOAP body XML and attachments).
 */
public class UserMessage extends AS4Message {

	/**
	 * Every other field starts null. The list setters turn null into an empty list, so
	 * getMessageProperties and getPartInfoList never return null.
	 */
	private String mpc = null;
	private String fromId = null;
	private String fromPartyType = null;
	private String fromRole = null;
	private String toId = null;
	private String toPartyType = null;
	private String toRole = null;
	/**
	 * agreementRef, agreementType and pmode together describe eb:AgreementRef; pmode is its pmode
	 * attribute.
	 */
	private String agreementRef = null;
	private String agreementType = null;
	private String pmode = null;
	private String service = null;
	private String serviceType = null;
	private String action = null;
	private String conversationId = null;
	private List<PropertyElement> messageProperties = new ArrayList<PropertyElement>();
	/**
	 * There is one PartInfo per payload. The SOAP body payload has a null href, while attachments
	 * have a "cid:" href.
	 */
	private List<PartInfo> partInfoList = new ArrayList<PartInfo>();
	/**
	 * Nothing here keeps bodyXML and bodyXMLFilename in step, so either can be set without the
	 * other.
	 */
	private Document bodyXML = null;
	private String bodyXMLFilename = null;

	/**
	 * The message partition channel; null for the default one.
	 */
	public String getMpc() {
		return mpc;
	}

	public void setMpc(String mpc) {
		this.mpc = mpc;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromPartyType() {
		return fromPartyType;
	}

	public void setFromPartyType(String fromPartyType) {
		this.fromPartyType = fromPartyType;
	}

	public String getFromRole() {
		return fromRole;
	}

	public void setFromRole(String fromRole) {
		this.fromRole = fromRole;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToPartyType() {
		return toPartyType;
	}

	public void setToPartyType(String toPartyType) {
		this.toPartyType = toPartyType;
	}

	public String getToRole() {
		return toRole;
	}

	public void setToRole(String toRole) {
		this.toRole = toRole;
	}

	public String getAgreementRef() {
		return agreementRef;
	}

	public void setAgreementRef(String agreementRef) {
		this.agreementRef = agreementRef;
	}

	public String getAgreementType() {
		return agreementType;
	}

	public void setAgreementType(String agreementType) {
		this.agreementType = agreementType;
	}

	/**
	 * The P-Mode id of the eb:AgreementRef pmode attribute.
	 */
	public String getPmode() {
		return pmode;
	}

	public void setPmode(String pmode) {
		this.pmode = pmode;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public List<PropertyElement> getMessageProperties() {
		return messageProperties;
	}

	public void setMessageProperties(List<PropertyElement> messageProperties) {
		// Stored as given, not copied, so changes to the caller's list show up here.
		this.messageProperties = messageProperties == null ? new ArrayList<PropertyElement>() : messageProperties;
	}

	public List<PartInfo> getPartInfoList() {
		return partInfoList;
	}

	public void setPartInfoList(List<PartInfo> partInfoList) {
		// Stored as given, not copied, so changes to the caller's list show up here.
		this.partInfoList = partInfoList == null ? new ArrayList<PartInfo>() : partInfoList;
	}

	/**
	 * The XML payload carried in the SOAP body; null when the body is empty.
	 */
	public Document getBodyXML() {
		return bodyXML;
	}

	public void setBodyXML(Document bodyXML) {
		this.bodyXML = bodyXML;
	}

	/**
	 * The name of the file the body XML came from (sending) or is saved as (receiving).
	 */
	public String getBodyXMLFilename() {
		return bodyXMLFilename;
	}

	public void setBodyXMLFilename(String bodyXMLFilename) {
		this.bodyXMLFilename = bodyXMLFilename;
	}
}
