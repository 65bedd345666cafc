package com.evtenia.commons.net;

/**
 * Kinds of proxy server.
 */
public enum ProxyType {
	/**
	 * HTTP is the kind that a new ProxyConfig starts with.
	 */
	HTTP, SOCKS
}
