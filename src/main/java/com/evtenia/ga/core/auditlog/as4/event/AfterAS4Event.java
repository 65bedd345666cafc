/*
 * Base for all AS4 audit events. It passes source, session, domain id, severity, time and remarks
 * to the generic after-event and keeps the inbound message. It adds signature and encryption
 * details that callers fill in through setters once the event exists.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.ga.core.as4.in.AS4InMessage;

public abstract class AfterAS4Event extends AfterEvent {

	private static final long serialVersionUID = -8253480752569401220L;

	private AS4InMessage inMessage = null;
		
	/**
	 * The signature digest and encryption algorithm, like this field, stay null unless a caller
	 * sets them after construction.
	 */
	private String signatureAlgorithm = null;
	
	private String signatureDigest = null;
	
	private String encryptAlgorithm = null;

	public AfterAS4Event(Object source, UserSession session, AS4InMessage inMessage, int domainId, char severity, long time, String remarks) {
		super(source, session, domainId, severity, time, remarks);
		this.inMessage = inMessage;
	}

	public AS4InMessage getInMessage() {
		return inMessage;
	}

	/**
	 * Overwrites the inherited time value given to the constructor, so a caller can replace the
	 * start time with the time processing ended.
	 */
	public void setEndTime(long time) {
		this.time = time;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getSignatureDigest() {
		return signatureDigest;
	}

	public void setSignatureDigest(String signatureDigest) {
		this.signatureDigest = signatureDigest;
	}

	public String getEncryptAlgorithm() {
		return encryptAlgorithm;
	}

	public void setEncryptAlgorithm(String encryptAlgorithm) {
		this.encryptAlgorithm = encryptAlgorithm;
	}
}
