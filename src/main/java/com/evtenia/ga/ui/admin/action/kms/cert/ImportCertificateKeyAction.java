/*
 * Imports an uploaded file into a key vault, taking one path chosen by the file format string.
 * PKCS12 and PEM files give one key pair built from a private key and its certificates. JKS and
 * BCFKS files are handed whole to the certificate key API. Any other format is read as one or more
 * public certificates. execute runs exactly one path and copies its boolean into the inherited
 * response. The PKCS12, JKS, BCFKS and PEM paths close the input stream in a finally block (PEM
 * through its parser), and only the JKS and BCFKS paths let DAOException escape.
 */
package com.evtenia.ga.ui.admin.action.kms.cert;

import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyImportResult;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;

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
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

public class ImportCertificateKeyAction extends AbstractAdminClientCertificateAction {

  private String            name = null;
  private String        password = null;
  private InputStream inputStream = null;
  private String      fileFormat = null;

  private String                vaultId = null;
  private List<String>         keyTypes = null;
  private boolean        storePassword = false;

  public ImportCertificateKeyAction(InputStream inputStream, String name, String password, String fileFormat, String vaultId, List<String> keyTypes, boolean storePassword) {
    this.inputStream = inputStream;
    this.name = name;
    this.password = password;
    this.fileFormat = fileFormat;
    this.vaultId = vaultId;
    this.keyTypes = keyTypes;
    this.storePassword = storePassword;
  }

  @Override
  protected AdminClientResponse execute() throws DAOException {
    boolean success = false;
    // Format names are matched exactly and case-sensitively, so a value such as "pkcs12" falls
    // through to the public-certificate path.
    if (fileFormat.equals("PKCS12")) {
      success = importFromPKCS12();
    } else if (fileFormat.equals("BCFKS")) {
      success = importFromBCFKS();
    } else if (fileFormat.equals("JKS")) {
      success = importFromJKS();
    } else if (fileFormat.equals("PEM")) {
      success = importFromPEM();
    } else {
      success = importPublicKeys();
    }

    response.setSuccessful(success);

    return response;
  }

  private boolean importFromPKCS12() {
    try {
      // The one password opens the file, unlocks the key entry below and protects the rebuilt
      // key-pair store.
      KeyStore in = CertificateKeyUtilities.getKeyStore(inputStream, password, KeyStoreType.PKCS12);

      Enumeration<String> aliases = in.aliases();
      String alias = null;

      // Only the first alias is used and later entries are ignored. That first entry must hold a
      // private key, otherwise the import stops with an error.
      if (aliases.hasMoreElements() == true) {
        // Read first entry in the file
        alias = aliases.nextElement();
        if (in.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class) == false) {
          UIUtilities.addError(getBundleString("error.notPrivate", AdminClientUIUtilities.getCurrentLanguage()));
          return false;
        }

      } else {
        UIUtilities.addError(getBundleString("error.noKeysFound", AdminClientUIUtilities.getCurrentLanguage()));
        return false;
      }

      // Prepare data
      PrivateKey privateKey = (PrivateKey)in.getKey(alias, password.toCharArray());
      Certificate[] certificates = in.getCertificateChain(alias);
      // The key and chain are repacked into a new store protected by the same password, and
      // certificates[0] supplies the public key info recorded for the key.
      byte[] keyPairStore = CertificateKeyUtilities.createKeyPairStore(privateKey, password, certificates);
      CertificateInfo publicKeyInfo = new CertificateInfo(certificates[0]);
      List<CertificateKeyVO> certificateKeys = new ArrayList<>(1);
      // The record is typed KEY_PAIR, carries storePassword through unchanged and records the
      // current user's name. It goes into a one-element list because insertCertificates takes a
      // list.
      CertificateKeyVO certificateKey = CertificateKeyAPI.createVO(name, publicKeyInfo, keyPairStore, KeyVaultKeyType.KEY_PAIR, vaultId, password, storePassword, userSession.getUserName());
      certificateKeys.add(certificateKey);

      // Save
      CertificateKeyAPI.insertCertificates(certificateKeys, userSession);

      // Display message and return success
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.imported", AdminClientUIUtilities.getCurrentLanguage()), certificateKey.getName()));
      return true;

    } catch (DataIntegrityException e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(getBundleString("error.nameExists", AdminClientUIUtilities.getCurrentLanguage()));
    } catch (IOException e) {
      LOGGER.error(e.getMessage(), e);
      Throwable cause = e.getCause();
      if (cause != null) {
        if (cause instanceof UnrecoverableKeyException || cause instanceof BadPaddingException) {
          UIUtilities.addError(getBundleString("error.exportPvk", AdminClientUIUtilities.getCurrentLanguage()));
        }
      } else {
        // An IOException without a cause shows its raw message.
        UIUtilities.addError(e.getMessage());
      }
    } catch (Exception e) {
      // Any other exception gets the shared unexpected-error handling and is then logged.
      AdminClientActions.handleUnexpectedError();
      LOGGER.error(e.getMessage(), e);
    } finally {
      // Close input stream
      IOUtils.closeQuietly(inputStream);
    }

