/*
 * Feeds a lazily paged table of payload rows, either drafts or submitted forms, fetching one page
 * per load() call. Each load records the page size and sort in the user's preferences under the
 * draft or submitted keys, and SecureFormDraftsForm reads those settings back. It then builds a
 * search limited to the current user: submitted payloads are filtered by three submit statuses,
 * and drafts by the secure forms of the user's domain. Each row is wrapped as a PayloadUI. Row
 * lookup by key only works on the rows of the last page loaded.
 */
package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.secureform.PayloadSearchRequest;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.PayloadSubmitStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.core.secureform.SecureFormSearchResults;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads Payload records from the database.
 * This class is used from both Secure Form Submited and Secure Form Draft JSF pages.
 */
public class PayloadDataModel extends LazyDataModel<PayloadUI> {

	
	private static final long serialVersionUID = 6656848760216275500L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PayloadDataModel.class);
	/**
	 * Holds only the current page. Each load() replaces it, and getRowData searches it.
	 */
	private List<PayloadUI> payloadUIs = null;
	private PayloadStatus status = null;
	/**
	 * Captured once in the constructor; load() writes the paging and sort choices into it.
	 */
	private WebUserPreferences preferences = null;
	
	/**
	 * Public constructor
	 * @param status information about the Payload status. 
	 * Possible values: DRAFT and SUBMITTED
	 */
	public PayloadDataModel(PayloadStatus status){
		
		this.status = status;
		this.preferences = WebClientUIUtilities.getPreferences();
	}


	/**
	 * Walks the current page comparing the string form of each id with the key, so a row that is
	 * not on the loaded page gives null.
	 */
	@Override
	public PayloadUI getRowData(String rowKey) {

		
		for (PayloadUI payloadUI : this.payloadUIs) {
			
			if(String.valueOf(payloadUI.getId()).equals(rowKey)){
				
				return payloadUI;
			}
		}
		
		return null;
	}

	@Override
	public Object getRowKey(PayloadUI object) {

		
		// This id is the key that getRowData matches through String.valueOf.
		return object.getId();
	}
	
	/**
	 * Gets the subset of record matching the request criteria from the Database.
	 */
	public List<PayloadUI> load(int first,int rows, String sortField, SortOrder sortOrder, Map<String, Object> filters) {

		
	
		WebUserVO currentUser = WebClientUIUtilities.getCurrentUser();
		List<Integer> formIds = null;
		String sortOrderString =  null;
		
		// Any order other than ASCENDING, including unsorted, maps to "desc".
		if (sortOrder.equals(SortOrder.ASCENDING)) {
			sortOrderString = "asc";
		} else {
			sortOrderString = "desc";
		}
		
		
		int totalRecords = 0;
		List<PayloadVO> list = new ArrayList<PayloadVO>();
		payloadUIs = new ArrayList<PayloadUI>();
		
		
		// Only DRAFT uses the draft preference keys; every other status writes the submitted keys.
		if(status == PayloadStatus.DRAFT){
			
			this.preferences.setSecureFormsDraftsRows(rows);
			this.preferences.setSecureFormsDraftsSortOrder(sortOrderString);
			this.preferences.setSecureFormsDraftsSortBy(sortField);
		}
		else {
			
			this.preferences.setSecureFormsSubmittedRows(rows);
			this.preferences.setSecureFormsSubmittedSortOrder(sortOrderString);
			this.preferences.setSecureFormsSubmittedSortBy(sortField);
		}
		

		try {

			PayloadSearchRequest request;
			
			// Submitted payloads are restricted to SUCCESSFUL, FAILED and INTERRUPTED outcomes and
			// are not limited by form ids.
			if(status == PayloadStatus.SUBMITTED){
				
				List<PayloadSubmitStatus> submitStatuses = new ArrayList<PayloadSubmitStatus>(3);
				submitStatuses.add(PayloadSubmitStatus.SUCCESSFUL);
				submitStatuses.add(PayloadSubmitStatus.FAILED);
				submitStatuses.add(PayloadSubmitStatus.INTERRUPTED);
				request = new PayloadSearchRequest(currentUser.getName(),status,submitStatuses,first,rows,sortField,sortOrderString,null);
			}
			else {
				
				// Searches the secure forms of the user's domain and collects their ids, so drafts
				// of forms outside that domain are left out.
				List<com.evtenia.ga.data.db.domain.DomainVO> domains = new ArrayList<com.evtenia.ga.data.db.domain.DomainVO>(1);
				domains.add(WebClientUIUtilities.getCurrentUser().getDomain());

				SecureFormSearchResults results = SecureFormAPI.search(new SecureFormSearchRequest(domains,false));
				formIds = new ArrayList<Integer>(results.getTotalRecords());
				for (SecureFormVO form : results.getForms()) {

					formIds.add(form.getId());
				}
				//Show only payloads creted by Current user and belonging to the current domain Secure Forms
				request = new PayloadSearchRequest(currentUser.getName(),status,null,first,rows,sortField,sortOrderString,formIds);
			}
			
			// Both the page and the total count come from the same request. The total becomes the
			// row count the paginator uses.
			list = SecureFormAPI.getPayloads(request);
			totalRecords = SecureFormAPI.getPayloadCount(request);
			
			for (PayloadVO payload : list) {
	
				SecureFormVO form = null;
				PayloadUI payloadUI = null;
				
				// Submitted rows are built with a null form. Draft rows load the form details for
				// each payload, which costs one extra lookup per row.
				if(status == PayloadStatus.SUBMITTED){
					
					payloadUI = new PayloadUI(payload, form);
					
				}
				else {


					form = SecureFormAPI.getDetails(payload.getSecureFormId(), true,true,WebClientUIUtilities.getBrowserLocale());
					payloadUI = new PayloadUI(payload, form);
				}
				
				payloadUIs.add(payloadUI);
			}
		} catch (DAOException exc) {

			// After a failure the page is empty and the user sees a generic error. totalRecords
			// keeps whatever it reached before the exception.
			payloadUIs = new ArrayList<PayloadUI>();
			LOGGER.error(exc.getMessage(), exc);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}

		setRowCount(totalRecords);

		return payloadUIs;
	}
}
