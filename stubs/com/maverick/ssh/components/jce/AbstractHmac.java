/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshHmac;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.sshd.common.mac.BuiltinMacs;

/**
 * A MAC run through the JCE. The server's transport itself is Apache MINA SSHD's, which runs the
 * algorithm of the same SSH name; init checks that both can run it.
 */
public abstract class AbstractHmac extends SshHmac {
	private final String algorithm;
	private final String jceAlgorithm;
	private final int keyLength;
	private String provider = null;

	/**
	 * @param algorithm the SSH name
	 * @param jceAlgorithm the JCE MAC name, for example HmacSHA256
	 * @param keyLength the key length in bytes
	 */
	protected AbstractHmac(String algorithm, String jceAlgorithm, int keyLength) {
		this.algorithm = algorithm;
		this.jceAlgorithm = jceAlgorithm;
		this.keyLength = keyLength;
	}

	@Override
	public void init(byte[] keydata) throws SshException {
		BuiltinMacs engine = BuiltinMacs.fromFactoryName(algorithm);
		if (engine == null || !engine.isSupported())
			throw new SshException(algorithm + " is not supported by the SSH engine");
		try {
			Mac mac = Mac.getInstance(jceAlgorithm);
			mac.init(new SecretKeySpec(keydata, 0, keyLength, jceAlgorithm));
			provider = mac.getProvider().getName();
		} catch (GeneralSecurityException ex) {
			throw new SshException(algorithm + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The JCE provider's name once init has run, otherwise null.
	 */
	public String getProvider() {
		return provider;
	}
}
