/*
 * Builds in-memory KeyStore objects from certificate and key-pair records in the database, and
 * manages those records: creation with a generated key pair, update, delete, keystore import, CA
 * reply import and password checks. Database-facing methods that are not handed a Connection open
 * one from RDBMSDataSource and close it in a finally block. The private builders take
 * already-loaded CertificateKeyVO lists and turn them into trust stores or key stores through
 * CertificateKeyUtilities. Writes add an admin log entry on the same connection, and most
 * successful writes end with a JVMTrustStore refresh so the process trust store sees the change. A
 * lock from KMSUniqueIDWorker serialises ID assignment during inserts.
 */
package com.evtenia.ga.core.kms.key.cert;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.adminlog.AdminActionLogger;
import com.evtenia.ga.core.key.KeyStoreFactory;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.core.kms.key.KMSUniqueIDWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyDAO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.evtenia.security.crypto.x509.CertificateAlgorithm;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.SignatureAlgorithm;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.startup.JVMTrustStore;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members and no instance state; the logger is the sole field.
 */
public class CertificateKeyController
{
   private static final Logger                      LOGGER = LoggerFactory.getLogger(CertificateKeyController.class);

   /**
    * Trust store of type BCFKS over every record the unfiltered DAO query returns, with generated
    * aliases.
    */
   protected static KeyStore getTrustStore(String password)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException
   {
      Connection conn = null;
      List<CertificateKeyVO> list = new ArrayList<CertificateKeyVO>(10);
      try {
         conn = RDBMSDataSource.getConnection();
         list = CertificateKeyDAO.getCertificates(conn);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      return getTrustStore(list, password, false, KeyStoreType.BCFKS);
   }

   /**
    * The domain's vault IDs are gathered first, and then the certificates of all those vaults are
    * read in one query on the same connection.
    */
   protected static KeyStore getDomainTrustStore(int domainId, String password, KeyStoreType keyStoreType)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException
   {
      Connection conn = null;
      List<CertificateKeyVO> list = new ArrayList<CertificateKeyVO>(10);
      try {
         conn = RDBMSDataSource.getConnection();
         List<String> vaultIds = KeyVaultDAO.getKeyVaultIds(conn, domainId);
         // Adds the fixed vault ID that createDefaultServerKey also writes to, so that vault's
         // entries join the domain's own. The DAO's list is changed in place, so it must be
         // mutable.
         vaultIds.add("7ad62dc6-56e4-57bb-218f-349ed1097ad9");
         list = CertificateKeyDAO.getCertificates(conn, vaultIds);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      return getTrustStore(list, password, false, keyStoreType);
   }

   protected static KeyStore getTrustStore(String vaultId, String password, boolean usePrettyAlias, KeyStoreType keyStoreType)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException
   {
      Connection conn = null;
      List<CertificateKeyVO> list = new ArrayList<CertificateKeyVO>(10);
      try {
         conn = RDBMSDataSource.getConnection();
         // A null key type is passed here, unlike getKeyStore below, which asks only for KEY_PAIR
         // records.
         list = CertificateKeyDAO.getCertificates(conn, vaultId, null);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      return getTrustStore(list, password, usePrettyAlias, keyStoreType);
   }

   protected static KeyStore getKeyStore(String vaultId, String password, boolean usePrettyAlias, KeyStoreType keyStoreType)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException, UnrecoverableKeyException
   {
      Connection conn = null;
      List<CertificateKeyVO> list = new ArrayList<CertificateKeyVO>(10);
      try {
         conn = RDBMSDataSource.getConnection();
         // Only KEY_PAIR records are loaded, because the builder needs private keys.
         list = CertificateKeyDAO.getCertificates(conn, vaultId, KeyVaultKeyType.KEY_PAIR);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      return getKeyStore(list, password, usePrettyAlias, keyStoreType);
   }

   /**
    * Single-entry key store for one named record in a vault, built by the private single-record
    * overload.
    */
   protected static KeyStore getKeyStore(String vaultId, String password, String certificateName, KeyStoreType keyStoreType)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException, UnrecoverableKeyException
   {
      Connection conn = null;
      CertificateKeyVO vo = new CertificateKeyVO();
      try {
         conn = RDBMSDataSource.getConnection();
         vo = CertificateKeyDAO.getCertificate(conn, certificateName, vaultId);
      }
      finally {
         RDBMSDataSource.close(conn);
      }
      return getKeyStore(vo, password, keyStoreType);
   }

   /**
    * Every returned store is freshly built and owned by the caller, so changes to it never reach
    * the database.
    */
   private static KeyStore getTrustStore(List<CertificateKeyVO> list, String password, boolean usePrettyAlias, KeyStoreType keyStoreType)
      throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, CryptoException
   {
      KeyStore trustStore = KeyStoreFactory.getInstance().getKeyStore(keyStoreType);
      // Loading a null stream creates an empty store; a KeyStore must be loaded before entries can
      // be set.
      trustStore.load(null, password.toCharArray());
      int counter = 0;
      for (CertificateKeyVO each : list) {
         Certificate[] certificates = CertificateKeyUtilities.getCertificateChain(each);
         // Only the first certificate of each chain is stored. Records whose chain starts with
         // null are skipped and don't use up a counter value.
         if (null != certificates[0]) {
            // Pre-increment gives trust_cert_1, trust_cert_2 and so on, in list order.
            String alias = "trust_cert_" + ++counter;
            // With pretty aliases the record name is the alias. setCertificateEntry replaces an
            // existing certificate entry of the same alias, so with duplicate names the last
            // record wins.
            if (usePrettyAlias)
               alias = each.getName();
            trustStore.setCertificateEntry(alias, certificates[0]);
         }
      }
      return trustStore;
   }

   /**
    * Key store holding the private key and chain of each record whose password is stored.
    */
   private static KeyStore getKeyStore(List<CertificateKeyVO> list, String password, boolean usePrettyAlias, KeyStoreType keyStoreType)
      throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, CryptoException, UnrecoverableKeyException
   {
      KeyStore keyStore = KeyStoreFactory.getInstance().getKeyStore(keyStoreType);
      keyStore.load(null, password.toCharArray());
      int counter = 0;
      for (CertificateKeyVO each : list) {
         String alias = each.getName();
         // Post-increment starts at key_0, and the counter moves for every record, even skipped
         // ones: with three records where the second has no stored password, the aliases are key_0
         // and key_2.
         if (!usePrettyAlias)
            alias = "key_" + counter++;
         // Records without a stored password are left out, because each key is decrypted with the
         // record's own stored password.
         if (each.isPasswordStored()) {
            Certificate[] certificates = CertificateKeyUtilities.getCertificateChain(each);
            // The key is decrypted with the record's password and then protected in the new store
            // with the caller's password.
            keyStore.setKeyEntry(alias, CertificateKeyUtilities.getPrivateKey(each,each.getPassword()), password.toCharArray(), certificates);
         }
      }
      return keyStore;
   }

   private static KeyStore getKeyStore(CertificateKeyVO certificateKeyVO, String password, KeyStoreType keyStoreType)
      throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, CryptoException, UnrecoverableKeyException
   {
      KeyStore result = KeyStoreFactory.getInstance().getKeyStore(keyStoreType);
      result.load(null, password.toCharArray());
      Certificate[] certificates = CertificateKeyUtilities.getCertificateChain(certificateKeyVO);
      if (certificateKeyVO.isPasswordStored()) {
         PrivateKey privateKey = CertificateKeyUtilities.getPrivateKey(certificateKeyVO,certificateKeyVO.getPassword());
         // The alias is the record name in lower case.
         result.setKeyEntry(certificateKeyVO.getName().toLowerCase(), privateKey, password.toCharArray(), certificates);
      }
      else {
         // When no password is stored, the caller's password must both decrypt the stored key and
         // protect the new entry. A wrong password makes getPrivateKey fail and the exception
         // propagates.
         PrivateKey privateKey = CertificateKeyUtilities.getPrivateKey(certificateKeyVO,password);
         result.setKeyEntry(certificateKeyVO.getName().toLowerCase(), privateKey, password.toCharArray(), certificates);
      }
      return result;
   }

   /**
    * Saves on its own connection, then refreshes the JVM trust store. If the save throws, the
    * refresh is skipped.
    */
   protected static void saveCertificate(CertificateKeyVO vo, CertificateInfo info, UserSession userSession, boolean insertPassword)
      throws Exception
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         saveCertificate(conn, vo, info, userSession, insertPassword);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      JVMTrustStore.getInstance().refresh();
   }

   /**
    * Inserts when the VO has no ID, otherwise updates. Either way it writes an audit entry on the
    * caller's connection and does not commit itself.
    */
   protected static void saveCertificate(Connection conn, CertificateKeyVO vo, CertificateInfo info, UserSession userSession, boolean insertPassword)
      throws Exception
   {
      Lock uniqueKeyLock = null;
      try {
         vo.setModifiedBy(userSession.getUserName());
         if (null == vo.getId()) {
            // This must run before the password is cleared below, because the new key bytes are
            // protected with vo.getPassword().
            expandCertificateVO(vo, info);
            vo.setCreatedBy(userSession.getUserName());
            // The lock is held from unique-ID generation through the insert and the audit entry,
            // and is released in the finally block.
            uniqueKeyLock = KMSUniqueIDWorker.getUniqueKeyLock();
            uniqueKeyLock.lock();
            vo.setId(KMSUniqueIDWorker.getUniqueUUID(conn));
            if (!insertPassword)
               vo.setPassword(null);
            CertificateKeyDAO.insertCertificate(conn, vo);
            CertificateKeyWorker.insertAdminLogKeyVaultEntry(userSession, conn, AdminActionType.ADD, vo, null);
         }
         else {
            // The stored row is read before the update, so the audit entry can record both the old
            // and the new state.
            CertificateKeyVO original = CertificateKeyDAO.getCertificate(conn, vo.getId());
            CertificateKeyDAO.updateCertificate(conn, vo);
            CertificateKeyWorker.insertAdminLogKeyVaultEntry(userSession, conn, AdminActionType.UPDATE, vo, original);
         }
      }
      finally {
         // Unlocks only if the insert path acquired the lock; the update path never takes it.
         if (uniqueKeyLock != null)
            uniqueKeyLock.unlock();
      }
   }

   /**
    * Generates a key pair and certificate from info and copies the certificate's details into the
    * VO.
    */
   private static void expandCertificateVO(CertificateKeyVO vo, CertificateInfo info)
      throws Exception
   {
      // The key algorithm is found by parsing the text form of info's key type as an
      // AsymmetricKeyType.
      KeyPair keyPair = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.parse(info.getKeyType().toString()), info.getKeySize());
      // Validity starts now, and this overwrites any validFrom the caller set on info.
      info.setValidFrom(new Date());
      X509Certificate cert = X509Utilities.generateV3Certificate(keyPair, info, SystemInfo.getProviderName());
      // The private key and the generated certificate are packed into a password-protected key
      // store, whose bytes go into the VO.
      byte[] keyBytes = CertificateKeyUtilities.createKeyPairStore(keyPair.getPrivate(), vo.getPassword(), new Certificate[]{cert});
      // The stored size, algorithm, names, expiry and fingerprints are read back from the
      // generated certificate rather than from the request info.
      CertificateInfo certInfo = new CertificateInfo(cert);
      vo.setKeyBytes(keyBytes);
      vo.setKeySize(certInfo.getKeySize());
      vo.setAlgorithm(certInfo.getKeyType());
      // Subject and issuer keep only the common name, passed through getShortenedField.
      vo.setSubject(CertificateKeyWorker.getShortenedField(certInfo.getSubjectDN().getCommonName()));
      vo.setIssuer(CertificateKeyWorker.getShortenedField(certInfo.getIssuerDN().getCommonName()));
      vo.setExpiresOn(new Timestamp(certInfo.getValidUntil().getTime()));
      vo.setSha1Fingerprint(certInfo.getSha1Fingerprint());
      vo.setSha512Fingerprint(certInfo.getSha512Fingerprint());
   }

   /**
    * Runs a count query first and fetches rows only when the count is positive. A zero count
    * leaves the results empty.
    */
   protected static GenericSearchResults<CertificateKeyVO> getCertificates(CertificateKeySearchRequest request)
   {
      Connection conn = null;
      GenericSearchResults<CertificateKeyVO> retVal = new GenericSearchResults<>();
      try {
         conn = RDBMSDataSource.getConnection();
         int count = CertificateKeyDAO.getCertificateCount(conn, request);
         if (count > 0) {
            List<CertificateKeyVO> list = CertificateKeyDAO.getCertificates(conn, request);
            retVal.setTotalRecords(count);
            retVal.setResults(list);
         }

      }
      catch (DAOException e) {
         LOGGER.error(e.getMessage(), e);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      return retVal;
   }

   protected static CertificateKeyVO getCertificate(String certificateId)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         return CertificateKeyDAO.getCertificate(conn, certificateId);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }

   protected static CertificateKeyVO getCertificateBySHA1Fingerprint(String vaultId, String sha1Fingerprint)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         return CertificateKeyDAO.getCertificateBySHA1Fingerprint(conn, vaultId, sha1Fingerprint);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }

   /**
    * The delete and its audit entry share one transaction: both are committed together or rolled
    * back on a DAOException.
    */
   protected static int deleteCertificate(UserSession userSession, CertificateKeyVO vo)
      throws DAOException
   {
      Connection conn = null;
      int count = 0;
      try {
         // getConnection(false) is used here, and commit and rollback are called explicitly.
         conn = RDBMSDataSource.getConnection(false);
         count = CertificateKeyDAO.deleteCertificate(conn, vo);
         CertificateKeyWorker.insertAdminLogKeyVaultEntry(userSession, conn, AdminActionType.DELETE, vo, null);
         RDBMSDataSource.commit(conn);
      }
      catch (DAOException e) {
         RDBMSDataSource.rollback(conn);
         throw e;
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      // Runs only after a successful commit, because a DAOException is rethrown above.
      JVMTrustStore.getInstance().refresh();
      return count;
   }

   protected static int deleteCertificates(List<CertificateKeyVO> list, UserSession userSession)
      throws DAOException
   {
      Connection conn = null;
      int count = 0;
      try {
         conn = RDBMSDataSource.getConnection(false);
         // The returned count comes from the DAO. An audit entry is written for every VO in the
         // list, whatever that count is.
         count = CertificateKeyDAO.deleteCertificates(conn, list);
         for (CertificateKeyVO evo : list) {
            CertificateKeyWorker.insertAdminLogKeyVaultEntry(userSession, conn, AdminActionType.DELETE, evo, null);
         }
         RDBMSDataSource.commit(conn);
      }
      catch (DAOException e) {
         RDBMSDataSource.rollback(conn);
         throw e;
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      JVMTrustStore.getInstance().refresh();
      return count;
   }

   /**
    * Imports trusted certificates and/or key pairs from an uploaded key store into a vault, one
    * record at a time. Problems are reported as messages in the result instead of being thrown.
    */
   protected static CertificateKeyImportResult importKeyStoreKeys(UserSession session, InputStream is, String password, boolean passwordStored, List<String> keyTypes, String vaultId, KeyStoreType keyStoreType)
   {
      CertificateKeyImportResult result = new CertificateKeyImportResult();
      // Success stays true when single entries are rejected as duplicates. It turns false only on
      // an unexpected exception or when nothing was imported.
      result.setSuccess(true);
      int certsImported = 0;
      int keyPairsImported = 0;
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         // keyTypes selects what to import by the exact strings "certificate" and "keypair". With
         // neither, nothing is imported and the result fails.
         boolean importCertificates = keyTypes.contains("certificate");
         boolean importKeyPairs = keyTypes.contains("keypair");
         // One password both opens the uploaded store and, at 388, recovers each private key.
         KeyStore ks = CertificateKeyUtilities.getKeyStore(is, password, keyStoreType);
         String alias = "";
         Enumeration aliases = ks.aliases();
         while (aliases.hasMoreElements()) {
            alias = (String) aliases.nextElement();
            // Entries that are neither trusted certificates nor private keys, such as secret keys,
            // are ignored.
            if (ks.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
               if (importCertificates) {
                  Certificate certificate = ks.getCertificate(alias);
                  CertificateInfo info = new CertificateInfo(certificate);
                  // Each alias becomes a vault-unique name before insert, so name clashes get a
                  // numeric suffix instead of failing.
                  String name = getUniqueName(conn, alias, vaultId);
                  // Certificates are created with passwordStored false, whatever the caller asked
                  // for; only key pairs use passwordStored.
                  CertificateKeyVO vo = CertificateKeyWorker.createVO(name, info, certificate.getEncoded(), KeyVaultKeyType.CERTIFICATE, vaultId, password, false, session.getUserName());
                  try {
                     CertificateKeyWorker.insertCertificates(conn, Arrays.asList(vo), session);
                     certsImported++;
                  }
                  catch (DataIntegrityException e) {
                     String message = MessageFormat.format(getBundleString("error.certificateExists", session.getLocale()), alias);
                     result.addMessage(new Message(Message.Severity.ERROR, message));
                  }
               }
            }
            else if (ks.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
               if (importKeyPairs) {
                  CertificateKeyVO vo = CertificateKeyWorker.getCertVOFromKey((PrivateKey) ks.getKey(alias, password.toCharArray()), ks.getCertificateChain(alias), getUniqueName(conn, alias, vaultId), password, passwordStored, session, vaultId);
                  try {
                     CertificateKeyWorker.insertCertificates(conn, Arrays.asList(vo), session);
                     keyPairsImported++;
                  }
                  catch (DataIntegrityException e) {
                     String message = MessageFormat.format(getBundleString("error.keyPairExists", session.getLocale()), alias);
                     result.addMessage(new Message(Message.Severity.ERROR, message));
                  }
               }
            }
         }
      }
      catch (Exception ex) {
         LOGGER.error(ex.getMessage(), ex);
         result.addMessage(new Message(ex));
         result.setSuccess(false);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
         // The input stream is closed here, so callers must not reuse it.
         IOUtils.closeQuietly(is);
      }
      // Runs even after an exception. For example, if two certificates were imported before a
      // failure, the result holds the exception message and an info count, and success is false.
      if (certsImported > 0 || keyPairsImported > 0) {
         String message = MessageFormat.format(getBundleString("info.jksImportedCount", session.getLocale()), certsImported, keyPairsImported);
         result.addMessage(new Message(Message.Severity.INFO, message));
      }
      else {
         result.addMessage(new Message(Message.Severity.ERROR, getBundleString("error.noKeyCertificateFound", session.getLocale())));
         result.setSuccess(false);
      }
      // Refreshes even when nothing was imported.
      JVMTrustStore.getInstance().refresh();
      return result;
   }

   /**
    * Inserts the whole list in one transaction, rolls it back on a DAOException, and refreshes the
    * trust store only after a commit.
    */
   protected static void insertCertificates(List<CertificateKeyVO> list, UserSession session)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection(false);
         CertificateKeyWorker.insertCertificates(conn, list, session);
         RDBMSDataSource.commit(conn);
      }
      catch (DAOException e) {
         RDBMSDataSource.rollback(conn);
         throw e;
      }
      finally {
         RDBMSDataSource.close(conn);
      }
      JVMTrustStore.getInstance().refresh();
   }

