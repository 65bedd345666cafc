/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.components;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshKeyExchange;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.KeyAgreement;

import org.apache.sshd.common.kex.BuiltinDHFactories;

/**
 * A server-side key exchange. The exchange itself is run by Apache MINA SSHD under the same SSH
 * name; test checks that it and the JCE can run it.
 */
public abstract class SshKeyExchangeServer extends SshKeyExchange {
	private final String algorithm;
	private final String agreement;
	private final String digest;
	private String provider = null;

	/**
	 * @param algorithm the SSH name
	 * @param agreement the JCE key agreement, DH or ECDH
	 * @param digest the JCE message digest of the exchange hash
	 */
	protected SshKeyExchangeServer(String algorithm, String agreement, String digest) {
		this.algorithm = algorithm;
		this.agreement = agreement;
		this.digest = digest;
	}

	public void test() throws SshException {
		BuiltinDHFactories engine = BuiltinDHFactories.fromFactoryName(algorithm);
		if (engine == null || !engine.isSupported())
			throw new SshException(algorithm + " is not supported by the SSH engine");
		try {
			MessageDigest.getInstance(digest);
			provider = KeyAgreement.getInstance(agreement).getProvider().getName();
		} catch (GeneralSecurityException ex) {
			throw new SshException(algorithm + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The JCE provider's name once test has passed, otherwise null.
	 */
	public String getProvider() {
		return provider;
	}
}
