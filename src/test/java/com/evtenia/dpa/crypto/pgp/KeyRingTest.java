package com.evtenia.dpa.crypto.pgp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evtenia.commons.file.BasicBaseFile;

/**
 * Keys made by OpenPGPKeyPairGenerator, kept in a file KeyRing: found, deleted, re-protected and
 * exported as the key manager does it.
 */
class KeyRingTest
{
	private static final char[] PASSPHRASE = "secret phrase".toCharArray();

	private static KeyPair rsaKey;
	private static KeyPair ecKey;

	@TempDir
	Path dir;

	/**
	 * Generated once for the class, so every test uses the same two keys. RSA uses 2048-bit master
	 * and sub keys and expiry 0, which gives no expiration date. EC uses an ECDSA master with an
	 * ECDH sub key and 3600 seconds of expiry. The first entry of each preference array is the
	 * preferred one.
	 */
	@BeforeAll
	static void generateKeys() throws Exception
	{
		OpenPGPKeyPairGenerator gen = OpenPGPKeyPairGenerator.getInstance();
		int[] sym = {SymmetricKeyAlgorithmTags.AES_256, SymmetricKeyAlgorithmTags.AES_128};
		int[] hash = {HashAlgorithmTags.SHA512, HashAlgorithmTags.SHA256};
		int[] comp = {CompressionAlgorithmTags.ZLIB, CompressionAlgorithmTags.ZIP};
		rsaKey = gen.generateKeyringPair(PublicKeyAlgorithmTags.RSA_GENERAL, PublicKeyAlgorithmTags.RSA_GENERAL, 2048, 2048,
			HashAlgorithmTags.SHA256, "Alice Example", "alice@example.com", PASSPHRASE, 0L, sym, hash, comp);
		ecKey = gen.generateKeyringPair(PublicKeyAlgorithmTags.ECDSA, PublicKeyAlgorithmTags.ECDH, 256, 256,
			HashAlgorithmTags.SHA512, "Bob Example", "bob@example.com", PASSPHRASE, 3600L, sym, hash, comp);
	}

	private KeyRing newRing()
	{
		return new KeyRing(new BasicBaseFile(dir.resolve("pubring.pkr").toString()),
			new BasicBaseFile(dir.resolve("secring.skr").toString()));
	}

	@Test
	void generatedKeyCarriesUserIDPreferencesAndExpiry()
	{
		OpenPGPKeyEntry entry = PGPUtilities.toKeyEntry(rsaKey);
		assertEquals("Alice Example <alice@example.com>", entry.getUserID());
		assertTrue(entry.isKeyPair());
		assertEquals(2048, entry.getKeySize());
		assertNull(entry.getExpirationDate());
		assertFalse(entry.isExpired());

		PGPPublicKey master = rsaKey.getMasterKey();
		assertArrayEquals(new int[] {SymmetricKeyAlgorithmTags.AES_256, SymmetricKeyAlgorithmTags.AES_128},
			PGPUtilities.getPreferredSymmetricAlgorithms(master));
		assertEquals(SymmetricKeyAlgorithmTags.AES_256, PGPUtilities.getSymmetricAlgorithm(false, master));
		// The key's first hash preference, SHA512, is expected here, not the SHA256 passed when
		// the key was generated.
		assertEquals(HashAlgorithmTags.SHA512, PGPUtilities.getHashAlgorithm(true, master));
		assertEquals(CompressionAlgorithmTags.ZLIB, PGPUtilities.getCompressionAlgorithm(master));

		OpenPGPKeyEntry ec = PGPUtilities.toKeyEntry(ecKey);
		assertNotNull(ec.getExpirationDate());
		// 3600 seconds × 1000 = 3,600,000 ms after creation.
		assertEquals(ec.getCreationDate().getTime() + 3600_000L, ec.getExpirationDate().getTime());
		List<OpenPGPKeyEntry> subs = PGPUtilities.getSubkeyEntries(ecKey);
		assertEquals(1, subs.size());
		assertTrue(subs.get(0).isEncryptionKey());
		assertEquals(PublicKeyAlgorithmTags.ECDH, subs.get(0).getAlgorithm());
	}

