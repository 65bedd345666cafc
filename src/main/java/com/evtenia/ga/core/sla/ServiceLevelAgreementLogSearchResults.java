/*
 * Search result page: the SLA log rows from one query, plus the total count of matches before
 * paging.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;

import java.util.List;

public class ServiceLevelAgreementLogSearchResults extends SearchResults {
		
	public ServiceLevelAgreementLogSearchResults(List<ServiceLevelAgreementLogVO> logs, int totalRecords) {
		this.logs = logs;
		// Assigns the total to the totalRecords field inherited from SearchResults.
		this.totalRecords = totalRecords;		
	}
	
	public List<ServiceLevelAgreementLogVO> getLogs() { return this.logs; }

	private List<ServiceLevelAgreementLogVO> logs = null;
}
