/*
 * Audits the cipher suites picked on one service's TLS listeners for Diffie-Hellman key exchange
 * and records a pass, warning or failure in the inherited auditCheck. execute picks the server
 * list for the service given to the constructor, or ends with NOT_APPLICABLE when that service is
 * unlicensed, and hands each root component to processComponents. processComponents sorts listener
 * names into failedConnectors or warningConnectors using verifySslCiphers. execute then calls
 * checkFailed or checkWarning, or sets PASSED, with failures taking precedence over warnings.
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

@SuppressWarnings("unchecked")
public class AuditSSLWeakKeyExCheck extends AbstractAuditCheck {

    /**
     * Classification lists for the last cipher list verifySslCiphers examined; each call replaces
     * them, so results from two listeners never mix.
     */
    private List<String> good = null;
    private List<String> bad = null;
    private List<String> warning = null;
    
    /**
     * Decides the server list, the license test and the message wording; the final else branches
     * treat any service other than FTP, FTPS and HTTPS as the admin server.
     */
    private AuditService service = null;
    /**
     * Listener names that failed or warned during one execute run; they are recreated at its start
     * so a repeated run reports no stale names, and checkFailed and checkWarning read them later.
     */
    private List<String> failedConnectors = null;
    private List<String> warningConnectors = null;
    
    public AuditSSLWeakKeyExCheck(AuditService service) {
        this.service = service;
        this.good = new ArrayList<String>();
        this.bad = new ArrayList<String>();
        this.warning = new ArrayList<String>();
    }
    
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception {
        
        this.failedConnectors = new ArrayList<String>();
        this.warningConnectors = new ArrayList<String>();
        
        List<ServerConfiguration> servers = null;
        
        // Each licensed service reads its own server list; an unlicensed one ends the check before
        // any listener is examined, and the admin servers need no license.
        if (this.service == AuditService.FTP_SERVICE) {
            
            if (!data.isFtpLicensed()) {
                this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                return;
            }
            
            servers = data.getFtpServices();
        }
        
        else if (this.service == AuditService.FTPS_SERVICE) {
            
            if (!data.isFtpsLicensed()) {
                this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                return;
            }
            
            servers = data.getFtpsServices();
        }
        
        
        else if (this.service == AuditService.HTTPS_SERVICE) {
            
            if (!data.isHttpsLicensed()) {
                this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                return;
            }
            
            servers = data.getHttpsServices();
        }
        
        
        else
            servers = data.getAdminServers();
        
        for (ServerConfiguration config : servers) {
            
            // Skips a server without a root component and goes on to the next one in the list.
            if (config.getRootComponent() == null)
                continue;
            
            processComponents(config.getRootComponent());
        }

        // One failing listener outweighs any number of warnings, so only the failed names are
        // reported then; with both lists empty the check passes, including when no server has
        // components.
        if (this.failedConnectors.size() > 0) {
            
            checkFailed();
        }
        
        else if (this.warningConnectors.size() > 0)
            checkWarning();
        
        else
            this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }
    
    /**
     * Only the direct children of the root are examined: an HTTPS connector counts when its SSL
     * flag parses as true (case ignored, anything else is off), and an FTP listener is judged
     * through each GFTPSsl child.
     */
    private void processComponents(ServerComponent component) throws Exception {
        
        List<ServerComponent> comps = component.getChildren();
        if (comps == null || comps.isEmpty())
            return;
        
        for (ServerComponent comp : comps) {
            
            if (comp instanceof GHTTPSConnector) {
                
                GHTTPSConnector connector = (GHTTPSConnector)comp;
                
                String name = connector.getName();
                
                if (Boolean.parseBoolean(connector.getSslEnabled())) {
                    
                    // An empty cipher setting is a failure on its own, without looking at the pick
                    // list.
                    if (StringUtilities.isEmpty(connector.getCiphers()))
                        this.failedConnectors.add(name);
                    
                    else {
                    
                        // Only the selected target side of the pick list is classified; 1 records
                        // a failure, 2 a warning, and 0 leaves the connector off both lists.
                        int result = verifySslCiphers(connector.getCipherPickList().getTarget());
                        if (result == 1)
                            this.failedConnectors.add(name);
                        
                        else if (result == 2)
                            this.warningConnectors.add(name);
                    }
                }
            }
            
            if (comp instanceof GFTPListener) {
                
                GFTPListener listener = (GFTPListener)comp;
                
                String name = listener.getName();
                
                List<ServerComponent> children = listener.getChildren();
                // A listener with several GFTPSsl children is judged once per child, so its name
                // can appear more than once in a list.
                for (ServerComponent child : children) {
                    
                    if (child instanceof GFTPSsl) {
                        
                        GFTPSsl sslComp = (GFTPSsl)child;
                        
                        if (StringUtilities.isEmpty(sslComp.getCiphers()))
                            this.failedConnectors.add(name);
                        
                        else {
                            
                            int result = verifySslCiphers(sslComp.getCipherPickList().getTarget());
                            if (result == 1)
                                this.failedConnectors.add(name);
                            
                            else if (result == 2)
                                this.warningConnectors.add(name);
                        }
                    }
                }
            }
        }
    }
    
    // Returns 1 if a DH export suite is selected, 2 if another DH suite is selected, otherwise 0.
    private int verifySslCiphers(List<String> value) {
        
        this.good = new ArrayList<String>();
        this.bad = new ArrayList<String>();
        this.warning = new ArrayList<String>();
        
        for (String cipher : value) {
            
            // The suite name is split on underscores, the first token (the protocol prefix) is
            // skipped, and tokens are rejoined up to WITH, giving the key exchange part:
            // TLS_DHE_RSA_WITH_AES_128_CBC_SHA yields DHE_RSA, a warning;
            // SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA yields DHE_RSA_EXPORT, a failure;
            // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 yields ECDHE_RSA, which is good.
            String[] s = cipher.split("_");
            
            String str = "";
            boolean passedWith = false;
            
            for (int i = 1; i < s.length; i++) {
                
                // Once WITH has been seen, every remaining token is ignored, so the cipher and MAC
                // parts never reach the DH test.
                if (passedWith)
                    continue;
                
                if (s[i].equals("WITH"))
                    passedWith = true;
                
                else {
                    
                    if (!StringUtilities.isEmpty(str))
                        str += "_";
                    
                    str += s[i];
                }
            }
            
            if (str.startsWith("DH"))  {
                
                if (str.contains("EXPORT"))
                    this.bad.add(cipher);
                else
                    this.warning.add(cipher);
            }
            else
                this.good.add(cipher);
        }
        
        // Any export suite makes the whole list fail even when other DH suites are also present;
        // an empty list returns 0.
        if (this.bad.size() > 0)
            return 1;
        
        if (this.warning.size() > 0)
            return 2;
        
        return 0;
    }

    @Override
    protected void defineSecurityCheck() {
        
        String check = null;
        
        if (this.service == AuditService.ADMIN_SERVER)
            check = "The HTTPS admin server does not use weak Diffie Hellman key exchange algorithms.";
        
        else if (this.service == AuditService.FTP_SERVICE)
            check = "Explicit SSL on the FTP service does not use weak Diffie Hellman key exchange algorithms.";
        
        else
            check = "The " + this.service.getName() + " does not use weak Diffie Hellman key exchange algorithms.";
        
        this.auditCheck.setSecurityCheck(check);
    }

    @Override
    protected void definePCISection() {
        
        this.auditCheck.setPciSection("4.1");
    }

    @Override
    public void checkFailed() {
        
        this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
        
        String msg = "";
        
        // The recommendation is a heading, then one quoted listener name per line in the order
        // found, then a pointer to where the setting is changed, which depends on whether this is
        // the admin server.
        if (this.service == AuditService.ADMIN_SERVER)
            msg = "Configure the following HTTPS Admin listeners to only select cipher suites that do not use the Diffie Hellman Export key exchange algorithms:\n";
        
        else
            msg = "Configure the following " + this.service.getShortName() + " listeners to only select cipher suites that do not use the Diffie Hellman Export key exchange algorithms:\n";
        
        for (String connectorName : this.failedConnectors)
            msg += "'" + connectorName + "'\n";
        
        if (this.service == AuditService.ADMIN_SERVER)
            msg += "\nThis can be configured in the Admin Server Configuration.";
        
        else
            msg += "\nThis can be configured in the Service Manager.";
        
        this.auditCheck.setRecommendation(msg);
    }
    
    /**
     * Sets WARNING and lists warningConnectors in the same layout as checkFailed; execute calls it
     * only when no listener failed.
     */
    public void checkWarning() {
        
        this.auditCheck.setStatus(SecurityAuditStatus.WARNING);
        
        String msg = "The Diffie Hellman key exchange should only be used if the key size is larger than 1024 bits. Verify your JRE is configured to use 2048 bit DH keys, or ";
        
        if (this.service == AuditService.ADMIN_SERVER)
            msg += "configure the following HTTPS Admin listeners to only select cipher suites that do not use the Diffie Hellman key exchange algorithms:\n";
        
        else
            msg += "configure the following " + this.service.getShortName() + " listeners to only select cipher suites that do not use the Diffie Hellman Export key exchange algorithms:\n";
        
        for (String connectorName : this.warningConnectors)
            msg += "'" + connectorName + "'\n";
        
        if (this.service == AuditService.ADMIN_SERVER)
            msg += "\nThis can be configured in the Admin Server Configuration.";
        
        else
            msg += "\nThis can be configured in the Service Manager.";
        
        this.auditCheck.setRecommendation(msg);
    }
}
