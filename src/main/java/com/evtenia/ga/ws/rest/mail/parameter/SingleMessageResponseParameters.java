package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Answer that carries one message.
 */
public class SingleMessageResponseParameters {

	/**
	 * Null until setMessage is called. The answer carries only this text.
	 */
	private String message = null;

	public void setMessage(String message) {
		this.message = message;
	}
}
