package com.evtenia.dpa.crypto.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;

/**
 * Builds the client SSL context of a connection to a server (GHTTPS resources), from key and
 * trust store files or from a key vault:
 * <ul>
 * <li>file based: trust store file (the JDK's trust store when none is set) and an optional key
 * store file offering the client certificate (the one of the key alias when it is set);</li>
 * <li>key vault based: the trusted certificates of the vault, and the vault's key of the given
 * name as client certificate.</li>
 * </ul>
 * Implicit trust accepts every server certificate when the security settings allow it.
 */
public class SSLContextFactory
{
	private final String protocol;
	private final boolean useSystemTrustStore;
	private final boolean implicitTrust;

	private File trustStoreFile = null;
	private String trustStorePassword = null;
	private KeyStoreType trustStoreType = KeyStoreType.JKS;
	private File keyStoreFile = null;
	private String keyStorePassword = null;
	private KeyStoreType keyStoreType = KeyStoreType.JKS;
	private String keyAlias = null;

	private boolean keyVaultBased = false;
	private String keyVaultName = null;
	private String keyName = null;
	private String keyPassword = null;
	private int domainId = 0;

	/**
	 * A file based factory; set the stores with the setters.
	 *
	 * @param protocol SSL context protocol, e.g. "TLS"
	 * @param useSystemTrustStore also trust what the JDK's trust store trusts, besides the trust
	 *        store file
	 * @param implicitTrust trust every server certificate (when the security settings allow it)
	 */
	public SSLContextFactory(String protocol, boolean useSystemTrustStore, boolean implicitTrust)
	{
		this.protocol = protocol;
		this.useSystemTrustStore = useSystemTrustStore;
		this.implicitTrust = implicitTrust;
	}

	/**
	 * A key vault based factory.
	 *
	 * @param keyVaultName the key vault, null or empty for the domain's default vault
	 * @param keyName the key offered as client certificate, null or empty for none
	 * @param keyPassword the password of that key
	 * @param domainId the domain of the vault
	 * @param protocol SSL context protocol, e.g. "TLS"
	 * @param implicitTrust trust every server certificate (when the security settings allow it)
	 */
	public SSLContextFactory(String keyVaultName, String keyName, String keyPassword, int domainId, String protocol,
		boolean implicitTrust)
	{
		// A key vault based factory never adds the JDK's trust store, because useSystemTrustStore
		// is always false here.
		this(protocol, false, implicitTrust);
		this.keyVaultBased = true;
		this.keyVaultName = keyVaultName;
		this.keyName = keyName;
		this.keyPassword = keyPassword;
		this.domainId = domainId;
	}

	public void setTrustStoreFile(File trustStoreFile)
	{
		this.trustStoreFile = trustStoreFile;
	}

	public void setTrustStorePassword(String trustStorePassword)
	{
		this.trustStorePassword = trustStorePassword;
	}

	public void setTrustStoreType(KeyStoreType trustStoreType)
	{
		this.trustStoreType = trustStoreType;
	}

	public void setKeyStoreFile(File keyStoreFile)
	{
		this.keyStoreFile = keyStoreFile;
	}

	public void setKeyStorePassword(String keyStorePassword)
	{
		this.keyStorePassword = keyStorePassword;
	}

	public void setKeyStoreType(KeyStoreType keyStoreType)
	{
		this.keyStoreType = keyStoreType;
	}

	/**
	 * @param keyAlias the key store entry offered as client certificate; null lets the SSL layer
	 *        choose
	 */
	public void setKeyAlias(String keyAlias)
	{
		this.keyAlias = keyAlias;
	}

