/*
 * Passes when the global gateway IP filter setting is on, provided at least one gateway is
 * enabled. It is not applicable without the service module license or without any enabled gateway.
 * The filter flag is read once from the shared gateway settings, not from each gateway, and a
 * disabled filter is reported by checkFailed as a warning rather than FAILED.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.ga.core.settings.SettingsAPI;

public class AuditGoAnywhereGatewayIpFilterCheck extends AbstractAuditCheck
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
        // The loop only looks for an enabled gateway and keeps scanning after finding one. No
        // gateway property other than isEnabled is read.
        boolean anyEnabled = false;
        for (SystemGatewayGroup group : data.getGateways())
        {
            if (group.getRows() == null)
            {
                continue;
            }
            for (SystemGateway gateway : group.getRows())
            {
                if (gateway.isEnabled())
                {
                    anyEnabled = true;
                }
            }
        }
        if (!anyEnabled)
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        if (!SettingsAPI.getGatewaySettings().isIpFilterEnabled())
        {
            this.checkFailed();
            return;
        }
        auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("IP Filtering is enabled to be performed in the GoAnywhere Gateway.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("6.6");
    }

    @Override
    public void checkFailed()
    {
        // A disabled IP filter yields WARNING status, unlike the FAILED status set by the other
        // gateway checks.
        auditCheck.setStatus(SecurityAuditStatus.WARNING);
        auditCheck.setRecommendation("Enable the \u0091Gateway IP Filter\u0092 setting in the Gateway Manager.");
    }
}
