/*
 * Checked exception pairing its message with an int user id; the only constructor sets the id, so
 * getUserId returns exactly what was passed.
 */
package com.evtenia.ga.core.godrive.exceptions;

public class ItemAccessAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1971034106973843254L;
	
	private int userId = 0;

	public ItemAccessAlreadyExistsException(int userId, String message) {
		super(message);
		
		this.userId = userId;
	}
	
	public int getUserId() {
		return userId;
	}
}
