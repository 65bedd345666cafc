/*
 * Value object pairing a username with the time of a login attempt and its protocol and severity.
 * Its natural ordering puts the most recent attempt first.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

public class LoginHistoryVO implements Comparable<LoginHistoryVO> {

	private String username = null;
	
	/**
	 * Epoch-style milliseconds, compared directly in compareTo. A value of 0 sorts after every
	 * positive time.
	 */
	private long lastLoginAttemptInMillis = 0L;
	
	private GlobalIndexSeverity severity = null;
	
	private GlobalIndexProtocol protocol = null;
	
	public LoginHistoryVO(String u, long d, GlobalIndexProtocol p, GlobalIndexSeverity s) {
		this.username = u;
		this.lastLoginAttemptInMillis = d;
		this.protocol = p;
		this.severity = s;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getLastLoginAttemptInMillis() {
		return lastLoginAttemptInMillis;
	}

	public void setLastLoginAttemptInMillis(long lastLoginAttemptInMillis) {
		this.lastLoginAttemptInMillis = lastLoginAttemptInMillis;
	}

	public GlobalIndexSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(GlobalIndexSeverity severity) {
		this.severity = severity;
	}

	public GlobalIndexProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(GlobalIndexProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public int compareTo(LoginHistoryVO o) {
		// Compares the other object's time against this one, which reverses the usual order: with
		// 2000 and 1000, the 2000 entry sorts first, so Collections.sort yields newest first.
		return Long.valueOf(o.getLastLoginAttemptInMillis()).compareTo(this.getLastLoginAttemptInMillis());
	}

}
