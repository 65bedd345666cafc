/*
 * Imports a private key with its certificate chain into the keystore described by keyStoreInfo,
 * under the alias entered on the form. importPrivateKey() checks that the alias is free, opens the
 * uploaded or server-side file, and dispatches on fileFormat to either a PKCS#12 reader or a PEM
 * reader. Each reader either ends in KeyStoreManager.importPrivateKey or adds its own error
 * message and returns false. One password field serves the PKCS#12 store, the key inside it, and
 * encrypted PEM keys.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportPrivateKeyForm extends AbstractImportForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImportPrivateKeyForm.class);
	private static final long	serialVersionUID	= -4621634137257293058L;
	/**
	 * Outcome that keeps the user on the import page; used for alias clashes, failed imports and
	 * caught exceptions.
	 */
	private static final String PAGE_NAV = "importX509PrivateKey";
	
	private String	password = null;
	/**
	 * Set to the PKCS#12 name in the constructor; any other value selects PEM parsing.
	 */
	private String	fileFormat = null;
	
	public ImportPrivateKeyForm(KeyStoreInfo keyStoreInfo) {
		super(keyStoreInfo);
		fileFormat = KeyStoreType.PKCS12.toString();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
		
	/**
	 * Missing or invalid input returns null, while alias clashes, failed parsing and caught
	 * exceptions return PAGE_NAV; both keep the current page. Exceptions thrown by either reader
	 * are reported with their message through the error.import text and logged. The stream is
	 * closed quietly in the finally block on every path.
	 */
	public String importPrivateKey() {
		InputStream fis = null;
		try {
			KeyStoreManager ksManager = new KeyStoreManager(keyStoreInfo);
			// The alias is checked exactly as entered, without lower-casing.
			if (ksManager.containsAlias(alias)) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.aliasAlreadyExists"), alias));
				return PAGE_NAV;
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
				fis = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), serverFile)
						.getInputStream();
			}
			boolean success;
			// Only an exact match with the PKCS12 name picks the PKCS#12 reader.
			if (fileFormat.equals(KeyStoreType.PKCS12.toString())) {
				success = importFromPKCS12(fis, ksManager);
			} else {
				success = importFromPEM(fis, ksManager);
			}
			if (success) {
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.imported"), alias));
				return toKeyStoreManager();
			} else {
				return PAGE_NAV;
			}
		} catch (Exception e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.import"), e.getMessage()));
			LOGGER.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return PAGE_NAV;
	}
	
	/**
	 * Loads the file as a PKCS#12 store and looks only at its first alias; further entries are
	 * ignored. The same password unlocks the store and the key. If that first entry is not a
	 * private key entry, an error is added and false is returned; a store with no aliases reports
	 * error.noKeysFound.
	 */
	private boolean importFromPKCS12(InputStream is, KeyStoreManager ksManager) throws CertificateException, KeyStoreException,
		NoSuchAlgorithmException, NoSuchProviderException, IOException, UnrecoverableKeyException {
		KeyStore ks = KeyStore.getInstance(KeyStoreType.PKCS12.toString());
		ks.load(is, password.toCharArray());
		Enumeration<String> aliases = ks.aliases();
		if (aliases.hasMoreElements()) {
			String storedAlias = aliases.nextElement();
			if (ks.entryInstanceOf(storedAlias, KeyStore.PrivateKeyEntry.class)) {
				PrivateKey privateKey = (PrivateKey) ks.getKey(storedAlias, password.toCharArray());
				Certificate[] certs = ks.getCertificateChain(storedAlias);
				ksManager.importPrivateKey(alias, privateKey, certs);
				return true;
			} else {
				UIUtilities.addError("Entry in the file is not a private key");
				return false;
			}
		}
		UIUtilities.addError(getBundleString("error.noKeysFound"));
		return false;
	}
	
	/**
	 * Reads PEM objects in file order, accepting exactly one private key in any of four encodings
	 * (encrypted or plain PKCS#8, encrypted or plain PKCS#1 key pair) and collecting every
	 * certificate; other object types are skipped. A second key of any kind stops with
	 * error.tooManyKeysFound. For example, a file with one encrypted key and two certificates
	 * yields one key and a two-element list.
	 */
	private boolean importFromPEM(InputStream is, KeyStoreManager ksManager) throws KeyStoreException,
		NoSuchAlgorithmException, CertificateException, NoSuchProviderException, IOException {
		PEMParser fileReader = null;
		fileReader = new PEMParser(new InputStreamReader(is));
		Object parsedObj = null;
		PrivateKey privateKey = null;
		List<X509Certificate> certsList = new ArrayList<X509Certificate>(1);
		X509CertificateHolder certHolder = null;
		// One converter, bound to the configured provider, turns every accepted key form into a
		// JCA PrivateKey.
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(SystemInfo.getProviderName());
		try {
			while ((parsedObj = fileReader.readObject()) != null) {
				// looking for encrypted private key (PKCS#8)
				if (parsedObj instanceof PKCS8EncryptedPrivateKeyInfo) {
					if (privateKey == null) {
						// EncryptedPrivateKeyInfo with password
						InputDecryptorProvider decProv = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(
								SystemInfo.getProviderName()).build(password.toCharArray());
						privateKey = converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) parsedObj).decryptPrivateKeyInfo(decProv));						
					} else {
						UIUtilities.addError(getBundleString("error.tooManyKeysFound"));
						return false;
					}
				} else
					// looking for plain text private key (PKCS#8)
					if (parsedObj instanceof PrivateKeyInfo) {
						if (privateKey == null)
							privateKey = converter.getPrivateKey((PrivateKeyInfo) parsedObj);
						else {
							UIUtilities.addError(getBundleString("error.tooManyKeysFound"));
							return false;
						}
					} else if (parsedObj instanceof PEMEncryptedKeyPair) {
						// looking for encrypted private keys (PKCS#1)
						if (privateKey == null) {
	                        // OpenSSL-style encrypted key pairs need a PEM decryptor built from
	                        // the same form password; only the private half of the decrypted pair
	                        // is kept.
	                        PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().setProvider(
	                        	SystemInfo.getProviderName()).build(password.toCharArray());
	                        PEMKeyPair key = ((PEMEncryptedKeyPair) parsedObj).decryptKeyPair(decProv);
	                        privateKey = converter.getPrivateKey(key.getPrivateKeyInfo());
						}
						else {
							UIUtilities.addError(getBundleString("error.tooManyKeysFound"));
							return false;
						}
					} else
						// looking for private key (PKCS#1)
						if (parsedObj instanceof PEMKeyPair) {
							if (privateKey == null) {
								privateKey = converter.getPrivateKey(((PEMKeyPair) parsedObj).getPrivateKeyInfo());
							} else {
								UIUtilities.addError(getBundleString("error.tooManyKeysFound"));
								return false;
							}
						}
						else
							// looking for X509 certificates
							if (parsedObj instanceof X509CertificateHolder) {
								certHolder = (X509CertificateHolder) parsedObj;
								// Certificates are converted as they are found, so the list
								// follows their order in the file.
								certsList.add(new JcaX509CertificateConverter().setProvider(
			                    	SystemInfo.getProviderName()).getCertificate(certHolder));
							}
			}

			// Both a key and at least one certificate are required before anything is written to
			// the keystore.
			if (privateKey == null) {
				UIUtilities.addError(getBundleString("error.noKeysFound"));
				return false;
			}
			
			if (certsList.isEmpty()) {
				UIUtilities.addError(getBundleString("error.noCertsFound"));
				return false;
			}
			// The list is in file order, so it goes through X509Utilities.orderCertificateChain
			// before being stored with the key.
			X509Certificate[] certChain = X509Utilities.orderCertificateChain(certsList.toArray(new X509Certificate[certsList.size()]));
			// store private key and certificates in the keystore
			ksManager.importPrivateKey(alias, privateKey, certChain);
			return true;
			
		} catch (PKCSException | IOException e) {
			UIUtilities.addError(getBundleString("error.ioException"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			// The parser wraps the caller's stream, so closing it here also closes that stream
			// before importPrivateKey's own quiet close.
			IOUtils.closeQuietly(fileReader);
		}
		return false;
	}
	
	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}
	
	/**
	 * Loads the ImportPrivateKey messages for the admin client's current language on each call.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.x509.ImportPrivateKey",  AdminClientUIUtilities.getCurrentLanguage());
	}
}
