/*
 * Loads the public and secret key ring files named in the current PGP preferences, resolving each
 * configured path to a file first. The check fails at the first expired key found among all ring
 * entries and passes otherwise. No license test applies, and a key ring with no entries passes.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;

import java.io.File;
import java.util.List;

public class AuditOpenPGPExpiredKeyCheck extends AbstractAuditCheck
{

    @Override
    public void execute(UserSession userSession, SecurityAuditData data)
            throws Exception
    {
        PGPPreferences keyPgpOption = PGPPreferences.getCurrentPreferences();
        File pubringFile = GAFileUtilities.resolveFile(keyPgpOption.getPubring());
        File secringFile = GAFileUtilities.resolveFile(keyPgpOption.getSecring());
        KeyRing keyRing = new KeyRing(new BasicBaseFile(pubringFile), new BasicBaseFile(secringFile));
        // The double cast retypes the raw entry list without any runtime check, so every entry
        // must really be an OpenPGPKeyEntry or the loop throws ClassCastException.
        List<OpenPGPKeyEntry> allKeys = (List<OpenPGPKeyEntry>) (List) keyRing.getAllEntries(false);
        for (OpenPGPKeyEntry key : allKeys)
        {
            if (key.isExpired())
            {
                this.checkFailed();
                return;
            }
        }
        auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("All PGP keys are current.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("3.6.5");
    }

    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        auditCheck.setRecommendation("One or more PGP keys are expired. Use the PGP Key Manager to remove or replace any expired keys.");
    }
}
