package com.evtenia.ga.data.agent;

import java.sql.Timestamp;

/**
 * A message waiting to be sent to an agent when it connects; higher priorities go first.
 */
public class AgentNotificationVO {

	private long id = 0;
	private int agentId = 0;
	/**
	 * The getter and setter pass this array on as is, so a change made through one caller is seen
	 * by all.
	 */
	private byte[] message = null;
	/**
	 * Zero unless set. Nothing in this class orders notifications by it; whoever reads them does
	 * that.
	 */
	private int priority = 0;
	private boolean sendWhenDisabled = false;
	private Timestamp createdOn = null;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAgentId() {
		return this.agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public byte[] getMessage() {
		return this.message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isSendWhenDisabled() {
		return this.sendWhenDisabled;
	}

	public void setSendWhenDisabled(boolean sendWhenDisabled) {
		this.sendWhenDisabled = sendWhenDisabled;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
}
