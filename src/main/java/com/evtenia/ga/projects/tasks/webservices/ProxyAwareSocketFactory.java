package com.evtenia.ga.projects.tasks.webservices;

import com.evtenia.commons.net.CustomSocketFactory;

import org.apache.http.conn.socket.ConnectionSocketFactory;

/**
 * The connection socket factory of the web service tasks when a proxy is configured: connections
 * are opened through the proxy socket factory and, for HTTPS, TLS is layered over them by the
 * wrapped SSL factory.
 */
public class ProxyAwareSocketFactory extends com.evtenia.ga.core.filesystem.ProxyAwareSocketFactory
{
	/**
	 * @param wrappedFactory the plain or SSL factory whose settings (trust, host name check) apply.
	 * @param proxySocketFactory opens the connections through the proxy.
	 */
	public ProxyAwareSocketFactory(ConnectionSocketFactory wrappedFactory, CustomSocketFactory proxySocketFactory)
	{
		// This class adds nothing to its superclass; it only gives the web service tasks a type of
		// their own in this package.
		super(wrappedFactory, proxySocketFactory);
	}
}
