package com.evtenia.ga.core.as4;

/**
 * Namespaces and names of ebMS 3.0 / AS4 messages.
 */
public final class AS4Constants {

	public static final String EBMS_NS = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
	public static final String EBMS_PREFIX = "eb";
	public static final String EBBP_NS = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0";
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";
	public static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";
	/**
	 * AS4 messages use SOAP 1.2, so this is the envelope namespace.
	 */
	public static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * Fixed ids for the eb:Messaging header and the SOAP Body. Whatever refers to them by id must
	 * use these same values.
	 */
	public static final String MESSAGING_ID = "ebMessaging";
	public static final String BODY_ID = "ebBody";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private AS4Constants() {
	}
}
