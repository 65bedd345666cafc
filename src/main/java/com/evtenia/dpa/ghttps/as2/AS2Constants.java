/*
 * Holds timeouts, retry and redirect limits, AS2 header names and MDN note texts used by the AS2
 * MDN code.
 */
package com.evtenia.dpa.ghttps.as2;

public class AS2Constants {

	public static final int	CONNECTION_TIMEOUT	= 60000;

	/**
	 * Zero is passed as the socket read timeout, so reads wait without limit.
	 */
	public static final int	READ_TIMEOUT		= 0;

	public static final int	RETRY_ATTEMPTS		= 3;

	/**
	 * Seconds; the retry handler sleeps this times 1000 milliseconds between tries.
	 */
	public static final int	RETRY_INTERVAL		= 5;

	public static final int	MAX_REDIRECTS		= 100;

	public static final String AS2_VERSION = "1.2";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	public static final String HEADER_WWW_AUTH = "WWW-Authenticate";
	public static final String HEADER_WWW_AUTH_VALUE = "Basic realm=\"AS2\"";
	public static final String HEADER_AS2_VERSION = "AS2-Version";
	public static final String HEADER_AS2_TO = "AS2-To";
	public static final String HEADER_AS2_FROM = "AS2-From";
	public static final String MDN_NOTES_SUCCESSFUL = "The AS2 message has been received successfully.";
	public static final String MDN_NOTES_FAILED = "An error occurred processing the AS2 message. Refer to error message below for more information:\r\n";

}
