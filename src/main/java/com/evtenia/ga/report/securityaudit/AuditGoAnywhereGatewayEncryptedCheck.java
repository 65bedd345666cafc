/*
 * Checks that every enabled gateway has SSL turned on for its control channel. Enabled gateways
 * are found by walking the rows of every group, skipping groups with null rows. The first enabled
 * gateway without SSL fails the check at once; no enabled gateway at all makes it not applicable;
 * otherwise it passes. Without the service module license it is not applicable before any gateway
 * is read.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;

public class AuditGoAnywhereGatewayEncryptedCheck extends AbstractAuditCheck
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
        // Records whether any gateway was enabled, so that a list with only disabled gateways is
        // reported as not applicable rather than passed.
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
                    // Disabled gateways never reach this test, so their SSL setting has no effect
                    // on the result.
                    if (!gateway.isSslEnabled())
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
        auditCheck.setSecurityCheck("The control channel between GoAnywhere MFT and GoAnywhere "
                + "Gateway is encrypted using SSL/TLS.");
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
        auditCheck.setRecommendation("Enable SSL in the Control Channel Security section of the "
                + "Gateway Configuration screen in GoAnywhere MFT. You must also enable SSL in "
                + "the Gateway software installation.");
    }
}
