/*
 * Passes when the volume returned by the volume cache for its current volume id has space limiting
 * turned on, and fails through checkFailed when it does not. It is not applicable when
 * isGoDriveLicensed is false.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveVolumeCache;

public class AuditGoDriveDiskLimitsCheck extends AbstractAuditCheck
{
    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        if (!data.isGoDriveLicensed())
        {
            auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
            return;
        }
        // Only the current volume is inspected. Its limit-space flag alone decides the result; no
        // configured maximum size is compared against anything.
        boolean limitSpace = GoDriveVolumeCache.getInstance().getVolume(GoDriveVolumeCache.getInstance()
                .getCurrentVolumeId()).isLimitSpace();
        if (limitSpace)
        {
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
            return;
        }
        this.checkFailed();
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("An overall disk quota is specified for GoDrive.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("3.1");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("Enable 'Limit Disk Space' and then specify 'Maximum Disk Space' "
                + "within GoDrive Settings.");
    }
}
