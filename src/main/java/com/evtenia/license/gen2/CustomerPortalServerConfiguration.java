package com.evtenia.license.gen2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Where the customer portal (license server, marketplace and software library) is reached.
 * <p>
 * Stand-in: no customer portal serves this installation. The host is a name under the reserved
 * ".invalid" domain, which never resolves, and the SSL context trusts no server, so every request
 * to the portal is refused.
 */
public class CustomerPortalServerConfiguration {

	private static final String HOST = "customer-portal.invalid";
	private static final int PORT = 443;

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
		return "https://" + HOST;
	}

	/**
	 * @return an SSL context whose trust manager refuses every server certificate
	 */
	public SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new RefusingTrustManager() }, null);
		return context;
	}

	private static class RefusingTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new CertificateException("The customer portal is not available to this installation.");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new CertificateException("The customer portal is not available to this installation.");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
