/*
 * Imports one or more certificates from an uploaded or server-side file into the keystore
 * described by keyStoreInfo. importCertificate() rejects an alias already present, opens the
 * chosen input, and calls importCertificates(). That method parses every X.509 certificate and
 * stores each one under a free alias built by generateAlias(). A single KeyStoreManager is created
 * up front and shared by the existence check, alias generation and the imports.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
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
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

public class ImportCertificateForm extends AbstractImportForm {

	private static final long serialVersionUID = 3559260545166784557L;
	
	public ImportCertificateForm(KeyStoreInfo keyStoreInfo) {
		super(keyStoreInfo);
	}
	
	/**
	 * Returns the manager view only when importCertificates completes; every error path, including
	 * caught exceptions, leaves success false and yields null.
	 */
	public String importCertificate() {
		InputStream fis = null;
		boolean success = false;
		try {
			KeyStoreManager ksManager = new KeyStoreManager(keyStoreInfo);
			// The existence check uses the lower-cased alias, matching how importCertificates
			// generates aliases, while the error message shows the alias as typed.
			if (ksManager.containsAlias(alias.toLowerCase())) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.aliasAlreadyExists"), alias));
				return null;
			}
			if (source.equals("pc")) {
				if (this.pcFile.getSize() == 0)	{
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
				// Server paths resolve against the selected domains; unlike the upload branch,
				// this stream is not wrapped in a buffer.
				fis = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), serverFile)
						.getInputStream();
			}
			success = importCertificates(fis, ksManager);
		} catch (Throwable th) {
			UIUtilities.addError(th);
			th.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success ? toKeyStoreManager() : null;
	}
	
	/**
	 * Certificates are stored one by one in parse order, each with its own info message, and
	 * aliasNum ends as the count reported afterwards. An empty parse result adds an error and
	 * returns false before any alias is generated.
	 */
	private boolean importCertificates(InputStream is, KeyStoreManager ksManager) throws CertificateException, KeyStoreException,
		NoSuchAlgorithmException, NoSuchProviderException, IOException {
		int aliasNum = 0;
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Collection<X509Certificate> certs = (Collection<X509Certificate>) cf.generateCertificates(is);
		if (certs.size() < 1) {
			UIUtilities.addError(getBundleString("error.noCertificateFound"));
			return false;
		}
		String lastAlias = null;
		for (X509Certificate certificate : certs) {
			lastAlias = generateAlias(alias.toLowerCase(), ksManager, aliasNum);
			ksManager.importCertificate(lastAlias, certificate);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.imported"), lastAlias));
			aliasNum++;
		}
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.importedCount"), aliasNum));
		return true;
	}

	/**
	 * Picks the first free alias: the base name itself, or else the base plus a space and a
	 * counter. The counter starts at 2 for the first two certificates and at aliasNum+1 after
	 * that. For base "ca", the first certificate takes "ca" if free; the second finds "ca" taken
	 * and gets "ca 2"; the third starts at 3 and gets "ca 3". Taken numbers are skipped by
	 * incrementing until containsAlias returns false.
	 */
	private String generateAlias(String alias, KeyStoreManager ksManager, int aliasNum)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException, IOException {
		String newAlias;;
		if (aliasNum < 2)
			aliasNum = 2;
		else
			aliasNum++;
		newAlias = alias;
		while (ksManager.containsAlias(newAlias)) {
			newAlias = alias + " " + String.valueOf(aliasNum++);
		}
		return newAlias;
	}
	
	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}
	
	/**
	 * Loads the ImportCertificate messages for the admin client's current language on each call.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.x509.ImportCertificate",  AdminClientUIUtilities.getCurrentLanguage());
	}
}
