package com.evtenia.dpa.crypto.pgp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;

/**
 * A file based OpenPGP key ring: a public ring file and a secret ring file (binary or ASCII
 * armored key ring collections; a missing or empty file is an empty ring, a null file is not
 * used). Every call reads the files again, and every change writes the changed file (binary).
 */
public class KeyRing
{
	private static final String BUNDLE = "com.evtenia.dpa.crypto.pgp.PGPMessages";

	private final BaseFile publicFile;
	private final BaseFile secretFile;

	/**
	 * @param publicFile the public key ring file, or null
	 * @param secretFile the secret key ring file, or null
	 */
	public KeyRing(BaseFile publicFile, BaseFile secretFile)
	{
		this.publicFile = publicFile;
		this.secretFile = secretFile;
	}

	/*
	 * Reading and writing
	 */

	private static boolean hasContent(BaseFile file) throws IOException
	{
		try
		{
			// A missing or zero-length file counts as an empty ring, so a new key ring needs no
			// files. File system errors surface as IOException.
			return file != null && file.exists() && file.length() > 0;
		}
		catch (FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	PGPPublicKeyRingCollection loadPublicKeys() throws IOException, PGPException
	{
		if (!hasContent(publicFile))
			return new PGPPublicKeyRingCollection(Collections.<PGPPublicKeyRing>emptyList());
		// The decoder stream detects ASCII armor, so armored and binary files are both read.
		try (InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(publicFile.getInputStream())))
		{
			return new PGPPublicKeyRingCollection(in, PGPUtilities.getFingerprintCalculator());
		}
	}

	PGPSecretKeyRingCollection loadSecretKeys() throws IOException, PGPException
	{
		if (!hasContent(secretFile))
			return new PGPSecretKeyRingCollection(Collections.<PGPSecretKeyRing>emptyList());
		try (InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(secretFile.getInputStream())))
		{
			return new PGPSecretKeyRingCollection(in, PGPUtilities.getFingerprintCalculator());
		}
	}

