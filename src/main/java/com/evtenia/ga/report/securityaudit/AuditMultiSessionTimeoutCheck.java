/*
 * Audits the idle timeout of FTP or FTPS listeners, choosing which service set to read from the
 * AuditService given to the constructor. execute resets the failed-listener list, gets the
 * configurations of the licensed service and passes each root component to processComponents.
 * processComponents records the name of every direct child listener whose idle timeout exceeds 900
 * seconds. Any recorded name fails the check, and checkFailed lists those names, so it relies on
 * the list filled by the latest execute; an unlicensed service is not applicable.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPListener;

import java.util.ArrayList;
import java.util.List;

public class AuditMultiSessionTimeoutCheck extends AbstractAuditCheck
{
    /**
     * Fixed at construction. It selects the license flag and configuration list in execute, and
     * the service names used in the check and recommendation text.
     */
    private AuditService service = null;
    /**
     * Rebuilt at the start of each execute, so names from an earlier run do not carry over.
     * checkFailed iterates it, so execute must have filled it first.
     */
    private List<String> failedConnectors = null;
    
    public AuditMultiSessionTimeoutCheck(AuditService service)
    {
        this.service = service;
    }

    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        List<ServerConfiguration> services;
        failedConnectors = new ArrayList<>();
        if (service == AuditService.FTP_SERVICE)
        {
           if (!data.isFtpLicensed())
           {
                auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                return;
            }                        
            services = data.getFtpServices();
        }
        else if (service == AuditService.FTPS_SERVICE)
        {
            if (!data.isFtpsLicensed())
            {
                auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
                return;
            }
            services = data.getFtpsServices();
        }
        else
        {
            return;
        }
        for (ServerConfiguration configuration : services)
        {
            // A configuration without a root component is skipped; the remaining
            // configurations are still scanned.
            if (configuration.getRootComponent() == null)
            {
                continue;
            }
            processComponents(configuration.getRootComponent());
        }
        if (failedConnectors.size() > 0)
        {
            checkFailed();
            return;
        }
        auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }
    
    /**
     * Only the direct children of the given component are examined, so listeners nested deeper are
     * not visited. Each GFTPListener child has its idle timeout text read, and other component
     * types are skipped.
     */
    private void processComponents(ServerComponent component) throws Exception
    {
        List<ServerComponent> children = component.getChildren();
        if ((children == null) || (children.isEmpty()))
        {
            return;
        }
        for (ServerComponent child : children)
        {
            if (!(child instanceof GFTPListener))
            {
                    continue;
            }
            String name = ((GFTPListener)child).getName();
            String idleTimeoutVal = ((GFTPListener)child).getIdleTimeout();
            // Example: an empty value counts as 300 and passes, "900" passes, and "901" is
            // recorded. A non-numeric string makes Integer.parseInt throw NumberFormatException,
            // which propagates out of execute.
            int idleTimeout = 300;
            if (!StringUtilities.isEmpty(idleTimeoutVal))
            {
                idleTimeout = Integer.parseInt(idleTimeoutVal);
            }
            if (idleTimeout > 900) // > 15 minutes
            {
                failedConnectors.add(name);
            }
        }
    }

    @Override
    protected void defineSecurityCheck()
    {
        String securityCheck = "The " + service.getName() + " requires a user to "
                + "re-authenticate if the session has been idle for more than 15 minutes.";
        auditCheck.setSecurityCheck(securityCheck);
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("8.1.8");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        // Each recorded listener name is appended in single quotes on its own line, in scan order.
        // For example, listeners A and B add 'A' and 'B' on two lines after the heading sentence.
        String recommendation = "Within the Service Manager, configure the following " + service.getShortName()
                + " listeners to change the 'Idle Timeout' setting to 900 seconds or less:\n";
        for (String listenerName : failedConnectors)
        {
            recommendation += "'" + listenerName + "'\n";
        }
        auditCheck.setRecommendation(recommendation);
    }
}
