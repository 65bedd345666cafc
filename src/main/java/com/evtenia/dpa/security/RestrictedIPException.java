package com.evtenia.dpa.security;

/**
 * 
 * An exception which is raised in the authentication process
 * when the client IP information is not allowed by the system.
 * 
 */
public class RestrictedIPException extends LoginException{
	/**
	 * Fixed so serialized forms stay compatible across builds.
	 */
	private static final long serialVersionUID = 3264766881931764393L;

	/**
	 * Constructors mirror LoginException so callers can attach a message and/or cause.
	 */
	public RestrictedIPException(){
		super();
	}
	
	public RestrictedIPException(String message){
		super(message);
	}
	
	public RestrictedIPException(String message, Throwable cause){
		super(message,cause);
	}
	
	public RestrictedIPException(Throwable cause){
		super(cause);
	}
}
