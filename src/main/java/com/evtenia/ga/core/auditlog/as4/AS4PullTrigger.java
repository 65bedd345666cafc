/*
 * Mutable holder for the values of a pull trigger: message id, channel, subchannel, signing and
 * encryption settings, and the body XML file. Every field starts as null and is filled through
 * plain setters, with no validation or conversion.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.commons.file.BaseFile;

public class AS4PullTrigger {
	private String messageId = null;
	private String messageChannel = null;
	private String subchannel = null;
	/**
	 * signed and encrypted are kept as text, not parsed into booleans here.
	 */
	private String signed = null;
	private String encrypted = null;
	private BaseFile bodyXml = null;
	
	public String getMessageId() {
		return(messageId);
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getMessageChannel() {
		return (messageChannel);
	}
	public void setMessageChannel(String messageChannel) {
		this.messageChannel = messageChannel;
	}
	public String getSubchannel() {
		return(subchannel);
	}
	public void setSubchannel(String subchannel) {
		this.subchannel = subchannel;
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
	public BaseFile getBodyXml() {
		return(bodyXml);
	}
	public void setBodyXml(BaseFile bodyXml) {
		this.bodyXml = bodyXml;
	}
}
