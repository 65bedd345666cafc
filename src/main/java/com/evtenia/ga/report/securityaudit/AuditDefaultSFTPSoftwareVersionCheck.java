/*
 * Checks that at least one SFTP service shows a customised software version string. For each SFTP
 * service whose root component is an SFTP server, a non-empty version without the default product
 * word, in any letter case, passes the check at once. If none qualifies, including when there are
 * no services, the check fails.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;

public class AuditDefaultSFTPSoftwareVersionCheck extends AbstractAuditCheck
{
    
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception 
    {
       if(!data.isSftpLicensed())
       {
           auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
           return;
       }
       else
       {
           for(ServerConfiguration config : data.getSftpServices())
           {
               ServerComponent rootComponent = config.getRootComponent();
               // Services whose root component is null or not an SFTP server are skipped, since
               // instanceof is false for both.
               if(rootComponent instanceof GSFTPServer)
               {
                   String softwareVersion = ((GSFTPServer) rootComponent).getSoftwareVersion();
                    // The match ignores case: a version such as 'MyServer 2.0' passes, one
                    // containing the default word in any capitalisation does not, and a blank
                    // version never passes.
                    if(!StringUtilities.isEmpty(softwareVersion) && !softwareVersion.toLowerCase().contains("goanywhere"))
                    {
                        auditCheck.setStatus(SecurityAuditStatus.PASSED);
                        return;
                    }                     
               }
           }
           
           // Reached only when no service qualified; a single compliant service is enough for the
           // whole check to pass.
           checkFailed();
           return;
           
       }
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("The SFTP service software version, which is shown after user login, does not contain the default string of \"GoAnywhere\".");        
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("2.1");        
    }
    
    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        String recommendation = "The Software Version for the SFTP service is not specified. Within the Service Manager, specify a value for the Software Version for the SFTP service to show after login. The Software Version should not be left blank or show the word \"GoAnywhere\".";
        auditCheck.setRecommendation(recommendation);        
    }
}
