/*
 * Identifies an indexed log record by its kind and numeric id.
 */
package com.evtenia.ga.data.db.auditlog;

public interface IndexLogVO 
{
	IndexLogType getIndexLogType();
	long getIndexLogId();
}
