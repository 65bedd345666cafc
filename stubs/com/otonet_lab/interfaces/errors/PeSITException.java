/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * A failure reported to the engine, with its diagnostic and phase.
 */
package com.otonet_lab.interfaces.errors;

public class PeSITException extends Exception {

	private static final long serialVersionUID = 1L;

	private PeSITErrorCode errorCode;
	private PeSITPhase phase;

	public PeSITException() {
		super();
	}

	public PeSITException(String message, Throwable cause) {
		super(message, cause);
	}

	public PeSITException(String message, PeSITErrorCode errorCode, PeSITPhase phase) {
		super(message);
		this.errorCode = errorCode;
		this.phase = phase;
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
}
