/*
 * Pairs one page of audit log records with the total number of matching records, so a caller can
 * page without counting again.
 */
package com.evtenia.ga.core.auditlog;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.ga.core.common.SearchResults;

import java.util.List;

public class AuditLogSearchResults extends SearchResults {
	private List<AuditLogVO> auditLogs = null;

	public AuditLogSearchResults(List<AuditLogVO> auditLogs, int totalRecords) {
		super();
		this.auditLogs = auditLogs;
		// totalRecords is an inherited field. It holds the full match count, not the size of
		// auditLogs.
		this.totalRecords = totalRecords;
	}
	
	public List<AuditLogVO> getAuditLogs() {
		return(auditLogs);
	}

}
