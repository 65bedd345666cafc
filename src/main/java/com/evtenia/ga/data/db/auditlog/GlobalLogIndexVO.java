/*
 * Holds the attributes of one audit-log entry as a mutable bean. Source, module, event, protocol,
 * transfer type, user type, severity and creation source use the sourcedata enums, and the rest
 * are plain strings, numbers and flags. Nearly every accessor is a get/set pair with no
 * validation, so any value, including null, is stored as given. The exceptions are the
 * constructor, which presets the creation source, and the two name getters, which derive a file
 * name from the matching path and cache it.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalCreationSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexTransferType;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUserType;

public class GlobalLogIndexVO {

    /**
     * Boxed numeric fields like these use null to mean the value was never set.
     */
    private Long primaryId          = null;
    private Integer secondaryId     = null;

    private GlobalIndexSource indexSource   = null;
    private GlobalIndexModule indexModule   = null;
    private GlobalIndexEvent indexEvent     = null;

    private GlobalIndexProtocol protocol        = null;
    private GlobalIndexTransferType indexTransferType = null;
    private GlobalIndexUserType userType    = null;

    /**
     * Primitive, so it reads 0 until set and cannot be null; the same holds for projectId,
     * domainId and jobId, where 0 is both the default and a possible real value.
     */
    private long startTime                  = 0;
    private GlobalIndexSeverity severity    = null; // Optional severity/level assignment
    private String remoteIP                 = null;

    private String username                 = null;
    private Integer userId                  = null;
    private String target                   = null;

    private Long timeTaken                  = null;
    private String sourcePath               = null;
    /**
     * No setter exists, so this is assigned only inside getSourceName; once assigned it stays
     * fixed even if sourcePath later changes.
     */
    private String sourceName               = null; // derived from sourcePath when not set
    private Long sourceSize                 = null;
    /**
     * Likewise assigned only inside getDestinationName and kept once computed.
     */
    private String destinationName          = null; // derived from destinationPath when not set
    private String destinationPath           = null;

    private Long destinationSize                = null;
    private String triggerEventName             = null;
    private String triggerServiceName           = null;
    private int projectId                       = 0;

    private String projectName                  = null;
    private String projectFolder                = null;
    /**
     * Tri-state Boolean: null means the flag was never recorded, which differs from false; the
     * same applies to folderFlag and the two content-scan flags.
     */
    private Boolean multipleFiles               = null;
    private Boolean folderFlag                  = null;

    private int domainId                        = 0;
    private long jobId                          = 0;
    private GlobalCreationSource creationSource = null;
    private String creationName                 = null;

    private String slaName                      = null;
    private String slaSource                    = null;
    private String slaSourceName                = null;

    private String eventStatus                  = null;

    private Boolean contentScanSkipped          = null;
    private Boolean contentScannerUnreachable   = null;

    public GlobalLogIndexVO() {
        // Presets the creation source, so an entry built without an explicit origin is recorded as
        // USER; every other field keeps its declared default.
        this.creationSource = GlobalCreationSource.USER;
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public Integer getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(Integer secondaryId) {
        this.secondaryId = secondaryId;
    }

    public GlobalIndexSource getIndexSource() {
        return indexSource;
    }

    public void setIndexSource(GlobalIndexSource indexSource) {
        this.indexSource = indexSource;
    }

    public GlobalIndexModule getIndexModule() {
        return indexModule;
    }

    public void setIndexModule(GlobalIndexModule indexContent) {
        this.indexModule = indexContent;
    }

    public GlobalIndexEvent getIndexEvent() {
        return indexEvent;
    }

    public void setIndexEvent(GlobalIndexEvent indexEvent) {
        this.indexEvent = indexEvent;
    }

    public GlobalIndexProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(GlobalIndexProtocol protocol) {
        this.protocol = protocol;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public GlobalIndexSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(GlobalIndexSeverity severity) {
        this.severity = severity;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteId) {
        this.remoteIP = remoteId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(Long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Setting the path after getSourceName has run does not refresh the cached name, so set the
     * path before the first read.
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourceName() {
        // Derives the name only when none is cached and StringUtilities.isEmpty does not report
        // the path as empty; otherwise it returns the cached value, or null.
        if (sourceName == null && !StringUtilities.isEmpty(this.sourcePath)) {
            // Backslashes become forward slashes so both separator styles split the same way, e.g.
            // "C:\in\a.txt" becomes "C:/in/a.txt".
            String tmpSrc = this.sourcePath.replace("\\","/");
            // Yields -1 when no separator exists, so index + 1 is 0 and the whole path becomes the
            // name.
            int index = tmpSrc.lastIndexOf("/");

            // Takes everything after the last separator: "C:/in/a.txt" gives "a.txt", and a path
            // ending in "/" gives an empty string, which is cached and returned.
            this.sourceName = tmpSrc.substring(index + 1, tmpSrc.length());
        }

        return sourceName;
    }

    public Long getSourceSize() {
        return sourceSize;
    }

    public void setSourceSize(Long sourceFileSize) {
        this.sourceSize = sourceFileSize;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * As with the source path, getDestinationName ignores a change here once it has cached a name.
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public String getDestinationName() {
        // Same derivation as getSourceName: "/out/b.csv" and "\out\b.csv" both yield "b.csv", and
        // a path with no separator is returned whole.
        if (destinationName == null && !StringUtilities.isEmpty(this.destinationPath)) {
            String tmpDest = this.destinationPath.replace("\\","/");
            int index = tmpDest.lastIndexOf("/");

            this.destinationName = tmpDest.substring(index + 1, tmpDest.length());
        }
        return destinationName;
    }

    public Long getDestinationSize() {
        return destinationSize;
    }

    public void setDestinationSize(Long destinationFileSize) {
        this.destinationSize = destinationFileSize;
    }

    public GlobalIndexTransferType getIndexTransferType() {
        return indexTransferType;
    }

    public void setIndexTransferType(GlobalIndexTransferType indexTransferType) {
        this.indexTransferType = indexTransferType;
    }

    public GlobalIndexUserType getUserType() {
        return userType;
    }

    public void setUserType(GlobalIndexUserType userType) {
        this.userType = userType;
    }

    public String getTriggerEventName() {
        return triggerEventName;
    }

    public void setTriggerEventName(String triggerEventName) {
        this.triggerEventName = triggerEventName;
    }

    public String getTriggerServiceName() {
        return triggerServiceName;
    }

    public void setTriggerServiceName(String triggerServiceName) {
        this.triggerServiceName = triggerServiceName;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectFolder() {
        return projectFolder;
    }

    public void setProjectFolder(String projectFolder) {
        this.projectFolder = projectFolder;
    }

    public Boolean getMultipleFiles() {
        return multipleFiles;
    }

    public void setMultipleFiles(Boolean multipleFiles) {
        this.multipleFiles = multipleFiles;
    }

    public Boolean getFolderFlag() {
        return folderFlag;
    }

    public void setFolderFlag(Boolean folderFlag) {
        this.folderFlag = folderFlag;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public GlobalCreationSource getCreationSource() {
        return creationSource;
    }

    /**
     * Accepts null, which replaces the USER preset set by the constructor.
     */
    public void setCreationSource(GlobalCreationSource creationSource) {
        this.creationSource = creationSource;
    }

    public String getCreationName() {
        return creationName;
    }

    public void setCreationName(String source) {
        this.creationName = source;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getSlaName() {
        return slaName;
    }

    public void setSlaName(String slaName) {
        this.slaName = slaName;
    }

    public String getSlaSource() {
        return slaSource;
    }

    public void setSlaSource(String slaSource) {
        this.slaSource = slaSource;
    }

    public String getSlaSourceName() {
        return slaSourceName;
    }

    public void setSlaSourceName(String slaSourceName) {
        this.slaSourceName = slaSourceName;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Boolean getContentScanSkipped() {
        return contentScanSkipped;
    }

    public void setContentScanSkipped(Boolean contentScanSkipped) {
        this.contentScanSkipped = contentScanSkipped;
    }

    public Boolean getContentScannerUnreachable() {
        return contentScannerUnreachable;
    }

    public void setContentScannerUnreachable(Boolean contentScannerUnreachable) {
        this.contentScannerUnreachable = contentScannerUnreachable;
    }
}
