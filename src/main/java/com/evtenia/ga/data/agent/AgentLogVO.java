package com.evtenia.ga.data.agent;

import com.evtenia.ga.core.agent.AgentEventType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;

/**
 * An event of an agent (connected, disconnected...), as written to the agent log.
 */
public class AgentLogVO {

	/**
	 * Zero until set. The id is a long while agentId is an int, so storing it in an int can
	 * overflow.
	 */
	private long eventId = 0;
	/** When the event was logged; set by the database on insert. */
	protected Timestamp eventTime = null;
	/**
	 * Null until set; there is no default event type.
	 */
	private AgentEventType eventType = null;
	private int agentId = 0;
	private String agentName = null;
	/**
	 * Holds the whole DomainVO, not just its id; null until set.
	 */
	private DomainVO domain = null;
	private String systemName = null;
	/** Whether the alert about this event has been sent. */
	private boolean alertSent = false;

	public long getEventId() {
		return this.eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public Timestamp getEventTime() {
		return this.eventTime;
	}

	public void setEventTime(Timestamp eventTime) {
		this.eventTime = eventTime;
	}

	public AgentEventType getEventType() {
		return this.eventType;
	}

	public void setEventType(AgentEventType eventType) {
		this.eventType = eventType;
	}

	public int getAgentId() {
		return this.agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return this.agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public String getSystemName() {
		return this.systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public boolean isAlertSent() {
		return this.alertSent;
	}

	public void setAlertSent(boolean alertSent) {
		this.alertSent = alertSent;
	}
}
