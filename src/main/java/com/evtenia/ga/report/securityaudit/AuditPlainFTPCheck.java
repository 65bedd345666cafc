/*
 * Checks that every FTP listener enforces encryption on both its control channel and its data
 * channel. execute clears the failed list and returns not applicable without the FTP license.
 * Otherwise it hands the root component of each FTP service configuration to processComponents,
 * which records the names of listeners that do not force SSL. Any recorded name fails the check,
 * and checkFailed lists them, so it depends on the list filled by the latest execute.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPDataConnection;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPListener;

import java.util.ArrayList;
import java.util.List;

public class AuditPlainFTPCheck extends AbstractAuditCheck
{
    /**
     * Created anew by each execute. It holds, in scan order, the names of listeners that fail
     * either the control channel or the data channel test.
     */
    private List<String> failedListeners = null;

    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        failedListeners = new ArrayList<>();
        if (!data.isFtpLicensed())
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        for (ServerConfiguration config : data.getFtpServices())
        {
            if (config.getRootComponent() == null)
            {
                // A configuration without a root component is skipped; the remaining
                // configurations are still scanned.
                continue;
            }
            processComponents(config.getRootComponent());
        }
        if (failedListeners.size() > 0)
        {
            checkFailed();
            return;
        }
        auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }
    
    /**
     * Only direct children of the root component are examined. Each GFTPListener is tested and
     * other component types are skipped.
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
            String name = ((GFTPListener) child).getName();
            // Boolean.parseBoolean returns true only for the text "true" in any letter case, so a
            // null, empty or other value counts as not forcing SSL. For example, "TRUE" passes and
            // "yes" fails.
            boolean enforceControl = Boolean.parseBoolean(((GFTPListener) child).getForceSSL());
            if (!enforceControl)
            {
                failedListeners.add(name);
                // A listener that fails the control channel test is recorded once, and its data
                // connections are not examined.
                continue;
            }
            // Once control channel SSL is forced, each GFTPDataConnection child of the listener is
            // tested the same way. Components of other types under the listener are ignored.
            for (ServerComponent subchild : child.getChildren())
            {
                if (!(subchild instanceof GFTPDataConnection))
                {
                    continue;
                }
                boolean enforceData = Boolean.parseBoolean(((GFTPDataConnection)subchild).getForceSSL());
                if (!enforceData)
                {
                    failedListeners.add(name);
                }
            }
        }
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("FTP protocol is not allowed for inbound connections unless it is encrypted.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("2.2.2, 2.2.3, 4.1");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        // The recommendation lists each recorded name in single quotes on its own line, then a
        // blank line and the remedy text.
        String recommendation = "Standard FTP is enabled and Explicit SSL encryption is not specified for "
                + "the following FTP listeners:\n";
        for (String listenerName : failedListeners)
        {
            recommendation += "'" + listenerName + "'\n";
        }
        recommendation += "\nWithin the Service Manager, the FTP server should be disabled or "
                + "Explicit SSL should be enforced by enabling the 'Force Encrypted Authentication' "
                + "and 'Force Encrypted Data Channels' settings for the FTP Server.";
        auditCheck.setRecommendation(recommendation);
    }
}
