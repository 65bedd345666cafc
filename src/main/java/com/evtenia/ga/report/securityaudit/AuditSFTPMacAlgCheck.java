package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;

import java.util.List;

/**
 * This class checks for hmac-md5 message authentication code (MAC) algorithm
 * on the SFTP Server. If MACs are selected and hmac-md5 is not among them
 * this check will pass. If hmac-md5 is selected or no MACs are selected this
 * check will fail.
 *
 */
public class AuditSFTPMacAlgCheck
   extends AbstractAuditCheck {
   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      if (!data.isSftpLicensed()) {
         auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
         return;
      }
      // In FIPS mode the check passes at once without reading any SFTP configuration.
      if (SystemInfo.isFipsMode()) {
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
         return;
      }
      for (ServerConfiguration config : data.getSftpServices()) {
         // A configuration with no root component is skipped, and later configurations are
         // still checked.
         if (config.getRootComponent() == null)
            continue;

         ServerComponent configComponent = config.getRootComponent();
         // Check for non-null since we cannot cast null to a GSFTPServer.
         if (configComponent instanceof GSFTPServer) {
            GSFTPServer serverRoot = (GSFTPServer) configComponent;
            List<String> macsUsed =
               serverRoot.getMacPickList().getTarget();
            // An empty or missing MAC selection fails the same as one containing "hmac-md5"; the
            // first offending server stops the scan.
            if (macsUsed == null || macsUsed.size() == 0 ||
                macsUsed.contains("hmac-md5")) {
               checkFailed();
               return;
            }
         }
      }
      auditCheck.setStatus(SecurityAuditStatus.PASSED);
   }

   @Override
   protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("The SFTP service does not use outdated Mac Algorithms.");
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("4.1");
   }

   @Override
   public void checkFailed() {
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      auditCheck.setRecommendation("Configure the SFTP service to disable the 'hmac-md5' mac algorithm. This is configured in the Service Manager.");
   }
}
