/*
 * Marks the gateway audit check as passed as soon as any gateway in any group reports a
 * connection. It is not applicable when the service module is not licensed, and fails otherwise.
 * Groups whose row list is null are skipped, so a setup with no gateways at all ends in failure.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;

public class AuditGoAnywhereGatewayCheck extends AbstractAuditCheck
{
    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        if (!data.isServiceModuleLicensed())
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        // getGateways is iterated directly, so it must return a list, even an empty one, rather
        // than null.
        for (SystemGatewayGroup group : data.getGateways())
        {
            if (group.getRows() == null)
            {
                continue;
            }
            for (SystemGateway gateway : group.getRows())
            {
                // Connection state decides this result, not isEnabled, which the other gateway
                // checks test. The first connected gateway ends the scan.
                if (gateway.isConnected())
                {
                    auditCheck.setStatus(SecurityAuditStatus.PASSED);
                    return;
                }
            }
        }
        this.checkFailed();
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("GoAnywhere Gateway is enabled to provide a reverse proxy service for inbound connections.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("1.2.1, 1.3.2, 1.3.6, 1.3.7");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Install GoAnywhere Gateway in the DMZ, which will allow ports to be closed "
                + "into the private network and keep sensitive files out of the DMZ. Ensure that GoAnywhere MFT is "
                + "installed in the private (internal) network.");
    }
}
