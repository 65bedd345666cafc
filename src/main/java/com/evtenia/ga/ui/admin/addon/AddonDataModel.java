/*
 * Lazy table model that pages addon search results from the addon API using the filter list given
 * at construction. On every load it stores the chosen sort column, direction and page size in the
 * user's cloud connector preferences, so the next load can reuse them. Rows are keyed by addon id.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.prefs.CloudConnectorPreferences;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.addon.AddonSearchRequest;
import com.evtenia.ga.core.addon.AddonSearchResults;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

public class AddonDataModel extends LazyDataModel<AddonUI> {

	private List<BaseFilter> filters = null;
	private CloudConnectorPreferences prefs = null;

    private static final long serialVersionUID = 8986270305455087890L;
    
    public AddonDataModel(List<BaseFilter> filters) {
        super();
        
        this.filters = filters;
        prefs = AdminClientUIUtilities.getUserPreferences().getCloudConnectorPreferences();
    }
    
    public List<AddonUI> load(int first, int pageSize, String sortField, SortOrder order, Map<String, Object> filterMeta) {
    	// The placeholder column "sortColumn" is replaced by the column saved in preferences;
    	// sortField must be non-null here.
    	if(sortField.equals("sortColumn")){
    		sortField = prefs.getSortColumnElement();
    	}
		prefs.setSortColumnElement(sortField);
		String sortProperty = null;
		
		// Anything other than DESCENDING, including unsorted or null, maps to asc.
		if (SortOrder.DESCENDING.equals(order)) {
			sortProperty = "desc";
			
		} else {
			sortProperty = "asc";
		}
		
		prefs.setSortOrderElement(sortProperty);
		prefs.setPageSizeElement(pageSize);
		List<AddonUI> list = new ArrayList<AddonUI>();
		
		AddonSearchResults addons =  AddonAPI.getAddons(new AddonSearchRequest(filters, pageSize, first, sortField, sortProperty));        
        // With no records the method returns an empty list and the row count is set to zero.
        if(addons.getTotalRecords() > 0) {
        	list = new ArrayList<AddonUI>(addons.getTotalRecords());
        	
        	for(AddonBE addon : addons.getAddons()) {
        		list.add(new AddonUI(addon));
        	}
        	
        }
        
        setRowCount(addons.getTotalRecords());
    
		return list;
    }

    public AddonUI getRowData(String rowKey) {
        List<AddonUI> addons = getWrappedData();
        // Keys come from getRowKey as the id's string form. A non-numeric key throws
        // NumberFormatException, and an id missing from the wrapped rows yields null.
        int rowId = Integer.parseInt(rowKey);
        
        for(AddonUI vo : addons) {
            if(vo.getId() == rowId) return vo;
        }

        return null;
    }

    public Object getRowKey(AddonUI addon) {
        return addon.getId();
    }
}
