package com.evtenia.ga.core.as4;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.CallbackHandler;

import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * A WSS4J crypto holding one private key and its certificate chain, for decrypting (and signing)
 * with a key loaded from the key vault rather than from a keystore file.
 */
public class CryptoPrivateKey extends CertificateStore {

	private final PrivateKey privateKey;

	private final X509Certificate[] chain;

	public CryptoPrivateKey(PrivateKey privateKey, X509Certificate[] chain) {
		super(chain);
		this.privateKey = privateKey;
		this.chain = chain;
	}

	/**
	 * The key, when the certificate is the key's own.
	 */
	@Override
	public PrivateKey getPrivateKey(X509Certificate certificate, CallbackHandler callbackHandler) throws WSSecurityException {
		// Only the first certificate of the chain, the key's own, matches. Any other certificate,
		// or a null or empty chain, fails the check.
		if (chain != null && chain.length > 0 && chain[0].equals(certificate)) {
			return privateKey;
		}
		throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_CHECK);
	}

	/**
	 * The key, whatever alias is asked for: this crypto holds one key.
	 */
	@Override
	public PrivateKey getPrivateKey(String identifier, String password) throws WSSecurityException {
		// The password is ignored as well as the identifier.
		return privateKey;
	}
}
