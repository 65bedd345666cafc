/*
 * Carries the outcome of a log purge: a purged-entry count and two archive file paths. Until the
 * setters are called, the count reads zero and the paths read null.
 */
package com.evtenia.ga.ui.admin.logs;

public class AdminLogPurgeResponse {
    int logPurgeCount = 0;
    String logArchiveFilePath = null;
    String detailArchiveFilePath = null;

    public int getLogPurgeCount() {
        return logPurgeCount;
    }
    public void setLogPurgeCount(int logPurgeCount) {
        this.logPurgeCount = logPurgeCount;
    }
    public String getLogArchiveFilePath() {
        return logArchiveFilePath;
    }
    public void setLogArchiveFilePath(String logArchiveFilePath) {
        this.logArchiveFilePath = logArchiveFilePath;
    }
    public String getDetailArchiveFilePath() {
        return detailArchiveFilePath;
    }
    public void setDetailArchiveFilePath(String detailArchiveFilePath) {
        this.detailArchiveFilePath = detailArchiveFilePath;
    }
}
