/*
 * Mutable holder for the values of a push trigger. It covers message id, signing, encryption and
 * compression settings, collaboration info (conversation, agreement, processing mode, service and
 * action), the sending and receiving party ids, types and roles, the receipt setting, payload
 * files and the body XML. All fields except messageProperties start as null and are set through
 * plain setters. messageProperties is built once in the constructor from a list of property
 * elements and has no setter.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;

import java.util.List;

public class AS4PushTrigger {
	private String messageId = null;
	private String signed = null;
	private String encrypted = null;
	
	//CollaborationInfo
	private String conversationId = null;
	private String agreementRef = null;
	private String agreementType = null;

	private String processingMode = null;
	private String service = null;
	private String serviceType = null;
	private String action = null;
	/**
	 * Kept as text like the other flags; nothing here interprets it.
	 */
	private String compressed = null;
	
	//PartyInfo
	
	//From
	private String fromId = null;
	private String fromIdPartyType = null;
	private String fromRole = null;
	
	//To
	private String toId = null;
	private String toIdPartyType = null;
	private String toRole = null;
	
	private String receiptSent = null;
	
	/**
	 * Payload files, separate from the body XML held in bodyXml.
	 */
	private FileList<BaseFile> fileList = null;
	private BaseFile bodyXml = null;
	/**
	 * Set only by the constructor; there is no setter to change it later.
	 */
	private String messageProperties = null;
	
	/**
	 * Joins each element as name,value,type, with a CRLF between elements and none at the end. For
	 * elements (a,1,string) and (b,2,int) the result is "a,1,string\r\nb,2,int". An empty list
	 * yields "". A null list throws NullPointerException. A null name, value or type is written as
	 * the text null by string concatenation.
	 */
	public AS4PushTrigger(List<PropertyElement> messageProperties) {
		String properties = "";
		
		for(int i=0;i<messageProperties.size();i++) {
			// The separator goes before every element except the first, which avoids a trailing
			// CRLF.
			if(i > 0) {
				properties += "\r\n";
			}
			PropertyElement propElement = messageProperties.get(i);
			properties += propElement .getName() + "," + propElement.getValue() + "," + propElement .getType();
		}
		this.messageProperties = properties;
	}
	
	public String getMessageId() {
		return(messageId);
	}
	
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSigned() {
		return(signed);
	}
	public void setSigned(String signed) {
		this.signed = signed;
	}
	public String getEncrypted() {
		return(encrypted);
	}
	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}
	public String getConversationId() {
		return(conversationId);
	}
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
	public String getAgreementRef() {
		return(agreementRef);
	}
	public void setAgreementRef(String agreementRef) {
		this.agreementRef = agreementRef;
	}
	
	public String getAgreementType() {
		return(agreementType);
	}
	
	public void setAgreementType(String agreementType) {
		this.agreementType = agreementType;
	}
	
	public String getProcessingMode() {
		return(processingMode);
	}
	public void setProcessingMode(String processingMode) {
		this.processingMode = processingMode;
	}
	public String getService() {
		return(service);
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getServiceType() {
		return(serviceType);
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getAction() {
		return(action);
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getCompressed() {
		return(compressed);
	}
	public void setCompressed(String compressed) {
		this.compressed = compressed;
	}
	
	public String getFromId() {
		return(fromId);
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getFromIdPartyType() {
		return(fromIdPartyType);
	}
	
	public void setFromIdPartyType(String fromIdPartyType) {
		this.fromIdPartyType = fromIdPartyType;
	}
	public String getFromRole() {
		return(fromRole);
	}
	
	public void setFromRole(String fromRole) {
		this.fromRole = fromRole;
	}
	
	public String getToId() {
		return(toId);
	}
	
	public void setToId(String toId) {
		this.toId = toId;
	}
	
	public String getToIdPartyType() {
		return(toIdPartyType);
	}
	
	public void setToIdPartyType(String toIdPartyType) {
		this.toIdPartyType = toIdPartyType;
	}
	
	public String getToRole() {
		return(toRole);
	}
	
	public void setToRole(String toRole) {
		this.toRole = toRole;
	}
	
	public void setFileList(FileList<BaseFile> fileList) {
		this.fileList = fileList;
	}
	
	public FileList<BaseFile> getFileList() {
		return(fileList);
	}
	
	public BaseFile getBodyXml() {
		return(bodyXml);
	}
	
	public void setBodyXml(BaseFile bodyXml) {
		this.bodyXml = bodyXml;
	}
	
	public String getReceiptSent() {
		return(receiptSent);
	}
	
	public void setReceiptSent(String receiptSent) {
		this.receiptSent = receiptSent;
	}
	
	public String getMessageProperties() {
		return(messageProperties);
	}
}
