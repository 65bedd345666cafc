/*
 * Requires that every enabled gateway has a non-empty shared secret. The rows of each gateway
 * group are scanned, skipping groups with null rows. The first enabled gateway whose secret
 * StringUtilities.isEmpty reports as empty fails the check immediately. The result is not
 * applicable if no gateway is enabled or the service module is not licensed; otherwise the check
 * passes.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.gofast.common.StringUtilities;

public class AuditGoAnywhereGatewaySharedSecretCheck extends AbstractAuditCheck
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
        // Set by any enabled gateway, so that a setup with only disabled gateways is not reported
        // as passed.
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
                    // Only the presence of a secret is tested, not its length or content. Disabled
                    // gateways are skipped even when they have no secret.
                    if (StringUtilities.isEmpty(gateway.getSharedSecret()))
                    {
                        this.checkFailed();
                        return;
                    }
                }
            }
        }
        if (!anyEnabled)
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("A Shared Secret is used to establish trust between GoAnywhere MFT "
                + "and GoAnywhere Gateway.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("2.2.3");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Specify a Shared Secret in the Gateway Configuration within GoAnywhere MFT. "
                + "This same Shared Secret must also be specified in the Gateway software installation.");
    }
}
