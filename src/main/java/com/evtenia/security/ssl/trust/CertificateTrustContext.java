package com.evtenia.security.ssl.trust;

/**
 * The role a certificate is checked in; each role has its own set of global certificate checks.
 */
public enum CertificateTrustContext {
	/** A client certificate presented to one of the server's services. */
	CLIENT,
	/** A server certificate presented to one of the server's clients. */
	SERVER,
	/** The connection between an agent and the agent proxy, checked against the agent CA only. */
	AGENT_PROXY_CONNECTION
}
