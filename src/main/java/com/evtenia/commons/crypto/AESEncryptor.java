package com.evtenia.commons.crypto;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.evtenia.dpa.util.SystemInfo;

/**
 * Encrypts the secrets that the server stores (passwords, keys) with AES-256-GCM.
 * <p>
 * The installation's own key is generated on first use and kept in the file
 * config/encryption.key under the server's home folder. Master encryption keys can be added; the
 * latest one added encrypts new values, whose text then starts with the key's alias and a colon,
 * as in "alias:Base64". Values are always decrypted with the key their prefix names, or with the
 * installation key when there is no prefix.
 */
public final class AESEncryptor {

	private static final Logger LOGGER = LoggerFactory.getLogger(AESEncryptor.class);

	/** Name of the key file below the home folder. */
	private static final String KEY_FILE = "config" + File.separator + "encryption.key";

	/**
	 * Volatile, so a thread that sees the instance also sees it fully built.
	 */
	private static volatile AESEncryptor instance = null;

	private final Encryptor defaultEncryptor;
	private final Map<String, Encryptor> masterEncryptors = new LinkedHashMap<String, Encryptor>();
	private Encryptor latestEncryptor = null;

	private AESEncryptor(byte[] defaultKey) {
		this.defaultEncryptor = new Encryptor(new StandardEncryptionEngine(defaultKey), "", defaultKey, false);
	}

	/**
	 * Returns the encryptor, reading or creating the installation key on first use.
	 *
	 * @throws IllegalStateException
	 *             if the key file can be neither read nor written
	 */
	public static AESEncryptor getInstance() {
		// The first check runs without the lock. The second, under the lock, keeps two threads
		// from both loading the key.
		AESEncryptor result = instance;
		if (result == null) {
			synchronized (AESEncryptor.class) {
				result = instance;
				if (result == null) {
					result = new AESEncryptor(loadInstallationKey());
					instance = result;
				}
			}
		}
		return result;
	}

	private static byte[] loadInstallationKey() {
		// The home folder comes from the system property, or else the working folder.
		String home = System.getProperty(SystemInfo.HOME_PROPERTY, System.getProperty("user.dir"));
		File file = new File(home, KEY_FILE);
		try {
			if (file.isFile()) {
				// The MIME decoder skips line breaks, so a key file wrapped over several lines
				// still reads.
				byte[] key = Base64.getMimeDecoder().decode(Files.readAllBytes(file.toPath()));
				// Only a 32-byte key is accepted. Any other length throws, so a damaged file is
				// never replaced by a new key.
				if (key.length != 32) {
					throw new IllegalStateException("The key file " + file + " does not hold an AES-256 key");
				}
				return key;
			}
			byte[] key = CryptoUtilities.randomBytes(32);
			File parent = file.getParentFile();
			if (!parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("Unable to create the folder " + parent);
			}
			// CREATE_NEW fails if the file appeared in the meantime, so an existing key is never
			// overwritten.
			Files.write(file.toPath(), Base64.getEncoder().encode(key), StandardOpenOption.CREATE_NEW,
					StandardOpenOption.WRITE);
			try {
				// Only the owner may read or write the key file.
				Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
			} catch (UnsupportedOperationException e) {
				// not a POSIX file system: the folder's permissions apply
			}
			LOGGER.info("Created the encryption key file {}", file);
			return key;
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read or create the encryption key file " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Adds a master encryption key, which from now on encrypts new values.
	 *
	 * @throws CryptoException
	 *             if the key is not an AES key or its class cannot supply it
	 */
	public synchronized void addMasterKey(EncryptionKeyVO keyVO) throws CryptoException {
		byte[] key = keyVO.getKeyBytes();
		boolean custom = false;
		// No key bytes means an Initializer class supplies the key.
		if (key == null) {
			custom = true;
			try {
				// The class needs a no-argument constructor and must implement Initializer.
				Initializer initializer = (Initializer) Class.forName(keyVO.getClasspath()).getDeclaredConstructor().newInstance();
				key = initializer.getBytes();
			} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
				throw new CryptoException("Unable to load the master encryption key class " + keyVO.getClasspath() + ": "
						+ e.getMessage(), e);
			}
		}
		// Only AES key lengths pass: 16, 24 or 32 bytes.
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			throw new CryptoException("The master encryption key " + keyVO.getAlias() + " is not an AES key");
		}
		Encryptor encryptor = new Encryptor(new StandardEncryptionEngine(key), keyVO.getAlias(), key, custom);
		// A key with an alias already held replaces the earlier one. The key added last always
		// becomes the latest, even under a reused alias.
		masterEncryptors.put(keyVO.getAlias(), encryptor);
		latestEncryptor = encryptor;
	}

