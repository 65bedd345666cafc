/*
 * Imports a certificate authority's reply for the entry named by alias into the keystore described
 * by keyStoreInfo. importCAReply() picks the input from either an uploaded file or a server-side
 * path, validates it, and passes the open stream to the private overload. That overload parses
 * every X.509 certificate in the stream and hands them to KeyStoreManager. The stream is closed in
 * the finally block whenever it was opened, and outcomes are reported through UIUtilities
 * messages.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

public class ImportCAReplyForm extends AbstractImportForm {

	private static final long	serialVersionUID	= -3227387668851232238L;

	/**
	 * The alias names the keystore entry that is passed to KeyStoreManager together with the
	 * reply.
	 */
	public ImportCAReplyForm(KeyStoreInfo keyStoreInfo, String alias) {
		super(keyStoreInfo);
		this.alias = alias;
	}

	public String importCAReply() {
		BufferedInputStream fis = null;
		try {
			// Any source value other than "pc" is treated as a server path; an empty upload or an
			// empty or invalid server path ends with an error and null before any stream is
			// opened.
			if (source.equals("pc")) {
				if (this.pcFile.getSize() == 0) {
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}
				fis = new BufferedInputStream(this.pcFile.getInputstream());
			} else {
				if (StringUtilities.isEmpty(serverFile)) {
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}				
				if (!ResourcePathUtilities.validateFilePath("serverFile", serverFile)) {
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), serverFile));
					return null;
				}
				// Server paths are resolved against the domains currently selected in the admin
				// client.
				fis = new BufferedInputStream(FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), serverFile)
						.getInputStream());
			}
			// Only a successful import moves to the manager view; null keeps the user on this page
			// with the messages added above.
			boolean success = importCAReply(fis);
			if (success) {
				UIUtilities.addInfo(getBundle().getString("info.imported"));
				return toKeyStoreManager();
			} else
				return null;
		} catch (Throwable th) {
			UIUtilities.addError(th);
			th.printStackTrace();
			return null;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * The factory reads all certificates in the stream, one or several, and the array keeps the
	 * collection's iteration order, so a file holding three certificates yields a three-element
	 * array passed unchanged to KeyStoreManager. An empty result adds an error and returns false
	 * without touching the keystore.
	 */
	private boolean importCAReply(InputStream is) throws CertificateException, KeyStoreException, NoSuchAlgorithmException,
		NoSuchProviderException, IOException, UnrecoverableKeyException, CryptoException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Collection<X509Certificate> certs = (Collection<X509Certificate>) cf.generateCertificates(is);
		if ((certs == null) || (certs.size() < 1)) {
			UIUtilities.addError(getBundle().getString("error.noCertificatesFound"));
			return false;
		}
		X509Certificate[] certArray = new X509Certificate[certs.size()];
		int i = 0;
		for (X509Certificate certificate : certs) {
			certArray[i++] = certificate;
		}
		KeyStoreManager ksManager = new KeyStoreManager(keyStoreInfo);
		ksManager.importCAReply(certArray, alias);
		return true;
	}
	
	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}
	
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.x509.ImportCAReply",  AdminClientUIUtilities.getCurrentLanguage());
	}
}
