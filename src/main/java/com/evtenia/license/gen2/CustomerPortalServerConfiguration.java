package com.evtenia.license.gen2;

/**
 * Where the customer portal (license server, marketplace and software library) is reached.
 * <p>
 * Stand-in: no customer portal serves this installation. The host is a name under the reserved
 * ".invalid" domain, which never resolves, so every request to the portal is refused.
 */
public class CustomerPortalServerConfiguration {

	private static final String HOST = "customer-portal.invalid";
	private static final int PORT = 443;
	private static final String SSL_CONTEXT_PROTOCOL = "TLS";

	/**
	 * One shared instance; all its values are constants.
	 */
	private static final CustomerPortalServerConfiguration INSTANCE = new CustomerPortalServerConfiguration();

	private CustomerPortalServerConfiguration() {
	}

	public static CustomerPortalServerConfiguration getInstance() {
		return INSTANCE;
	}

	public String getHost() {
		return HOST;
	}

	public int getPort() {
		return PORT;
	}

	public String getBaseURL() {
		// The URL leaves out the port. It agrees with getPort() only while PORT is 443, the https
		// default.
		return "https://" + HOST;
	}

	/**
	 * @return the SSL context protocol of the connections to the portal
	 */
	public String getSslContext() {
		// Returns a protocol name, not an SSLContext.
		return SSL_CONTEXT_PROTOCOL;
	}
}
