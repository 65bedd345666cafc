/*
 * Carries the filter, paging and sort criteria for payload searches passed to
 * SecureFormAPI.getPayloads and getPayloadCount. Each constructor sets one combination of
 * criteria, and fields it does not touch stay null, or 0 for offset, numRecords and jobId. Only
 * jobId can change after construction, through setJobId.
 */
package com.evtenia.ga.core.secureform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayloadSearchRequest
{
	private List<Integer>			formIds = null;
	private String					createdBy = null;
	private PayloadStatus			status = null;
	private Date					submitFromDate = null;
	private Date					submitToDate = null;
	private int						offset = 0;
	private int						numRecords = 0;
	private String					sortColumn = null;
	private String					sortOrder = null;
	private List<PayloadSubmitStatus> submitStatuses = null;
	private String					formName = null;
	private long					jobId = 0;
	
	/**
	 * Same criteria as the ten-argument constructor minus the submit date range, which stays null.
	 */
	public PayloadSearchRequest (String createdBy, PayloadStatus status,
		List<PayloadSubmitStatus> submitStatuses, int offset, int numRecords,
		String sortColumn, String sortOrder, List<Integer> formIds)
	{
		this.createdBy = createdBy;
		this.status = status;
		this.submitStatuses = submitStatuses;
		this.offset = offset;
		this.numRecords = numRecords;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
		// Lists are stored as given, not copied, so later changes by the caller show through the
		// getters.
		this.formIds = formIds;
	}
	
	public PayloadSearchRequest (int formId, PayloadStatus status)
	{
		// Wraps the single form id in a one-element list so getFormIds has the same shape as in
		// the other constructors.
		formIds = new ArrayList<Integer> (1);
		
		formIds.add (formId);
		this.status = status;
	}
	
	/**
	 * Selects by job id with sorting only; formIds, status and paging are left unset.
	 */
	public PayloadSearchRequest (long jobId, String sortColumn, String sortOrder)
	{
		this.jobId = jobId;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public PayloadSearchRequest (List<Integer> formIds, String createdBy,
		PayloadStatus status, List<PayloadSubmitStatus> submitStatuses,
		Date submitFromDate, Date submitToDate, int offset, int numRecords,
		String sortColumn, String sortOrder)
	{
		this.formIds = formIds;
		this.createdBy = createdBy;
		this.status = status;
		this.submitStatuses = submitStatuses;
		this.submitFromDate = submitFromDate;
		this.submitToDate = submitToDate;
		this.offset = offset;
		this.numRecords = numRecords;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}

	public PayloadSearchRequest (PayloadStatus status, Date submitToDate)
	{
		// Fixed ascending order on the submitted_on column; only the status and the upper submit
		// date bound come from the caller.
		this.sortOrder = "asc";
		this.sortColumn = "submitted_on";
		this.status = status;
		this.submitToDate = submitToDate;
	}

	public List<Integer> getFormIds ()
	{
		return (formIds);
	}

	public String getCreatedBy ()
	{
		return (createdBy);
	}

	public PayloadStatus getStatus ()
	{
		return (status);
	}
	
	public List<PayloadSubmitStatus> getSubmitStatuses ()
	{
		return (submitStatuses);
	}

	public int getOffset ()
	{
		return (offset);
	}

	public int getNumRecords ()
	{
		return (numRecords);
	}

	public String getSortColumn ()
	{
		return (sortColumn);
	}

	public String getSortOrder ()
	{
		return (sortOrder);
	}

	public Date getSubmitFromDate ()
	{
		return (submitFromDate);
	}

	public Date getSubmitToDate ()
	{
		return (submitToDate);
	}

	public String getFormName ()
	{
		return (formName);
	}
	
	public long getJobId ()
	{
		return (jobId);
	}
	
	public void setJobId (long jobId)
	{
		this.jobId = jobId;
	}
}
