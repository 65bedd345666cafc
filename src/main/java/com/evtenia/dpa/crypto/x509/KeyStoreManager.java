package com.evtenia.dpa.crypto.x509;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.projects.context.KeyStoreManagerInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Reads and changes one key store file: its private keys with their certificate chains and its
 * trusted certificates. The store is read on first use and written back after each change; the
 * store password also protects its private keys. A store whose file does not exist yet starts out
 * empty when the manager may create it.
 */
public class KeyStoreManager implements KeyStoreManagerInterface
{
	private final KeyStoreInfo keyStoreInfo;
	private final boolean create;
	/**
	 * Loaded once by getKeyStore and kept; later changes to the file by others are not seen, and
	 * each store() overwrites them.
	 */
	private KeyStore keyStore = null;

	/**
	 * A manager that creates the store when its file does not exist.
	 */
	public KeyStoreManager(KeyStoreInfo keyStoreInfo)
	{
		this(keyStoreInfo, true);
	}

	/**
	 * @param create whether a missing store file is started empty rather than being an error
	 */
	public KeyStoreManager(KeyStoreInfo keyStoreInfo, boolean create)
	{
		this.keyStoreInfo = keyStoreInfo;
		this.create = create;
	}

	/**
	 * The manager of the key store named in the certificate manager preferences.
	 */
	public static KeyStoreManager getDefaultKeyStoreManager() throws CryptoException
	{
		return new KeyStoreManager(X509Preferences.getCurrentPreferences().getKeyStoreInfo());
	}

	/**
	 * The manager of the trusted certificates store named in the certificate manager preferences.
	 */
	public static KeyStoreManager getDefaultTrustStoreManager() throws CryptoException
	{
		return new KeyStoreManager(X509Preferences.getCurrentPreferences().getTrustStoreInfo());
	}

