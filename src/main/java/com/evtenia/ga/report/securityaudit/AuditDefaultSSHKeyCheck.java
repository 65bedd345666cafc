/*
 * Audits whether any SFTP service presents an SSH host key whose fingerprint is on the configured
 * list of default fingerprints. execute walks each licensed SFTP service from its root component,
 * and processComponents descends the component tree until it reaches GSFTPHostKeys nodes. For each
 * configured RSA or DSA key, taken from a key file or from the key vault, processComponents
 * computes a fingerprint and passes it to verifyFingerprint. A match is reported by throwing
 * SecurityAuditException, which leaves processComponents and execute without a status being set
 * here. The defaultFingerprints field is shared state that processComponents fills before
 * verifyFingerprint reads it.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPHostKeys;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

public class AuditDefaultSSHKeyCheck extends AbstractAuditCheck {
	private boolean valid = true;
	private List<String> defaultFingerprints = null;

	public AuditDefaultSSHKeyCheck() {
	}

	/**
	 * Without an SFTP licence there is nothing to audit, so the check is marked not applicable
	 * before any settings or keys are read.
	 */
	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		if (!data.isSftpLicensed()) {
			auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
			return;
		}

		// A service with no root component is skipped, so SFTP services listed after it are
		// still examined.
		for (ServerConfiguration service : data.getSftpServices()) {
			ServerComponent root = service.getRootComponent();

			if (root == null)
				continue;

			processComponents(root);

			if (!valid)
				break;
		}

		if (valid == false) {
			checkFailed();
		} else
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
	}

	/**
	 * Recursive tree walk: host-key nodes are inspected and every other child is descended into,
	 * so host keys nested at any depth are found, but the children of a GSFTPHostKeys node are
	 * never visited.
	 */
	private void processComponents(ServerComponent parent) throws Exception {
		SettingVO vo = null;
		// The fingerprint setting is re-read on every call, including each recursive call, so
		// every level compares against the current setting value.
		List<SettingVO> fingerprints = SettingsAPI.getSettings(
				"default.ssh.fingerprints");

		if (CollectionsUtilities.isNotEmpty(fingerprints)) {
			vo = fingerprints.get(0);
			// Entries are split on commas without trimming, so they must match exactly;
			// "aa:bb,cc:dd" yields "aa:bb" and "cc:dd", but "aa:bb, cc:dd" yields " cc:dd", which
			// never matches.
			defaultFingerprints = Arrays.asList(vo.getValue().split(","));
		}

		List<ServerComponent> children = parent.getChildren();

		if (children == null || children.isEmpty())
			return;

		GSFTPHostKeys hk = null;
		String dsaKeyFile = null;
		String rsaKeyFile = null;

		for (ServerComponent child : children) {
			if (child instanceof GSFTPHostKeys) {
				hk = (GSFTPHostKeys) child;

				// File-based keys are read from disk; otherwise the keys are named entries in the
				// key vault.
				if (hk.isKeyLocationFile()) {
					dsaKeyFile = hk.getDsaKeyFile();
					rsaKeyFile = hk.getRsaKeyFile();

					if (!StringUtilities.isEmpty(rsaKeyFile)) {
						File keyFile = GAFileUtilities.resolveFile(rsaKeyFile);

						// A configured key file that does not exist is skipped silently and does
						// not affect the result.
						if (keyFile.exists()) {
							// The private key is parsed with its configured passphrase so that its
							// public key, and from it the fingerprint, can be derived.
							String fingerprint = SshPrivateKeyFileFactory
									.parse(new FileInputStream(keyFile))
									.toKeyPair(hk.getRsaKeyPassphrase())
									.getPublicKey().getFingerprint();
							verifyFingerprint(fingerprint);
						}
					}

					if (!StringUtilities.isEmpty(dsaKeyFile)) {
						File keyFile = GAFileUtilities.resolveFile(dsaKeyFile);

						if (keyFile.exists()) {
							String fingerprint = SshPrivateKeyFileFactory
									.parse(new FileInputStream(keyFile))
									.toKeyPair(hk.getDsaKeyPassphrase())
									.getPublicKey().getFingerprint();
							verifyFingerprint(fingerprint);
						}
					}
				} else {
					if ((hk.getRsaKey() != null)
							&& (!StringUtilities
									.isEmpty(hk.getRsaKey().getName()))) {
						// Key-vault keys are looked up by their trimmed name under a fixed tenant
						// identifier, the same one the SSL key check uses, as PRIVATE keys.
						verifyFingerprint(SSHKeyAPI.find(
								"7ad62dc6-56e4-57bb-218f-349ed1097ad9",
								hk.getRsaKey().getName().trim(),
								KeyVaultKeyType.PRIVATE).getFingerprint());
					}

					if ((hk.getDsaKey() != null)
							&& (!StringUtilities
									.isEmpty(hk.getDsaKey().getName()))) {
						verifyFingerprint(SSHKeyAPI.find(
								"7ad62dc6-56e4-57bb-218f-349ed1097ad9",
								hk.getDsaKey().getName().trim(),
								KeyVaultKeyType.PRIVATE).getFingerprint());
					}
				}

			} else {
				processComponents(child);
			}
		}
	}

	/**
	 * Linear scan with exact string equality; the first match throws, so later keys are not
	 * examined.
	 */
	private void verifyFingerprint(String fingerprint)
			throws SecurityAuditException {
		boolean defaultFound = false;
		for (String defaultFingerprint : this.defaultFingerprints) {
			if (defaultFingerprint.equals(fingerprint)) {
				defaultFound = true;
				break;
			}
		}

		if (defaultFound)
			throw new SecurityAuditException();
	}

	protected void defineSecurityCheck() {
		auditCheck
				.setSecurityCheck("The default SSH host keys are not used by the SFTP service.");
	}

	protected void definePCISection() {
		auditCheck.setPciSection("2.1");
	}

	/**
	 * The recommendation is generic and does not name the service or key that matched.
	 */
	public void checkFailed() {
		auditCheck
				.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "The SFTP service is using the default SSH host keys. Create or import your own SSH keys and configure the SFTP server to use these keys within the Service Manager.";
		auditCheck.setRecommendation(recommendation);
	}
}
