/*
 * Identifies an audit record by entry id plus index id; the one-argument constructor leaves the
 * index id at 0.
 */
package com.evtenia.ga.data.db.auditlog;

public class AuditRecordID {
	
	private long entryId = 0;
	private int indexId = 0;

	public AuditRecordID(long entryId){
		this.entryId = entryId;
	}
	
	public AuditRecordID(long entryId, int indexId){
		this.entryId = entryId;
		this.indexId = indexId;
	}

	public long getEntryId() {
		return entryId;
	}

	public int getIndexId() {
		return indexId;
	}

}
