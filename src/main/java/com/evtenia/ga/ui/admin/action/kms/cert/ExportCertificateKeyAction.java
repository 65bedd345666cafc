/*
 * Exports one stored certificate key for download in the form the export type picks: the head
 * certificate as PEM, the whole chain as PKCS#7, or the private key with its chain in a
 * password-protected keystore. execute hands off to one private method per type and returns the
 * inherited response. Each method writes its output straight to the JSF response and sets success
 * only after the send. Failures are logged and turned into UI errors, and success is not set on
 * that path.
 */
package com.evtenia.ga.ui.admin.action.kms.cert;

import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.x509.ExportType;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.CharArrayWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.openssl.PEMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportCertificateKeyAction extends AbstractAdminClientCertificateAction {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExportCertificateKeyAction.class);

  private ExportType exportType = null;

  private CertificateKeyVO       key = null;
  private String            password = null;
  private String    confirmPassword = null;

  public ExportCertificateKeyAction(ExportType exportType, String password, String confirmPassword, CertificateKeyVO key) {
    this.exportType = exportType;
    this.password = password;
    this.confirmPassword = confirmPassword;
    this.key = key;
  }

  @Override
  protected AdminClientResponse execute() {
    switch (exportType) {

      case HEAD_CERTIFICATE: {
        exportHeadCertificate();
        break;
      }

      case CERTIFICATE_CHAIN: {
        exportCertificateChain();
        break;
      }

      case PRIVATE_KEY_AND_CERTIFICATES: {
        exportPrivateKeyAndCertificates();
        break;
      }

      // Any other export type only adds an error, and the response comes back without success
      // being set here.
      default: {
        UIUtilities.addError("Unsupported or unimplemented export type", true);
        break;
      }
    }

    return response;
  }


  private void exportHeadCertificate() {
    CharArrayWriter charArrayWriter = new CharArrayWriter(2048);
    PEMWriter pemWriter = null;
    try {
      // Write PEM file
      pemWriter = new PEMWriter(charArrayWriter);
      // Element 0 of the chain is taken as the head certificate. The writer is closed before the
      // send so that its buffered output reaches the char array.
      pemWriter.writeObject((X509Certificate)CertificateKeyUtilities.getCertificateChain(key)[0]);
      pemWriter.close();

      // Export
      JSFUtilities.sendChars(charArrayWriter, key.getName() + ".crt");

      response.setSuccessful(true);
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(e, true);
    }
  }

  private void exportCertificateChain() {
    try {
      // Generate p7b chain
      Certificate[] chain = CertificateKeyUtilities.getCertificateChain(key);
      // generateCertPath keeps the chain's order, and getEncoded("PKCS7") packs it as the bytes
      // sent as a .p7b file.
      CertPath certPath = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain));
      byte[] p7bChainBytes = certPath.getEncoded("PKCS7");

      // Export
      JSFUtilities.sendBytes(p7bChainBytes, key.getName() + ".p7b");

      response.setSuccessful(true);
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(e, true);
    }
  }

  private void exportPrivateKeyAndCertificates() {
    // Check passwords match
    if (password.equals(confirmPassword) == false) {
      UIUtilities.addError("exportDialog", getBundleString("error.passwordsMisMatch", AdminClientUIUtilities.getCurrentLanguage()), true);
      return;
    }

    try {
      // Get stored private key
      KeyStore keyStore = CertificateKeyUtilities.getKeyStore(key);
      // If the key's password was stored, the stored password unlocks the key. Otherwise the
      // password typed for the export must also be the one that protects the stored key.
      String certKeyPassword = password;
      if (key.isPasswordStored()) {
        certKeyPassword = key.getPassword();
      }
      PrivateKey privateKey = CertificateKeyUtilities.getPrivateKey(keyStore, certKeyPassword);

      // Get certificates
      Certificate[] certificates = CertificateKeyUtilities.getCertificateChain(key);


      String exportExtension = ".p12";
      KeyStoreType keystoreType = KeyStoreType.PKCS12;

      // In BC FIPS mode the export keystore is BCFKS and the file is named .bcfks, instead of
      // PKCS12 and .p12.
      if (SystemInfo.isBCFipsMode()) {
        keystoreType =  KeyStoreType.BCFKS;
        exportExtension = ".bcfks";
      }
      // Create export KeyStore
      KeyStore exportKeyStore = CertificateKeyUtilities.getKeyStore(password, keystoreType);
      // The entered password protects both the entry and the exported keystore, and the entry is
      // stored under the key's name.
      exportKeyStore.setKeyEntry(key.getName(), privateKey, password.toCharArray(), certificates);

      // Export
      JSFUtilities.sendBytes(CertificateKeyUtilities.getBytes(exportKeyStore, password), key.getName() + exportExtension);

      response.setSuccessful(true);
    } catch (UnrecoverableKeyException e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(getBundleString("error.exportPvk", AdminClientUIUtilities.getCurrentLanguage()), true);
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(e, true);
    }
  }

}
