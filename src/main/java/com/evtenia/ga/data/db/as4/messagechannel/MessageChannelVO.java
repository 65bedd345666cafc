package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;

/**
 * An AS4 message channel (MPC) and the number of messages waiting in it.
 */
public class MessageChannelVO {

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * A new channel is NAMED unless set otherwise.
	 */
	private MessageChannelType messageChannelType = MessageChannelType.NAMED;
	private DomainVO domain = null;
	/**
	 * A stored flag; this object holds no subchannels to derive it from.
	 */
	private boolean hasSubchannels = false;
	/**
	 * Set from outside, and nothing here keeps it current as messages arrive or leave.
	 */
	private int messageCount = 0;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public MessageChannelType getMessageChannelType() {
		return this.messageChannelType;
	}

	public void setMessageChannelType(MessageChannelType messageChannelType) {
		this.messageChannelType = messageChannelType;
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	/**
	 * The is-prefix keeps the bean property name hasSubchannels.
	 */
	public boolean isHasSubchannels() {
		return this.hasSubchannels;
	}

	public void setHasSubchannels(boolean hasSubchannels) {
		this.hasSubchannels = hasSubchannels;
	}

	public int getMessageCount() {
		return this.messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
