/*
 * Signals a duplicate user name as a DataIntegrityException; one constructor supplies a fixed
 * message, the other takes the caller's message, and both keep the cause.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.util.DataIntegrityException;

public class UserNameDataIntegrityException extends DataIntegrityException {
	private static final long serialVersionUID = 943602984961028748L;
	private static final String MESSAGE = "A user with the same name already exists";
	
	public UserNameDataIntegrityException(Throwable cause)
	{
		super(MESSAGE, cause);
	}
	
	public UserNameDataIntegrityException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
