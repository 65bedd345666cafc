/*
 * Records a failed PeSIT connection together with the protocol error code and the phase in which
 * it occurred. The constructor takes neither remarks nor severity, so callers fill those in
 * afterwards through the two setters.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.events.ConnectEvent;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

/**
 * <!-- PesitConnectFailedEvent -->
 * This class naturally models a Pesit connect failed event
 */
public class PesitConnectFailedEvent extends ConnectEvent {
	
	private static final long serialVersionUID = -4226567166764700451L;

	private PeSITErrorCode errorCode = null;
	private PeSITPhase phase = null;

	public PesitConnectFailedEvent(Object source, long id, PeSITErrorCode errorCode, PeSITPhase phase){
		// Only the source and id come from the caller; null is passed as the second argument.
		super(source, null, id);

		this.errorCode = errorCode;
		this.phase = phase;
	}
	
	public PeSITErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(PeSITErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public PeSITPhase getPhase() {
		return phase;
	}

	public void setPhase(PeSITPhase phase) {
		this.phase = phase;
	}

	/**
	 * Writes the inherited protected field, because the constructor gives no way to set it.
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setSeverity(char severity) {
		this.severity = severity;
	}	
}
