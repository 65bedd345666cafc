/*
 * Checks that each licensed module keeps its audit logs at least 90 days before purging, whether
 * or not archiving is on. execute rebuilds badLogs with a label for every log under the limit. It
 * then passes, or hands the list to checkFailed for the recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AuditAuditLogPurgeCheck extends AbstractAuditCheck {
    
    /**
     * Replaced on every execute; checkFailed loops over it, so it must run after execute.
     */
    public List<String> badLogs = null;
    
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception 
    {
        badLogs = new ArrayList<String>();
        
        if(data.isGoDriveLicensed())
        {
            // The comparison is strict: 89 days is flagged, 90 days passes.
            if(LogManagerSettings.getInstance().getDaysToKeepGoDriveAuditLogs() < 90)
               badLogs.add("GoDrive Audit Logs");
        }
        
        if(data.isSftpLicensed())
        {
            if(LogManagerSettings.getInstance().getSftpDaysToKeepAuditLogs() < 90)
               badLogs.add("SFTP Audit Logs");
        }
        
        if(data.isFtpLicensed())
        {
            if(LogManagerSettings.getInstance().getFtpDaysToKeepAuditLogs() < 90)
               badLogs.add("FTP Audit Logs");
        }
        
        if(data.isFtpsLicensed())
        {
            if(LogManagerSettings.getInstance().getFtpsDaysToKeepAuditLogs() < 90)
                badLogs.add("FTPS Audit Logs");
        }
        
        if(data.isAs2Licensed())
        {
            if(LogManagerSettings.getInstance().getAs2DaysToKeepAuditLogs() < 90)
                badLogs.add("AS2 Audit Logs");
        }
        
        if(data.isHttpsLicensed())
        {
            if(LogManagerSettings.getInstance().getHttpsDaysToKeepAuditLogs() < 90)
                badLogs.add("HTTPS Audit Logs");
        }
        
        // Trigger logs count whenever any of the HTTPS, FTPS, FTP, SFTP or AS2 modules is
        // licensed, but not for GoDrive or workflows alone.
        if(data.isHttpsLicensed() || data.isFtpsLicensed() || data.isFtpLicensed() || data.isSftpLicensed() || data.isAs2Licensed())
        {
            if(LogManagerSettings.getInstance().getTriggerDaysToKeepLogs() < 90)
                badLogs.add("Trigger Logs");
        }
        
        if(data.isWorkflowsLicensed())
        {
            if(LogManagerSettings.getInstance().getDaysToKeepJobFileLogs() < 90)
                badLogs.add("Job File Audit Logs");
        }
                
        // An empty list means every applicable log meets the limit, which includes the case where
        // no module is licensed at all.
        if(badLogs.size() > 0)
        {
            checkFailed();
            return;
        }           
        else
            auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }

    @Override
    protected void defineSecurityCheck()
    {
        auditCheck.setSecurityCheck("At least 3 months of Audit Trails are immediately available for analysis.");    
    }

    @Override
    protected void definePCISection() {
        auditCheck.setPciSection("10.7");
    }
    
    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        String recommendation = "Within the Log Settings, configure the following Audit Logs to not purge within 90 days:\n";
        
        for(String badLog : badLogs)        
            recommendation += "'" + badLog + "'\n";
             
        auditCheck.setRecommendation(recommendation);        
    }
}
