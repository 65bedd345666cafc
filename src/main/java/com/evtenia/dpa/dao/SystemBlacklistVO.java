/*
 * Value object for one blocked address, with a one-letter reason code, remarks, a creation
 * Timestamp and an expiry held as epoch milliseconds in a long. A negative expiry means no expiry,
 * as toString shows. Instances sort newest first by createdOn, so a sorted list starts with the
 * latest entry.
 */
package com.evtenia.dpa.dao;

import java.io.Serializable;
import java.sql.Timestamp;

public class SystemBlacklistVO implements Serializable, Comparable<SystemBlacklistVO> {
	private static final long serialVersionUID = -164453984151289439L;
	private String address = null;
	/**
	 * Zero until set, which matches none of 'B', 'D' or 'U' tested below.
	 */
	private char reasonCode = 0;
	private String remarks = null;
	private Timestamp createdOn = null;
	/**
	 * -1 by default, so a new entry prints as never expiring.
	 */
	private long expiresOn = -1;

	public SystemBlacklistVO() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public char getReasonCode() {
		return reasonCode;
	}

	public boolean isReasonCodeBruteForce() {
		return reasonCode == 'B';
	}

	public boolean isReasonCodeDos() {
		return reasonCode == 'D';
	}

	public boolean isReasonCodeMaliciousUserName() {
		return reasonCode == 'U';
	}

	public void setReasonCode(char reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public long getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(long expiresOn) {
		this.expiresOn = expiresOn;
	}

	/**
	 * Reverses natural order by comparing the other entry's time against this one's. With this
	 * entry at 1000 ms and the other at 2000 ms the result is positive, so the newer entry sorts
	 * first. Both createdOn values must be non-null.
	 */
	@Override
	public int compareTo(SystemBlacklistVO vo) {
		//do desc order
		return Long.valueOf(vo.createdOn.getTime()).compareTo(createdOn.getTime());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("address=").append(address).append(';');
		sb.append("reasonCode=").append(reasonCode).append(';');
		sb.append("createdOn=").append(createdOn).append(';');
		// Any negative expiresOn prints as never; zero or more is shown as a Timestamp. Remarks
		// are left out of this text.
		sb.append("expiresOn=").append(expiresOn < 0 ? "never" : new Timestamp(expiresOn)).append(';');
		return sb.toString();
	}
}
