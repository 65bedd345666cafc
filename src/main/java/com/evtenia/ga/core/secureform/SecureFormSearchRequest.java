package com.evtenia.ga.core.secureform;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

/**
 * Holds the filter, paging and sort settings for a form search; the short constructors leave name,
 * statuses, project, paging and sort at null or zero.
 */
public class SecureFormSearchRequest
{
	private String formName = null;

	private String project = null;

	private List<DomainVO> domains = null;

	private int offset = 0;

	/**
	 * Zero is also the value the domain-only constructors leave here, so code reading it must
	 * decide what a page size of zero means.
	 */
	private int pageSize = 0;

	private String[] statuses = null;

	private String sortColumn = null;

	private String sortOrder = null;

	/**
	 * Defaults to true, so only the two-argument constructor can ask for forms to be filtered by
	 * web client access.
	 */
	private boolean ignoreWebClientAccess = true;

	/**
	 * Instantiates a new secure form search request.
	 * 
	 * @param formName_p
	 *            the form name_p
	 * @param domains_p
	 *            the domains_p
	 * @param offset_p
	 *            the offset_p
	 * @param pageSize_p
	 *            the page size_p
	 * @param sortColumn_p
	 *            the sort column_p
	 * @param sortOrder_p
	 *            the sort order_p
	 */
	public SecureFormSearchRequest(String formName_p, String[] statuses_p, String project_p, List<DomainVO> domains_p, int offset_p, int pageSize_p, String sortColumn_p, String sortOrder_p)
	{
		super();
		this.formName = formName_p;
		this.statuses = statuses_p;
		this.project = project_p;
		this.domains = domains_p;
		this.offset = offset_p;
		this.pageSize = pageSize_p;
		this.sortColumn = sortColumn_p;
		this.sortOrder = sortOrder_p;
	}

	/**
	 * Instantiates a new secure form search request.
	 * 
	 * @param domains_p
	 *            the domains_p
	 */
	public SecureFormSearchRequest(List<DomainVO> domains_p)
	{
		super();
		this.domains = domains_p;
	}

	/**
	 * Instantiates a new secure form search request.
	 * 
	 * @param domains_p
	 *            the domains_p
	 * @param ignoreWebClientAccess_p
	 *            flag to ignore the webAccessEnabled
	 */
	public SecureFormSearchRequest(List<DomainVO> domains_p, boolean ignoreWebClientAccess_p)
	{
		super();
		this.domains = domains_p;
		this.ignoreWebClientAccess = ignoreWebClientAccess_p;
	}

	/**
	 * Gets the form name.
	 * 
	 * @return the form name
	 */
	public String getFormName()
	{
		return formName;
	}

	/**
	 * Gets the domains.
	 * 
	 * @return the domains
	 */
	public List<DomainVO> getDomains()
	{
		return domains;
	}

	/**
	 * Gets the offset.
	 * 
	 * @return the offset
	 */
	public int getOffset()
	{
		return offset;
	}

	/**
	 * Sets the offset.
	 * 
	 * @param offset_p
	 *            the new offset
	 */
	public void setOffset(int offset_p)
	{
		this.offset = offset_p;
	}

	/**
	 * Gets the page size.
	 * 
	 * @return the page size
	 */
	public int getPageSize()
	{
		return pageSize;
	}

	/**
	 * Gets the statuses.
	 * 
	 * @return the statuses
	 */
	public String[] getStatuses()
	{
		return statuses;
	}

	/**
	 * Gets the sort column.
	 * 
	 * @return the sort column
	 */
	public String getSortColumn()
	{
		return sortColumn;
	}

	/**
	 * Gets the sort order.
	 * 
	 * @return the sort order
	 */
	public String getSortOrder()
	{
		return sortOrder;
	}

	/**
	 * Gets the project.
	 * 
	 * @return the project
	 */
	public String getProject()
	{
		return project;
	}

	/**
	 * @return the ignoreWebClientAccess
	 */
	public boolean isIgnoreWebClientAccess() {
		return ignoreWebClientAccess;
	}
}
