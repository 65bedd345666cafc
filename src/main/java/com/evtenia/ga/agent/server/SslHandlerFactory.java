/*
 * Builds one SSLContext for the agent server when the factory is constructed. It uses a key store
 * holding the server's private key and certificate, and a trust store holding the CA certificate,
 * filtered through the global trust policy. getSslHandler then creates a new server-side engine
 * for each connection, applying the configured protocols and cipher suites. Any failure during
 * setup is wrapped as an AgentException, so a factory that exists always has a usable context.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.agent.common.AgentException;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentServerCertificates;
import com.evtenia.ga.core.key.KeyStoreFactory;
import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;

import io.netty.handler.ssl.SslHandler;

import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

public class SslHandlerFactory {
	private SSLContext sslContext = null;
	private AgentServerSSLConfiguration config = null;

	public SslHandlerFactory(AgentServerSSLConfiguration config) throws AgentException {
		this.config = config;
		initialize();
	}

	private void initialize() throws AgentException {
		try {
			AgentServerCertificates agentCertificates = AgentAPI.getAgentServerCertificates();
			
			KeyStore agentKeystore = null;
			// The key store type depends on the RSA FIPS mode: JKS when it is on, BCFKS otherwise.
			// The trust store below is always BCFKS.
			if( SystemInfo.isRSAFipsMode() ) {
				agentKeystore = KeyStoreFactory.getInstance().getKeyStore( KeyStoreType.JKS );
			} else {
				agentKeystore = KeyStoreFactory.getInstance().getKeyStore( KeyStoreType.BCFKS );
			}
			// KeyStore requires load before entries can be set; loading with null creates an empty
			// in-memory store.
			agentKeystore.load( null, null );
			agentKeystore.setKeyEntry("serverKey", agentCertificates.getServerPrivateKey(), "".toCharArray(),
					new Certificate[] { agentCertificates.getServerCertificate() });

			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(agentKeystore, "".toCharArray());
			KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

			KeyStore trustKeyStore = KeyStore.getInstance(KeyStoreType.BCFKS.toString());
			trustKeyStore.load(null, null);
			trustKeyStore.setCertificateEntry("caCertificate", agentCertificates.getCertificateAuthorityCertificate());

			// The security context's implicit-trust flag is passed to the trust policy used to
			// build the trust managers.
			boolean implicitTrust = SecurityContext.getInstance().isAllowImplicitSSL();
			CertificateTrustPolicy trustPolicy = new CertificateTrustPolicy();
			trustPolicy.setRequestingImplicitTrust(implicitTrust);
			TrustManager[] trustManagers = GlobalTrustManagerUtilities.getDefaultTrustManagers(trustKeyStore,
					trustPolicy);

			sslContext = SSLContext.getInstance(config.getSslContextProtocol());
			sslContext.init(keyManagers, trustManagers, null);
		} catch (Exception ex) {
			// Keeps the original message and cause, wrapped as an AgentException with a fixed
			// code.
			throw new AgentException((byte) -11, ex.getMessage(), ex);
		}
	}

	public SslHandler getSslHandler() throws Exception {
		// A new engine for every call, since an SSLEngine holds the state of a single connection
		// and cannot be shared.
		SSLEngine engine = sslContext.createSSLEngine();
		engine.setUseClientMode(false);
		
		// Request, but do not require, a client certificate
		engine.setWantClientAuth(true);

		String protocols[] = config.getEnabledSslProtocols();
		// When a setting is null, the engine keeps the defaults of the SSLContext.
		if (protocols != null) {
			engine.setEnabledProtocols(protocols);
		}

		String cipherSuites[] = config.getEnabledCipherSuites();
		if (cipherSuites != null) {
			engine.setEnabledCipherSuites(cipherSuites);
		}

		return new SslHandler(engine);
	}
}
