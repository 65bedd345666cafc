/*
 * Holds one entry of a message channel as it passes between the entry DAO and its callers, through
 * plain getters and setters with no checks. The entry DAO fills only the id, channel id, body
 * path, conversation id, attachment count, status and creation time, and always constructs it with
 * subchannelRecord false. The subchannel, user, attachment path and property fields keep their
 * defaults unless a caller sets them.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import java.sql.Timestamp;
import java.util.List;

public class MessageChannelEntryVO {
	
	/**
	 * Set through the constructor; every construction in the entry DAO passes false.
	 */
	private boolean subchannelRecord=false;
	private int entryId=0;
	/**
	 * This field is exposed as getSubchannelId and setSubchannelId.
	 */
	private int subcId=0;
	private int mpcId=0;
	private String bodyXMLPath=null;
	private String conversationId=null;
	private Timestamp createdOn=null;
	private String subchannelName=null;
	private int userId=0;
	private String userName=null;
	/**
	 * Kept separately from attachmentFilePaths, and nothing here keeps the two consistent.
	 */
	private int attachmentCount=0;
	/**
	 * New entries start as READY, the status loadNextMessage selects.
	 */
	private EntryStatus status=EntryStatus.READY;
	/**
	 * Stays null, not empty, until a caller sets it; the same holds for properties.
	 */
	private List<String> attachmentFilePaths=null;
	private List<PropertyVO> properties=null;
	
	public MessageChannelEntryVO(boolean subchannelRecord) {
		this.subchannelRecord=subchannelRecord;
	}

	public boolean isSubchannelRecord() {
		return subchannelRecord;
	}

	public void setSubchannelRecord(boolean subchannelRecord) {
		this.subchannelRecord = subchannelRecord;
	}

	public int getEntryId() {
		return entryId;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public int getSubchannelId() {
		return subcId;
	}

	public void setSubchannelId(int subcId) {
		this.subcId = subcId;
	}

	public int getMpcId() {
		return mpcId;
	}

	public void setMpcId(int mpcId) {
		this.mpcId = mpcId;
	}

	public String getBodyXMLPath() {
		return bodyXMLPath;
	}

	public void setBodyXMLPath(String bodyXMLPath) {
		this.bodyXMLPath = bodyXMLPath;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getSubchannelName() {
		return subchannelName;
	}

	public void setSubchannelName(String subchannelName) {
		this.subchannelName = subchannelName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public EntryStatus getStatus() {
		return status;
	}

	public void setStatus(EntryStatus status) {
		this.status = status;
	}

	public List<String> getAttachmentFilePaths() {
		return attachmentFilePaths;
	}

	public void setAttachmentFilePaths(List<String> attachmentFilePaths) {
		this.attachmentFilePaths = attachmentFilePaths;
	}

	public List<PropertyVO> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertyVO> properties) {
		this.properties = properties;
	}	
}
