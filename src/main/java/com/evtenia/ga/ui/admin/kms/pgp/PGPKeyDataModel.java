package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.KMSPGPKeysPreferences;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeySearchRequest;
import com.evtenia.ga.core.kms.key.pgp.PGPKeySearchResults;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>A data model for PGP keys.  The model sources its data from the 
 * PGP key API, returning back paginated/sorted results.
 * </P>
 * <P>Caching is not supported for this implementation.
 * </P>
 **/
public class PGPKeyDataModel extends LazyDataModel<PGPKeyUI> {
	/****************************************************************/
	/* Static variables												*/
	/****************************************************************/
	private static final long serialVersionUID = -4182861709124920266L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PGPKeyDataModel.class);		

	/****************************************************************/
	/* Instance variables											*/
	/****************************************************************/
	private String bundleName=null;
	private PGPKeySearchRequest searchRequest=null;
	private KMSPGPKeysPreferences preferences=null;
	

	/****************************************************************/
	/* Constructor													*/
	/****************************************************************/
	public PGPKeyDataModel(String vaultId, List<BaseFilter> filters, String bundleName, 
			KMSPGPKeysPreferences preferences) {
		searchRequest=new PGPKeySearchRequest(vaultId, filters);
		this.bundleName=bundleName;
		this.preferences=preferences;
	}

	/**
	 * Searches only the rows loaded for the current page; a key on another page returns null.
	 */
	@Override
	public PGPKeyUI getRowData(String rowKey) {
		// Find the PGP Key within the list of what's loaded on the page that matches the id, ignoring case
		List<PGPKeyUI> keys = this.getWrappedData();
		for (PGPKeyUI key : keys) {
			// Key ids are matched without case, so ids differing only in case are treated as one
			// row.
			if (key.getKeyId().equalsIgnoreCase(rowKey)) {
				return key;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(PGPKeyUI key) {
		return key.getKeyId();
	}

	/**
	 * <P>The method that gets called when a primefaces datatable does a 
	 * post event (page, sort, filter action).  The results are returned/given back
	 * to the caller.  The request used by the caller gets the right offset,
	 * number of rows, column/sort order.
	 * </P> 
	 **/
	public List<PGPKeyUI> load(int first, int pageSize,
			String sortField, SortOrder sortOrder,
			Map<String, Object> filters) {
    	
		// "sortColumn" is the placeholder sort field from the page, replaced by the saved
		// preference so the user's last sort is used.
		if (sortField.equals("sortColumn")) {
			sortField=preferences.getSortColumnElement();
		}
		
    	String sortOrderCode=null;
    	// Anything other than descending, including unsorted, is sent as ascending.
    	if (SortOrder.DESCENDING.equals(sortOrder)) sortOrderCode="desc";
    	else sortOrderCode="asc";
    	
    	//Set as user preferences/default values
    	preferences.setSortColumnElement(sortField);
    	preferences.setSortOrderElement(sortOrderCode);
    	preferences.setPageSizeElement(pageSize);
    	
		//Set the user's requested sort-order/page size
		searchRequest.setOffset(first);
		searchRequest.setItemsPerPage(pageSize);
		searchRequest.setSortColumn(sortField);
		searchRequest.setSortOrderCode(sortOrderCode);
		
		//Execute the search
		List<PGPKeyUI> keys=null;
		PGPKeySearchResults results=null;
		int totalCount=0;
		
		try {
			results=PGPKeyAPI.search(searchRequest);
			keys=new ArrayList<PGPKeyUI>(results.getKeys().size());
			for (PGPKeyVO vo : results.getKeys()) {
				keys.add(new PGPKeyUI(vo, bundleName));
			}
			
			// On a DAO error the page is empty and the total stays 0, so the table shows no pages
			// instead of failing.
			totalCount=results.getTotalRecords();
		}
		catch (DAOException e) {
			keys=new ArrayList<PGPKeyUI>();
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		
		//Tell Primefaces how many rows there are in total
		this.setRowCount(totalCount);
		
		return keys;
	}
}
