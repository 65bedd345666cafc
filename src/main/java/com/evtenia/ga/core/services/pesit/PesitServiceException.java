package com.evtenia.ga.core.services.pesit;

/**
 * PeSIT Service implementation exception
 */
public class PesitServiceException extends Exception {

	private static final long serialVersionUID = 86418400142319505L;

	public PesitServiceException() {
		super();
	}
	
	/**
	 * @param message
	 */
	public PesitServiceException(String message) {
		super(message);
	}
	
	/**
	 * @param message
	 * @param cause
	 */
	public PesitServiceException(String message,Throwable cause) {
		super(message,cause);
	}


}
