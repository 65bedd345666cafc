/*
 * Abstract holder of shared audit-log search criteria: a date range, a sort field and direction, a
 * paging window given as first record index plus page size, and a list of domains. There are no
 * setters, so the values are fixed once constructed.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Date;
import java.util.List;

public abstract class SearchConfig {
	/**
	 * These initial values never survive, because the only constructor assigns every field,
	 * including nulls passed in.
	 */
	private Date fromDate = null;
	private Date toDate = null;
	private int firstRecordIndex = 0;
	private int pageSize = 20;
	private String sortField = null;
	private boolean sortDesc = true;
	private List<DomainVO> domains = null;

	public SearchConfig(Date fromDate, Date toDate, String sortField, boolean sortDesc, int firstRecordIndex, int pageSize, List<DomainVO> domains) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.firstRecordIndex = firstRecordIndex;
		this.pageSize = pageSize;
		this.sortDesc = sortDesc;
		this.sortField = sortField;
		this.domains = domains;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public int getFirstRecordIndex() {
		return firstRecordIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getSortField() {
		return sortField;
	}

	public boolean getSortDesc() {
		return sortDesc;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}
}
