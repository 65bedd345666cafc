/*
 * Lazily loads one page of secure forms for a PrimeFaces table, using the name, status and project
 * given at construction plus the currently selected domains. Each load stores the sort column,
 * order and page size in the user's preferences and searches through SecureFormAPI. It then sets
 * the total row count and wraps each result in a SecureFormUI. Row keys are form ids, and
 * getRowData matches them against the page currently loaded.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.SecureFormsManagerPreferences;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.core.secureform.SecureFormSearchResults;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.secureform.SecureFormUI;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormsDataModel extends LazyDataModel<SecureFormUI> 
{
    private static final long serialVersionUID = -7161020309158606896L;
    private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormsDataModel.class);
    private String formName = null;
	private String[] statuses = null;
	private String project = null;    
    private SecureFormsManagerPreferences preferences = null;
    
    public SecureFormsDataModel(String formName, String[] statuses, String project)
    {
    	this.formName = formName;
    	this.statuses = statuses;
    	this.project = project;
    	this.preferences = AdminClientUIUtilities.getUserPreferences().getSecureFormsManagerPreferences();
    }
    
    public List<SecureFormUI> load(int first, int pageSize, String sort, SortOrder sortOrder, Map<String, Object> filters)
    {
        String order = null;
        
        // The preferences are written before the search, so they change even when the search
        // fails.
        preferences.setSortColumnElement(sort);
        // Anything other than DESCENDING, including null or UNSORTED, becomes "asc".
        if (SortOrder.DESCENDING.equals(sortOrder)) order = "desc";
        else order = "asc";
        preferences.setSortOrderElement(order);
        preferences.setPageSizeElement(pageSize);
        
        List<SecureFormUI> listSecureForms = null;
        SecureFormSearchRequest request = new SecureFormSearchRequest(formName, statuses, project, 
        															  AdminClientUIUtilities.getSelectedDomains(), 
        															  first, pageSize, sort, order);
        try 
        { 
        	SecureFormSearchResults results = SecureFormAPI.search(request);
            setRowCount(results.getTotalRecords());
            listSecureForms = results.getForms().stream().map(v ->  {
            	return new SecureFormUI(v, "com.evtenia.ga.ui.admin.secureform.SecureForms");
            }).collect(Collectors.toList());
        }
        catch (DAOException e)
        {
            // On DAOException the error is logged, the row count keeps its previous value and the
            // method returns null.
            LOGGER.error(e.getMessage(), e);
        }
        return listSecureForms;
    }
    
    @Override
    public SecureFormUI getRowData(String rowKey) 
    {
        // Searches only the rows of the last loaded page, so a key from another page yields null.
        // rowKey must be a decimal id, or parseInt throws NumberFormatException.
        List<SecureFormUI> listSecureForms = getWrappedData();
        int secureFormId = Integer.parseInt(rowKey);
        for (SecureFormUI form : listSecureForms)
        {
        	if (form.getId() == secureFormId) return form;
        }
        return null;
    }

    @Override
    public Object getRowKey(SecureFormUI form) 
    {
    	// The id is boxed as an Integer, and getRowData receives it back as a string and parses
    	// it.
    	return form.getId();
    }
}
