/*
 * Supplies pages of submitted-form results to a lazily loading table, either from a basic search
 * (form name, creator, submit statuses, date range) or from a single job number, chosen by which
 * constructor built it. Each load call first writes the requested sort column, order and page size
 * into the user's submitted-forms preferences. It then builds a PayloadResultSearchRequest limited
 * to the admin's selected domains and asks SecureFormAPI for the total count and, only if that is
 * positive, for the page of results. Results are wrapped as PayloadUI rows, and the count becomes
 * the table's row count.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.SecureFormsSubmittedPreferences;
import com.evtenia.ga.core.secureform.PayloadResultSearchRequest;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.PayloadSubmitStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.data.db.secureform.PayloadResultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazy loading data model for the submitted forms table.
 * 
 */
public class SubmittedFormsDataModel extends LazyDataModel<PayloadUI>
{
	private static final long serialVersionUID = 3298959265715942553L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SubmittedFormsDataModel.class);
	private String formName = null;
	private String createdBy = null;
	private List<PayloadSubmitStatus> submitStatuses = null;
	private Date submittedFrom = null;
	private Date submittedTo = null;
	private Comparator<PayloadUI> formNameComparator = null;
	private SecureFormsSubmittedPreferences preferences = null;
	/**
	 * Only read when basicSearch is false.
	 */
	private long jobNumber = 0l;
	/**
	 * Set by whichever constructor is used; load picks the shape of the search request from it.
	 */
	private boolean basicSearch = false;

	/**
	 * Constructor for the basic search.
	 * 
	 * @param formName The form name to search for.
	 * @param createdBy The creator to search for.
	 * @param payloadStatus The payload status.
	 * @param statuses The submit status codes to search for.
	 * @param submittedFrom The earliest submit date.
	 * @param submittedTo The latest submit date.
	 */
	public SubmittedFormsDataModel(String formName, String createdBy, PayloadStatus payloadStatus, String[] statuses, Date submittedFrom, Date submittedTo)
	{
		this.formName = formName;
		this.createdBy = createdBy;
		// statuses must not be null, since its length sizes the list; each code is parsed in
		// order, so a repeated code gives a repeated entry.
		this.submitStatuses = new ArrayList<PayloadSubmitStatus>(statuses.length);
		for (String status : statuses)
		{
			PayloadSubmitStatus parseValue = PayloadSubmitStatus.parse(status);
			this.submitStatuses.add(parseValue);
		}
		this.preferences = AdminClientUIUtilities.getUserPreferences().getSecureFormSubmittedPreferences();
		this.submittedFrom = submittedFrom;
		this.submittedTo = submittedTo;
		// Used only when the sort column is the form id, to order the page's rows by form name.
		this.formNameComparator = new Comparator<PayloadUI>()
		{
			@Override
			public int compare(PayloadUI o1, PayloadUI o2)
			{
				return o1.getFormName().compareTo(o2.getFormName());
			}
		};
		this.basicSearch = true;
	}
	
	/**
	 * Constructor for the job number search.
	 * 
	 * @param jobNumber The job number to search for.
	 */
	public SubmittedFormsDataModel(long jobNumber)
	{
		this.jobNumber = jobNumber;
		this.preferences = AdminClientUIUtilities.getUserPreferences().getSecureFormSubmittedPreferences();
		this.basicSearch = false;
	}


	/**
	 * first is the offset of the page's first row and pageSize its length; the filter map is
	 * ignored.
	 */
	public List<PayloadUI> load(int first, int pageSize, String requestedSortColumn, SortOrder order, Map<String, Object> filterNotUsed)
	{
		String sortColumn = requestedSortColumn;
		// The literal "sortColumn" means no column was picked, so the saved preference is used;
		// the result is written back so later pages and visits keep it.
		if (sortColumn.equals("sortColumn"))
		{
			sortColumn = preferences.getSortColumnElement();
		}
		preferences.setSortColumnElement(sortColumn);

		String sortOrder = null;
		// Any order other than descending, including unsorted, maps to "asc".
		if (SortOrder.DESCENDING.equals(order))
		{
			sortOrder = "desc";
		}
		else
		{
			sortOrder = "asc";
		}
		preferences.setSortOrderElement(sortOrder);
		preferences.setPageSizeElement(pageSize);

		List<com.evtenia.ga.data.db.domain.DomainVO> selectedDomains = AdminClientUIUtilities.getSelectedDomains();
		List<PayloadResultVO> results = null;
		List<PayloadUI> payloads = null;
		
		PayloadResultSearchRequest request = null;
		
		if (basicSearch)
		{
			request = new PayloadResultSearchRequest(formName, submittedFrom, submittedTo, submitStatuses, createdBy, selectedDomains, sortColumn, sortOrder, first, pageSize);
		}
		else
		{
			request = new PayloadResultSearchRequest(jobNumber, selectedDomains, sortColumn, sortOrder, first, pageSize);
		}
		
		int count = 0;
		
		results = new ArrayList<PayloadResultVO>();
		payloads = new ArrayList<PayloadUI>();
		try
		{
			count = SecureFormAPI.getPayloadResultCount(request);
			// When nothing matches, the results query is skipped and an empty list is returned; if
			// the count query throws, count stays 0 and the table shows no rows.
			if (count > 0)
			{
				payloads = new ArrayList<PayloadUI>();
				results = SecureFormAPI.getPayloadResults(request);
				
				for (PayloadResultVO payloadResult : results)
				{
					PayloadUI payload = new PayloadUI(payloadResult.getPayload(), payloadResult.getSecureForm());
					payloads.add(payload);
				}
				
				// sorting by form name is done in memory
				if (sortColumn.equals("sf_id"))
				{
					// Example: rows for forms B, A, C become A, B, C, or C, B, A for descending;
					// the reordering applies to the rows fetched for this page.
					Collections.sort(payloads, formNameComparator);
					
					if (order == SortOrder.DESCENDING)
					{
						Collections.reverse(payloads);
					}
				}
			}

			
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		this.setRowCount(count);

		return payloads;
	}
}
