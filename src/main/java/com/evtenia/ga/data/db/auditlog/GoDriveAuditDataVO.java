/*
 * Carries one stored GoDrive audit row: its id, index, start time, per-index flags, global index
 * status and raw event bytes. It implements IndexLogVO, so it can be passed wherever a generic
 * index log is expected, identified by entryId and IndexLogType.GODRIVE.
 */
package com.evtenia.ga.data.db.auditlog;

import java.sql.Timestamp;

public class GoDriveAuditDataVO implements IndexLogVO {
    private long entryId = 0;
    private int entryIndex = 0;
    private Timestamp startTime = null;
    private boolean indexedGoDrive = false;
    private boolean failedGoDrive = false;
    /**
     * Starts as NOT_INDEXED and keeps that status until setGlobalIndexStatus is called.
     */
    private AuditLogIndexStatus globalIndexStatus = AuditLogIndexStatus.NOT_INDEXED;

    /**
     * Opaque payload; the getter and setter hand over this same array without copying, so both
     * sides share any change to its contents.
     */
    private byte[] eventLogData = null;

    public GoDriveAuditDataVO() {
    }

    public long getEntryId() {
        return this.entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public int getEntryIndex() {
        return this.entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public Timestamp getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Timestamp val) {
        this.startTime = val;
    }

    public boolean isIndexedGoDrive() {
        return this.indexedGoDrive;
    }

    public void setIndexedGoDrive(boolean indexedGoDrive) {
        this.indexedGoDrive = indexedGoDrive;
    }

    public boolean isFailedGoDrive() {
        return this.failedGoDrive;
    }

    public void setFailedGoDrive(boolean failedGoDrive) {
        this.failedGoDrive = failedGoDrive;
    }

    public AuditLogIndexStatus getGlobalIndexStatus() {
        return globalIndexStatus;
    }

    public void setGlobalIndexStatus(AuditLogIndexStatus globalIndexStatus) {
        this.globalIndexStatus = globalIndexStatus;
    }

    public byte[] getEventLogData() {
        return this.eventLogData;
    }

    public void setEventLogData(byte[] eventLogData) {
        this.eventLogData = eventLogData;
    }

    @Override
    public long getIndexLogId() {
        return entryId;
    }

    @Override
    public IndexLogType getIndexLogType() {
        return IndexLogType.GODRIVE;
    }
}