	private static OutputStream openForWrite(BaseFile file) throws IOException
	{
		try
		{
			BaseFile parent = file.getParentFile();
			// Creates missing parent directories so the first save into a new directory works.
			if (parent != null && !parent.exists())
				parent.mkdirs();
		}
		catch (FileSystemException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		return new BufferedOutputStream(file.getOutputStream());
	}

	private void savePublicKeys(PGPPublicKeyRingCollection keys) throws IOException
	{
		// With no file, the changed ring is not written, and the next load no longer shows the
		// change.
		if (publicFile == null)
			return;
		try (OutputStream out = openForWrite(publicFile))
		{
			// encode writes binary, so an armored file turns binary after its first change.
			keys.encode(out);
		}
	}

	private void saveSecretKeys(PGPSecretKeyRingCollection keys) throws IOException
	{
		if (secretFile == null)
			return;
		try (OutputStream out = openForWrite(secretFile))
		{
			keys.encode(out);
		}
	}

	/*
	 * Queries
	 */

	/**
	 * @return whether the public ring holds a key ring with this master key ID
	 */
	public boolean containsPublicKey(long masterKeyID) throws IOException, PGPException
	{
		PGPPublicKeyRing ring = loadPublicKeys().getPublicKeyRing(masterKeyID);
		// The collection lookup also finds a ring through one of its sub keys. Checking the master
		// ID makes a sub key ID give false.
		return ring != null && ring.getPublicKey().getKeyID() == masterKeyID;
	}

	/**
	 * @return whether the secret ring holds a key ring with this master key ID
	 */
	public boolean containsSecretKey(long masterKeyID) throws IOException, PGPException
	{
		PGPSecretKeyRing ring = loadSecretKeys().getSecretKeyRing(masterKeyID);
		return ring != null && ring.getPublicKey().getKeyID() == masterKeyID;
	}

	/**
	 * @param sorted true to sort the entries (by user ID, then key ID); false keeps the order of
	 *        the files, public ring first
	 * @return one entry per master key, marked with the parts (public, secret) the rings hold
	 */
	public List<OpenPGPKeyEntry> getAllEntries(boolean sorted) throws IOException, PGPException
	{
		PGPPublicKeyRingCollection pub = loadPublicKeys();
		PGPSecretKeyRingCollection sec = loadSecretKeys();
		List<OpenPGPKeyEntry> entries = new ArrayList<>();
		for (Iterator<PGPPublicKeyRing> it = pub.getKeyRings(); it.hasNext();)
		{
			PGPPublicKey master = it.next().getPublicKey();
			boolean hasSecret = sec.getSecretKeyRing(master.getKeyID()) != null;
			entries.add(PGPUtilities.toKeyEntry(master, master, true, hasSecret));
		}
		// Keys that have only a secret ring are added after all public ones.
		for (Iterator<PGPSecretKeyRing> it = sec.getKeyRings(); it.hasNext();)
		{
			PGPPublicKey master = it.next().getPublicKey();
			if (pub.getPublicKeyRing(master.getKeyID()) == null)
				entries.add(PGPUtilities.toKeyEntry(master, master, false, true));
		}
		if (sorted)
			Collections.sort(entries);
		return entries;
	}

	/**
	 * @return the number of distinct master keys in both rings
	 */
	public int getKeyCount() throws IOException, PGPException
	{
		// A key in both rings counts once. One key held in both rings plus one public-only key
		// gives 2.
		Set<Long> ids = new LinkedHashSet<>();
		for (Iterator<PGPPublicKeyRing> it = loadPublicKeys().getKeyRings(); it.hasNext();)
			ids.add(it.next().getPublicKey().getKeyID());
		for (Iterator<PGPSecretKeyRing> it = loadSecretKeys().getKeyRings(); it.hasNext();)
			ids.add(it.next().getPublicKey().getKeyID());
		return ids.size();
	}

	/**
	 * @return the first key of the rings (public ring first), null when both are empty
	 */
	public KeyPair findKeyPair() throws IOException, PGPException
	{
		PGPPublicKeyRingCollection pub = loadPublicKeys();
		PGPSecretKeyRingCollection sec = loadSecretKeys();
		// The first ring in file order wins; its secret ring is looked up by the master ID.
		Iterator<PGPPublicKeyRing> pit = pub.getKeyRings();
		if (pit.hasNext())
		{
			PGPPublicKeyRing pkr = pit.next();
			return new KeyPair(pkr, sec.getSecretKeyRing(pkr.getPublicKey().getKeyID()));
		}
		Iterator<PGPSecretKeyRing> sit = sec.getKeyRings();
		if (sit.hasNext())
			return new KeyPair(null, sit.next());
		return null;
	}

	/**
	 * Finds the key that has a master or sub key with this ID. An ID that fits in 32 bits is taken
	 * as a short key ID and matched against the low 32 bits of the key IDs.
	 *
	 * @return the key with both parts the rings hold, null when there is none
	 */
	public KeyPair findKeyPairByID(long keyID) throws IOException, PGPException
	{
		PGPPublicKeyRingCollection pub = loadPublicKeys();
		PGPSecretKeyRingCollection sec = loadSecretKeys();
		for (Iterator<PGPPublicKeyRing> it = pub.getKeyRings(); it.hasNext();)
		{
			PGPPublicKeyRing pkr = it.next();
			// Sub keys count too, but the whole ring of their master key is returned.
			for (Iterator<PGPPublicKey> kit = pkr.getPublicKeys(); kit.hasNext();)
				if (matches(kit.next().getKeyID(), keyID))
					return new KeyPair(pkr, sec.getSecretKeyRing(pkr.getPublicKey().getKeyID()));
		}
		for (Iterator<PGPSecretKeyRing> it = sec.getKeyRings(); it.hasNext();)
		{
			PGPSecretKeyRing skr = it.next();
			for (Iterator<PGPPublicKey> kit = skr.getPublicKeys(); kit.hasNext();)
				if (matches(kit.next().getKeyID(), keyID))
					return new KeyPair(pub.getPublicKeyRing(skr.getPublicKey().getKeyID()), skr);
		}
		return null;
	}

	private static boolean matches(long actual, long wanted)
	{
		// When the top 32 bits are zero, the value is taken as a short ID. 0x1234ABCD matches
		// 0x5678EF001234ABCD.
		if ((wanted >>> 32) == 0)
			return (actual & 0xFFFFFFFFL) == wanted;
		return actual == wanted;
	}

	/**
	 * Finds the first key with a user ID that is the name (the whole user ID, or its part before
	 * the e-mail address), ignoring case.
	 */
	public KeyPair findKeyPairByName(String name) throws IOException, PGPException
	{
		// A null or blank name becomes "". It then matches a user ID that is empty or starts with
		// '<'.
		String wanted = name == null ? "" : name.trim();
		return findByUserID(wanted, false);
	}

	/**
	 * Finds the first key with a user ID whose e-mail address (between &lt; and &gt;, or the whole
	 * user ID) is the given one, ignoring case.
	 */
	public KeyPair findKeyPairByEmail(String email) throws IOException, PGPException
	{
		// A null or blank address becomes "". It then matches an empty user ID or one with empty
		// brackets.
		String wanted = email == null ? "" : email.trim();
		return findByUserID(wanted, true);
	}

	private KeyPair findByUserID(String wanted, boolean email) throws IOException, PGPException
	{
		PGPPublicKeyRingCollection pub = loadPublicKeys();
		PGPSecretKeyRingCollection sec = loadSecretKeys();
		for (Iterator<PGPPublicKeyRing> it = pub.getKeyRings(); it.hasNext();)
		{
			PGPPublicKeyRing pkr = it.next();
			// Only the user IDs on the master key are checked. The public ring is searched before
			// the secret one.
			if (userIDMatches(pkr.getPublicKey(), wanted, email))
				return new KeyPair(pkr, sec.getSecretKeyRing(pkr.getPublicKey().getKeyID()));
		}
		for (Iterator<PGPSecretKeyRing> it = sec.getKeyRings(); it.hasNext();)
		{
			PGPSecretKeyRing skr = it.next();
			if (userIDMatches(skr.getPublicKey(), wanted, email))
				return new KeyPair(pub.getPublicKeyRing(skr.getPublicKey().getKeyID()), skr);
		}
		return null;
	}

	static boolean userIDMatches(PGPPublicKey key, String wanted, boolean email)
	{
		for (String id : PGPUtilities.getUserIDs(key))
		{
			String uid = id.trim();
			// A match on the whole user ID counts in both modes.
			if (uid.equalsIgnoreCase(wanted))
				return true;
			int lt = uid.indexOf('<');
			if (lt < 0)
				continue;
			if (email)
			{
				int gt = uid.indexOf('>', lt);
				// For "Name <addr>", name mode compares "Name" and e-mail mode compares "addr".
				// Without a closing '>', the rest of the user ID is the address.
				String address = gt < 0 ? uid.substring(lt + 1) : uid.substring(lt + 1, gt);
				if (address.trim().equalsIgnoreCase(wanted))
					return true;
			}
			else if (uid.substring(0, lt).trim().equalsIgnoreCase(wanted))
				return true;
		}
		return false;
	}

	/*
	 * Changes
	 */

	/**
	 * Adds the public and/or secret ring of the pair; a ring of the same master key that is
	 * already there is replaced.
	 */
	public void addKeyPair(KeyPair pair) throws IOException, PGPException
	{
		// The public and secret parts are written to their files one after the other.
		if (pair.getPkr() != null)
		{
			PGPPublicKeyRingCollection pub = loadPublicKeys();
			PGPPublicKeyRing old = pub.getPublicKeyRing(pair.getPkr().getPublicKey().getKeyID());
			// The old ring must go first, because adding a ring whose key ID is already present
			// throws IllegalArgumentException.
			if (old != null)
				pub = PGPPublicKeyRingCollection.removePublicKeyRing(pub, old);
			savePublicKeys(PGPPublicKeyRingCollection.addPublicKeyRing(pub, pair.getPkr()));
		}
		if (pair.getSkr() != null)
		{
			PGPSecretKeyRingCollection sec = loadSecretKeys();
			PGPSecretKeyRing old = sec.getSecretKeyRing(pair.getSkr().getPublicKey().getKeyID());
			if (old != null)
				sec = PGPSecretKeyRingCollection.removeSecretKeyRing(sec, old);
			saveSecretKeys(PGPSecretKeyRingCollection.addSecretKeyRing(sec, pair.getSkr()));
		}
	}

	/**
	 * Removes the keys (public and secret rings) of the entries.
	 */
	public void delete(List<OpenPGPKeyEntry> keys) throws IOException, PGPException
	{
		PGPPublicKeyRingCollection pub = loadPublicKeys();
		PGPSecretKeyRingCollection sec = loadSecretKeys();
		boolean pubChanged = false;
		boolean secChanged = false;
		// Lookups match any key of a ring, so an entry for a sub key removes the whole ring of its
		// master key.
		for (OpenPGPKeyEntry e : keys)
		{
			PGPPublicKeyRing pkr = pub.getPublicKeyRing(e.getKeyID());
			if (pkr != null)
			{
				pub = PGPPublicKeyRingCollection.removePublicKeyRing(pub, pkr);
				pubChanged = true;
			}
			PGPSecretKeyRing skr = sec.getSecretKeyRing(e.getKeyID());
			if (skr != null)
			{
				sec = PGPSecretKeyRingCollection.removeSecretKeyRing(sec, skr);
				secChanged = true;
			}
		}
		// Only changed files are written; an empty list or unknown IDs write nothing.
		if (pubChanged)
			savePublicKeys(pub);
		if (secChanged)
			saveSecretKeys(sec);
	}

	/**
	 * Re-encrypts the secret keys of the key with a new passphrase (AES-256; an empty new
	 * passphrase leaves them unprotected).
	 *
	 * @throws PGPException when the key has no secret part or the current passphrase is wrong
	 */
	public void changePassphrase(long keyID, char[] currentPassphrase, char[] newPassphrase) throws IOException, PGPException
	{
		PGPSecretKeyRingCollection sec = loadSecretKeys();
		// A sub key ID also finds the ring, and then the whole ring is re-encrypted.
		PGPSecretKeyRing ring = sec.getSecretKeyRing(keyID);
		if (ring == null)
		{
			// The message uses the JVM default locale.
			String msg = ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString("error.secretKeyNotFound");
			throw new PGPException(MessageFormat.format(msg, PGPUtilities.toHexKeyID(keyID)));
		}
		PBESecretKeyDecryptor decryptor = new JcePBESecretKeyDecryptorBuilder(
			new JcaPGPDigestCalculatorProviderBuilder().setProvider(PGPUtilities.getProvider()).build())
				.setProvider(PGPUtilities.getProvider()).build(currentPassphrase);
		PBESecretKeyEncryptor encryptor = null;
		// SHA-1 is the S2K hash used to derive the key from the new passphrase. A null encryptor
		// stores the secret keys unprotected.
		if (newPassphrase != null && newPassphrase.length > 0)
			encryptor = new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256,
				new JcaPGPDigestCalculatorProviderBuilder().setProvider(PGPUtilities.getProvider()).build()
					.get(HashAlgorithmTags.SHA1)).setProvider(PGPUtilities.getProvider()).build(newPassphrase);
		PGPSecretKeyRing changed = PGPSecretKeyRing.copyWithNewPassword(ring, decryptor, encryptor);
		// Removed before adding, for the same duplicate key ID reason as in addKeyPair.
		sec = PGPSecretKeyRingCollection.removeSecretKeyRing(sec, ring);
		saveSecretKeys(PGPSecretKeyRingCollection.addSecretKeyRing(sec, changed));
	}
}
