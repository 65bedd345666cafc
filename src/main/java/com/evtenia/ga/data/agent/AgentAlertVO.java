/*
 * Extends an agent log record with an offline threshold and an event duration, both starting at
 * zero, and exposes the inherited event time as milliseconds.
 */
package com.evtenia.ga.data.agent;

public class AgentAlertVO extends AgentLogVO  {
	private int offlineThreshold=0;
	
	private long eventDuration=0;
	
	public AgentAlertVO() {	}

	public int getOfflineThreshold() {
		return offlineThreshold;
	}

	public void setOfflineThreshold(int offlineThreshold) {
		this.offlineThreshold = offlineThreshold;
	}

	/**
	 * Reads the inherited eventTime, so it fails with a NullPointerException when that is unset.
	 */
	public long getEventTimeMillis() {
		return eventTime.getTime();
	}

	public long getEventDuration() {
		return eventDuration;
	}

	public void setEventDuration(long elapsedTime) {
		this.eventDuration = elapsedTime;
	}
}