	/**
	 * Returns the encryptor that new values are encrypted with.
	 */
	public synchronized Encryptor getLatestEncryptor() {
		return latestEncryptor != null ? latestEncryptor : defaultEncryptor;
	}

	/**
	 * Returns the encryptor named by the alias prefix of an encrypted value (or of "alias:"), or
	 * the installation key's encryptor if the value has no prefix.
	 *
	 * @throws CryptoException
	 *             if the prefix names no known key
	 */
	public synchronized Encryptor getEncryptor(String value) throws CryptoException {
		// Base64 text holds no colon, so a value without one has no prefix and the first colon
		// ends the alias.
		int colon = value == null ? -1 : value.indexOf(':');
		if (colon < 0) {
			return defaultEncryptor;
		}
		String alias = value.substring(0, colon);
		Encryptor encryptor = masterEncryptors.get(alias);
		if (encryptor == null) {
			throw new CryptoException("Unknown master encryption key: " + alias);
		}
		return encryptor;
	}

	/**
	 * Returns the encryptor of the key with the given alias, or the installation key's encryptor
	 * for an empty alias.
	 *
	 * @throws CryptoException
	 *             if no key has the alias
	 */
	public Encryptor getPekEncryptor(String alias) throws CryptoException {
		// Appending a colon reuses the prefix lookup, so an unknown alias throws in the same way.
		return alias == null || alias.length() == 0 ? defaultEncryptor : getEncryptor(alias + ":");
	}

	/**
	 * Encrypts the text with the latest key; null stays null.
	 */
	public String encrypt(String text) throws CryptoException {
		if (text == null) {
			return null;
		}
		return encryptBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decrypts text that {@link #encrypt(String)} gave; null stays null and an empty text stays
	 * empty.
	 */
	public String decrypt(String value) throws CryptoException {
		if (value == null || value.length() == 0) {
			return value;
		}
		return new String(decryptBytes(value), StandardCharsets.UTF_8);
	}

	/**
	 * Encrypts the bytes with the latest key, as text.
	 */
	public String encryptBytes(byte[] data) throws CryptoException {
		Encryptor encryptor = getLatestEncryptor();
		String encoded = Base64.getEncoder().encodeToString(encryptor.encryptFromBytes(data));
		// Values under the installation key get no prefix, so decryption falls back to that key.
		return encryptor.getAlias().length() == 0 ? encoded : encryptor.getAlias() + ":" + encoded;
	}

	/**
	 * Decrypts text that {@link #encryptBytes(byte[])} gave.
	 */
	public byte[] decryptBytes(String value) throws CryptoException {
		Encryptor encryptor = getEncryptor(value);
		// Drops the alias and its colon. For "k1:QUJD", "QUJD" is decoded.
		String encoded = encryptor.getAlias().length() == 0 ? value : value.substring(encryptor.getAlias().length() + 1);
		byte[] data;
		try {
			data = Base64.getDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			// Bad Base64 is reported as a crypto failure rather than an unchecked exception.
			throw new CryptoException("The value is not encrypted text", e);
		}
		return encryptor.decryptToBytes(data);
	}

	/**
	 * Encrypts a master encryption key for storage, under a key derived from the given bytes.
	 */
	public byte[] encryptMEK(byte[] masterKey, byte[] keyMaterial) throws CryptoException {
		// The stored form is nonce, ciphertext and tag, as encryptGCM lays them out.
		return CryptoUtilities.encryptGCM(deriveKey(keyMaterial), masterKey);
	}

	/**
	 * Decrypts a stored master encryption key.
	 */
	public byte[] decryptMEK(byte[] encryptedMasterKey, byte[] keyMaterial) throws CryptoException {
		return CryptoUtilities.decryptGCM(deriveKey(keyMaterial), encryptedMasterKey);
	}

	/**
	 * Key material of any length gives a 32-byte key, so the wrapping is always AES-256.
	 */
	private static byte[] deriveKey(byte[] keyMaterial) throws CryptoException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(keyMaterial);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}
}
