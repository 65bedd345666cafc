/*
 * Builds one TLS client context for agent proxy connections and creates SslHandlers from it on
 * request. initialize puts this server's private key and certificate into an in-memory key store
 * and trusts the certificate authority certificate under the agent proxy connection trust policy.
 * It then creates the context with the configured protocol; the constructor calls it once.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.proxy.configuration.AgentProxyConfiguration;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentServerCertificates;
import com.evtenia.ga.core.key.KeyStoreFactory;
import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;

import io.netty.handler.ssl.SslHandler;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.EnumSet;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

public class ProxySSLHandlerFactory {
	private SSLContext sslContext = null;
	private AgentProxyConfiguration config = null;
	
	public ProxySSLHandlerFactory(AgentProxyConfiguration config) throws Exception {
		this.config = config;
		initialize();
	}
	
	public void initialize() throws Exception {
		AgentServerCertificates agentServer = AgentAPI.getAgentServerCertificates();
		KeyStore keyStore;
		// The key store is JKS in RSA FIPS mode and BCFKS otherwise; the trust store below is
		// always BCFKS.
		if(SystemInfo.isRSAFipsMode()) {
			keyStore = KeyStoreFactory.getInstance().getKeyStore(KeyStoreType.JKS);
		} else {
			keyStore = KeyStoreFactory.getInstance().getKeyStore(KeyStoreType.BCFKS);
		}
		// Loading with a null stream creates an empty store, which is required before entries can
		// be added.
		keyStore.load(null, null);	
		keyStore.setKeyEntry("proxyKey", agentServer.getServerPrivateKey(), "".toCharArray(), new Certificate[] {agentServer.getServerCertificate()});
		
		KeyManagerFactory managerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The factory must be given the same password used for the key entry so it can recover the
		// private key.
		managerFactory.init(keyStore, "".toCharArray());
		KeyManager[] keyManagers = managerFactory.getKeyManagers();
		
		KeyStore trustStore = KeyStore.getInstance(KeyStoreType.BCFKS.toString());
		trustStore.load(null, null);
		trustStore.setCertificateEntry("caCert", agentServer.getCertificateAuthorityCertificate());	
		boolean allowImplicitSSL = SecurityContext.getInstance().isAllowImplicitSSL();		
		CertificateTrustPolicy policy = new CertificateTrustPolicy();
		policy.setContexts(EnumSet.of(CertificateTrustContext.AGENT_PROXY_CONNECTION));
		// Implicit trust is requested only when the security context allows implicit SSL.
		policy.setRequestingImplicitTrust(allowImplicitSSL);
		TrustManager trustManagers[] = GlobalTrustManagerUtilities.getDefaultTrustManagers(trustStore, policy);
		
		sslContext = SSLContext.getInstance(config.getSslContextProtocol());
		sslContext.init(keyManagers, trustManagers, null);
	}
	
	/**
	 * Each call creates a new engine from the shared context, because an SslHandler and its engine
	 * serve a single channel; client mode makes this side start the handshake.
	 */
	public SslHandler getSslHandler() throws Exception {
		SSLEngine engine = sslContext.createSSLEngine();
		engine.setUseClientMode(true);
		return new SslHandler(engine);
	}	
}