   /**
    * Loops until the vault has no key with the candidate name. Suffixes build on the previous
    * candidate, so if "Foo" and "Foo 1" exist the result is "Foo 1 2".
    */
   private static String getUniqueName(Connection conn, String originalName, String vaultId)
      throws DAOException
   {
      String certificateName = CertificateKeyWorker.getShortenedField(originalName);
      int counter = 0;
      String appendVal = "";
      while (doesKeyNameExist(conn, vaultId, certificateName)) {
         appendVal = " " + ++counter;
         // The limit passed to chop is 128 minus the suffix length, for example 126 for " 1".
         certificateName = StringUtilities.chop(certificateName, 128 - appendVal.length()) + appendVal;
      }
      return certificateName;
   }

   /**
    * Folds a CA reply chain into the existing key record, updates its certificate details, saves
    * the record, then logs and refreshes.
    */
   protected static void importCAReply(CertificateKeyVO vo, Certificate[] reply, UserSession userSession, String password)
      throws Exception
   {
      // Each reply element is cast to X509Certificate; any other Certificate type throws
      // ClassCastException.
      X509Certificate[] replies = new X509Certificate[reply.length];
      for (int i = 0; i < reply.length; i++)
         replies[i] = (X509Certificate) reply[i];

      byte[] keyBytes = CertificateKeyUtilities.importCAReply(replies, vo, password);
      // The first element of the ordered chain supplies the stored subject, issuer, expiry and
      // fingerprints. Key size and algorithm are left unchanged.
      X509Certificate[] certX509 = X509Utilities.orderCertificateChain(X509Utilities.convert(reply));
      X509Certificate cert = certX509[0];
      CertificateInfo certInfo = new CertificateInfo(cert);
      vo.setSubject(CertificateKeyWorker.getShortenedField(certInfo.getSubjectDN().getCommonName()));
      vo.setIssuer(CertificateKeyWorker.getShortenedField(certInfo.getIssuerDN().getCommonName()));
      vo.setExpiresOn(new Timestamp(certInfo.getValidUntil().getTime()));
      vo.setSha1Fingerprint(certInfo.getSha1Fingerprint());
      vo.setSha512Fingerprint(certInfo.getSha512Fingerprint());

      vo.setKeyBytes(keyBytes);
      vo.setModifiedBy(userSession.getUserName());
      Connection conn = null;

      try {
         conn = RDBMSDataSource.getConnection();
         // The update and the audit entry use the same connection. The vault name for the log
         // comes from KeyVaultWorker, not from this connection.
         CertificateKeyDAO.importCAReply(conn, vo);
         String vaultName = KeyVaultWorker.getKeyVaultName(vo.getVaultId());
         AdminActionLogger.adminLogCertificateImportCAReply(userSession, conn, AdminActionType.UPDATE, vo, vaultName);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      JVMTrustStore.getInstance().refresh();
   }

   protected static CertificateKeyVO find(String vaultId, String keyName, KeyVaultKeyType... keyTypes)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         return CertificateKeyDAO.find(conn, vaultId, keyName, keyTypes);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }

