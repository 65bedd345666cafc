package com.evtenia.ga.core.as4;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A user message a project queues on a message channel for a partner to pull: the channel (MPC)
 * and domain, the body XML file, the attachment files, the conversation and the message
 * properties.
 */
public class AS4EnqueueMessage {

	private String mpc = null;
	/**
	 * Zero until set.
	 */
	private int domainId = 0;
	private BaseFile bodyXML = null;
	private List<BaseFile> fileList = new ArrayList<BaseFile>();
	private String conversationId = null;
	private List<PropertyElement> messageProperties = new ArrayList<PropertyElement>();

	public AS4EnqueueMessage() {
	}

	public AS4EnqueueMessage(String mpc, int domainId, BaseFile bodyXML, List<BaseFile> fileList, String conversationId,
			List<PropertyElement> messageProperties) {
		this.mpc = mpc;
		this.domainId = domainId;
		this.bodyXML = bodyXML;
		// The list setters turn null into an empty list, so getFileList and getMessageProperties
		// never return null.
		setFileList(fileList);
		this.conversationId = conversationId;
		setMessageProperties(messageProperties);
	}

	/**
	 * The name of the message channel.
	 */
	public String getMpc() {
		return mpc;
	}

	public void setMpc(String mpc) {
		this.mpc = mpc;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	/**
	 * The file whose XML is sent in the SOAP body; null for none.
	 */
	public BaseFile getBodyXML() {
		return bodyXML;
	}

	public void setBodyXML(BaseFile bodyXML) {
		this.bodyXML = bodyXML;
	}

	public List<BaseFile> getFileList() {
		return fileList;
	}

	public void setFileList(List<BaseFile> fileList) {
		// The list is stored as given, not copied, so later changes to the caller's list show up
		// here.
		this.fileList = fileList == null ? new ArrayList<BaseFile>() : fileList;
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
		this.messageProperties = messageProperties == null ? new ArrayList<PropertyElement>() : messageProperties;
	}
}