    return false;
  }

  private boolean importFromJKS() throws DAOException {

    try {
	    // Parsing, validation and saving happen inside the API call. Each message in the result is
	    // shown in the order returned, and the result's success flag becomes the return value.
	    // DAOException is not caught here, so it reaches execute's caller.
	    CertificateKeyImportResult result = CertificateKeyAPI.importJKSKeys(userSession, inputStream, password, storePassword, keyTypes, vaultId);

	    for (Message msg: result.getMessages()) {
	    	UIUtilities.addMessage(msg);
	    }

	    return result.isSuccess();

    } finally {
    	// Close input stream
    	IOUtils.closeQuietly(inputStream);
      }
  }

  private boolean importFromBCFKS() throws DAOException {

    try {
      // Same flow as the JKS path, using the BCFKS importer: result messages are shown, the
      // success flag is returned and DAOException propagates.
      CertificateKeyImportResult result = CertificateKeyAPI.importBCFKSKeys(userSession, inputStream, password, storePassword, keyTypes, vaultId);

      for (Message msg: result.getMessages()) {
        UIUtilities.addMessage(msg);
      }

      return result.isSuccess();

    } finally {
      // Close input stream
      IOUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Reads PEM objects one at a time and accepts at most one private key, in any of four encodings:
   * encrypted or plain PKCS#8, or encrypted or plain key pair. It also accepts any number of
   * certificates. Other object types are skipped.
   */
  private boolean importFromPEM() {
    // The configured provider is set on every converter and decryptor built below.
    final String            providerName = SystemInfo.getProviderName();

    PEMParser                         parser = new PEMParser(new InputStreamReader(inputStream));
    Object                            object = null;
    PrivateKey                     privateKey = null;
    List<X509Certificate>         certificates = new ArrayList<>(1);
    JcaPEMKeyConverter           jcaPemtoKeyConverter = new JcaPEMKeyConverter().setProvider(providerName);
    X509CertificateHolder                   holder = null;
    JcaX509CertificateConverter            jcaConv = null;

    try {
      while ((object = parser.readObject()) != null) {

        // Check if PKCS8 Encrypted Private Key
        if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
          // A second private key of any of the four kinds stops the import with an error, so the
          // stored entry gets exactly one key.
          if (privateKey != null) {
            UIUtilities.addError(getBundleString("error.tooManyKeysFound", AdminClientUIUtilities.getCurrentLanguage()));
            return false;
          }
          // Create decryptor provider
          JcePKCSPBEInputDecryptorProviderBuilder builder = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(providerName);
          // The import password is the PBE password for this block. If it is wrong,
          // decryptPrivateKeyInfo fails and the generic handler at the end reports it.
          InputDecryptorProvider inputDecryptorProvider = builder.build(password.toCharArray());

          PKCS8EncryptedPrivateKeyInfo pkcs8EncryptedPrivateKeyInfo = (PKCS8EncryptedPrivateKeyInfo)object;

          // Get private key
          PrivateKeyInfo privateKeyInfo = pkcs8EncryptedPrivateKeyInfo.decryptPrivateKeyInfo(inputDecryptorProvider);
          privateKey = jcaPemtoKeyConverter.getPrivateKey(privateKeyInfo);

        // Check if Unencrypted Private Key
        } else if (object instanceof PrivateKeyInfo) {
          if (privateKey != null) {
            UIUtilities.addError(getBundleString("error.tooManyKeysFound", AdminClientUIUtilities.getCurrentLanguage()));
            return false;
          }
          PrivateKeyInfo privateKeyInfo = (PrivateKeyInfo)object;

          privateKey = jcaPemtoKeyConverter.getPrivateKey(privateKeyInfo);

        // Check if Encrypted KeyPair Info
        } else if (object instanceof PEMEncryptedKeyPair) {
          if (privateKey != null) {
            UIUtilities.addError(getBundleString("error.tooManyKeysFound", AdminClientUIUtilities.getCurrentLanguage()));
            return false;
          }
          // Create decryptor provider
          JcePEMDecryptorProviderBuilder builder = new JcePEMDecryptorProviderBuilder().setProvider(providerName);
          // Encrypted key-pair blocks are decrypted with a PEM decryptor built from the same
          // import password.
          PEMDecryptorProvider pemDecryptorProvider = builder.build(password.toCharArray());

          PEMEncryptedKeyPair pemEncryptedKeyPair = (PEMEncryptedKeyPair)object;

          // Get private key
          PEMKeyPair pemKeyPair = pemEncryptedKeyPair.decryptKeyPair(pemDecryptorProvider);
          PrivateKeyInfo privateKeyInfo = pemKeyPair.getPrivateKeyInfo();
          privateKey = jcaPemtoKeyConverter.getPrivateKey(privateKeyInfo);

        // Check if KeyPair Info
        } else if (object instanceof PEMKeyPair) {
          if (privateKey != null) {
            UIUtilities.addError(getBundleString("error.tooManyKeysFound", AdminClientUIUtilities.getCurrentLanguage()));
            return false;
          }
          PEMKeyPair pemKeyPair = (PEMKeyPair)object;

          PrivateKeyInfo privateKeyInfo = pemKeyPair.getPrivateKeyInfo();
          privateKey = jcaPemtoKeyConverter.getPrivateKey(privateKeyInfo);

        // Check if certificate
        } else if (object instanceof X509CertificateHolder) {
          holder = (X509CertificateHolder)object;
          // Each certificate holder is converted to a JCA X509Certificate and collected in file
          // order.
          jcaConv = new JcaX509CertificateConverter().setProvider(providerName);
          certificates.add(jcaConv.getCertificate(holder));
        }
      }

      // Check if no private key
      if (privateKey == null) {
        UIUtilities.addError(getBundleString("error.noKeysFound", AdminClientUIUtilities.getCurrentLanguage()));
        return false;
      }

      // Check if no certificates
      if (certificates.isEmpty()) {
        UIUtilities.addError(getBundleString("error.noCertsFound", AdminClientUIUtilities.getCurrentLanguage()));
        return false;
      }

      // Order certificates
      X509Certificate[] orderedCerts = X509Utilities.orderCertificateChain(certificates.toArray(new X509Certificate[certificates.size()]));

      // Prepare data
      byte[] keyPairStore = CertificateKeyUtilities.createKeyPairStore(privateKey, password, orderedCerts);
      CertificateInfo publicKeyInfo = new CertificateInfo(orderedCerts[0]);
      CertificateKeyVO certificateKey = CertificateKeyAPI.createVO(name, publicKeyInfo, keyPairStore, KeyVaultKeyType.KEY_PAIR, vaultId, password, storePassword, userSession.getUserName());
      List<CertificateKeyVO> certificateKeys = new ArrayList<>(1);
      certificateKeys.add(certificateKey);

      // Save
      CertificateKeyAPI.insertCertificates(certificateKeys, userSession);

      // Display message and return success
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.imported", AdminClientUIUtilities.getCurrentLanguage()), certificateKey.getName()));
      return true;

    } catch (DataIntegrityException e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(getBundleString("error.nameExists", AdminClientUIUtilities.getCurrentLanguage()));
    } catch (Exception e) {
      AdminClientActions.handleUnexpectedError();
      LOGGER.error(e.getMessage(), e);
    } finally {
      // Closing the parser closes the reader and, through it, the input stream.
      IOUtils.closeQuietly(parser);
    }

    return false;
  }

  /**
   * Stores every certificate found in the file as its own CERTIFICATE record, with no private key.
   */
  private boolean importPublicKeys() {
    try {
      Certificate[] certificates = CertificateKeyUtilities.getCertificates(inputStream);
      // A file with no certificates stops with an error before anything is saved.
      if (certificates.length < 1) {
        UIUtilities.addError(getBundleString("error.noCertificateFound", AdminClientUIUtilities.getCurrentLanguage()));
        return false;
      }

      List<CertificateKeyVO> certificateKeys = new ArrayList<>(certificates.length);
      String nameCopy = null;
      Certificate cert = null;
      // Names get an index suffix after the first certificate. With the name "ca" and three
      // certificates, the records are "ca", "ca 1" and "ca 2".
      for (int i = 0; i < certificates.length; i++) {
        nameCopy = "";
        cert = certificates[i];

        // If there is more than one certificate on the request, then we should create additional key names
        if (i > 0) {
          nameCopy = " " + String.valueOf(i);
        }

        CertificateInfo publicKeyInfo = new CertificateInfo(cert);
        // The certificate's encoded bytes are stored as the record's data, and storePassword is
        // always passed as false for these records.
        CertificateKeyVO certificateKey = CertificateKeyAPI.createVO(name + nameCopy, publicKeyInfo, cert.getEncoded(), KeyVaultKeyType.CERTIFICATE, vaultId, password, false, userSession.getUserName());
        certificateKeys.add(certificateKey);
      }

      // Save
      CertificateKeyAPI.insertCertificates(certificateKeys, userSession);

      // Display message
      for (CertificateKeyVO certificateKey : certificateKeys) {
        UIUtilities.addInfo(MessageFormat.format(getBundleString("info.imported", AdminClientUIUtilities.getCurrentLanguage()), certificateKey.getName()));
      }
      // One message is shown per imported name, followed by a total count, for example 3 for the
      // case above.
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.certImportedCount", AdminClientUIUtilities.getCurrentLanguage()), certificateKeys.size()));

      return true;
    } catch (DataIntegrityException e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(getBundleString("error.nameExists", AdminClientUIUtilities.getCurrentLanguage()));
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      AdminClientActions.handleUnexpectedError();
    }

    return false;
  }

}
