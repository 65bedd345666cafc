/*
 * Carries the state common to PeSIT audit events raised after a transfer: the transfer context,
 * the preconnect id, and an optional error code and phase. Concrete subclasses add only their
 * command and type codes. getPesit turns this state into a PesitTrigger, so the context must be
 * set before it is called. Its error form is chosen only when an error code was set.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.ga.core.pesit.impl.TransferContextImpl;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

/**
 * <!-- AfterPesitEvent -->
 * Abstract class for handling the Pesit after events
 */
public abstract class AfterPesitEvent extends AfterEvent {

	private static final long serialVersionUID = 5636130194800238395L;

	private PeSITErrorCode errorCode = null;
	private PeSITPhase phase = null;
	
	/**
	 * Protected so that subclasses, such as the receive-successful event, can build their own
	 * trigger from these fields directly.
	 */
	protected TransferContextImpl transferContext = null;
	protected String preconnectId = null;
	
	public AfterPesitEvent(Object source, UserSession session, int domainId, 
			char severity, long id, String remarks) {
		super(source, session, domainId, severity, id, remarks);
	}

	/**
	 * Builds a trigger from the current fields. With an error code set, it passes the numeric code
	 * and the phase name, so the phase should be set along with it. Otherwise the two-argument
	 * constructor leaves the trigger's error code and phase null.
	 */
	public PesitTrigger getPesit(){
		if (errorCode != null){
			return new PesitTrigger(transferContext, preconnectId, errorCode.getCode(), phase.getName());
		}
		return new PesitTrigger(transferContext, preconnectId); 
	}
	
	public PeSITPhase getPhase() {
		return phase;
	}

	public void setPhase(PeSITPhase phase) {
		this.phase = phase;
	}

	public PeSITErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(PeSITErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public TransferContextImpl getTransferContext() {
		return transferContext;
	}

	public void setTransferContext(TransferContextImpl transferContext) {
		this.transferContext = transferContext;
	}

	public String getPreconnectId() {
		return preconnectId;
	}

	public void setPreconnectId(String preconnectId) {
		this.preconnectId = preconnectId;
	}
}
