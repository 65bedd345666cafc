package com.evtenia.ghttpsclient;

/**
 * A failed request to the HTTPS file service, with the reply code the service sent (0 when the
 * request did not get a reply).
 */
public class GHTTPSException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int replyCode;

	public GHTTPSException(int replyCode, String message) {
		super(message);
		this.replyCode = replyCode;
	}

	public GHTTPSException(String message, Throwable cause) {
		super(message, cause);
		this.replyCode = 0;
	}

	public int getReplyCode() {
		return replyCode;
	}
}
