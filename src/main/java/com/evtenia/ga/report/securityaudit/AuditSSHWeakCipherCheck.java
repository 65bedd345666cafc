package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;

import java.util.List;

/**
 * Security audit check to verify that the SFTP service only allows the
 * strong block ciphers of AES and 3DES.
 *
 */
public class AuditSSHWeakCipherCheck
   extends AbstractAuditCheck {
   /**
    * Holds the verdict of the last GSFTPServer examined, since each one overwrites it; it starts
    * false, so no server at all means failure.
    */
   private boolean valid = false;
   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      if (!data.isSftpLicensed()) {
         auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
         return;
      }

      // Loop through each configuration and check for weak SSH Ciphers
      for (ServerConfiguration config : data.getSftpServices()) {
         // A null root is skipped; configurations after it are still examined.
         if (config.getRootComponent() == null)
            continue;
         processComponents(config.getRootComponent());
      }

      if (!valid) {
         checkFailed();
      }
      else
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
   }

   @SuppressWarnings("unchecked")
   private void processComponents(ServerComponent parentCompnent)
      throws Exception {
      if (parentCompnent instanceof GSFTPServer) {
         List<String> ciphersUsed =
            ((GSFTPServer) parentCompnent).getCipherPickList().getTarget();

         // An empty cipher selection is treated as failing, not as vacuously strong.
         if (ciphersUsed.size() > 0) {
            if (!verifySshCiphers(ciphersUsed)) {
               // Returning only leaves this configuration; a later valid server sets the flag back
               // to true and can hide this failure.
               valid = false;
               return;
            }
            valid = true;
         }
         else {
            valid = false;
            return;
         }
      }
   }

   private boolean verifySshCiphers(List<String> ciphersUsed) {
      // Check to make sure all ciphers use AES or 3DES algorithms
      for (String cipher : ciphersUsed) {
         // Matching is by lowercase prefix, so names like "aes128-ctr" or "3des-cbc" pass and
         // uppercase names fail.
         if (!cipher.startsWith("aes") && !cipher.startsWith("3des"))
            return false;
      }
      return true;
   }

   @Override
   protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("The SFTP service uses only the strong ciphers of AES and TDES (3DES).");
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("4.1");
   }

   @Override
   public void checkFailed() {
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      auditCheck.setRecommendation("Configure the SFTP service to only select the cipher algorithms of AES and 3DES. All other cipher algorithms should be disabled. This is configured in the Service Manager.");
   }
}
