package com.evtenia.dpa.j2ee.forms.keyman.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The certificate manager preferences: where the server's key store (its private keys) and
 * trusted certificates store are, of which type and provider, and their passwords. They are kept
 * in the settings table under "x509." names, the passwords encrypted.
 */
public class X509Preferences implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(X509Preferences.class);

	private static final String KEY_STORE_LOCATION = "x509.keyStore.location";
	private static final String KEY_STORE_TYPE = "x509.keyStore.type";
	private static final String KEY_STORE_PROVIDER = "x509.keyStore.provider";
	private static final String KEY_STORE_PASSWORD = "x509.keyStore.password";
	private static final String TRUST_STORE_LOCATION = "x509.trustStore.location";
	private static final String TRUST_STORE_TYPE = "x509.trustStore.type";
	private static final String TRUST_STORE_PROVIDER = "x509.trustStore.provider";
	private static final String TRUST_STORE_PASSWORD = "x509.trustStore.password";

	/**
	 * These relative defaults hold until the settings give other locations. They are resolved only
	 * when a KeyStoreInfo is built.
	 */
	private String keyStoreLocation = "userdata/keys/x509/certificates.jks";
	private String keyStoreType = KeyStoreType.JKS.name();
	private String keyStoreProvider = null;
	/**
	 * Encrypted, as stored.
	 */
	private String keyStorePassword = null;
	private String trustStoreLocation = "userdata/keys/x509/cacerts.jks";
	private String trustStoreType = KeyStoreType.JKS.name();
	private String trustStoreProvider = null;
	/**
	 * Encrypted as stored, like keyStorePassword. Its setter encrypts and its getter decrypts.
	 */
	private String trustStorePassword = null;

	/**
	 * Holder class: INSTANCE is created, and the settings read, only on the first call to
	 * getCurrentPreferences. Class initialization makes that happen once, even across threads.
	 */
	private static class X509PreferencesHolder
	{
		private static final X509Preferences INSTANCE = new X509Preferences(true);
	}

	/**
	 * With load false the object keeps the defaults and reads no settings. Only the holder passes
	 * true.
	 */
	private X509Preferences(boolean load)
	{
		if (load)
			refresh();
	}

	/**
	 * The shared preferences, read from the settings on first use (they hold encrypted passwords).
	 */
	public static X509Preferences getCurrentPreferences() throws CryptoException
	{
		return X509PreferencesHolder.INSTANCE;
	}

	/**
	 * Reads the preferences again; a failure is logged and keeps the current values.
	 */
	public synchronized void refresh()
	{
		try
		{
			Map<String, String> map = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
					.getSettingsAsMap("x509.%");
			keyStoreLocation = get(map, KEY_STORE_LOCATION, keyStoreLocation);
			keyStoreType = get(map, KEY_STORE_TYPE, keyStoreType);
			// Providers fall back to null, not to their current value, so a provider missing from
			// the settings is cleared. The other values keep their current value when missing or
			// empty.
			keyStoreProvider = get(map, KEY_STORE_PROVIDER, null);
			// Passwords are taken as stored, still encrypted. They are decrypted only in the
			// getters.
			keyStorePassword = get(map, KEY_STORE_PASSWORD, keyStorePassword);
			trustStoreLocation = get(map, TRUST_STORE_LOCATION, trustStoreLocation);
			trustStoreType = get(map, TRUST_STORE_TYPE, trustStoreType);
			trustStoreProvider = get(map, TRUST_STORE_PROVIDER, null);
			trustStorePassword = get(map, TRUST_STORE_PASSWORD, trustStorePassword);
		}
		catch (DAOException e)
		{
			// A failed read leaves every value as it was. On first use, that means the defaults
			// above with no passwords.
			LOGGER.error(e.getMessage(), e);
		}
	}

	private static String get(Map<String, String> map, String name, String defaultValue)
	{
		String value = map.get(name);
		// An empty stored value counts as missing, the same as an absent one.
		return StringUtilities.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * Stores the preferences and makes every server of the cluster reload them.
	 */
	public synchronized void save() throws DAOException
	{
		List<SettingVO> list = new ArrayList<SettingVO>(8);
		list.add(new SettingVO(KEY_STORE_LOCATION, keyStoreLocation));
		list.add(new SettingVO(KEY_STORE_TYPE, keyStoreType));
		// Null providers and passwords are stored as "", which refresh treats as missing.
		list.add(new SettingVO(KEY_STORE_PROVIDER, keyStoreProvider == null ? "" : keyStoreProvider));
		list.add(new SettingVO(KEY_STORE_PASSWORD, keyStorePassword == null ? "" : keyStorePassword));
		list.add(new SettingVO(TRUST_STORE_LOCATION, trustStoreLocation));
		list.add(new SettingVO(TRUST_STORE_TYPE, trustStoreType));
		list.add(new SettingVO(TRUST_STORE_PROVIDER, trustStoreProvider == null ? "" : trustStoreProvider));
		list.add(new SettingVO(TRUST_STORE_PASSWORD, trustStorePassword == null ? "" : trustStorePassword));
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(list);
		// Runs only after update returns. If the update throws, no server is told to reload.
		SystemWorkerDispatcher.refreshCache(CacheType.X509_PREFERENCES);
	}

	private static String decrypt(String value) throws CryptoException
	{
		// An unset password reads as "" without calling EncryptionTool, so it never fails to
		// decrypt.
		return StringUtilities.isEmpty(value) ? "" : EncryptionTool.decryptPassword(value);
	}

	private static String encrypt(String value) throws CryptoException
	{
		// An empty or null password is kept as "" rather than encrypted.
		return StringUtilities.isEmpty(value) ? "" : EncryptionTool.encryptPassword(value);
	}

	public String getKeyStoreLocation()
	{
		return keyStoreLocation;
	}

	public void setKeyStoreLocation(String keyStoreLocation)
	{
		this.keyStoreLocation = keyStoreLocation;
	}

	public String getKeyStoreType()
	{
		return keyStoreType;
	}

	public void setKeyStoreType(String keyStoreType)
	{
		this.keyStoreType = keyStoreType;
	}

	public String getKeyStoreProvider()
	{
		return keyStoreProvider;
	}

	public void setKeyStoreProvider(String keyStoreProvider)
	{
		this.keyStoreProvider = keyStoreProvider;
	}

	/**
	 * The key store password in plain text.
	 */
	public String getKeyStorePassword() throws CryptoException
	{
		return decrypt(keyStorePassword);
	}

	public void setKeyStorePassword(String password) throws CryptoException
	{
		// Only the encrypted form is kept here, so clones and the serialized form hold the
		// encrypted value.
		this.keyStorePassword = encrypt(password);
	}

	public String getTrustStoreLocation()
	{
		return trustStoreLocation;
	}

	public void setTrustStoreLocation(String trustStoreLocation)
	{
		this.trustStoreLocation = trustStoreLocation;
	}

	public String getTrustStoreType()
	{
		return trustStoreType;
	}

	public void setTrustStoreType(String trustStoreType)
	{
		this.trustStoreType = trustStoreType;
	}

	public String getTrustStoreProvider()
	{
		return trustStoreProvider;
	}

	public void setTrustStoreProvider(String trustStoreProvider)
	{
		this.trustStoreProvider = trustStoreProvider;
	}

	/**
	 * The trusted certificates store password in plain text.
	 */
	public String getTrustStorePassword() throws CryptoException
	{
		return decrypt(trustStorePassword);
	}

	public void setTrustStorePassword(String password) throws CryptoException
	{
		this.trustStorePassword = encrypt(password);
	}

	/**
	 * The key store, its location resolved against the installation folder.
	 */
	public KeyStoreInfo getKeyStoreInfo() throws CryptoException
	{
		// The password is decrypted on each call. An empty provider becomes null, and
		// KeyStoreType.parse gets the stored type name.
		return new KeyStoreInfo(KeyStoreType.parse(keyStoreType), GAFileUtilities.resolveFile(keyStoreLocation),
				getKeyStorePassword(), StringUtilities.isEmpty(keyStoreProvider) ? null : keyStoreProvider);
	}

	/**
	 * The trusted certificates store, its location resolved against the installation folder.
	 */
	public KeyStoreInfo getTrustStoreInfo() throws CryptoException
	{
		return new KeyStoreInfo(KeyStoreType.parse(trustStoreType), GAFileUtilities.resolveFile(trustStoreLocation),
				getTrustStorePassword(), StringUtilities.isEmpty(trustStoreProvider) ? null : trustStoreProvider);
	}

	/**
	 * A copy to edit without changing the shared preferences.
	 */
	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy. All fields are Strings, so changing the copy leaves the shared
			// instance as it is. The copy is not refreshed with the shared one.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
