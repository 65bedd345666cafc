package com.evtenia.ga.data.db.webuser;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.io.Serializable;

/**
 * One transfer or command of a web user from the global log, newest first.
 */
public class ServiceActivityHistoryVO implements Serializable, Comparable<ServiceActivityHistoryVO> {

	private static final long serialVersionUID = 890822782204647450L;

	private String username = null;
	private long eventTimeInMillis = 0;
	private GlobalIndexModule module = null;
	private GlobalIndexSeverity severity = null;
	private String command = null;
	private String remarks = null;

	/**
	 * The remarks are not set here; they stay null until setRemarks is called.
	 */
	public ServiceActivityHistoryVO(String username, long eventTimeInMillis, GlobalIndexModule module, GlobalIndexSeverity severity,
			String command) {
		this.username = username;
		this.eventTimeInMillis = eventTimeInMillis;
		this.module = module;
		this.severity = severity;
		this.command = command;
	}

	public String getUsername() {
		return this.username;
	}

	public long getEventTimeInMillis() {
		return this.eventTimeInMillis;
	}

	public GlobalIndexModule getModule() {
		return this.module;
	}

	public GlobalIndexSeverity getSeverity() {
		return this.severity;
	}

	public String getCommand() {
		return this.command;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public int compareTo(ServiceActivityHistoryVO other) {
		// The operands are swapped so later events sort first. Two events in the same millisecond
		// compare as 0, so a sorted set keeps only one of them, while a sorted list keeps both.
		return Long.compare(other.eventTimeInMillis, eventTimeInMillis);
	}
}
