/*
 * Supplies agent groups to a PrimeFaces lazy table one page at a time, limited to the domains
 * selected when the model was built. Each load writes the requested sort column, order and page
 * size into the user's agent group manager preferences. It then fetches just that page through
 * AgentGroupAPI and sets the row count from the response total. getRowKey exposes the group id,
 * and getRowData finds a group by that id among the rows last loaded.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.dpa.prefs.AgentGroupManagerPreferences;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.data.agent.AgentGroupSearchRequest;
import com.evtenia.ga.data.agent.AgentGroupSearchResponse;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

/**
 * Builds a lazy datamodel using agent groups.
 */
public class AgentGroupDataModel extends LazyDataModel<AgentGroupVO> {
	private static final long serialVersionUID = -6598558744810314988L;
	private List<DomainVO> domains = null;
	private AgentGroupManagerPreferences prefs = null;
	
	/**
	 * Constructor
	 */
	public AgentGroupDataModel() {
		// Captured once; building a new model, as AgentGroupManagerForm.search does, picks up a
		// changed domain selection.
		domains = AdminClientUIUtilities.getSelectedDomains();
		prefs = AdminClientUIUtilities.getUserPreferences().getAgentGroupManagerPreferences();
	}
	
	/* (non-Javadoc)
	 * @see org.primefaces.model.LazyDataModel#load(int, int, java.lang.String, org.primefaces.model.SortOrder, java.util.Map)
	 */
	public List<AgentGroupVO> load( int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters ) {
		AgentGroupSearchResponse resp = null;
		List<AgentGroupVO> groups = null;
		
		/*
		 * Only the requested page of groups is fetched.
		 */
		prefs.setSortColumnElement( sortField );
		// Any order other than DESCENDING, including UNSORTED or null, maps to asc.
		String strSortOrder = "asc";
		
		if ( sortOrder == SortOrder.DESCENDING ) {
			strSortOrder = "desc";
		}
		
		prefs.setSortOrderElement( strSortOrder );
		prefs.setPageSizeElement( pageSize );

		/*
		 * Get the groups for the selected domains.
		 */
		resp = AgentGroupAPI.getGroups( new AgentGroupSearchRequest( domains, pageSize, first, sortField, strSortOrder ) );
		groups = new ArrayList<AgentGroupVO>();
		// Set from the response total before success is checked.
		setRowCount( resp.getTotalRecords() );
		
		if ( resp.isSuccessful() ) {
			// On success the response's own list is returned; on failure the empty list built
			// above is returned and nothing is logged.
			groups = resp.getGroups();
		}

		return groups;
	}
	
	/* (non-Javadoc)
	 * @see org.primefaces.model.LazyDataModel#getRowData(java.lang.String)
	 */
	@Override
	public AgentGroupVO getRowData( String key ) {
		// Looks only in the current page; e.g. key "7" returns the group with id 7 if that page
		// loaded it, otherwise null.
		List<AgentGroupVO> groups = getWrappedData();
		long id = Integer.parseInt( key );
		
		for ( AgentGroupVO group : groups ) {
			if ( group.getId() == id ) {
				return group;
			}
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.primefaces.model.LazyDataModel#getRowKey(java.lang.Object)
	 */
	@Override
	public Object getRowKey( AgentGroupVO group ) {
		// The group id is the row key, which getRowData parses back.
		return group.getId();
	}
}
