package com.evtenia.security.ssl.util;

import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the trust managers of the server's TLS connections.
 */
public class GlobalTrustManagerUtilities {

	private GlobalTrustManagerUtilities() {
	}

	/**
	 * A connection that asks for implicit trust trusts every certificate, but only while the
	 * global security settings allow it. Otherwise a chain must lead to a certificate of the trust
	 * store (the JDK's default trust store when it is null) and pass the global checks of its role.
	 */
	public static TrustManager[] getDefaultTrustManagers(KeyStore trustStore, CertificateTrustPolicy policy)
			throws NoSuchAlgorithmException, KeyStoreException {
		// Both conditions are needed. If either is false, the request falls through to the
		// checking trust manager.
		if (policy.isRequestingImplicitTrust() && SecurityContext.getInstance().isAllowImplicitSSL()) {
			return new TrustManager[] { new ImplicitTrustManager() };
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(trustStore);
		X509TrustManager base = null;
		// Uses the first X.509 trust manager the factory returns.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				base = (X509TrustManager) manager;
				break;
			}
		}
		if (base == null) {
			throw new KeyStoreException("No X.509 trust manager is available");
		}
		// If the agent proxy role is present, both directions skip the global checks, even when
		// CLIENT or SERVER is also listed.
		boolean agentProxy = policy.getContexts().contains(CertificateTrustContext.AGENT_PROXY_CONNECTION);
		return new TrustManager[] { new CheckingTrustManager(base, agentProxy) };
	}

	private static class ImplicitTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// An empty array gives peers no hint of which issuers are accepted.
			return new X509Certificate[0];
		}
	}

	private static class CheckingTrustManager implements X509TrustManager {
		private final X509TrustManager base;
		private final boolean agentProxy;

		CheckingTrustManager(X509TrustManager base, boolean agentProxy) {
			this.base = base;
			this.agentProxy = agentProxy;
		}

		/**
		 * The JDK's trust manager fails with a runtime error on an empty trust store; a chain is
		 * simply not trusted then.
		 */
		private void checkTrustStore() throws CertificateException {
			if (base.getAcceptedIssuers().length == 0) {
				throw new CertificateException("The trust store holds no trusted certificates");
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			checkTrustStore();
			// The trust store check runs first, so the global checks only see chains that lead to
			// a trusted certificate.
			base.checkClientTrusted(chain, authType);
			CertificateTrustUtilities.checkChain(chain, agentProxy ? CertificateTrustContext.AGENT_PROXY_CONNECTION : CertificateTrustContext.CLIENT);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			checkTrustStore();
			base.checkServerTrusted(chain, authType);
			CertificateTrustUtilities.checkChain(chain, agentProxy ? CertificateTrustContext.AGENT_PROXY_CONNECTION : CertificateTrustContext.SERVER);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return base.getAcceptedIssuers();
		}
	}
}
