package com.evtenia.ga.core.secureform;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Date;
import java.util.List;

/**
 * Criteria of a search for submitted forms: either by form name, submission time span, submit
 * status and submitter, or by the job that processed the submission; limited to the domains and
 * sorted and paged as asked.
 */
public class PayloadResultSearchRequest {

	private String name = null;
	private Date submitFromDate = null;
	private Date submitToDate = null;
	private List<PayloadSubmitStatus> submitStatuses = null;
	private String createdBy = null;
	/**
	 * The first constructor leaves jobId at 0. The second leaves name, dates, statuses and
	 * createdBy null. These defaults are what set the two kinds of search apart.
	 */
	private long jobId = 0;
	private List<DomainVO> domains = null;
	private String sortColumn = null;
	private String sortOrder = null;
	/**
	 * Offset and page size are stored as given, with no check for negative or zero values.
	 */
	private int offset = 0;
	private int pageSize = 0;

	public PayloadResultSearchRequest(String name, Date submitFromDate, Date submitToDate,
			List<PayloadSubmitStatus> submitStatuses, String createdBy, List<DomainVO> domains, String sortColumn,
			String sortOrder, int offset, int pageSize) {
		this.name = name;
		this.submitFromDate = submitFromDate;
		this.submitToDate = submitToDate;
		// Lists and dates are kept by reference, not copied. A later change by the caller,
		// including to a mutable Date, shows in this request.
		this.submitStatuses = submitStatuses;
		this.createdBy = createdBy;
		this.domains = domains;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		this.offset = offset;
		this.pageSize = pageSize;
	}

	/**
	 * This constructor builds a search by the job that processed the submission. Domains, sorting
	 * and paging still apply.
	 */
	public PayloadResultSearchRequest(long jobId, List<DomainVO> domains, String sortColumn, String sortOrder,
			int offset, int pageSize) {
		this.jobId = jobId;
		this.domains = domains;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		this.offset = offset;
		this.pageSize = pageSize;
	}

	public String getName() {
		return name;
	}

	public Date getSubmitFromDate() {
		return submitFromDate;
	}

	public Date getSubmitToDate() {
		return submitToDate;
	}

	public List<PayloadSubmitStatus> getSubmitStatuses() {
		return submitStatuses;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public long getJobId() {
		return jobId;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public int getOffset() {
		return offset;
	}

	public int getPageSize() {
		return pageSize;
	}
}
