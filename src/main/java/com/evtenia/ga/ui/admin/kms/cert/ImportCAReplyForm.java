/*
 * Backs a page that imports a certificate-authority reply into one existing certificate key. The
 * key is fixed at construction and the password is bound from the page. importCAReply reads the
 * uploaded stream from the inherited getInputStream, parses its certificates and hands them to
 * CertificateKeyAPI. It returns the certificate list outcome on success and null otherwise, which
 * keeps the user on this page.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCAReplyForm extends AbstractImportForm {
	private final static Logger LOGGER = LoggerFactory.getLogger(ImportCAReplyForm.class);
	private CertificateKeyVO key = null;
	private String password = null;

	public ImportCAReplyForm(CertificateKeyVO key) {
		this.key = key;
	}
	
	public CertificateKeyVO getKey() {
		return key;
	}
	
	/**
	 * Every failure path sets result to false. An empty upload and the caught security and crypto
	 * exceptions add a message; a null stream fails without one.
	 */
	public String importCAReply() {
		boolean result = true;
		InputStream in = null;
		try {
			in = getInputStream();
			if (in != null) {
				Certificate[] cs = CertificateKeyUtilities.getCertificates(in);
				if (cs.length>0) 
					CertificateKeyAPI.importCAReply(key, cs, AdminClientUIUtilities.getAdminUserSession(), password);
				else {
					UIUtilities.addError(getBundleString("error.noCertificateFound"));
					result = false;
				}
			} else
				result = false;
		} catch (UnrecoverableKeyException e) {
			// The key store could not recover the private key with the given password, so a bundle
			// message is shown instead of the exception text.
			UIUtilities.addError(getBundleString("error.exportPvk"));
			result = false;
		} catch (KeyStoreException  e) {
			UIUtilities.addError(e.getMessage());
			result = false;
		} catch (CryptoException  e) {
			UIUtilities.addError(e.getMessage());
			result = false;
		} catch (Exception  e) {
			// Anything else is logged with its stack trace and reported through the generic
			// unexpected-error handler.
			LOGGER.error(e.getMessage(),e);
			AdminClientActions.handleUnexpectedError();
			result = false;
		} finally {
			// Runs on every path and closes quietly, so a failing close cannot replace the outcome
			// chosen above.
			IOUtils.closeQuietly(in);
		}
		if (result)
			return "kmsListCertificates";
		return null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
