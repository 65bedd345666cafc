/*
 * Holds the PGP settings as one shared, lazily built instance: the paths of the public and secret
 * keyring files and three comma-separated lists of encryption, hash and compression algorithm
 * names. Construction sets built-in defaults and then overlays any matching values read through
 * the RDBMS setting DAO, and refresh repeats that overlay on the shared instance. The three code
 * methods split a list and map each name to the numeric tag supplied by the matching algorithm
 * class. clone gives callers a separate copy whose setters leave the shared instance untouched.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.util.SystemInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PGP Crypto Preferences data model
 *
 */
public class PGPPreferences implements Serializable {

	private static final long serialVersionUID = -8555636867787055781L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PGPPreferences.class);

	/**
	 * Setting keys looked up in the map fetched by loadSettings; each one, when present, replaces
	 * the field of the same role.
	 */
	public static final String PGP_PUBRING = "pgp.pubring";
	public static final String PGP_SECRING = "pgp.secring";

	public static final String PGP_ENCRYPTION_ALGORITHMS = "pgp.encryptionAlgorithms";
	public static final String PGP_HASH_ALGORITHMS = "pgp.hashAlgorithms";
	public static final String PGP_COMPRESSION_ALGORITHMS = "pgp.compressionAlgorithms";

	private String pubring = null;
	private String secring = null;

	private String encryptionAlgorithms = null;
	private String hashAlgorithms = null;
	private String compressionAlgorithms = null;

	/**private constructor to enforce singleton
	 * 
	 */
	private PGPPreferences() {
		// These defaults remain for any key the database does not supply; for example, the six
		// encryption names give getEncryptionAlgorithmCodes six codes.
		this.pubring = "userdata/keys/pgp/pubring.pkr";
		this.secring = "userdata/keys/pgp/secring.skr";
		this.encryptionAlgorithms = "AES128,AES192,AES256,BLOWFISH,CAST5,TWOFISH";
		this.hashAlgorithms = "SHA1,MD5";
		this.compressionAlgorithms = "ZIP,ZLIB";

		// A failed load is logged and swallowed, so the instance is still created and keeps the
		// default for any key not yet applied.
		try {
			loadSettings();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	/**
	 * Get singleton
	 * 
	 * @return
	 */
	public static PGPPreferences getCurrentPreferences() {
		// The JVM initializes the holder class only on first access, so the constructor and its
		// database read run once, lazily, when this is first called.
		return PGPPreferencesHolder.INSTANCE;
	}

	private static class PGPPreferencesHolder {
		public static final PGPPreferences INSTANCE = new PGPPreferences();
	}

	/**
	 * @return the pubring
	 */
	public String getPubring() {
		return pubring;
	}

	/**
	 * @param pubring
	 *            the pubring to set
	 */
	public void setPubring(String pubring) {
		this.pubring = pubring;
	}

	/**
	 * @return the secring
	 */
	public String getSecring() {
		return secring;
	}

	/**
	 * @param secring
	 *            the secring to set
	 */
	public void setSecring(String secring) {
		this.secring = secring;
	}

	/**
	 * @return the encryptionAlgorithms
	 */
	public String getEncryptionAlgorithms() {
		return encryptionAlgorithms;
	}

	/**
	 * @param encryptionAlgorithms
	 *            the encryptionAlgorithms to set
	 */
	public void setEncryptionAlgorithms(String encryptionAlgorithms) {
		this.encryptionAlgorithms = encryptionAlgorithms;
	}

	/**
	 * @return the hashAlgorithms
	 */
	public String getHashAlgorithms() {
		return hashAlgorithms;
	}

	/**
	 * @param hashAlgorithms
	 *            the hashAlgorithms to set
	 */
	public void setHashAlgorithms(String hashAlgorithms) {
		this.hashAlgorithms = hashAlgorithms;
	}

	/**
	 * @return the compressionAlgorithms
	 */
	public String getCompressionAlgorithms() {
		return compressionAlgorithms;
	}

	/**
	 * @param compressionAlgorithms
	 *            the compressionAlgorithms to set
	 */
	public void setCompressionAlgorithms(String compressionAlgorithms) {
		this.compressionAlgorithms = compressionAlgorithms;
	}

	/**
	 * Get array of encryption algorithm codes represented by
	 * {@link #getEncryptionAlgorithms()}
	 * 
	 * @return
	 */
	public int[] getEncryptionAlgorithmCodes() {
		// Example: the default "AES128,AES192,AES256,BLOWFISH,CAST5,TWOFISH" splits into six names
		// and yields a six-element array whose positions follow the list order, so the preference
		// order is kept.
		List<String> algs = CollectionsUtilities.csvToList(this.encryptionAlgorithms);

		// A null list means there is nothing to convert; callers get an empty array rather than
		// null.
		if (algs == null) {
			return new int[0];
		}
		int[] codes = new int[algs.size()];
		for (int i = 0; i < codes.length; i++) {
			// The current FIPS mode flag is passed to the lookup together with each name.
			codes[i] = PGPSymmetricAlgorithms.getAlgorithmKeyTag(
					SystemInfo.isFipsMode(), algs.get(i), true);
		}
		return codes;
	}

	/**
	 * Get array of hash algorithm codes represented by
	 * {@link #getHashAlgorithms()}
	 * 
	 * @return
	 */
	public int[] getHashAlgorithmCodes() {
		List<String> algs = CollectionsUtilities.csvToList(this.hashAlgorithms);

		if (algs == null) {
			return new int[0];
		}
		int[] codes = new int[algs.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = PGPHashAlgorithms.getAlgorithmKeyTag(
					SystemInfo.isFipsMode(), algs.get(i), true);
		}
		return codes;
	}

	/**
	 * Get array of compression algorithm codes represented by
	 * {@link #getCompressionAlgorithms()}
	 * 
	 * @return
	 */
	public int[] getCompressionAlgorithmCodes() {
		List<String> algs = CollectionsUtilities
				.csvToList(this.compressionAlgorithms);
		if (algs == null) {
			return new int[0];
		}
		int[] codes = new int[algs.size()];
		for (int i = 0; i < codes.length; i++) {
			// Unlike the encryption and hash lookups, compression tags are resolved from the name
			// alone, with no FIPS mode argument.
			codes[i] = PGPCompressionAlgorithms.getAlgorithmKeyTag(algs.get(i));
		}
		return codes;
	}

	/**
	 * Refresh settings from database
	 */
	public void refresh() {
		// Re-reads the database into the shared instance; a key absent from the database leaves
		// the current value as it is, so it is not reset to its default.
		try {
			loadSettings();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	/**
	 * Only the five named keys are taken from the map fetched for the "pgp%" pattern; any other
	 * entries are ignored.
	 */
	private void loadSettings() throws DAOException {
		Map<String, String> settings = DAOFactory
				.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
				.getSettingsAsMap("pgp%");
		String tmp = settings.get(PGP_PUBRING);
		// The null check lets a missing key keep the previous or default value instead of clearing
		// it.
		if (tmp != null)
			this.pubring = tmp;
		tmp = settings.get(PGP_SECRING);
		if (tmp != null)
			this.secring = tmp;
		tmp = settings.get(PGP_ENCRYPTION_ALGORITHMS);
		if (tmp != null)
			this.encryptionAlgorithms = tmp;
		tmp = settings.get(PGP_HASH_ALGORITHMS);
		if (tmp != null)
			this.hashAlgorithms = tmp;
		tmp = settings.get(PGP_COMPRESSION_ALGORITHMS);
		if (tmp != null)
			this.compressionAlgorithms = tmp;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Building through the private constructor applies the defaults and runs a fresh database
		// read, and the five assignments below then overwrite those results with this instance's
		// values; nothing in this body raises CloneNotSupportedException.
		PGPPreferences prefs = new PGPPreferences();
		prefs.compressionAlgorithms=this.compressionAlgorithms;
		prefs.encryptionAlgorithms=this.encryptionAlgorithms;
		prefs.hashAlgorithms=this.hashAlgorithms;
		prefs.pubring=this.pubring;
		prefs.secring=this.secring;
		
		return prefs;
	}
}
