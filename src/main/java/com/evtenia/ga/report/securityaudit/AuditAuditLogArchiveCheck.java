/*
 * Checks that the audit logs of each licensed module are either kept at least 365 days or archived
 * before purging. execute rebuilds badLogs with a label for each log that breaks the rule. It then
 * passes, or calls checkFailed, which lists those labels in the recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AuditAuditLogArchiveCheck extends AbstractAuditCheck
{
    /**
     * Labels from the latest execute; null until execute runs, so calling checkFailed first would
     * throw NullPointerException in its loop.
     */
    public List<String> badLogs = null;
    
    @Override
    public void execute(UserSession session, SecurityAuditData data) throws Exception 
    {
        badLogs = new ArrayList<String>();       
        LogManagerSettings logSettings = LogManagerSettings.getInstance();
        
        if(data.isGoDriveLicensed())
        {
            // A log is flagged only when both conditions hold: 180 days with archiving off is
            // flagged, but 180 days with archiving on, or 400 days without it, is not.
            if(logSettings.getDaysToKeepGoDriveAuditLogs() < 365 && !logSettings.isGodriveArchive())
                badLogs.add("GoDrive Audit Logs");
        }
        
        if(data.isSftpLicensed())
        {
            if(LogManagerSettings.getInstance().getSftpDaysToKeepAuditLogs() < 365 && !logSettings.isSftpArchive())
                badLogs.add("SFTP Audit Logs");
        }
        
        if(data.isFtpLicensed())
        {
            if(LogManagerSettings.getInstance().getFtpDaysToKeepAuditLogs() < 365 && !logSettings.isFtpArchive())
               badLogs.add("FTP Audit Logs");
        }
        
        if(data.isFtpsLicensed())
        {
            if(LogManagerSettings.getInstance().getFtpsDaysToKeepAuditLogs() < 365 && !logSettings.isFtpsArchive())
                badLogs.add("FTPS Audit Logs");
        }
        
        if(data.isAs2Licensed())
        {
            if(LogManagerSettings.getInstance().getAs2DaysToKeepAuditLogs() < 365 && !logSettings.isAs2Archive())
                badLogs.add("AS2 Audit Logs");
        }
        
        if(data.isHttpsLicensed())
        {
            if(LogManagerSettings.getInstance().getHttpsDaysToKeepAuditLogs() < 365 && !logSettings.isHttpsArchive())
                badLogs.add("HTTPS Audit Logs");
        }
        
        // Trigger logs apply when any of the five protocol modules is licensed, and no archive
        // flag is read, so they pass only with 365 or more days.
        if(data.isHttpsLicensed() || data.isFtpsLicensed() || data.isFtpLicensed() || data.isSftpLicensed() || data.isAs2Licensed())
        {
            if(LogManagerSettings.getInstance().getTriggerDaysToKeepLogs() < 365)
                badLogs.add("Trigger Logs");
        }
        
        if(data.isWorkflowsLicensed())
        {
            if(LogManagerSettings.getInstance().getDaysToKeepJobFileLogs() < 365 && !logSettings.isJobFileArchive())
                badLogs.add("Job File Audit Logs");
        }
        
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
        auditCheck.setSecurityCheck("Audit Trails are archived to disk if they are purged within 1 year.");
    }

    @Override
    protected void definePCISection()
    {
        auditCheck.setPciSection("10.7");        
    }
    
    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        // Each label goes on its own line in single quotes, e.g. 'SFTP Audit Logs'.
        String recommendation = "Within the Log Settings, configure the following Audit Logs to enable archiving or do not purge within 365 days:\n";
        
        for(String badLog : badLogs)        
            recommendation += "'" + badLog + "'\n";
        
        auditCheck.setRecommendation(recommendation);
    }
}