	/**
	 * The certificates in a PEM text, in their order.
	 */
	public static List<X509Certificate> getX509CertificatesFromPEM(String pem) throws CertificateException
	{
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		List<X509Certificate> list = new ArrayList<X509Certificate>();
		// The text is read as US-ASCII; the cast holds because an X.509 factory yields
		// X509Certificate instances.
		for (Certificate c : factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))))
			list.add((X509Certificate) c);
		return list;
	}

	public KeyStoreInfo getKeyStoreInfo()
	{
		return keyStoreInfo;
	}

	private char[] getPassword()
	{
		// Null becomes an empty array. The same password unlocks the store and protects every
		// private key in it.
		return keyStoreInfo.getPassword() == null ? new char[0] : keyStoreInfo.getPassword().toCharArray();
	}

	/**
	 * The loaded store.
	 */
	public synchronized KeyStore getKeyStore()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		if (keyStore == null)
		{
			String type = keyStoreInfo.getType().name();
			// Without a provider name, any installed provider offering the type is used.
			KeyStore ks = keyStoreInfo.getProvider() == null || keyStoreInfo.getProvider().isEmpty()
					? KeyStore.getInstance(type) : KeyStore.getInstance(type, keyStoreInfo.getProvider());
			File file = keyStoreInfo.getLocation();
			// An existing file is always read. A missing one gives an empty in-memory store only
			// when create is set, and the file is written only on the first change.
			if (file.exists())
			{
				try (InputStream in = new FileInputStream(file))
				{
					ks.load(in, getPassword());
				}
			}
			else if (create)
				ks.load(null, getPassword());
			else
				throw new IOException("Key store not found: " + file);
			// Cached only after a successful load, so a failed load is tried again on the next
			// call.
			keyStore = ks;
		}
		return keyStore;
	}

	private synchronized void store()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		File file = keyStoreInfo.getLocation();
		// Missing parent directories are made so a new store can be written; a failure to make
		// them shows up when the file is opened.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			getKeyStore().store(out, getPassword());
		}
	}

	/**
	 * Writes a new, empty store to the file.
	 *
	 * @throws KeyStoreException when the file exists already
	 */
	public synchronized void createKeyStore()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		// Refuses an existing file so it is never overwritten; the new empty store replaces any
		// cached one.
		if (keyStoreInfo.getLocation().exists())
			throw new KeyStoreException("The key store exists already: " + keyStoreInfo.getLocation());
		String type = keyStoreInfo.getType().name();
		KeyStore ks = keyStoreInfo.getProvider() == null || keyStoreInfo.getProvider().isEmpty()
				? KeyStore.getInstance(type) : KeyStore.getInstance(type, keyStoreInfo.getProvider());
		ks.load(null, getPassword());
		keyStore = ks;
		store();
	}

	/**
	 * Gives an entry a new alias.
	 */
	public synchronized void renameAlias(String alias, String newAlias) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException, UnrecoverableKeyException
	{
		KeyStore ks = getKeyStore();
		// Checked first so an entry under the new alias is never overwritten; renaming an alias to
		// itself throws here.
		if (ks.containsAlias(newAlias))
			throw new KeyStoreException("The alias exists already: " + newAlias);
		// The copy is made before the old entry is deleted, so a failed copy leaves the old entry
		// in place. Key entries are read and protected again with the store password.
		if (ks.isKeyEntry(alias))
			ks.setKeyEntry(newAlias, ks.getKey(alias, getPassword()), getPassword(), ks.getCertificateChain(alias));
		else
			ks.setCertificateEntry(newAlias, ks.getCertificate(alias));
		ks.deleteEntry(alias);
		store();
	}

	public boolean containsAlias(String alias)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		return getKeyStore().containsAlias(alias);
	}

	/**
	 * The certificate of the entry; null when there is none.
	 */
	public Certificate getCertificate(String alias)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		return getKeyStore().getCertificate(alias);
	}

	/**
	 * The certificate chain of a private key entry; null for other entries.
	 */
	public Certificate[] getCertificateChain(String alias)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		return getKeyStore().getCertificateChain(alias);
	}

	/**
	 * The private key of the entry; null when it holds none.
	 */
	public PrivateKey getPrivateKey(String alias) throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException, NoSuchProviderException, UnrecoverableKeyException
	{
		// Null when the alias is missing; a key that is not a private key also gives null.
		Key key = getKeyStore().getKey(alias, getPassword());
		return key instanceof PrivateKey ? (PrivateKey) key : null;
	}

	/**
	 * Every entry of the store, in a list that may be sorted.
	 */
	public List<KeyStoreEntry> getEntries()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		KeyStore ks = getKeyStore();
		List<KeyStoreEntry> list = new ArrayList<KeyStoreEntry>();
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();)
		{
			String alias = e.nextElement();
			// Every key entry counts as PRIVATEKEY, including one without a certificate.
			KeyStoreEntryType type = ks.isKeyEntry(alias) ? KeyStoreEntryType.PRIVATEKEY : KeyStoreEntryType.CERTIFICATE;
			Certificate c = ks.getCertificate(alias);
			// Entries without an X.509 certificate get a null subject and dates, which isValid
			// treats as valid.
			if (c instanceof X509Certificate)
			{
				X509Certificate x = (X509Certificate) c;
				list.add(new KeyStoreEntry(alias, type, x.getSubjectX500Principal().getName(), x.getNotBefore(), x.getNotAfter()));
			}
			else
				list.add(new KeyStoreEntry(alias, type, null, null, null));
		}
		// The order is whatever KeyStore.aliases gives; callers sort through KeyStoreEntry's
		// compareTo.
		return list;
	}

	/**
	 * The entries of the given type.
	 */
	public List<KeyStoreEntry> getEntries(KeyStoreEntryType type)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		List<KeyStoreEntry> list = new ArrayList<KeyStoreEntry>();
		for (KeyStoreEntry entry : getEntries())
		{
			if (entry.getType() == type)
				list.add(entry);
		}
		return list;
	}

	/**
	 * Adds a trusted certificate, replacing an entry with the same alias.
	 */
	public void importCertificate(String alias, X509Certificate certificate)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		getKeyStore().setCertificateEntry(alias, certificate);
		store();
	}

	/**
	 * Adds a private key with its certificate chain, replacing an entry with the same alias.
	 */
	public void importPrivateKey(String alias, PrivateKey key, Certificate[] chain)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		getKeyStore().setKeyEntry(alias, key, getPassword(), chain);
		store();
	}

	/**
	 * Adds a new key pair with the certificate made for it.
	 */
	public void addSelfSignedCertificate(String alias, KeyPair keyPair, X509Certificate certificate)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		// The chain is just the one certificate made for the key.
		importPrivateKey(alias, keyPair.getPrivate(), new Certificate[] { certificate });
	}

	/**
	 * Replaces the certificate chain of a private key with the one a certificate authority sent
	 * back for it. The reply's first certificate must carry the key's public key.
	 */
	public void importCAReply(X509Certificate[] reply, String alias) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException, UnrecoverableKeyException
	{
		PrivateKey key = getPrivateKey(alias);
		if (key == null)
			throw new KeyStoreException("No private key with alias " + alias);
		Certificate current = getCertificate(alias);
		// An empty reply or a missing current certificate is rejected before comparing. Only the
		// first certificate's public key is checked; the rest of the chain is stored as given.
		if (reply.length == 0 || current == null || !reply[0].getPublicKey().equals(current.getPublicKey()))
			throw new KeyStoreException("The certificate reply does not match the private key " + alias);
		importPrivateKey(alias, key, reply);
	}

	public void delete(String alias)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		delete(new String[] { alias });
	}

	public void delete(String[] aliases)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException
	{
		KeyStore ks = getKeyStore();
		// All entries are deleted in memory before one write. If a deletion fails, the earlier
		// ones stay in the cached store but are not written to the file.
		for (String alias : aliases)
			ks.deleteEntry(alias);
		store();
	}

	/**
	 * Protects the store and its private keys with a new password.
	 */
	public synchronized void changePassword(String newPassword) throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException, NoSuchProviderException, UnrecoverableKeyException
	{
		KeyStore ks = getKeyStore();
		char[] oldPassword = getPassword();
		char[] password = newPassword == null ? new char[0] : newPassword.toCharArray();
		// The aliases are copied first so setting entries again does not disturb the enumeration.
		// Each key is read with the old password before the stored password changes, because
		// getPassword reads keyStoreInfo.
		for (String alias : Collections.list(ks.aliases()))
		{
			if (ks.isKeyEntry(alias))
				ks.setKeyEntry(alias, ks.getKey(alias, oldPassword), password, ks.getCertificateChain(alias));
		}
		// Set before store() so the file is written with the same password that now protects the
		// keys.
		keyStoreInfo.setPassword(newPassword);
		store();
	}
}
