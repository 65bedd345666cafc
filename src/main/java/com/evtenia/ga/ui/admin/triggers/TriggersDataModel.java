/*
 * Feeds the admin trigger table page by page. The table asks for a slice with a sort, and load
 * turns that into a trigger search across the user's selected domains, wrapping each result for
 * display. Filters and domains are captured when the model is built, while each load saves the
 * sort column, sort order and page size into the user's list preferences. Row selection works by
 * trigger id against the rows of the last loaded page.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.prefs.ListTriggersPreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.core.triggers.TriggerColumn;
import com.evtenia.ga.core.triggers.TriggerSearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggersDataModel extends LazyDataModel<TriggerUI> {
	private static final long serialVersionUID = 2617647360017738515L;
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggersDataModel.class);
	private ListTriggersPreferences preferences = null;
	private List<DomainVO> domains = null;
	private List<BaseFilter> filters = null;
	private TriggerSearchRequest request = null;
	
	public TriggersDataModel(List<BaseFilter> filters) {
		super();
		this.filters = filters;
		this.domains = AdminClientUIUtilities.getSelectedDomains();
		preferences = AdminClientUIUtilities.getUserPreferences().getListTriggersPreferences();
	}

	@Override
	public TriggerUI getRowData(String rowKey) {
        // Only the currently wrapped page is searched, so an id from another page returns null,
        // and a non-numeric key makes parseInt throw.
        List<TriggerUI> triggers = getWrappedData();
        int id = Integer.parseInt(rowKey);
        for(TriggerUI trigger : triggers) {
            if(trigger.getId() == id)
                return trigger;
        }
        return null;
	}
	
	@Override
	public Object getRowKey(TriggerUI trigger) {
		return trigger.getId();
	}

	public List<TriggerUI> load(int first, int pageSize, String sortField,
			SortOrder sortOrder, Map<String, Object> filters) {
		// The name sortColumn stands for the user's saved sort column, so that saved column is
		// used in its place.
		if ("sortColumn".equals(sortField)) {
			sortField = this.preferences.getSortColumnElement();
		}
		// Anything other than DESCENDING, including null, becomes ascending.
		com.evtenia.commons.SortOrder order = com.evtenia.commons.SortOrder.ASCENDING;
		if (SortOrder.DESCENDING.equals(sortOrder)) {
			order = com.evtenia.commons.SortOrder.DESCENDING;
		}
		
		//Save the users preferences
		this.preferences.setSortColumnElement(sortField);
		this.preferences.setSortOrderElement(order.getCode());
		this.preferences.setPageSizeElement(pageSize);
		
		List<TriggerUI> triggers = null;
		int totalRecords = 0;
        try {
        	// The request is kept in a field, so getRequest can return it after the load.
        	request = new TriggerSearchRequest(this.filters, domains, first, pageSize, TriggerColumn.parse(sortField), order);
        	GenericSearchResults results = TriggerAPI.search(request);
        	totalRecords = results.getTotalRecords();
        	triggers = (List<TriggerUI>) results.getResults().stream().map(trigger -> new TriggerUI((TriggerVO) trigger)).collect(Collectors.toList());
        } catch (DAOException e) {        	 
        	LOGGER.error(e.getMessage(), e);
        }
        // After a DAOException the row count is set to zero and null is returned for the page.
        this.setRowCount(totalRecords);
		return triggers;
	}

	public TriggerSearchRequest getRequest() {
		return request;
	}

	public void setRequest(TriggerSearchRequest request) {
		this.request = request;
	}
	
	
}
