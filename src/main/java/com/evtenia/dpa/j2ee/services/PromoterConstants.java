package com.evtenia.dpa.j2ee.services;

/**
 * Header name and value used to ask that the HTTP connection be closed after a response.
 */
public class PromoterConstants {

	/**
	 * Constant value for Connection header
	 */
	public static final String REQUEST_HEADER_CONNECTION = "Connection";
	/**
	 * Constant value for close
	 */
	public final static String REQUEST_HEADER_CONNECTION_CLOSE = "close";
	
}
