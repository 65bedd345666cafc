/*
 * Holds the result of a purge of service level agreement logs: how many entries were removed and
 * the path of the archive file, which start at 0 and null.
 */
package com.evtenia.ga.ui.admin.logs;

public class ServiceLevelAgreementLogPurgeResponse
{
    int logPurgeCount = 0;
    String logArchiveFilePath = null;

    public int getLogPurgeCount()
    {
        return logPurgeCount;
    }

    public void setLogPurgeCount(int logPurgeCount)
    {
        this.logPurgeCount = logPurgeCount;
    }

    public String getLogArchiveFilePath()
    {
        return logArchiveFilePath;
    }

    public void setLogArchiveFilePath(String logArchiveFile)
    {
        this.logArchiveFilePath = logArchiveFile;
    }
}
