package com.evtenia.ga.core.kms.key.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKey;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SSHKeyWorkerTest {
	private static KeyPair keyPair;
	private static SshPublicKey publicKey;

	@BeforeAll
	static void generate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		// Wrapped so the generated key has a fingerprint to compare against.
		publicKey = new Ssh2RsaPublicKey((RSAPublicKey) keyPair.getPublic());
	}

	/**
	 * The private key file of a new key pair (encrypted PKCS#8, as SSHKeyController stores it) is
	 * read back with its passphrase, as host key loading and the passphrase checks read it, and
	 * refused with another.
	 */
	@Test
	void encryptedPrivateKeyReadsBackWithItsPassphraseOnly() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The encoded private key is ASCII text.
		try (OutputStreamWriter writer = new OutputStreamWriter(bytes, StandardCharsets.US_ASCII)) {
			SSHKeyWorker.encodePrivateKey(keyPair.getPrivate(), PrivateKeyEncryptionAlgorithms.AES128, "right passphrase", writer);
		}
		SshPrivateKeyFile file = SshPrivateKeyFileFactory.parse(bytes.toByteArray());

		// Fingerprints are compared because the parsed key pair is a different object from the
		// generated one.
		assertEquals(publicKey.getFingerprint(), file.toKeyPair("right passphrase").getPublicKey().getFingerprint());
		// Another passphrase is refused with InvalidPassphraseException rather than returning a
		// wrong key.
		assertThrows(InvalidPassphraseException.class, () -> file.toKeyPair("wrong passphrase"));
	}

	/**
	 * An imported public key file is stored with its format code and its comment: a SECSH file
	 * (code 1) gives the comment without the quotes its header holds, an OpenSSH file (code 0) gives
	 * it as it is.
	 */
	@Test
	void publicKeyFileGivesFormatAndComment() throws Exception {
		// The key is formatted and parsed again, as an imported file would be.
		SshPublicKeyFile secsh = SshPublicKeyFileFactory
				.parse(SshPublicKeyFileFactory.create(publicKey, "sftp host key", 1).getFormattedKey());
		assertEquals(1, SSHKeyWorker.getFormat(secsh));
		// The SECSH comment loses its quotes only through adjustComments with format 1.
		assertEquals("sftp host key", SSHKeyWorker.adjustComments(1, secsh.getComment()));
		assertEquals(publicKey.getFingerprint(), secsh.toPublicKey().getFingerprint());

		SshPublicKeyFile openSSH = SshPublicKeyFileFactory
				.parse(SshPublicKeyFileFactory.create(publicKey, "sftp host key", 0).getFormattedKey());
		assertEquals(0, SSHKeyWorker.getFormat(openSSH));
		// The OpenSSH comment comes through unchanged.
		assertEquals("sftp host key", SSHKeyWorker.adjustComments(0, openSSH.getComment()));
	}
}
