package com.evtenia.ga.core.project;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Date;
import java.util.List;

/**
 * Criteria of the completed jobs by project report: the time span and the domains to count.
 */
public class CompletedJobsByProjectRequest {

	private Date fromDate = null;
	private Date toDate = null;
	private List<DomainVO> domains = null;

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}
}