   /*
    * List of Keys
    */
   protected static List<CertificateKeyVO> findKeys(String vaultId, String keyName, KeyVaultKeyType... keyTypes)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         return CertificateKeyDAO.findKeys(conn, vaultId, keyName, keyTypes);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }

   /*
    * Verify existing certificate name
    */
   protected static boolean doesKeyNameExist(Connection conn, String vaultId, String certificateName)
      throws DAOException
   {
      return CertificateKeyDAO.doesKeyNameExist(conn, vaultId, certificateName);
   }

   /*
    * set password in the system
    */
   public static void setPassword(CertificateKeyVO vo, UserSession userSession)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         // The row is read before the password changes, so the audit entry can compare old and
         // new.
         CertificateKeyVO original = CertificateKeyDAO.getCertificate(conn, vo.getId());
         CertificateKeyDAO.setPassword(conn, vo);
         CertificateKeyWorker.insertAdminLogKeyVaultEntry(userSession, conn, AdminActionType.UPDATE, vo, original);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }

   /**
    * Passes straight through to CertificateKeyWorker.createVO.
    */
   protected static CertificateKeyVO createVO(String name, CertificateInfo info, byte[] certBytes, KeyVaultKeyType keyVaultKeyType, String vaultId, String password, boolean passwordStored, String modifiedBy)
      throws CryptoException
   {
      return CertificateKeyWorker.createVO(name, info, certBytes, keyVaultKeyType, vaultId, password, passwordStored, modifiedBy);
   }

   /**
    * True only if the key stored under keyId can be decrypted with the given password.
    */
   protected static boolean isPasswordValid(String keyId, String password) throws DAOException
   {
      CertificateKeyVO vo = null;
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         vo = CertificateKeyDAO.getCertificate(conn, keyId);
         return isPasswordValid(vo, password);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }


   /*
    * return boolean value for valid password
    */
   private static boolean isPasswordValid(CertificateKeyVO vo, String password)
   {
      boolean isValid = false;
      try {
         CertificateKeyUtilities.getPrivateKey(vo, password);
         isValid = true;
      }
      catch (Exception ignored) {}
      return isValid;
   }

   protected static boolean verifySHA1FingerprintExists(String vaultId, String fingerprint)
      throws DAOException
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         return CertificateKeyDAO.verifySHA1FingerprintExists(conn, vaultId, fingerprint);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
   }

   /*
    * Find a trusted certificate by issuer and serial number
    */
   protected static SSLPublicKeyContext findCertificate(byte[] issuer, int serialNbr)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException
   {
      // Loads every certificate record and scans a temporary trust store for an entry whose serial
      // and encoded issuer both match. The first match wins, and null means none matched.
      X509Certificate x509Cert = null;
      List<CertificateKeyVO> list = new ArrayList<CertificateKeyVO>(100);
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         list = CertificateKeyDAO.getCertificates(conn);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }

      int sn = serialNbr;
      // A random password protects this store, because the store is thrown away once the search
      // ends.
      KeyStore ks = getTrustStore(list, java.util.UUID.randomUUID().toString(), false, KeyStoreType.BCFKS);
      for (Enumeration i = ks.aliases(); i.hasMoreElements(); ) {
         String alias = (String) i.nextElement();
         X509Certificate cert = (X509Certificate) ks.getCertificate(alias);

         // The issuer is compared byte for byte with the encoded X.500 principal.
         if ((cert.getSerialNumber().intValue() == sn && Arrays.equals(cert.getIssuerX500Principal().getEncoded(), issuer))) {
            x509Cert = cert;
            // The alias is the generated trust_cert_N, not the record name.
            return new SSLPublicKeyContext(alias, x509Cert);
         }
      }
      return null;
   }

   /**
    * Creates a fixed RSA 2048 key pair with a SHA-256 signature and a sample subject in the fixed
    * vault. It then records the key's SHA-1 fingerprint as a setting and clears the
    * default.admin.keys.created setting.
    */
   protected static void createDefaultServerKey(String password)
      throws Exception
   {
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         CertificateKeyVO vo = new CertificateKeyVO();
         // This vault ID is the one getDomainTrustStore adds to every domain's list.
         vo.setVaultId("7ad62dc6-56e4-57bb-218f-349ed1097ad9");
         vo.setKeyType(KeyVaultKeyType.KEY_PAIR);
         String name = "goanywhere-sample";
         String keyId = name;
         vo.setName(name);
         // The given password protects the key and, because insertPassword is true below, is also
         // stored with it.
         vo.setPassword(password);

         CertificateInfo info = new CertificateInfo();
         info.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
         info.setKeySize(2048);
         info.setKeyType(CertificateAlgorithm.RSA);
         info.getSubjectDN().setCommonName("www.sample.com");
         info.getSubjectDN().setOrganizationUnit("Department");
         info.getSubjectDN().setOrganization("Company");
         info.getSubjectDN().setLocality("City");
         info.getSubjectDN().setState("State");
         info.getSubjectDN().setCountry("US");
         info.getSubjectDN().setEmail("info@sample.com");
         Calendar cal = Calendar.getInstance();
         cal.set(2040, 12, 31);
         info.setValidUntil(cal.getTime());
         // SystemSession stands in for a user, so its user name is written as creator and
         // modifier.
         try {
            saveCertificate(conn, vo, info, new SystemSession(), true);
         }
         catch (DataIntegrityException e) {
            LOGGER.warn("Default SSL Key already exists");
            SettingDAO.delete(conn, "default.admin.keys.created");
            return;
         }
         // The saved row is read back by name, which equals keyId, to get the fingerprint computed
         // during the save.
         CertificateKeyVO results = CertificateKeyDAO.find(conn, "7ad62dc6-56e4-57bb-218f-349ed1097ad9", keyId, KeyVaultKeyType.KEY_PAIR);
         String fingerprint = results.getSha1Fingerprint();
         SettingVO setting = new SettingVO("default.ssl.fingerprints", fingerprint);
         SettingDAO.update(conn, Arrays.asList(setting));
         SettingDAO.delete(conn, "default.admin.keys.created");
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      JVMTrustStore.getInstance().refresh();
   }

   /**
    * True when any stored certificate matches the given one, checked through a temporary trust
    * store built from all records.
    */
   protected static boolean isCertificateTrusted(X509Certificate certificate)
      throws DAOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException, CryptoException
   {
      List<CertificateKeyVO> list = new ArrayList<CertificateKeyVO>(100);
      Connection conn = null;
      try {
         conn = RDBMSDataSource.getConnection();
         list = CertificateKeyDAO.getCertificates(conn);
      }
      finally {
         RDBMSDataSource.closeConnection(conn);
      }
      KeyStore ks = getTrustStore(list, java.util.UUID.randomUUID().toString(), false, KeyStoreType.BCFKS);
      // getCertificateAlias returns null when no entry holds an equal certificate.
      if (StringUtilities.isNotEmpty(ks.getCertificateAlias(certificate)))
         return true;
      return false;
   }
   /**
    * Looks up a message in the fixed certificates bundle for the locale. ResourceBundle throws
    * MissingResourceException when the key is missing.
    */
   protected static String getBundleString(String key, Locale locale)
   {
      return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.kms.Certificates",
         locale).getString(key);
   }

}
