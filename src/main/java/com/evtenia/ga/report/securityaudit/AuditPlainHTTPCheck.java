/*
 * Grades whether listeners of the HTTPS service or the admin server accept unencrypted HTTP.
 * execute picks the configuration list for the chosen service. processComponents then sorts each
 * non-SSL connector into a failed list or a redirecting list, and the list sizes decide FAILED,
 * WARNING or PASSED. checkFailed and checkWarning build their recommendations from those lists, so
 * their text reflects the last execute run.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * Security audit check to verify that the HTTPS service does not allow
 * standard unencrypted HTTP. Or that if HTTPS is enabled that HTTP redirects
 * to HTTPS.
 *
 */
public class AuditPlainHTTPCheck
   extends AbstractAuditCheck {
   /**
    * Fixed at construction. Only HTTPS_SERVICE and ADMIN_SERVER are handled. Any other value makes
    * execute return without a status and leaves the check text empty and the PCI section null.
    */
   private AuditService service = null;
   /**
    * Holds connectors serving plain HTTP with no https redirect. Both lists are recreated at the
    * start of each execute, so earlier runs do not leak into the result.
    */
   private List<String> failedConnectors = null;
   private List<String> redirectConnectors = null;

   public AuditPlainHTTPCheck(AuditService service) {
      this.service = service;
   }

   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      failedConnectors = new ArrayList<String>();
      redirectConnectors = new ArrayList<String>();
      List<ServerConfiguration> configs = null;
      // Only the HTTPS service is reported NOT_APPLICABLE when unlicensed; the admin server has no
      // licence test.
      if (service == AuditService.HTTPS_SERVICE) {
         if (!data.isHttpsLicensed()) {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
         }
         configs = data.getHttpsServices();
      }
      else if (service == AuditService.ADMIN_SERVER) {
         configs = data.getAdminServers();
      }
      else {
         return;
      }

      // Loop through each configuration and check if the HTTPS server allows
      // unencrypted HTTP
      for (ServerConfiguration config : configs) {
         // A configuration with no root component is skipped; configurations after it are still
         // examined.
         if (config.getRootComponent() == null)
            continue;
         // Only the direct children of each root are inspected, so connectors nested deeper are
         // never visited.
         processComponents(config.getRootComponent());
      }

      // Failures take precedence. With one failing and one redirecting connector, the status is
      // FAILED and the recommendation names only the failing one.
      if (failedConnectors.size() > 0)
         checkFailed();
      else if (redirectConnectors.size() > 0)
         checkWarning();
      else
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
   }

   // Loop through configuration components to check HTTP listeners
   private void processComponents(ServerComponent parentCompnent)
      throws Exception {
      List<ServerComponent> children = parentCompnent.getChildren();
      if (children == null || children.size() == 0)
         return;

      for (ServerComponent component : children) {
         if (component instanceof GHTTPSConnector) {
            GHTTPSConnector connector = (GHTTPSConnector) component;
            String connectorName = connector.getName();
            // parseBoolean is true only for "true" in any letter case, so a null, empty or other
            // value counts as SSL disabled.
            if (Boolean.parseBoolean(connector.getSslEnabled()) == false) {
               // The comparison is case-sensitive, so a redirect to "HTTPS" lands in the failed
               // list.
               if (connector.isRedirect() &&
                   connector.getRedirectProtocol().equals("https"))
                  redirectConnectors.add(connectorName);
               else
                  failedConnectors.add(connectorName);
            }
         }
      }
   }

   @Override
   protected void defineSecurityCheck() {
      String securityCheck = "";
      if (service == AuditService.ADMIN_SERVER)
         securityCheck =
               "The HTTPS admin server does not allow standard unencrypted HTTP or is redirected to a secure HTTPS port.";
      else if (service == AuditService.HTTPS_SERVICE)
         securityCheck = "The " + service.getName() +
                         " does not allow standard unencrypted HTTP or " +
                         "is redirected to a secure HTTPS port.";
      auditCheck.setSecurityCheck(securityCheck);
   }

   @Override
   protected void definePCISection() {
      String pciSection = null;
      // The admin server cites one more section, 2.3, than the HTTPS service.
      if (service == AuditService.ADMIN_SERVER)
         pciSection = "2.2.2, 2.2.3, 2.3, 4.1";
      else if (service == AuditService.HTTPS_SERVICE)
         pciSection = "2.2.2, 2.2.3, 4.1";
      auditCheck.setPciSection(pciSection);
   }

   /**
    * Sets WARNING and appends each redirecting name quoted on its own line. For example,
    * connectors a and b give the header, then 'a', then 'b'.
    */
   public void checkWarning() {
      auditCheck.setStatus(SecurityAuditStatus.WARNING);
      String recommendation = "";
      if (service == AuditService.ADMIN_SERVER)
         recommendation =
               "Within the Admin Server Configuration, verify that the following HTTP listeners are redirecting to secure HTTPS listeners:\n";
      else if (service == AuditService.HTTPS_SERVICE)
         recommendation =
               "Within the Service Manager, verify that the following HTTP listeners are redirecting to secure HTTPS listeners:\n";
      for (String connectorName : redirectConnectors)
         recommendation += "'" + connectorName + "'\n";

      auditCheck.setRecommendation(recommendation);
   }

   @Override
   public void checkFailed() {
      // Uses the same layout as checkWarning but reads the failed list.
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      String recommendation = "";
      if (service == AuditService.ADMIN_SERVER)
         recommendation =
               "Within the Admin Server Configuration, the following HTTP listeners should be disabled or redirection should be configured to a secure HTTPS listener:\n";
      else if (service == AuditService.HTTPS_SERVICE)
         recommendation =
               "Within the Service Manager, the following HTTP listeners should be disabled or redirection should be configured to a secure HTTPS listener:\n";
      for (String connectorName : failedConnectors)
         recommendation += "'" + connectorName + "'\n";
      auditCheck.setRecommendation(recommendation);
   }
}
