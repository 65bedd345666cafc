/*
 * Wraps a login failure with a PeSIT error code. The phase is always set to connection time, and
 * the message and cause come from the wrapped exception.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.dpa.security.LoginException;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

class PeSITLoginException extends Exception {
	private static final long serialVersionUID = 403010932767541156L;
	private PeSITPhase pesitPhase = null;
	private PeSITErrorCode pesitErrorCode = null;
	private LoginException loginExp = null;
	
	public PeSITLoginException(PeSITErrorCode errCode, LoginException loginExp) {
		// Reads the message from loginExp, so a null loginExp throws NullPointerException here.
		super(loginExp.getMessage(), loginExp);
		this.loginExp = loginExp;
		this.pesitErrorCode = errCode;
		this.pesitPhase = PeSITPhase.F_CONNECT;
	}
	
	public PeSITErrorCode getPeSITErrorCode() {
		return this.pesitErrorCode;
	}
	
	public PeSITPhase getPeSITPhase() {
		return this.pesitPhase;
	}
	
	public LoginException getLoginException() {
		return this.loginExp;
	}

}
