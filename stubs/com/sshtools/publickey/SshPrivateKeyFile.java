/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD (and BouncyCastle for PEM private keys).
 */
package com.sshtools.publickey;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh.components.SshPublicKey;

import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.loader.openssh.OpenSSHKeyPairResourceParser;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * A private key file as read by SshPrivateKeyFileFactory. OpenSSH files are read by Apache MINA
 * SSHD, PEM files by BouncyCastle.
 */
public class SshPrivateKeyFile {
	static final String OPENSSH_BEGIN = "-----BEGIN OPENSSH PRIVATE KEY-----";
	private static final String OPENSSH_END = "-----END OPENSSH PRIVATE KEY-----";
	private static final Provider BC = new BouncyCastleProvider();

	private final String text;
	private final boolean openSSH;

	SshPrivateKeyFile(String text, boolean openSSH) {
		this.text = text;
		this.openSSH = openSSH;
	}

	/**
	 * Reads the key, decrypting it with the passphrase when the file is encrypted (an unencrypted
	 * file ignores it).
	 *
	 * @throws InvalidPassphraseException when the passphrase is missing or wrong
	 * @throws IOException when the file cannot be read as a key
	 */
	public SshKeyPair toKeyPair(String passphrase) throws IOException, InvalidPassphraseException {
		KeyPair kp = openSSH ? readOpenSSH(passphrase) : readPEM(passphrase);
		try {
			return new SshKeyPair(SshPublicKey.wrap(kp.getPublic()), kp.getPrivate());
		} catch (SshException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	private KeyPair readOpenSSH(String passphrase) throws IOException, InvalidPassphraseException {
		int begin = text.indexOf(OPENSSH_BEGIN);
		int end = text.indexOf(OPENSSH_END, begin);
		if (end < 0)
			throw new IOException("The OpenSSH private key has no end line");
		boolean encrypted = isOpenSSHEncrypted(text.substring(begin + OPENSSH_BEGIN.length(), end));
		if (encrypted && (passphrase == null || passphrase.isEmpty()))
			throw new InvalidPassphraseException("The private key is encrypted and no passphrase was given");
		List<String> lines = Arrays.asList(text.substring(begin, end + OPENSSH_END.length()).split("\\r?\\n"));
		try {
			Collection<KeyPair> pairs = OpenSSHKeyPairResourceParser.INSTANCE.loadKeyPairs(null,
					NamedResource.ofName("private key"), (session, resource, retry) -> passphrase, lines);
			if (pairs == null || pairs.isEmpty())
				throw new IOException("The OpenSSH private key file holds no key");
			return pairs.iterator().next();
		} catch (IOException | GeneralSecurityException | RuntimeException ex) {
			// A wrong passphrase decrypts to data that does not parse.
			if (encrypted)
				throw new InvalidPassphraseException("The passphrase does not decrypt the private key", ex);
			throw new IOException("Unable to read the OpenSSH private key: " + ex.getMessage(), ex);
		}
	}

	/**
	 * The cipher name follows the "openssh-key-v1" magic; "none" means not encrypted.
	 */
	private static boolean isOpenSSHEncrypted(String base64) throws IOException {
		try {
			byte[] data = Base64.getMimeDecoder().decode(base64.trim());
			int magic = "openssh-key-v1".length() + 1;
			ByteArrayBuffer buffer = new ByteArrayBuffer(data, magic, data.length - magic);
			return !"none".equals(buffer.getString());
		} catch (RuntimeException ex) {
			throw new IOException("Not an OpenSSH private key: " + ex.getMessage(), ex);
		}
	}

	private KeyPair readPEM(String passphrase) throws IOException, InvalidPassphraseException {
		Object object;
		try (PEMParser parser = new PEMParser(new StringReader(text))) {
			object = parser.readObject();
		}
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		try {
			if (object instanceof PEMKeyPair)
				return converter.getKeyPair((PEMKeyPair) object);
			if (object instanceof PrivateKeyInfo)
				return withPublicKey(converter.getPrivateKey((PrivateKeyInfo) object));
			if (object instanceof PEMEncryptedKeyPair) {
				char[] password = requirePassphrase(passphrase);
				PEMKeyPair decrypted;
				try {
					decrypted = ((PEMEncryptedKeyPair) object)
							.decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(BC).build(password));
				} catch (IOException ex) {
					throw new InvalidPassphraseException("The passphrase does not decrypt the private key", ex);
				}
				return converter.getKeyPair(decrypted);
			}
			if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
				char[] password = requirePassphrase(passphrase);
				PrivateKeyInfo info;
				try {
					info = ((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(
							new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password));
				} catch (PKCSException ex) {
					throw new InvalidPassphraseException("The passphrase does not decrypt the private key", ex);
				}
				return withPublicKey(converter.getPrivateKey(info));
			}
		} catch (OperatorCreationException | GeneralSecurityException ex) {
			throw new IOException("Unable to read the private key: " + ex.getMessage(), ex);
		}
		throw new IOException("The PEM file holds no private key");
	}

	private static char[] requirePassphrase(String passphrase) throws InvalidPassphraseException {
		if (passphrase == null || passphrase.isEmpty())
			throw new InvalidPassphraseException("The private key is encrypted and no passphrase was given");
		return passphrase.toCharArray();
	}

	/**
	 * A PKCS#8 file holds the private key alone: the public key is worked out from it (for EC,
	 * the curve's generator times the private value).
	 */
	private static KeyPair withPublicKey(PrivateKey key) throws GeneralSecurityException {
		if (key instanceof java.security.interfaces.ECPrivateKey) {
			ECPrivateKey ec = (ECPrivateKey) KeyFactory.getInstance("EC", BC).translateKey(key);
			ECPoint q = ec.getParameters().getG().multiply(ec.getD()).normalize();
			ECPublicKeySpec spec = new ECPublicKeySpec(
					new java.security.spec.ECPoint(q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()),
					((java.security.interfaces.ECPrivateKey) key).getParams());
			return new KeyPair(KeyFactory.getInstance("EC").generatePublic(spec), key);
		}
		PublicKey publicKey = KeyUtils.recoverPublicKey(key);
		if (publicKey == null)
			throw new GeneralSecurityException("Unsupported private key algorithm " + key.getAlgorithm());
		return new KeyPair(publicKey, key);
	}
}
