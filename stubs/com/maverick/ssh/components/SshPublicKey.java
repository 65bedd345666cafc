/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.jce.Ssh2DsaPublicKey;
import com.maverick.ssh.components.jce.Ssh2EcdsaSha2Nist256PublicKey;
import com.maverick.ssh.components.jce.Ssh2EcdsaSha2Nist384PublicKey;
import com.maverick.ssh.components.jce.Ssh2EcdsaSha2Nist521PublicKey;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKey;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.util.buffer.BufferUtils;

/**
 * An SSH public key algorithm and, for a key read from a file or offered at login, the key itself.
 * A class made with its no-argument constructor stands for the algorithm only and serves to test
 * whether the server can offer it.
 */
public abstract class SshPublicKey {
	private final String algorithm;
	private final String keyAlgorithm;
	private final String signatureAlgorithm;
	private final PublicKey key;

	/**
	 * @param algorithm the SSH name, for example ssh-rsa or rsa-sha2-256
	 * @param keyAlgorithm the JCE key algorithm, for example RSA
	 * @param signatureAlgorithm the JCE signature algorithm, for example SHA256withRSA
	 * @param key the key, or null for the algorithm alone
	 */
	protected SshPublicKey(String algorithm, String keyAlgorithm, String signatureAlgorithm, PublicKey key) {
		this.algorithm = algorithm;
		this.keyAlgorithm = keyAlgorithm;
		this.signatureAlgorithm = signatureAlgorithm;
		this.key = key;
	}

	/**
	 * The SSH name, for example ssh-rsa, ssh-dss or ecdsa-sha2-nistp256.
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	public int getBitLength() {
		return key == null ? 0 : KeyUtils.getKeySize(key);
	}

	/**
	 * The RFC 4716 fingerprint: the MD5 digest of the key's SSH encoding as lower-case hex pairs
	 * separated by colons.
	 */
	public String getFingerprint() throws SshException {
		if (key == null)
			throw new SshException("No key to take a fingerprint of");
		try {
			return BufferUtils.toHex(':', KeyUtils.getRawFingerprint(BuiltinDigests.md5, key));
		} catch (Exception ex) {
			throw new SshException("Unable to take the fingerprint of the " + algorithm + " key", ex);
		}
	}

	/**
	 * Checks that the SSH engine and the JCE can use this algorithm; returns the JCE provider's
	 * name.
	 */
	public String test() throws SshException {
		BuiltinSignatures signature = BuiltinSignatures.fromFactoryName(algorithm);
		if (signature == null || !signature.isSupported())
			throw new SshException(algorithm + " is not supported by the SSH engine");
		try {
			KeyFactory.getInstance(keyAlgorithm);
			return Signature.getInstance(signatureAlgorithm).getProvider().getName();
		} catch (GeneralSecurityException ex) {
			throw new SshException(ex.getMessage(), ex);
		}
	}

	/**
	 * The JCE key, or null for the algorithm alone.
	 */
	public PublicKey getJCEPublicKey() {
		return key;
	}

	/**
	 * Wraps a JCE RSA, DSA or NIST ECDSA public key.
	 */
	public static SshPublicKey wrap(PublicKey key) throws SshException {
		String type = KeyUtils.getKeyType(key);
		if (key instanceof RSAPublicKey)
			return new Ssh2RsaPublicKey((RSAPublicKey) key);
		if (key instanceof DSAPublicKey)
			return new Ssh2DsaPublicKey((DSAPublicKey) key);
		if (key instanceof ECPublicKey) {
			if ("ecdsa-sha2-nistp256".equals(type))
				return new Ssh2EcdsaSha2Nist256PublicKey((ECPublicKey) key);
			if ("ecdsa-sha2-nistp384".equals(type))
				return new Ssh2EcdsaSha2Nist384PublicKey((ECPublicKey) key);
			if ("ecdsa-sha2-nistp521".equals(type))
				return new Ssh2EcdsaSha2Nist521PublicKey((ECPublicKey) key);
		}
		throw new SshException("Unsupported public key type " + (type != null ? type : key.getAlgorithm()));
	}
}