	@Test
	void keysAreStoredFoundAndDeleted() throws Exception
	{
		KeyRing ring = newRing();
		assertEquals(0, ring.getKeyCount());
		// An empty ring returns null instead of throwing.
		assertNull(ring.findKeyPair());

		ring.addKeyPair(rsaKey);
		// Only Bob's public ring is stored, so his entry is public-only.
		ring.addKeyPair(new KeyPair(ecKey.getPkr(), null));
		assertEquals(2, ring.getKeyCount());

		// a new KeyRing reads the files again
		KeyRing reread = newRing();
		List<OpenPGPKeyEntry> entries = reread.getAllEntries(true);
		assertEquals(2, entries.size());
		// The indices rely on entries coming back in the order the keys were added.
		assertEquals("Alice Example <alice@example.com>", entries.get(0).getUserID());
		assertTrue(entries.get(0).isKeyPair());
		assertTrue(entries.get(1).isPublicKey());
		assertFalse(entries.get(1).isSecretKey());

		long aliceID = rsaKey.getKeyID();
		KeyPair found = reread.findKeyPairByID(aliceID);
		assertNotNull(found.getPkr());
		assertNotNull(found.getSkr());
		// short (32 bit) key ID, and the hex form round trip
		assertEquals(aliceID, reread.findKeyPairByID(aliceID & 0xFFFFFFFFL).getKeyID());
		assertEquals(aliceID, PGPUtilities.parseKeyID("0x" + PGPUtilities.toHexKeyID(aliceID)).longValue());
		// the sub key ID finds its key as well
		long ecSubID = PGPUtilities.getSubkeyEntries(ecKey).get(0).getKeyID();
		assertEquals(ecKey.getKeyID(), reread.findKeyPairByID(ecSubID).getKeyID());

		// Name and email matching ignore case.
		assertEquals(aliceID, reread.findKeyPairByName("alice example").getKeyID());
		assertEquals(ecKey.getKeyID(), reread.findKeyPairByEmail("BOB@example.com").getKeyID());
		assertNull(reread.findKeyPairByEmail("carol@example.com"));

		assertTrue(PGPUtilities.keyExists(reread, rsaKey.getPkr()));
		assertTrue(PGPUtilities.keyExists(reread, rsaKey.getSkr()));
		// Bob's secret ring was never added.
		assertFalse(PGPUtilities.keyExists(reread, ecKey.getSkr()));

		reread.delete(Collections.singletonList(entries.get(0)));
		// Checked through new rings, so the delete must have reached the files.
		assertEquals(1, newRing().getKeyCount());
		assertNull(newRing().findKeyPairByID(aliceID));
	}

	@Test
	void changedPassphraseUnlocksAndOldOneNoLonger() throws Exception
	{
		KeyRing ring = newRing();
		ring.addKeyPair(rsaKey);
		char[] newPassphrase = "another phrase".toCharArray();

		// A wrong old passphrase throws PGPException. The next line still succeeds with
		// PASSPHRASE, which shows the failed call left the key unchanged.
		assertThrows(PGPException.class, () -> ring.changePassphrase(rsaKey.getKeyID(), "wrong".toCharArray(), newPassphrase));
		ring.changePassphrase(rsaKey.getKeyID(), PASSPHRASE, newPassphrase);

		// Read back through a new ring, so the check is against the stored file.
		KeyPair stored = newRing().findKeyPairByID(rsaKey.getKeyID());
		assertNotNull(extract(stored.getSkr().getSecretKey(), newPassphrase));
		assertThrows(PGPException.class, () -> extract(stored.getSkr().getSecretKey(), PASSPHRASE));
	}

	@Test
	void exportedKeysImportIntoAnotherRing() throws Exception
	{
		byte[] exported = PGPExportUtilities.exportKeyPairs(
			new PGPSecretKeyRingCollection(Collections.singletonList(ecKey.getSkr())),
			new PGPPublicKeyRingCollection(Collections.singletonList(ecKey.getPkr())));
		String text = new String(exported, StandardCharsets.US_ASCII);
		assertTrue(text.contains("BEGIN PGP PUBLIC KEY BLOCK"));
		assertTrue(text.contains("BEGIN PGP PRIVATE KEY BLOCK"));

		// read both armored blocks back the way the import action does
		KeyRing ring = newRing();
		// getDecoderStream detects the ASCII armor.
		InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(exported));
		assertTrue(in instanceof ArmoredInputStream);
		// The armored stream yields one block per pass, so a new factory reads the next block. A
		// pass that finds no objects ends the loop, which means it always runs once more than
		// there are blocks.
		int objects;
		do
		{
			objects = 0;
			PGPObjectFactory factory = new PGPObjectFactory(in, PGPUtilities.getFingerprintCalculator());
			Object o;
			while ((o = factory.nextObject()) != null)
			{
				objects++;
				if (o instanceof org.bouncycastle.openpgp.PGPPublicKeyRing)
					ring.addKeyPair(new KeyPair((org.bouncycastle.openpgp.PGPPublicKeyRing) o, null));
				else if (o instanceof org.bouncycastle.openpgp.PGPSecretKeyRing)
					ring.addKeyPair(new KeyPair(null, (org.bouncycastle.openpgp.PGPSecretKeyRing) o));
			}
		}
		while (objects >= 1);
		List<OpenPGPKeyEntry> entries = ring.getAllEntries(false);
		// The public and secret blocks for one key ID join into a single key-pair entry.
		assertEquals(1, entries.size());
		assertTrue(entries.get(0).isKeyPair());
		assertEquals(ecKey.getKeyID(), entries.get(0).getKeyID());
	}

	/**
	 * Throws PGPException when the passphrase does not unlock the key.
	 */
	private static PGPPrivateKey extract(PGPSecretKey secret, char[] passphrase) throws PGPException
	{
		return secret.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder(
			new JcaPGPDigestCalculatorProviderBuilder().setProvider(PGPUtilities.getProvider()).build())
				.setProvider(PGPUtilities.getProvider()).build(passphrase));
	}
}