	/**
	 * @return a new initialized SSL context
	 * @throws CryptoException when a store cannot be read or the context cannot be made
	 */
	public SSLContext getContext() throws CryptoException
	{
		try
		{
			KeyStore keys;
			char[] keysPassword;
			KeyStore trust;
			if (keyVaultBased)
			{
				// The vault's stores are built as BCFKS in BC FIPS mode and as PKCS#12 otherwise.
				KeyStoreType type = SystemInfo.isBCFipsMode() ? KeyStoreType.BCFKS : KeyStoreType.PKCS12;
				keys = null;
				keysPassword = null;
				// Without a key name, keys stays null, so no key managers are made and no client
				// certificate is offered.
				if (keyName != null && !keyName.isEmpty())
				{
					SSLKeyStoreContext ctx = ProjectContext.getInstance().getKmsBasedKeyStore(domainId, keyVaultName, keyName,
						keyPassword, type);
					keys = ctx.getKeyStore();
					// The password returned with the vault's store unlocks its key for the key
					// manager factory; null becomes an empty array.
					keysPassword = toChars(ctx.getPassword());
				}
				trust = ProjectContext.getInstance().getKmsBasedTrustStore(domainId, keyVaultName, type).getKeyStore();
			}
			else
			{
				keys = keyStoreFile == null ? null : load(keyStoreFile, keyStoreType, keyStorePassword);
				// The key store password also serves as the password of its keys in kmf.init, so
				// keys protected with another password cannot be recovered.
				keysPassword = toChars(keyStorePassword);
				// A null trust store is passed on to getDefaultTrustManagers as it is and also
				// keeps withSystemTrust from running.
				trust = trustStoreFile == null ? null : load(trustStoreFile, trustStoreType, trustStorePassword);
			}

			KeyManager[] keyManagers = null;
			if (keys != null)
			{
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, keysPassword);
				keyManagers = kmf.getKeyManagers();
				// An empty alias counts as unset. Only X509ExtendedKeyManager instances are
				// wrapped; any other manager keeps choosing its own alias.
				if (keyAlias != null && !keyAlias.isEmpty())
					for (int i = 0; i < keyManagers.length; i++)
						if (keyManagers[i] instanceof X509ExtendedKeyManager)
							keyManagers[i] = new AliasKeyManager((X509ExtendedKeyManager) keyManagers[i], keyAlias);
			}

			CertificateTrustPolicy policy = new CertificateTrustPolicy();
			policy.setRequestingImplicitTrust(implicitTrust);
			// Implicit trust is only requested through the policy; the trust managers built from
			// it decide what is accepted.
			TrustManager[] trustManagers = GlobalTrustManagerUtilities.getDefaultTrustManagers(trust, policy);
			// The JDK's trust is added only when a trust store was loaded, so without one the
			// default managers are used unchanged.
			if (useSystemTrustStore && trust != null)
				trustManagers = withSystemTrust(trustManagers);

			// A null or empty protocol falls back to "TLS".
			SSLContext context = SSLContext.getInstance(protocol == null || protocol.isEmpty() ? "TLS" : protocol);
			// A null SecureRandom makes the context use the default one.
			context.init(keyManagers, trustManagers, null);
			return context;
		}
		catch (CryptoException e)
		{
			// A CryptoException is rethrown unchanged so it is not wrapped twice; every other
			// failure is wrapped with its own message.
			throw e;
		}
		catch (Exception e)
		{
			throw new CryptoException(e.getMessage(), e);
		}
	}

	private static char[] toChars(String password)
	{
		// Never returns null: a missing password becomes an empty array.
		return password == null ? new char[0] : password.toCharArray();
	}

	private static KeyStore load(File file, KeyStoreType type, String password) throws Exception
	{
		// A null type falls back to JKS; the enum name is used as the KeyStore type name.
		KeyStore ks = KeyStore.getInstance((type == null ? KeyStoreType.JKS : type).name());
		try (InputStream in = new FileInputStream(file))
		{
			ks.load(in, toChars(password));
		}
		return ks;
	}

	/**
	 * Accepts a server chain that either the given trust managers or the JDK's trust store accept.
	 */
	private static TrustManager[] withSystemTrust(TrustManager[] managers) throws Exception
	{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initializing with a null KeyStore gives trust managers for the JDK's default trust
		// store.
		factory.init((KeyStore) null);
		List<X509TrustManager> all = new ArrayList<>();
		for (TrustManager m : managers)
			if (m instanceof X509TrustManager)
				all.add((X509TrustManager) m);
		for (TrustManager m : factory.getTrustManagers())
			if (m instanceof X509TrustManager)
				all.add((X509TrustManager) m);
		// The given managers come first, then the JDK's; managers that are not X509TrustManager
		// are dropped.
		return new TrustManager[] {new AnyOfTrustManager(all)};
	}

	/**
	 * Accepts a chain as soon as one manager, tried in order, accepts it. When all reject it, the
	 * last manager's exception is thrown.
	 */
	private static final class AnyOfTrustManager implements X509TrustManager
	{
		private final List<X509TrustManager> managers;

		AnyOfTrustManager(List<X509TrustManager> managers)
		{
			this.managers = managers;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
		{
			java.security.cert.CertificateException last = null;
			for (X509TrustManager m : managers)
			{
				try
				{
					m.checkClientTrusted(chain, authType);
					return;
				}
				catch (java.security.cert.CertificateException e)
				{
					last = e;
				}
			}
			// With no managers at all there is no exception to rethrow, so a bare one is thrown
			// and nothing is accepted.
			throw last == null ? new java.security.cert.CertificateException() : last;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
		{
			java.security.cert.CertificateException last = null;
			for (X509TrustManager m : managers)
			{
				try
				{
					m.checkServerTrusted(chain, authType);
					return;
				}
				catch (java.security.cert.CertificateException e)
				{
					last = e;
				}
			}
			throw last == null ? new java.security.cert.CertificateException() : last;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			// The issuers of all managers are joined in order; duplicates are kept.
			List<X509Certificate> issuers = new ArrayList<>();
			for (X509TrustManager m : managers)
				for (X509Certificate c : m.getAcceptedIssuers())
					issuers.add(c);
			return issuers.toArray(new X509Certificate[0]);
		}
	}

	/**
	 * Offers the certificate of one alias as the client certificate.
	 */
	private static final class AliasKeyManager extends X509ExtendedKeyManager
	{
		private final X509ExtendedKeyManager delegate;
		private final String alias;

		AliasKeyManager(X509ExtendedKeyManager delegate, String alias)
		{
			this.delegate = delegate;
			this.alias = alias;
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers)
		{
			return delegate.getClientAliases(keyType, issuers);
		}

		/**
		 * Always the fixed alias, whatever key types or issuers the server asks for; the chain and
		 * key for it come from the delegate.
		 */
		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
		{
			return alias;
		}

		@Override
		public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine)
		{
			return alias;
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers)
		{
			return delegate.getServerAliases(keyType, issuers);
		}

		/**
		 * Server side choices stay with the delegate; only the client alias is fixed.
		 */
		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
		{
			return delegate.chooseServerAlias(keyType, issuers, socket);
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias)
		{
			return delegate.getCertificateChain(alias);
		}

		@Override
		public PrivateKey getPrivateKey(String alias)
		{
			return delegate.getPrivateKey(alias);
		}
	}
}
