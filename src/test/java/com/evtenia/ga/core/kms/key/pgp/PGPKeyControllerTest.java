package com.evtenia.ga.core.kms.key.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.exception.MessageType;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.tools.ToolsWorker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PGP keys of a key vault as the admin pages and the projects use them, through PGPKeyAPI.
 */
class PGPKeyControllerTest {

	private static final String VAULT = KeyVaultAPI.DEFAULT_KEY_VAULT_ID;

	private final UserSession session = new SystemSession();

	@BeforeAll
	static void home() throws Exception {
		// Same home and embedded database setup as the other database tests.
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void createdKeyPairExportsAndImportsBackWithItsRings() throws Exception {
		// The passphrase is stored, so the key's details give it back unencrypted.
		PGPKeyVO key = create("secret", true);
		assertEquals(KeyVaultKeyType.KEY_PAIR, key.getKeyType());
		assertEquals("secret", key.getUnencryptedPassphrase());
		byte[] secretRing = PGPKeyAPI.getKeyBytes(key.getKeyId(), PGPKeyType.SECRET);
		assertTrue(PGPKeyAPI.isPasswordValid(secretRing, "secret"));
		assertFalse(PGPKeyAPI.isPasswordValid(secretRing, "wrong"));
		// the projects find the key's passphrase by the id of any of its secret keys
		assertEquals("secret", PGPKeyAPI.getPGPKeyRing(VAULT).getSecretKeyRingPasswords().get(
				PGPKeyAPI.getMasterKeyEntry(key.getKeyId()).getKeyID()));
		// One subkey, the ECDH subkey of the request.
		assertEquals(1, PGPKeyAPI.getPublicKeySubKeyEntrys(key.getKeyId()).size());

		// false exports whole key pairs, true exports public keys only. Both are armored text.
		byte[] keyPairs = PGPKeyAPI.export(Collections.singletonList(key.getKeyId()), false);
		byte[] publicOnly = PGPKeyAPI.export(Collections.singletonList(key.getKeyId()), true);
		assertTrue(new String(keyPairs, StandardCharsets.US_ASCII).contains("PRIVATE KEY BLOCK"));
		assertFalse(new String(publicOnly, StandardCharsets.US_ASCII).contains("PRIVATE KEY BLOCK"));

		// The key is deleted first so the import has to create it again.
		PGPKeyAPI.delete(key, session);
		assertThrows(NoDataFoundException.class, () -> PGPKeyAPI.getKeyBytes(key.getKeyId(), PGPKeyType.PUBLIC));

		List<Message> messages = PGPKeyAPI.importKeysAsc(VAULT, new ByteArrayInputStream(keyPairs), session);
		// One imported key gives exactly one INFO message.
		assertEquals(Arrays.asList(MessageType.INFO), types(messages));
		// An imported key is found by its user id, "name <email>".
		PGPKeyVO imported = PGPKeyAPI.findKey(VAULT, key.getName() + " <" + key.getName() + "@example.com>");
		// The import keeps the PGP key id and the exact secret ring bytes.
		assertEquals(key.getPgpKeyId(), imported.getPgpKeyId());
		assertEquals(KeyVaultKeyType.KEY_PAIR, imported.getKeyType());
		assertArrayEquals(secretRing, PGPKeyAPI.getKeyBytes(imported.getKeyId(), PGPKeyType.SECRET));

		// a key the vault holds already is left out
		messages = PGPKeyAPI.importKeysAsc(VAULT, new ByteArrayInputStream(publicOnly), session);
		// The public-only import of a key already in the vault gives one WARN and nothing else.
		assertEquals(Arrays.asList(MessageType.WARN), types(messages));
		PGPKeyAPI.delete(imported, session);
	}

	@Test
	void passphraseChangesOnlyWithTheCurrentOne() throws Exception {
		// Created without storing its passphrase.
		PGPKeyVO key = create("old", false);
		PGPKeyChangePassphraseRequest request = new PGPKeyChangePassphraseRequest();
		request.setKeyId(key.getKeyId());
		request.setPassphrase("wrong");
		request.setNewPassphrase("new");
		request.setConfirmNewPassphrase("new");
		// A wrong current passphrase is refused with a DAOException.
		assertThrows(DAOException.class, () -> PGPKeyAPI.changePassphrase(request, session));

		request.setPassphrase("old");
		// With storing on, the new passphrase is kept even though the key was created without one
		// stored.
		request.setStorePassphrase(true);
		PGPKeyAPI.changePassphrase(request, session);
		byte[] secretRing = PGPKeyAPI.getKeyBytes(key.getKeyId(), PGPKeyType.SECRET);
		assertTrue(PGPKeyAPI.isPasswordValid(secretRing, "new"));
		assertFalse(PGPKeyAPI.isPasswordValid(secretRing, "old"));
		assertEquals("new", PGPKeyAPI.getDetails(VAULT, key.getName(), KeyVaultKeyType.KEY_PAIR).getUnencryptedPassphrase());
		PGPKeyAPI.delete(key, session);
	}

	private PGPKeyVO create(String passphrase, boolean store) throws Exception {
		// A random name keeps keys of different tests in the shared vault apart.
		String name = "k" + UUID.randomUUID().toString().substring(0, 8);
		PGPKeyPairRequest request = new PGPKeyPairRequest();
		request.setVaultId(VAULT);
		request.setName(name);
		request.setEmail(name + "@example.com");
		request.setMasterKeyAlgorithmName(PGPAsymmetricAlgorithms.RSA_GENERAL.getCode());
		request.setMasterKeySize(2048);
		request.setSubKeyAlgorithmName(PGPAsymmetricAlgorithms.ECDH.getCode());
		request.setSubKeySize(256);
		request.setDigestAlgorithm(10);
		request.setEncryptionAlgorithms(Arrays.asList(PGPSymmetricAlgorithms.AES_256.getAlgorithmName()));
		request.setHashAlgorithms(Arrays.asList(PGPHashAlgorithms.SHA512.getAlgorithmName()));
		request.setCompressionAlgorithms(Arrays.asList(PGPCompressionAlgorithms.ZIP.getAlgorithmName()));
		request.setPassphrase(passphrase);
		request.setConfirmPassphrase(passphrase);
		request.setStorePassphrase(store);
		PGPKeyAPI.createKeyPair(request, session);
		return PGPKeyAPI.getDetails(VAULT, name, KeyVaultKeyType.KEY_PAIR);
	}

	private static List<MessageType> types(List<Message> messages) {
		return messages.stream().map(Message::getMessageType).collect(java.util.stream.Collectors.toList());
	}
}
