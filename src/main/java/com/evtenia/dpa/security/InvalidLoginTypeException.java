package com.evtenia.dpa.security;

/**
 * Eccezione di login non valida per il tipo di utente richiesto (admin/web)
 */
public class InvalidLoginTypeException extends FailedLoginException {

	/**
	 * Thrown when the credentials are checked against a login type (admin or web) that does not
	 * apply to the user.
	 */
	private static final long serialVersionUID = 8678602514501755025L;

	public InvalidLoginTypeException(String msg) {
		super(msg);
	}

	public InvalidLoginTypeException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
