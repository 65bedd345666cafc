/*
 * Backs the page that stores a certificate key's password. storePassword opens the key's key
 * store, checks the entered password against the private key, saves the password on the key
 * through CertificateKeyAPI and returns to the certificate list. On any failure it returns null to
 * stay on the page.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorePasswordForm extends AbstractImportForm {
	private final static Logger LOGGER = LoggerFactory.getLogger(StorePasswordForm.class);
	private CertificateKeyVO key = null;
	private String password = null;

	public StorePasswordForm(CertificateKeyVO key) {
		this.key = key;
	}
	
	public CertificateKeyVO getKey() {
		return key;
	}
	
	public String storePassword() {
		try {
			KeyStore kStore = CertificateKeyUtilities.getKeyStore(key);
			// verifies that the password unlocks the private key before it is stored
			CertificateKeyUtilities.getPrivateKey(kStore, password);
			key.setPassword(password);
			CertificateKeyAPI.setPassword(key, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.passwordStored"),key.getName()));
			return "kmsListCertificates";			
		} catch (UnrecoverableKeyException u) {
			// The password did not recover the private key, so nothing was saved.
			UIUtilities.addError(getBundleString("error.exportPvk"));
		} catch (Exception  e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(),e);
			// If the failure came after setPassword, the key object may already hold the new
			// password. Its encrypted password is blanked before the user stays on the page.
			key.setEncryptedPassword("");
		}
		return null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
