/*
 * Supplies agent rows to a PrimeFaces lazy table one page at a time. The constructor captures the
 * caller's filters, the selected domains and the user's agent manager preferences. Each load call
 * writes the requested sort column, order and page size into those preferences, asks AgentAPI for
 * just that page and sets the row count from the response total. getRowKey exposes the agent id,
 * and getRowData finds a row by that id in the page last loaded.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.prefs.AgentManagerPreferences;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentSearchRequest;
import com.evtenia.ga.data.agent.AgentSearchResponse;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDataModel extends LazyDataModel<AgentUI> {
	private static final Logger LOGGER = LoggerFactory.getLogger( AgentDataModel.class );
	private static final long serialVersionUID = 6349476489787096422L;
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
	private AgentManagerPreferences prefs = null;
	
	public AgentDataModel( List<BaseFilter> filters ) {
		super();
		
		this.filters = filters;
		
		// Domains and preferences are captured once here, so a later domain selection only applies
		// to a newly built model.
		domains = AdminClientUIUtilities.getSelectedDomains();
		prefs = AdminClientUIUtilities.getUserPreferences().getAgentManagerPreferences();
	}
	
	public List<AgentUI> load( int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filterBy ) {
		AgentSearchResponse resp = null;
		List<AgentUI> results = null;
		
		// Stores the table's sort and page size in the preference object on every page load, so it
		// tracks the latest table state.
		prefs.setSortColumnElement( sortField );
		// Any order other than DESCENDING, including UNSORTED or null, maps to asc.
		String strSortOrder = "asc";
		
		if ( sortOrder == SortOrder.DESCENDING ) {
			strSortOrder = "desc";
		}
		
		prefs.setSortOrderElement( strSortOrder );
		prefs.setPageSizeElement( pageSize );

		resp = AgentAPI.getAgents( new AgentSearchRequest( filters, domains, pageSize, first, sortField, strSortOrder ) );
		results = new ArrayList<>();
		// The row count is set from the response total before success is checked, so it is updated
		// even when the search fails.
		setRowCount( resp.getTotalRecords() );
		
		// On failure the empty list is returned, and the response's exception is logged if it
		// carries one.
		if ( resp.isSuccessful() ) {
			for ( AgentVO vo : resp.getAgents() ) {
				results.add( new AgentUI( vo, "com.evtenia.ga.ui.admin.agent.AgentUI" ) );
			}
			
		} else if ( resp.getException() != null ) {
			LOGGER.error( resp.getException().getMessage(), resp.getException() );
		}

		return results;
	}
	
	@Override
	public AgentUI getRowData( String key ) {
		// Searches only the page currently wrapped by the model, so a key for a row outside it
		// returns null.
		List<AgentUI> agents = getWrappedData();
		// The key is the string form of the id from getRowKey; e.g. "42" matches the agent whose
		// getId is 42.
		long id = Integer.parseInt( key );
		
		for ( AgentUI agent : agents ) {
			if ( agent.getId() == id ) {
				return agent;
			}
		}
		
		return null;
	}
	
	@Override
	public Object getRowKey( AgentUI agent ) {
		// The agent id is the row key, which getRowData parses back.
		return agent.getId();
	}
}
