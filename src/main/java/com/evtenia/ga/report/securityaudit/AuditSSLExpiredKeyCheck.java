/*
 * Fails when any entry in the configured keystore or truststore has a notAfter time already past.
 * execute reads both stores from the current X509Preferences and runs verifyKeystore on each,
 * keystore first. Exceptions from opening a store propagate out of execute before any status is
 * set.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.crypto.x509.KeyStoreEntry;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.services.UserSession;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Iterator;

/**
 * Security audit check to verify that none of the certificates are expired
 * in the keystore or truststore.
 *
 */
public class AuditSSLExpiredKeyCheck
   extends AbstractAuditCheck {
   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      // If keystore has expired certificates, test fails
      if (!verifyKeystore(X509Preferences.getCurrentPreferences().getKeyStoreInfo())) {
         checkFailed();
         // Returning here means the truststore is never loaded when the keystore already fails.
         return;
      }
      // If truststore has expired certificates, test fails
      if (!verifyKeystore(X509Preferences.getCurrentPreferences().getTrustStoreInfo())) {
         checkFailed();
         return;
      }
      auditCheck.setStatus(SecurityAuditStatus.PASSED);
   }

   private boolean verifyKeystore(KeyStoreInfo info) throws
   CryptoException,
   KeyStoreException, NoSuchAlgorithmException, CertificateException,
   NoSuchProviderException, IOException {

      // One timestamp is taken before iterating, so every entry is compared to the same instant.
      // An entry whose notAfter equals it exactly is not counted as expired.
      long currentTime = (new Date()).getTime();
      KeyStoreManager keyMan = new KeyStoreManager(info);
      KeyStoreEntry entry;
      for (Iterator it = keyMan.getEntries().iterator(); it.hasNext(); ) {
         entry = (KeyStoreEntry) it.next();
         // Stops at the first expired entry; a store with no entries yields true.
         if (entry.getNotAfter().getTime() < currentTime)
            return false;
      }
      return true;
   }

   @Override
   protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("All certificates are current.");
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("3.6.5");
   }

   @Override
   public void checkFailed() {
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      auditCheck.setRecommendation("One or more certificates are expired. Use the Certificate Manager to remove or replace any expired certificates.");
   }
}
