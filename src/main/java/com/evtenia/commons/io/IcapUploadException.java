package com.evtenia.commons.io;

import java.io.IOException;

/**
 * An upload was refused because content scanning (ICAP) rejected it or failed. Besides the
 * message for the log, it may carry a message meant for the client, which the audit log then
 * shows.
 */
public class IcapUploadException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Meant for the client and kept apart from the log message.
	 */
	private String clientMessage = null;

	public IcapUploadException(String message) {
		super(message);
	}

	public IcapUploadException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Null clears it, and getAuditMessage then falls back to the general message.
	 */
	public void setClientMessage(String clientMessage) {
		this.clientMessage = clientMessage;
	}

	/**
	 * Returns the message for the audit log: the client message if there is one, else the
	 * general message.
	 */
	public String getAuditMessage() {
		return clientMessage != null ? clientMessage : getMessage();
	}
}
