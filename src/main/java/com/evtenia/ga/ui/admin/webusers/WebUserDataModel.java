/*
 * Feeds a PrimeFaces lazy table of web users by running one WebUserAPI search per page request.
 * The domains and list preferences are read once in the constructor. load() resolves the sort
 * field, converts the PrimeFaces sort order, saves sort and page size back into the preferences,
 * then searches and sets the row count. Rows are keyed by user id, which getRowKey and getRowData
 * use to map between table selections and users.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.prefs.ListWebUsersPreferences;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserSearchRequest;
import com.evtenia.ga.core.webusers.WebUserSearchResults;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUserDataModel extends LazyDataModel<WebUserVO>
{
	private static final long serialVersionUID = 200545315937565154L;

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUserDataModel.class);
	
	/**
	 * Preferences object shared with the user's settings; load() writes the current sort column,
	 * order and page size into it on every call.
	 */
	private ListWebUsersPreferences preferences = null;
	private List<DomainVO> domains = null;
	private List<BaseFilter> filters = null;
	/**
	 * Holds the most recent search request so other code can reuse the filters, paging and sort
	 * that produced the current page.
	 */
	private WebUserSearchRequest request = null;
	
	public WebUserDataModel(List<BaseFilter> filters)
	{
		super();
		
		this.filters = filters;
		
		domains = AdminClientUIUtilities.getSelectedDomains();
		preferences =  AdminClientUIUtilities.getUserPreferences().getListWebUsersPreferences();
	}
	
	@Override
	public WebUserVO getRowData(String rowKey)
	{
		List<WebUserVO> webUsers = getWrappedData();
		int webUserId = Integer.parseInt(rowKey);
		
		for(WebUserVO webUser : webUsers) 
		{
            if(webUser.getId() == webUserId) 
                return webUser;
        }
		
		return null;
	}
	
	@Override
	public Object getRowKey(WebUserVO webUser)
	{
		return webUser.getId();
	}
	
	public List<WebUserVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filterValues)
	{
		// "sortColumn" stands for the default sort, so the column saved in the preferences is used
		// in its place.
		if("sortColumn".equals(sortField))
			sortField = preferences.getSortColumnElement();
				
		//add prefs
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
		// Any order other than DESCENDING, including unsorted, becomes ASCENDING.
		if(SortOrder.DESCENDING.equals(sortOrder))
			order = com.evtenia.commons.SortOrder.DESCENDING;
		
		// The preferences are updated before the search, so they change even when the search
		// fails.
		preferences.setSortColumnElement(sortField);
		preferences.setSortOrderElement(order.getCode());
		preferences.setPageSizeElement(pageSize);
		
		int totalRecords = 0;
		List<WebUserVO> results = null;
		
		try
		{
			request = new WebUserSearchRequest(filters, domains, pageSize, first, sortField, order, true);
			WebUserSearchResults searchResults = WebUserAPI.search(request);
			
			totalRecords = searchResults.getTotalRecords();
			results = searchResults.getUsers();
		}
		catch(NoDataFoundException e)
		{
			//No data returned by search, will use empty datamodel
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		setRowCount(totalRecords);
		
		return results;
	}

	public WebUserSearchRequest getRequest()
	{
		return request;
	}

	public void setRequest(WebUserSearchRequest request)
	{
		this.request = request;
	}
}
