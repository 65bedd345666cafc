package com.evtenia.startup;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JVM's default trust: the Java runtime's trusted authorities plus the certificates of the
 * key vaults, so connections the server opens with the default SSL context trust what the vaults
 * hold. {@link #refresh()} reads the vaults again after their certificates change.
 */
public class JVMTrustStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(JVMTrustStore.class);

	/**
	 * Single instance, created when the class loads.
	 */
	private static final JVMTrustStore INSTANCE = new JVMTrustStore();

	private JVMTrustStore() {
	}

	public static JVMTrustStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs a default SSL context that trusts the Java runtime's authorities and the vaults'
	 * current certificates. A failure is logged and the previous default stays.
	 */
	public synchronized void refresh() {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			KeyStore vaultCertificates = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) makes an empty in-memory key store.
			vaultCertificates.load(null, null);
			for (CertificateKeyVO vo : CertificateKeyDAO.getCertificates(connection)) {
				// Trusts the first certificate of each chain. The alias "vaultId/name" keeps
				// vaults apart, and a repeated alias overwrites.
				if (vo.getKeyType() == KeyVaultKeyType.CERTIFICATE || vo.getKeyType() == KeyVaultKeyType.KEY_PAIR) {
					vaultCertificates.setCertificateEntry(vo.getVaultId() + "/" + vo.getName(), (X509Certificate) CertificateKeyUtilities.getCertificateChain(vo)[0]);
				}
			}
			// A null key store gives the runtime's default trusted authorities.
			X509TrustManager runtime = trustManager(null);
			X509TrustManager vaults = trustManager(vaultCertificates);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new EitherTrustManager(runtime, vaults) }, null);
			// HttpsURLConnection keeps its own default factory, so setting only the SSL context
			// default would not reach it.
			SSLContext.setDefault(context);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			LOGGER.error("Failed to refresh the JVM trust store", e);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * The first X509 manager for the platform's default algorithm.
	 */
	private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new IllegalStateException("No X509 trust manager");
	}

	/**
	 * Trusts a chain that either of two trust managers trusts.
	 */
	private static class EitherTrustManager implements X509TrustManager {
		private final X509TrustManager first;
		private final X509TrustManager second;

		EitherTrustManager(X509TrustManager first, X509TrustManager second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// If the first rejects the chain, the second decides, and its exception propagates.
			// The first's exception is discarded.
			try {
				first.checkClientTrusted(chain, authType);
			} catch (CertificateException e) {
				second.checkClientTrusted(chain, authType);
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				first.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				second.checkServerTrusted(chain, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// The union of both lists. Duplicates are kept.
			List<X509Certificate> issuers = new ArrayList<X509Certificate>(Arrays.asList(first.getAcceptedIssuers()));
			issuers.addAll(Arrays.asList(second.getAcceptedIssuers()));
			return issuers.toArray(new X509Certificate[0]);
		}
	}
}
