/*
 * Checks that SSL listeners of the chosen service offer only AES or 3DES cipher suites. execute
 * picks the configuration list for the constructor's service. processComponents walks each root's
 * children and records every HTTPS connector or FTP listener whose cipher selection is empty or
 * contains a suite rejected by verifySslCiphers. A non-empty failedConnectors then ends in FAILED,
 * and checkFailed turns that list into the recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPListener;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPSsl;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSConnector;

import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.StringUtilities;

/**
 * Security audit check to verify that the HTTPS or Explicit SSL on the
 * FTP service only allows the strong block ciphers of AES and 3DES.
 *
 */
public class AuditSSLWeakCipherCheck
   extends AbstractAuditCheck {
   /**
    * Together with bad and skipped, classifies the last cipher list given to verifySslCiphers.
    * Each call replaces all three, so after execute they describe only the most recently checked
    * connector.
    */
   private List<String> good = null;
   private List<String> bad = null;
   private List<String> skipped = null;
   /**
    * Selects the configuration list, the licence test and the wording.
    */
   private AuditService service = null;
   /**
    * Recreated at each execute. A name can appear twice when an FTP listener has several failing
    * SSL children.
    */
   private List<String> failedConnectors = null;

   public AuditSSLWeakCipherCheck(AuditService service) {
      this.service = service;
      good = new ArrayList<String>();
      bad = new ArrayList<String>();
      skipped = new ArrayList<String>();
   }

   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      failedConnectors = new ArrayList<String>();
      List<ServerConfiguration> configs = null;
      if (service == AuditService.FTP_SERVICE) {
         if (!data.isFtpLicensed()) {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
         }
         configs = data.getFtpServices();
      }
      else if (service == AuditService.FTPS_SERVICE) {
         if (!data.isFtpsLicensed()) {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
         }
         configs = data.getFtpsServices();
      }

      else if (service == AuditService.HTTPS_SERVICE) {
         if (!data.isHttpsLicensed()) {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
         }
         configs = data.getHttpsServices();
      }
      else {
         // Every service other than FTP, FTPS and HTTPS lands here and reads the admin servers,
         // with no licence test.
         configs = data.getAdminServers();
      }

      // Loop through each configuration and check for weak Ciphers
      for (ServerConfiguration config : configs) {
         // A configuration with a null root is skipped; the remaining ones are still examined.
         if (config.getRootComponent() == null)
            continue;
         processComponents(config.getRootComponent());
      }

      // One failing connector in any configuration fails the whole check.
      if (failedConnectors.size() > 0)
         checkFailed();
      else
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
   }

   private void processComponents(ServerComponent parentCompnent)
      throws Exception {
      // Visits only root children and, for FTP listeners, their own children.
      List<ServerComponent> children = parentCompnent.getChildren();
      if (children == null || children.size() == 0)
         return;

      for (ServerComponent component : children) {
         // HTTPS Service & Admin Server
         if (component instanceof GHTTPSConnector) {
            GHTTPSConnector connector = (GHTTPSConnector) component;
            String connectorName = connector.getName();
            // No need to check ciphers if SSL is not enabled
            if (Boolean.parseBoolean(connector.getSslEnabled())) {
               // For SSL-enabled HTTPS connectors, an empty cipher string fails without reading
               // the pick list; otherwise the pick-list target is classified. Connectors with SSL
               // off are never recorded.
               if (StringUtilities.isEmpty(connector.getCiphers())) {
                  failedConnectors.add(connectorName);
               }
               else {
                  if (!verifySslCiphers(connector.getCipherPickList().getTarget()))
                     failedConnectors.add(connectorName);
               }
            }
         }
         // FTP & FTPS Service
         if (component instanceof GFTPListener) {
            // FTP listeners have no SSL flag test. Each GFTPSsl child is checked, and a failure is
            // recorded under the parent listener's name.
            GFTPListener listener = (GFTPListener) component;
            String connectorName = listener.getName();
            List<ServerComponent> ftplisteners = component.getChildren();
            for (ServerComponent ftpsListener : ftplisteners) {
               if (ftpsListener instanceof GFTPSsl) {
                  GFTPSsl connector = (GFTPSsl) ftpsListener;
                  if (StringUtilities.isEmpty(connector.getCiphers())) {
                     failedConnectors.add(connectorName);
                  }
                  else {
                     if (!verifySslCiphers(connector.getCipherPickList().getTarget()))
                        failedConnectors.add(connectorName);
                  }

               }
            }
         }
      }
   }

   private boolean verifySslCiphers(List<String> ciphersUsed) {
      // Starts true, and only a suite with an identified cipher other than AES or 3DES clears it.
      // Unparsed names go to skipped and leave the result unchanged.
      boolean valid = true;
      good = new ArrayList<String>();
      bad = new ArrayList<String>();
      skipped = new ArrayList<String>();
      for (String cipher : ciphersUsed) {
         // TLS_RSA_WITH_AES_128_CBC_SHA splits into TLS, RSA, WITH, AES, 128, CBC, SHA. RSA goes
         // into block, WITH flips with, and AES becomes whichCipher; the later parts add nothing,
         // so the suite is good.
         String[] parts = cipher.split("_");
         boolean with = false;
         boolean cont = false;
         String block = "";
         String whichCipher = "";
         // Starts at 1 to skip the protocol prefix. whichCipher takes only the first part after
         // WITH, and only when that part is not the last.
         for (int i = 1; i < parts.length; i++) {
            if (with == false) {
               if (parts[i].equals("WITH")) {
                  with = true;
               }
               else {
                  block = block + parts[i];
               }
            }
            else if (cont == false && i < parts.length - 1) {
               // Get main cipher algorithm and ignore the rest (e.g. AES of AES_128)
               whichCipher = whichCipher + parts[i];
               cont = true;
            }
            else if (i == parts.length - 1) {
               // Get the final element, which is the MAC algorithm.
               String mode = parts[i];
            }
         }
         // The match is exact, so TLS_RSA_WITH_RC4_128_SHA yields RC4 and is bad, as is any other
         // spelling such as CHACHA20.
         if (whichCipher.equals("3DES") || whichCipher.equals("AES")) {
            good.add(cipher);
         }
         else {
            // Names without WITH, such as TLS_AES_128_GCM_SHA256, or with a single part after WITH
            // leave whichCipher empty and are skipped, not failed.
            if (StringUtilities.isEmpty(whichCipher)) {
               skipped.add(cipher);
            }else{
               valid = false;
               bad.add(cipher);
            }
         }
      }
      return valid;
   }

   @Override
   protected void defineSecurityCheck() {
      String securityCheck = null;
      // FTPS and HTTPS fall to the generic wording built from service.getName().
      if (service == AuditService.ADMIN_SERVER)
         securityCheck =
               "The HTTPS admin server uses only the strong ciphers of AES and TDES (3DES).";
      else if (service == AuditService.FTP_SERVICE)
         securityCheck =
               "Explicit SSL on the FTP service uses only the strong ciphers of AES and TDES (3DES).";
      else
         securityCheck =
               "The " + service.getName() + " uses only the strong ciphers of AES and TDES (3DES).";
      auditCheck.setSecurityCheck(securityCheck);
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("4.1");
   }

   @Override
   public void checkFailed() {
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      String recommendation = "";

      // The recommendation is a header naming the service, then each failed name quoted on its own
      // line, then a closing pointer to the Admin Server Configuration or the Service Manager.
      if (service == AuditService.ADMIN_SERVER)
         recommendation += "Configure the following HTTPS Admin listeners to only select " +
                           "cipher suites that use AES or 3DES algorithms:\n";
      else
         recommendation += "Configure the following " + service.getShortName() +
               " listeners to only select " +
                           "cipher suites that use AES or 3DES algorithms:\n";
      for (String connectorName : failedConnectors)
         recommendation += "'" + connectorName + "'\n";

      recommendation += "\nAll other cipher suites should be disabled. ";

      if (service == AuditService.ADMIN_SERVER)
         recommendation += "This can be configured in the Admin Server Configuration.";
      else
         recommendation += "This can be configured in the Service Manager.";

      auditCheck.setRecommendation(recommendation);
   }
}
