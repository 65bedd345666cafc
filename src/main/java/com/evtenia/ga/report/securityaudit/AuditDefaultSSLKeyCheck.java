/*
 * Audits FTP, FTPS, HTTPS or admin-server listeners for TLS certificates whose SHA-1 fingerprint
 * is on the configured list of default fingerprints. The constructor fixes which service family is
 * checked. execute selects that family's configurations and hands each root component to
 * processComponents. processComponents reads the certificate from a keystore file through
 * verifyKeystore, or from the key vault, and records each matching listener name in
 * failedConnectors. execute then turns that list into a pass, or into a failure whose
 * recommendation names the listeners.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPListener;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPSsl;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSConnector;
import com.evtenia.security.crypto.x509.CertificateInfo;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AuditDefaultSSLKeyCheck extends AbstractAuditCheck {
	/**
	 * Selects the service family; it also chooses the wording of the check and of the
	 * recommendation.
	 */
	private AuditService service = null;
	/**
	 * Names of listeners found using a default certificate; it is recreated at the start of each
	 * execute, so results from an earlier run never carry over.
	 */
	private List<String> failedConnectors = null;

	public AuditDefaultSSLKeyCheck(AuditService service) {
		this.service = service;
	}

	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		List<ServerConfiguration> services = null;

		failedConnectors = new ArrayList<String>();

		// FTP, FTPS and HTTPS are each gated by their own licence; any other value, such as
		// ADMIN_SERVER, audits the admin servers with no licence check.
		if (this.service == AuditService.FTP_SERVICE) {
			if (!data.isFtpLicensed()) {
				auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
				return;
			}

			services = data.getFtpServices();
		} else if (this.service == AuditService.FTPS_SERVICE) {
			if (!data.isFtpsLicensed()) {
				auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
				return;
			}

			services = data.getFtpsServices();
		} else if (this.service == AuditService.HTTPS_SERVICE) {
			if (!data.isHttpsLicensed()) {
				auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
				return;
			}

			services = data.getHttpsServices();
		} else {
			services = data.getAdminServers();
		}

		// Unlike the SSH check there is no early exit, so every service is audited and every
		// offending listener is collected for the report.
		for (ServerConfiguration service : services) {
			ServerComponent root = service.getRootComponent();

			// A missing root is skipped, and later services are still audited.
			if (root == null)
				continue;

			processComponents(root);
		}

		if (failedConnectors.size() > 0)
			checkFailed();
		else
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
	}

	/**
	 * Only the direct children of the root are examined, plus one level under each FTP listener;
	 * there is no recursion.
	 */
	private void processComponents(ServerComponent parent) throws Exception {
		List<ServerComponent> children = parent.getChildren();

		if (children == null || children.isEmpty())
			return;

		// Loaded once per root, so all listeners under that root are compared against the same
		// list.
		List<String> defaultFingerprints = getDefaultKeys();
		String connectorName = null;

		for (ServerComponent child : children) {

			if (child instanceof GHTTPSConnector) {
				GHTTPSConnector connector = (GHTTPSConnector) child;
				String name = connector.getName();
				// parseBoolean treats null or any text other than "true" (ignoring case) as false,
				// so such connectors are not audited at all.
				boolean enabled = Boolean.parseBoolean(connector.getSslEnabled());

				if (enabled) {
					String keystoreFile = null;
					String keyAlias = null;
					String keystorePassword = null;
					String keystoreProvider = null;
					KeyStoreType keyStoreType = null;

					if (connector.getKeyLocation() == KeyLocation.FILE) {
						keystoreFile = connector.getKeystoreFile();
						keyAlias = connector.getKeyAlias();
						keystoreProvider = connector.getKeystoreProvider();
						keyStoreType = KeyStoreType.parse(connector
								.getKeystoreType());
						// The stored password may be encrypted; it must be decrypted before the
						// keystore can be opened with it.
						keystorePassword = connector.getKeystorePasswordModel()
								.getPassword();
						boolean encryptedFlag = Boolean.valueOf(
								connector.getKeystorePasswordModel()
										.isEncryptedFlag()).booleanValue();

						if (encryptedFlag) {
							keystorePassword = AESEncryptor.getInstance()
									.decrypt(keystorePassword);
						}

						this.verifyKeystore(keystoreFile, keystorePassword,
								keystoreProvider, keyStoreType, keyAlias, name,
								defaultFingerprints);
					}

					if (connector.getKeyLocation() == KeyLocation.KEY_VAULT) {
						String tenantId = "7ad62dc6-56e4-57bb-218f-349ed1097ad9";

						String fingerprint = CertificateKeyAPI.find(
								tenantId, connector.getKeyNameKey().getName(),
								KeyVaultKeyType.KEY_PAIR).getSha1Fingerprint();

						// There is no break, so a fingerprint listed twice in the setting adds the
						// listener name twice; with the list "X,X" and a match on X, the name
						// appears twice in the recommendation.
						for (String defaultFingerprint : defaultFingerprints) {
							if (defaultFingerprint.equals(fingerprint)) {
								connectorName = name;
								this.failedConnectors.add(connectorName);
							}
						}
					}
				}
			}

			if (child instanceof GFTPListener) {
				// The listener's name identifies any offending SSL child found beneath it.
				connectorName = ((GFTPListener) child).getName();

				List<ServerComponent> listenerChildren = child.getChildren();

				for (ServerComponent listenerChild : listenerChildren) {
					if (listenerChild instanceof GFTPSsl) {
						// The same FILE and KEY_VAULT handling as for HTTPS connectors, applied to
						// the SSL settings under an FTP listener.
						GFTPSsl ssl = (GFTPSsl) listenerChild;

						if (ssl.getKeyLocation() == KeyLocation.FILE) {
							String keystoreFile = ssl.getKeystoreFile();
							String keyAlias = ssl.getKeyAlias();
							String keystoreProvider = ssl.getKeystoreProvider();
							KeyStoreType keyStoreType = KeyStoreType.parse(ssl
									.getKeystoreType());
							String keystorePassword = ssl
									.getKeystorePasswordModel().getPassword();

							boolean encryptedFlag = Boolean.valueOf(
									ssl.getKeystorePasswordModel()
											.isEncryptedFlag()).booleanValue();

							if (encryptedFlag) {
								keystorePassword = AESEncryptor.getInstance()
										.decrypt(keystorePassword);
							}

							this.verifyKeystore(keystoreFile, keystorePassword,
									keystoreProvider, keyStoreType, keyAlias,
									connectorName, defaultFingerprints);
						}

						if (ssl.getKeyLocation() == KeyLocation.KEY_VAULT) {
							String tenantId = "7ad62dc6-56e4-57bb-218f-349ed1097ad9";

							String fingerprint = CertificateKeyAPI
									.find(tenantId, ssl.getKeyNameKey().getName(),
											KeyVaultKeyType.KEY_PAIR)
									.getSha1Fingerprint();

							for (String defaultFingerprint : defaultFingerprints) {
								if (defaultFingerprint.equals(fingerprint)) {
									this.failedConnectors.add(connectorName);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the keystore, takes the certificate stored under the alias, and compares its SHA-1
	 * fingerprint with each default; errors opening the keystore or reading the certificate
	 * propagate as the declared exceptions instead of marking the listener.
	 */
	private void verifyKeystore(String keystoreFile, String keystorePassword,
			String keystoreProvider, KeyStoreType keyStoreType, String keyAlias,
			String connectorName, List<String> defaultFingerprints)
			throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, NoSuchProviderException, IOException {
		File keystore = GAFileUtilities.resolveFile(keystoreFile);

		KeyStoreInfo ksInfo = new KeyStoreInfo(keyStoreType, keystore,
				keystorePassword, keystoreProvider);

		KeyStoreManager keyStoreMgmt = new KeyStoreManager(ksInfo);
		Certificate certificate = keyStoreMgmt.getCertificate(keyAlias);

		CertificateInfo certInfo = new CertificateInfo(certificate);
		String fingerprint = certInfo.getSha1Fingerprint();

		for (String defaultFingerprint : defaultFingerprints) {
			if (defaultFingerprint.equals(fingerprint)) {
				this.failedConnectors.add(connectorName);
			}
		}
	}

	protected void defineSecurityCheck() {
		String aux = null;

		if (this.service == AuditService.ADMIN_SERVER)
			aux = "The default certificate is not used by the HTTPS admin server.";
		else
			aux = "The default certificate is not used by the "
					+ this.service.getName() + ".";

		auditCheck.setSecurityCheck(aux);
	}

	protected void definePCISection() {
		auditCheck.setPciSection("2.1");
	}

	/**
	 * Every failed name is quoted on its own line; for listeners "a" and "b" the list reads
	 * "'a'\n'b'\n", followed by a blank line and the advice.
	 */
	public void checkFailed() {
		if (this.service == AuditService.ADMIN_SERVER) {
			auditCheck.setStatus(SecurityAuditStatus.FAILED);

			String recommendation = "The following HTTPS admin listeners are using the default certificate:\n";

			for (String connector : this.failedConnectors)
				recommendation += "'" + connector + "'\n";

			recommendation += "\nCreate or import your own SSL certificate into the Key Store and configure the secure listener to use this certificate within the Admin Server Configuration.";
			auditCheck.setRecommendation(recommendation);
		} else {
			auditCheck.setStatus(SecurityAuditStatus.FAILED);

			String recommendation = "The following " + this.service.getName()
					+ " listeners are using the default certificate:\n";

			for (String connector : this.failedConnectors)
				recommendation += "'" + connector + "'\n";

			recommendation += "\nCreate or import your own certificate into the Key Store and configure the "
					+ this.service.getName()
					+ " to use this certificate within the Service Manager.";
			auditCheck.setRecommendation(recommendation);
		}
	}

	/**
	 * Uses only the first setting row and splits its value on commas without trimming; with no
	 * setting, the empty list matches nothing, so every listener passes.
	 */
	private static List<String> getDefaultKeys() throws DAOException {
	    SettingVO vo = null;
	    List<SettingVO> fingerprints = SettingsAPI.getSettings("default.ssl.fingerprints");
	    
	    if(CollectionsUtilities.isNotEmpty(fingerprints)) {
	        vo = fingerprints.get(0);
	        return Arrays.asList(vo.getValue().split(","));
	    }
           
	    return Collections.emptyList();
	}
}
