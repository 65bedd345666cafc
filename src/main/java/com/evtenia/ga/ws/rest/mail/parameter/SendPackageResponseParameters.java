package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Answer to a send.
 */
public class SendPackageResponseParameters {

	/**
	 * Each field, the password included, stays null until its setter is called.
	 */
	private String receipt = null;
	private String message = null;
	private String password = null;

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
