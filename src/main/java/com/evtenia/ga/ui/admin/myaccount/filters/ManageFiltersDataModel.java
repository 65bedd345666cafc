/*
 * Feeds a PrimeFaces lazy table with one page of the current user's saved filters at a time. Each
 * load converts the table's sort request into the application's own sort column and order. It
 * saves those and the page size to the user's manage-filters preferences. It then runs a
 * UserFilterAPI search built from the criteria list given to the constructor. The page it returns
 * becomes the wrapped data that getRowData searches by filter id.
 */
package com.evtenia.ga.ui.admin.myaccount.filters;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ManageFiltersPreferences;
import com.evtenia.ga.core.filter.user.ManageFiltersSearchRequest;
import com.evtenia.ga.core.filter.user.ManageFiltersSearchResults;
import com.evtenia.ga.core.filter.user.UserFilterAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageFiltersDataModel extends LazyDataModel<UserFilterVO> {

 
    private static final long serialVersionUID = 244915824662370244L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ManageFiltersDataModel.class);
    private List<BaseFilter> filters = null;
    private ManageFiltersPreferences preferences = null;
    
    public ManageFiltersDataModel(List<BaseFilter> filters) {
        this.filters = filters;
        // The preferences object is held so every load reads and writes the same instance.
        preferences = AdminClientUIUtilities.getUserPreferences().getManageFiltersPreferences();

    }

    @Override
    public UserFilterVO getRowData(String key) {

        List<UserFilterVO> models = getWrappedData();

        // Keys are filter ids produced by getRowKey, and a non-numeric key throws
        // NumberFormatException. An id that is not on the loaded page yields null.
        int filterIdIn = Integer.parseInt(key);
     
        for (UserFilterVO userFilterVO : models) {
			if (userFilterVO.getFilterId() == filterIdIn) {
			    return userFilterVO;
			}
		}
        
        return null;

    }

    @Override
    public Object getRowKey(UserFilterVO object) {
        return object.getFilterId();
    }

    public List<UserFilterVO> load(final int first, final int pageSize, final String sortField,
            final SortOrder sortOrder, final Map<String, Object> filters) {

        /*
         * Save sort column, sort order
         */
        String sortColumnIn = sortField;
        // When the table asks for the placeholder field sortColumn, the column stored in
        // preferences is used instead. Any other field, including null, passes through unchanged.
        if ("sortColumn".equals(sortField)) {
            sortColumnIn = preferences.getSortColumnElement();
        }

        // Every order other than DESCENDING, including unsorted or null, maps to ascending.
        com.evtenia.commons.SortOrder dataModelSortOrder = com.evtenia.commons.SortOrder.ASCENDING;
        
        if (SortOrder.DESCENDING.equals(sortOrder)) {
            dataModelSortOrder = com.evtenia.commons.SortOrder.DESCENDING;
        }
        
        // Preferences are saved before the search runs, so they change even when the search fails.
        preferences.setSortColumnElement(sortColumnIn);
        preferences.setSortOrderElement(dataModelSortOrder.getCode());
        preferences.setPageSizeElement(pageSize);
        
        
        /*
         * Retrieve filters
         */
        List<UserFilterVO> models = null;
        int totalRecords = 0;
        
        try {
        	
        	// The criteria are the list passed to the constructor (this.filters). first and
        	// pageSize give the row offset and page length, for example first=40 with pageSize=20
        	// for the third page.
        	ManageFiltersSearchRequest req = new ManageFiltersSearchRequest(this.filters, pageSize, first, sortColumnIn, 
        			dataModelSortOrder, AdminClientUIUtilities.getCurrentUserId());
        	ManageFiltersSearchResults results = UserFilterAPI.search(req);
        	totalRecords = results.getTotalRecords();
        	models = results.getFilters();
        } catch (NoDataFoundException nde) {
            /* no data found */
        } catch (DAOException dae) {
            LOGGER.error(dae.getMessage(), dae);
        }

        // After NoDataFoundException or DAOException the count stays 0 and models stays null, so
        // the table shows no rows and no pages.
        setRowCount(totalRecords);
        
        return models;
    }
    

}
