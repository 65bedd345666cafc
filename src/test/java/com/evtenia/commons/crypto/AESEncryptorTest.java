package com.evtenia.commons.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evtenia.dpa.util.SystemInfo;

class AESEncryptorTest {

	@BeforeAll
	static void home() throws Exception {
		// A temporary home directory is set only when the property is absent, so a configured one
		// is left in place.
		if (System.getProperty(SystemInfo.HOME_PROPERTY) == null) {
			Path home = Files.createTempDirectory("commons-home");
			System.setProperty(SystemInfo.HOME_PROPERTY, home.toString());
		}
	}

	@Test
	void encryptedValuesDecryptWithTheKeyTheirPrefixNames() throws Exception {
		AESEncryptor encryptor = AESEncryptor.getInstance();
		String plain = "pässwörd 1";
		String encrypted = encryptor.encrypt(plain);
		assertNotEquals(plain, encrypted);
		assertEquals(plain, encryptor.decrypt(encrypted));

		// Once a master key is added, new values carry its name as a prefix ("mek1:"), and values
		// encrypted before it still decrypt.
		encryptor.addMasterKey(new EncryptionKeyVO("mek1", CryptoUtilities.generateKey("passphrase", 1000, new byte[16])));
		String underMasterKey = encryptor.encrypt(plain);
		assertTrue(underMasterKey.startsWith("mek1:"));
		assertEquals(plain, encryptor.decrypt(underMasterKey));
		assertEquals(plain, encryptor.decrypt(encrypted), "older values still decrypt");
		// A prefix naming a key that was never added must fail with CryptoException, not give back
		// text.
		assertThrows(CryptoException.class, () -> encryptor.decrypt("nokey:" + encrypted));
	}

	@Test
	void storedFolderKeyReadsBackTheSameKeyAndIv() throws Exception {
		// Reading a folder key back from its encrypted key and UUID must give the same key and IV;
		// the key is 32 bytes (256 bits).
		StandardEncryptionInfo created = new StandardEncryptionInfo("no such provider");
		StandardEncryptionInfo stored = new StandardEncryptionInfo(created.getEncryptedKey(), created.getEncryptedUuid(), true);
		assertArrayEquals(created.getKey(), stored.getKey());
		assertArrayEquals(created.getIv(), stored.getIv());
		assertEquals(32, stored.getKey().length);

		// An item key made under the folder's info must read back under that same folder info.
		GoDriveEncryptionInfo item = new GoDriveEncryptionInfo(stored, "no such provider");
		GoDriveEncryptionInfo read = new GoDriveEncryptionInfo(created, item.getEncryptedKey(), item.getEncryptedUuid());
		assertArrayEquals(item.getKey(), read.getKey());
		assertEquals(item.getUuid(), read.getUuid());
	}
}
