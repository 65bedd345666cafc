/*
 * Checks that idle sessions time out within 900 seconds, the 15 minutes named in the check text,
 * for the admin server, the HTTPS service or the SFTP servers, depending on the service given to
 * the constructor. execute reads the timeout source for that service and either sets PASSED or
 * calls checkFailed; the HTTPS and SFTP branches first return NOT_APPLICABLE when unlicensed.
 * defineSecurityCheck and checkFailed switch on the same service to choose their wording. Any
 * other service yields NOT_APPLICABLE with empty texts.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;

import java.util.List;

public class AuditSingleSessionTimeoutCheck extends AbstractAuditCheck {

    private AuditService service = null;
    
    public AuditSingleSessionTimeoutCheck(AuditService service) {
        
        this.service = service;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void execute(UserSession session, SecurityAuditData data) throws Exception {
        
        switch (this.service) {
        
            case ADMIN_SERVER:
                
                // A value of exactly 900 passes and 901 fails; the recommendation text gives this
                // limit in seconds.
                int timeout = SettingsAPI.getAdminSecuritySettings().getSessionTimeout();
                if (timeout <= 900)
                    this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
                else
                    checkFailed();
                return;
        
            case HTTPS_SERVICE:
                
                if (!data.isHttpsLicensed()) {
                    
                    this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                    return;
                }
                
                GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
                
                // timeout was declared in the ADMIN_SERVER case; the switch body shares one scope,
                // so this case and the SFTP case assign it before reading it.
                timeout = settings.getSessionTimeout();
                if (timeout <= 900)
                    this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
                else
                    checkFailed();
                return;

            case SFTP_SERVICE:
                
                if (!data.isSftpLicensed()) {
                    
                    this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                    return;
                }
                
                List<ServerConfiguration> servers = data.getSftpServices();
        
                boolean passed = true;
                
                // Only roots that are GSFTPServer instances are judged; the first one over 900
                // ends the loop and fails the check, and an empty server list passes.
                for (ServerConfiguration config : servers) {
                
                    // A server without a root component is skipped, and the rest are still
                    // checked.
                    if (config.getRootComponent() == null)
                        continue;
                
                    ServerComponent comp = config.getRootComponent();
                    if (!(comp instanceof GSFTPServer))
                        continue;
                
                    // A missing or empty idle timeout counts as 0 and passes; a non-numeric value
                    // makes Integer.parseInt throw NumberFormatException, which leaves execute
                    // through its throws clause.
                    timeout = 0;
                    String value = ((GSFTPServer)comp).getIdleTimeout();
                    if (!StringUtilities.isEmpty(value))
                        timeout = Integer.parseInt(value);
                
                    if (timeout > 900) {
                    
                        passed = false;
                        break;
                    }
                }
                
                if (passed)
                    this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
                else
                    checkFailed();
                return;
                
            // Services with no timeout source here are not applicable; defineSecurityCheck and
            // checkFailed give them empty texts.
            default:
                this.auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                return;
        }
    }

    @Override
    protected void defineSecurityCheck() {
        
        String check = null;
        
        switch (this.service) {
        
            case ADMIN_SERVER:
            
                check = "The HTTPS admin server requires a user to re-authenticate if the session has been idle for more than 15 minutes.";
                break;
        
            case HTTPS_SERVICE:
            
                check = "The HTTPS/AS2/AS4 service requires a user to re-authenticate if the session has been idle for more than 15 minutes.";
                break;
                
            case SFTP_SERVICE:
            
                check = "The SFTP service requires a user to re-authenticate if the session has been idle for more than 15 minutes.";
                break;
                
            default:
            
                check = "";
                break;
        }
        
        this.auditCheck.setSecurityCheck(check);
    }

    @Override
    protected void definePCISection() {
        
        this.auditCheck.setPciSection("8.1.8");
    }

    @Override
    public void checkFailed() {
        
        this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
        
        String msg = "";
        
        // The recommendation names the setting and where to change it for each service; for any
        // other service it stays empty.
        switch (this.service) {
        
            case ADMIN_SERVER:
            
                msg += "Change the 'Session Timeout' to 900 seconds or less in the Admin Security Settings.";
                break;
        
            case HTTPS_SERVICE:
            
                msg += "Change the HTTPS general preference of 'Session Timeout' to 900 seconds or less in the Service Manager.";
                break;
                
            case SFTP_SERVICE:
            
                msg += "Within the Service Manager, configure the SFTP server to change the 'Idle Timeout' setting to 900 seconds or less.";
                break;
                
            default:
                
                break;
        }
        
        this.auditCheck.setRecommendation(msg);
    }
}
