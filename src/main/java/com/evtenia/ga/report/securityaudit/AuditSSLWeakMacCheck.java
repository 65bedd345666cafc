/*
 * Audits the cipher suites selected on a service's TLS listeners for the MD5 MAC and records a
 * pass or failure in the inherited auditCheck. execute picks the server list for the constructor's
 * service, stops with NOT_APPLICABLE when that service is unlicensed, and walks the direct
 * children of each root in processComponents. Each listener whose cipher setting is empty, or
 * whose selected suites include an MD5 suite, goes into failedConnectors. execute then calls
 * checkFailed if that list holds any name and otherwise sets PASSED.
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
public class AuditSSLWeakMacCheck extends AbstractAuditCheck {

    /**
     * Per-call classification of the last list verifySslCiphers examined; each call replaces it,
     * and only the returned flag reaches the audit result.
     */
    private List<String> good = null;
    private List<String> bad = null;
    private List<String> skipped = null;
    
    private AuditService service = null;
    /**
     * Names of listeners that failed in the current execute run; the list is created fresh at its
     * start and reported by checkFailed.
     */
    private List<String> failedConnectors = null;
    
    public AuditSSLWeakMacCheck(AuditService service) {
        
        this.service = service;
        this.good = new ArrayList<String>();
        this.bad = new ArrayList<String>();
        this.skipped = new ArrayList<String>();
    }
    
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception {
        
        this.failedConnectors = new ArrayList<String>();
        
        List<ServerConfiguration> servers = null;
        
        // Licensed services use their own server list; any service other than FTP, FTPS or HTTPS
        // reads the admin server list with no license test.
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
            
            // A server without a root component is passed over, and later servers are still
            // scanned.
            if (config.getRootComponent() == null)
                continue;
            
            processComponents(config.getRootComponent());
        }

        // With no failing listener, including when no server has a root component or any listener,
        // the check passes.
        if (this.failedConnectors.size() > 0) {
            
            checkFailed();
        }
        else
            this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }
    
    private void processComponents(ServerComponent component) throws Exception {
        
        List<ServerComponent> comps = component.getChildren();
        if (comps == null || comps.isEmpty())
            return;
        
        for (ServerComponent comp : comps) {
            
            if (comp instanceof GHTTPSConnector) {
                
                GHTTPSConnector connector = (GHTTPSConnector)comp;
                
                String name = connector.getName();
                
                // An HTTPS connector is judged only when its SSL flag parses as true; an FTP
                // listener is judged through each GFTPSsl child, so one listener can be named once
                // per such child.
                if (Boolean.parseBoolean(connector.getSslEnabled())) {
                    
                    // An empty cipher setting fails without consulting the pick list; otherwise
                    // only the selected target side is checked.
                    if (StringUtilities.isEmpty(connector.getCiphers()))
                        this.failedConnectors.add(name);
                    
                    else if (!verifySslCiphers(connector.getCipherPickList().getTarget()))
                        this.failedConnectors.add(name);
                }
            }
            
            if (comp instanceof GFTPListener) {
                
                GFTPListener listener = (GFTPListener)comp;
                
                String name = listener.getName();
                
                List<ServerComponent> children = listener.getChildren();
                for (ServerComponent child : children) {
                    
                    if (child instanceof GFTPSsl) {
                        
                        GFTPSsl sslComp = (GFTPSsl)child;
                        
                        if (StringUtilities.isEmpty(sslComp.getCiphers()))
                            this.failedConnectors.add(name);
                        
                        else {
                            
                            if (!verifySslCiphers(sslComp.getCipherPickList().getTarget()))
                                this.failedConnectors.add(name);
                        }
                    }
                }
            }
        }
    }
    
    private boolean verifySslCiphers(List<String> value) {
        
        boolean passed = true;
        
        this.good = new ArrayList<String>();
        this.bad = new ArrayList<String>();
        this.skipped = new ArrayList<String>();
        
        for (String cipher : value) {
            
            // The MAC is taken as the text after the last underscore: SSL_RSA_WITH_RC4_128_MD5
            // gives MD5 and fails, while TLS_RSA_WITH_AES_128_CBC_SHA gives SHA and is good. A
            // name with no underscore is skipped and cannot fail the list.
            int pos = cipher.lastIndexOf("_");
            if (pos == -1) {
                
                this.skipped.add(cipher);
                continue;
            }
            
            String algo = cipher.substring(pos + 1, cipher.length());
            // The match is exact and case sensitive, and one MD5 suite fails the list although the
            // loop goes on classifying the rest; an empty list returns true.
            if (algo.equals("MD5")) {
                
                passed = false;
                this.bad.add(cipher);
            }
            else
                this.good.add(cipher);
        }
        
        return passed;
    }

    @Override
    protected void defineSecurityCheck() {
        
        String check = null;
        
        if (this.service == AuditService.ADMIN_SERVER)
            check = "The HTTPS admin server does not use outdated Mac Algorithms.";
        
        else if (this.service == AuditService.FTP_SERVICE)
            check = "Explicit SSL on the FTP service does not use outdated Mac Algorithms.";
        
        else
            check = "The " + this.service.getName() + " does not use outdated Mac Algorithms.";
        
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
        
        // The recommendation lists each failed listener in quotes on its own line, between a
        // service-specific heading and a pointer to the Admin Server Configuration or the Service
        // Manager.
        if (this.service == AuditService.ADMIN_SERVER)
            msg = "Configure the following HTTPS Admin listeners to only select cipher suites that do not use the MD5 Mac Algorithm:\n";
        
        else
            msg = "Configure the following " + this.service.getShortName() + " listeners to only select cipher suites that do not use the MD5 Mac Algorithm:\n";
        
        for (String connectorName : this.failedConnectors)
            msg += "'" + connectorName + "'\n";
        
        if (this.service == AuditService.ADMIN_SERVER)
            msg += "\nThis can be configured in the Admin Server Configuration.";
        
        else
            msg += "\nThis can be configured in the Service Manager.";
        
        this.auditCheck.setRecommendation(msg);
    }
}
