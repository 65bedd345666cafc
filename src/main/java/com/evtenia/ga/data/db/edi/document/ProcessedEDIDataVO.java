package com.evtenia.ga.data.db.edi.document;

import java.sql.Timestamp;
import java.util.List;

/**
 * An EDI interchange received from a partner and the group control numbers it held, kept to
 * recognize duplicates.
 */
public class ProcessedEDIDataVO {

	private long id = 0;
	private int partnerId = 0;
	private long jobId = 0;
	/**
	 * Held as an int, so leading zeros of the number as written are not kept, and two numbers
	 * compare by value.
	 */
	private int interchangeControlNumber = 0;
	/**
	 * The interchange time and the processing time are set separately, and neither is derived from
	 * the other here.
	 */
	private Timestamp interchangeDate = null;
	private Timestamp processDate = null;
	/**
	 * Null until set. These are the group control numbers that belong to this one interchange.
	 */
	private List<EDIControlNumberVO> controlNumbers = null;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPartnerId() {
		return this.partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	public long getJobId() {
		return this.jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public int getInterchangeControlNumber() {
		return this.interchangeControlNumber;
	}

	public void setInterchangeControlNumber(int interchangeControlNumber) {
		this.interchangeControlNumber = interchangeControlNumber;
	}

	public Timestamp getInterchangeDate() {
		return this.interchangeDate;
	}

	public void setInterchangeDate(Timestamp interchangeDate) {
		this.interchangeDate = interchangeDate;
	}

	public Timestamp getProcessDate() {
		return this.processDate;
	}

	public void setProcessDate(Timestamp processDate) {
		this.processDate = processDate;
	}

	public List<EDIControlNumberVO> getControlNumbers() {
		return this.controlNumbers;
	}

	public void setControlNumbers(List<EDIControlNumberVO> controlNumbers) {
		this.controlNumbers = controlNumbers;
	}
}
