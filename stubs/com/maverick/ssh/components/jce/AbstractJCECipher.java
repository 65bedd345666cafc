/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components.jce;

import com.maverick.ssh.components.SshCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.sshd.common.cipher.BuiltinCiphers;

/**
 * A cipher run through the JCE. The server's transport itself is Apache MINA SSHD's, which runs the
 * algorithm of the same SSH name; init checks that both can run it.
 */
public abstract class AbstractJCECipher extends SshCipher {
	private final String algorithm;
	private final String transformation;
	private final String keyAlgorithm;
	private final int keyLength;
	private final int ivLength;
	private String provider = null;

	/**
	 * @param algorithm the SSH name
	 * @param transformation the JCE transformation, for example AES/CTR/NoPadding
	 * @param keyAlgorithm the JCE key algorithm, for example AES
	 * @param keyLength the key length in bytes
	 * @param ivLength the IV (or GCM nonce) length in bytes
	 */
	protected AbstractJCECipher(String algorithm, String transformation, String keyAlgorithm, int keyLength, int ivLength) {
		this.algorithm = algorithm;
		this.transformation = transformation;
		this.keyAlgorithm = keyAlgorithm;
		this.keyLength = keyLength;
		this.ivLength = ivLength;
	}

	@Override
	public void init(int mode, byte[] iv, byte[] keydata) throws IOException {
		BuiltinCiphers engine = BuiltinCiphers.fromFactoryName(algorithm);
		if (engine == null || !engine.isSupported())
			throw new IOException(algorithm + " is not supported by the SSH engine");
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec key = new SecretKeySpec(keydata, 0, keyLength, keyAlgorithm);
			AlgorithmParameterSpec params = transformation.contains("/GCM/") ? new GCMParameterSpec(128, iv, 0, ivLength)
					: new IvParameterSpec(iv, 0, ivLength);
			cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, params);
			provider = cipher.getProvider().getName();
		} catch (GeneralSecurityException ex) {
			throw new IOException(algorithm + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * The JCE provider's name once init has run, otherwise null.
	 */
	public String getProvider() {
		return provider;
	}
}
